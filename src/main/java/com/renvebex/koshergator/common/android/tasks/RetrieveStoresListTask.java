/*
 * Fetches one page of stores matching a store filter and appends them to a list owned by the
 * caller, then refreshes the fragment when one was given.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class RetrieveStoresListTask extends AsyncTask<String, String, List<StoreItem>> {

    private List<StoreItem> storeItems;
    private AbstractFragment abstractFragment;
    private StoreItem storeItem;
    private int page;
    private ServerFunctions serverFunctions = new ServerFunctions();
    private Context context;

    public RetrieveStoresListTask(final List<StoreItem> storeItems, final AbstractFragment abstractFragment, final Context context, int page, StoreItem storeItem) {
        this.storeItems = storeItems;
        this.abstractFragment = abstractFragment;
        this.page = page;
        this.storeItem = storeItem;
        this.context = context;
        // Replaces the no-argument ServerFunctions from the field initializer with one built from
        // the context.
        this.serverFunctions = new ServerFunctions(context);
    }

    @Override
    protected List<StoreItem> doInBackground(String... file_url) {
        // With no filter item, no request is made. An empty list is returned, so onPostExecute
        // still runs and calls showResults with nothing added.
        if (this.storeItem == null)
            return new ArrayList<StoreItem>();

        return Helpers.mapStoresList(serverFunctions.getStoresList(this.storeItem, page), context);
    }

    @Override
    protected void onPostExecute(List<StoreItem> items) {
        // Items are appended, so earlier pages already in storeItems stay in place.
        this.storeItems.addAll(items);
        if(this.abstractFragment != null)
            this.abstractFragment.showResults();

        super.onPostExecute(items);
    }

}
