/*
 * Fetches one page of stores for a store filter and a product and appends them to a list owned by
 * the caller. doInBackground passes the server reply through Helpers.mapStoresList. onPostExecute
 * adds the result to storeItems and calls showResults on the fragment if one was supplied.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.List;

public class RetrieveStoresListByProductTask extends AsyncTask<String, String, List<StoreItem>> {

    private List<StoreItem> storeItems;
    private AbstractFragment abstractFragment;
    private StoreItem storeItem;
    private ProductItem productItem;
    private int page;
    private ServerFunctions serverFunctions = new ServerFunctions();
    private Context context;

    /**
     * abstractFragment may be null; results are then only added to storeItems, with no refresh
     * call.
     */
    public RetrieveStoresListByProductTask(final List<StoreItem> storeItems, final AbstractFragment abstractFragment, final Context context, int page, StoreItem storeItem, ProductItem productItem) {
        this.storeItems = storeItems;
        this.abstractFragment = abstractFragment;
        this.page = page;
        this.storeItem = storeItem;
        this.productItem = productItem;
        this.context = context;

    }

    @Override
    protected List<StoreItem> doInBackground(String... file_url) {
        // The reply is converted to StoreItem objects here on the background thread, so the UI
        // thread only appends the list.
        return Helpers.mapStoresList(serverFunctions.getStoresByProductList(storeItem, productItem, page), context);
    }

    @Override
    protected void onPostExecute(List<StoreItem> items) {
        this.storeItems.addAll(items);
        if(this.abstractFragment != null)
            this.abstractFragment.showResults();

        super.onPostExecute(items);
    }

}
