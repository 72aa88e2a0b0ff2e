/*
 * Searches for stores that carry one product, reusing the store list screen of its parent class.
 * setData keeps the product, and performSearch builds a query from the device's GPS position and a
 * single product-type string, then passes the inherited itemList and pageNum with that product to
 * a background task. If setData has not run first, the task receives a null product.
 */
package com.renvebex.koshergator.common.android.fragments;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.tasks.RetrieveStoresListByProductTask;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class StoreProductListFragment extends StoreListFragment {

    private ProductItem productItem;

    @Override
    public void setData(ProductItem data) {
        this.productItem = data;
    }

    @Override
    public void performSearch() {
        // switch the add button to the check-in icon and label
        this.buttonAdd.setImageResource(R.drawable.icon_places);
        this.buttonAddMessage.setImageResource(R.drawable.icon_places);
        this.textAdd.setText(R.string.checkIn);

        GPSTracker gpsTracker = new GPSTracker(getActivity());
        StoreItem arguments = new StoreItem();
        arguments.setName("");
        arguments.setAddress("");
        arguments.setLat(gpsTracker.getLatitude() + "");
        arguments.setLng(gpsTracker.getLongitude() + "");
        // The type list always holds exactly one entry, read from the product_type string
        // resource.
        String type = getActivity().getString(R.string.product_type);
        List<String> group = new ArrayList<String>();
        group.add(type);
        arguments.setProductTypeList(group);

        setProgress(true);
        new RetrieveStoresListByProductTask(itemList, this, getContext(), pageNum, arguments, this.productItem).execute();
    }
}
