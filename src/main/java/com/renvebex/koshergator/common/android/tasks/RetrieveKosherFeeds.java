/*
 * Runs a pattern search off the UI thread for a KosherListFragment. onPreExecute sets the adapter,
 * then doInBackground gathers local rows and posts a search to the products endpoint.
 * onPostExecute appends everything to the caller's itemList, refreshes the view, updates the title
 * with the server's total and ends the progress display. Each enabled data source either goes into
 * the request's sources array or, for EADDS, is read locally.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvebex.koshergator.common.android.fragments.KosherListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches products by pattern. On the first page, promoted and EADDS items come from local
 * helpers ahead of one page of results from the server search, all ending up in itemList.
 */
public class RetrieveKosherFeeds extends AsyncTask<String, ProductItem, List<ProductItem>> {
    public ArrayList<ProductItem> itemList;
    int i;
    Helpers helpers;
    private final String pattern;
    private final SharedPreferences sharedPrefs;
    private final KosherListFragment context;
    /**
     * Stays true in this class and is passed as is to every getKosherList call.
     */
    private Boolean networkState = true;
    private final JSONParser jsonParser;
    /**
     * Page index for the request; 0 is the only page that also pulls promoted and EADDS items.
     */
    private int page = 0;
    private final UserFunctions userFunctions;
    /**
     * Server result count shown in the title; it stays 0 when the request fails, even if local
     * rows were found.
     */
    private int total = 0;

    public RetrieveKosherFeeds(KosherListFragment context, String pattern, ArrayList<ProductItem> itemList, int page) {
        this.itemList = itemList;
        this.pattern = pattern;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        this.context = context;
        helpers = new Helpers(context.getContext());
        jsonParser = new JSONParser();
        userFunctions = new UserFunctions(context.getContext());
        this.page = page;
    }

    @Override
    protected List<ProductItem> doInBackground(String... params) {
        DataSource ds = new DataSource();
        ds.setSource("PROMOTED");
        // Promoted items go into the task's own rows, for the first page only, ahead of the
        // server results; onPostExecute adds them all to itemList on the UI thread.
        ArrayList<ProductItem> output = new ArrayList<>();
        iHelpers kosherList = helpers.getKosherList(ds, networkState);
        // For pages after the first, output starts empty and only server rows are returned.
        if (kosherList != null && page == 0) {
            kosherList.getData(pattern, output);
        }
        JSONObject json = null;
        JSONObject postData = new JSONObject();
        try {
            postData.put("search", pattern);
            postData.put("relevant", true);
            // Unlike the barcode task, the flag is sent as a JSON boolean here.
            postData.put("passoverEnabled", sharedPrefs.getBoolean("isPassoverEnabled",false));
            JSONArray sources = new JSONArray();
            for (DataSource dataSource : helpers.getDataSources()) {
                // A source with no stored preference counts as enabled, since the default is true.
                if (sharedPrefs.getBoolean(dataSource.getSource(), true)) {
                    // EADDS is fetched through its own helper instead of being sent to the server,
                    // and its items also join the first page's own rows.
                    if (dataSource.getSource().equals(DataSources.EADDS.toString())) {
                        iHelpers kosherList2 = helpers.getKosherList(dataSource, networkState);
                        if (kosherList2 != null && page == 0) {
                            kosherList2.getData(pattern, output);
                        }
                    } else
                        sources.put(dataSource.getSource());
                }
            }
            // When no source is enabled, an empty sources array is still sent.
            postData.put("sources", sources);
            // The page number goes to the parser along with the body. A JSONException while
            // building the body skips this call and leaves json null.
            json = jsonParser.getJSONFromUrl(ServerFunctions.productsUrlJson, postData, page);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            try {
                JSONObject products = json.getJSONObject("products");
                total = products.getInt("total");
                if (total > 0) {
                    if (products != null && products.length() > 0) {
                        // Server rows are appended after the local ones, so the final order is
                        // promoted, then EADDS, then server results.
                        output.addAll(publishProducts(products.getJSONArray("data")));
                    }
                }
            } catch (JSONException jsErr) {
                Log.d("KOSHERGATOR-common", jsErr.getMessage());
            }
        }
         // Reaching here with no server rows still returns any promoted or EADDS items.
         return output;
    }

    private ArrayList<ProductItem> publishProducts(JSONArray jsonArray) throws JSONException {
        ArrayList<ProductItem> output = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            ProductItem item = ProductsHelpers.mapProductItem(jsonObj);
            output.add(item);
            // Ad positions count only within the server rows. With 3 promoted items ahead of them,
            // the first ad still follows server row 10 and lands at overall index 14.
            if (i % 10 == 0 && i > 9 && !userFunctions.isSubscribed()) {
                ProductItem ad = new ProductItem();
                ad.setProduct("ads");
                ad.setNotes(item.getProduct() + " " + item.getBrand());
                output.add(ad);
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(List<ProductItem> result) {
        itemList.addAll(result);
        context.notifyDataSetChanged();
        context.updateTitle(total);
        // finishProgress is called regardless of how many rows were added, unlike the barcode
        // task, which switches on an empty list.
        context.finishProgress();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // The adapter is set before the background work starts.
        context.setAdapter();
        super.onPreExecute();
    }
}
