/*
 * Fetches one page of product names for a query within a data source and appends them to a shared
 * list. doInBackground requests the page through ServerFunctions and reads the string array under
 * the query key's "data". It drops entries that are blank after trimming. onPostExecute, on the UI
 * thread, appends the names and asks the fragment to redraw.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the retrieval of a list of products.
 */
public class RetrieveProductsListTask extends AsyncTask<String, String, List<String>> {

    private ServerFunctions serverFunctions;
    /**
     * List owned by the caller; this task only appends to it, in onPostExecute.
     */
    private List<String> results;
    private AbstractFragment fragment;
    private DataSource dataSource;
    private int page;
    private String query;

    public RetrieveProductsListTask(List<String> results, AbstractFragment fragment, Context context, int page, String query, DataSource pdataSource) {

        this.results = results;
        this.fragment = fragment;
        this.page = page;
        this.query = query;
        serverFunctions = new ServerFunctions(context);
        dataSource = pdataSource;
    }

    /**
     * retrieve data in a new thread.
     */
    @Override
    protected List<String> doInBackground(String... arg0) {

        List<String> res = new ArrayList<>();


        // A null data source returns an empty list without a request. The fragment is still
        // refreshed.
        if (dataSource == null) return res;

        JSONObject json = serverFunctions.getProductsList(dataSource, query, page);


        if (json != null) {

            // check if JSON contains specific attribute
            if (json.has(this.query)) {

                try {


                    JSONArray jArray = json.getJSONObject(query).getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {

                        String item = jArray.getString(i);
                        // Whitespace-only entries are dropped, for example "  " trims to "" and is
                        // skipped. Duplicates are kept, unlike the search task.
                        if (!item.trim().equals("")) res.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        return res;
    }

    /**
     * Add results to product array and display result in screen.
     */
    protected void onPostExecute(List<String> products) {

        // Appends on the UI thread, then lets the fragment rebuild its display from the updated
        // list.
        results.addAll(products);

        // refresh fragment
        if (fragment != null)
            fragment.showResults();

        super.onPostExecute(products);
    }
}
