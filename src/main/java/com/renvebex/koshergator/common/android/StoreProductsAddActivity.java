/*
 * Reuses the store list screen to attach a product to a store: it reads a ProductItem passed in as
 * the "ProductItem" extra, and picking a store sets that single store on the product and sends it
 * with PutStoreProduct on the thread pool. startTask is overridden to finish the activity.
 */
package com.renvebex.koshergator.common.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renvebex.koshergator.common.android.listeners.OnStoreItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.PutStoreProduct;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreProductsAddActivity extends StoreListActivity implements OnStoreItemSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read after super.onCreate, which may already have started init, so the store list can
        // appear before productItem is set.
        productItem = (ProductItem) getIntent().getSerializableExtra("ProductItem");
    }

    @Override
    public void onStoreItemSelected(StoreItem storeItem) {
        if (productItem != null) {
            Log.d("KOSHERGATOR-common", productItem.toString());
            if (storeItem != null) {
                List<StoreItem> storeItems = new ArrayList<>();
                storeItems.add(storeItem);
                // Replaces the product's stores with a one-element list holding just the chosen
                // store.
                productItem.setStoreItems(storeItems);
                new PutStoreProduct(this, productItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
            }
        }
    }

    @Override
    public void startTask() {
        // Closes this screen instead of starting anything.
        finish();
    }
}
