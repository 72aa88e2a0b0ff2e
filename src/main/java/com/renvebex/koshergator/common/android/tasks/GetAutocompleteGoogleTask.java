/*
 * Fetches place predictions for a query in the background and turns each into a StoreItem holding
 * only its name. On the UI thread it appends them to the list it was given and tells the activity
 * to show results. The query is fixed at construction and execute's arguments are not used. The
 * shared list is touched only in onPostExecute, on the UI thread.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up place suggestions for the typed text and appends them, as named StoreItems, to the
 * caller's list before showResults.
 */
public class GetAutocompleteGoogleTask extends AsyncTask<String, String, List<StoreItem>> {

    private List<StoreItem> storeItems;
    private BaseActionBarActivity baseActivity;
    private ServerFunctions serverFunctions;
    private String query;

    public GetAutocompleteGoogleTask(List<StoreItem> storeItems, BaseActionBarActivity baseActivity, String query) {
        this.storeItems = storeItems;
        this.baseActivity = baseActivity;
        serverFunctions = new ServerFunctions(baseActivity.getBaseContext());
        this.query = query;
    }

    @Override
    protected List<StoreItem> doInBackground(String... params) {
        JSONObject jsonObject = serverFunctions.getAutoCompleteGoogle(query);
        List<StoreItem> items = new ArrayList<>();
        // A null reply or one without "predictions" gives an empty list, and showResults is still
        // called.
        if (jsonObject != null && jsonObject.has("predictions")) {
            try {
                JSONArray predictions = jsonObject.getJSONArray("predictions");
                for (int i = 0; i < predictions.length(); i++) {
                    JSONObject prediction = predictions.getJSONObject(i);
                    // Predictions without a description are skipped.
                    if (prediction.has("description")) {
                        StoreItem storeItem = new StoreItem();
                        storeItem.setName(prediction.getString("description"));
                        items.add(storeItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<StoreItem> items) {
        // Appended to what the list already holds; nothing here clears it first.
        storeItems.addAll(items);
        baseActivity.showResults();
    }
}
