/*
 * Fetches search suggestions from the server and hands them to a SearchFragment, placed after the
 * history entries given at construction. doInBackground builds the combined array, and
 * onPostExecute stores it and shows it only when it is non-null.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.android.fragments.SearchFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveSuggestionTask extends AsyncTask<String, String, String[]> {

    private SearchFragment searchFragment;
    private String[] historyData;
    private ServerFunctions serverFunctions = new ServerFunctions();

    /**
     * historyData must be non-null, since its length sizes the result array.
     */
    public RetrieveSuggestionTask(final SearchFragment searchFragment, final String[] historyData) {
        this.searchFragment = searchFragment;
        this.historyData = historyData;
    }

    @Override
    protected String[] doInBackground(String... file_url) {
        JSONObject json = serverFunctions.getSuggestions();

        // Stays null when the reply is missing, lacks "suggestions" or fails before allocation;
        // onPostExecute then skips the update, so history alone is not shown.
        String[] suggestions = null;

        if(json!= null && json.has("suggestions")) {
            try {
                JSONArray items = json.getJSONArray("suggestions");
                int length = items.length();

                int i = 0;
                // History fills the first slots and every server item follows it.
                // Example: 2 history entries and 5 server entries give history in slots 0–1 and
                // server items 0–4 in slots 2–6.
                int historyLength = this.historyData.length;
                suggestions = new String[historyLength + length];
                System.arraycopy(this.historyData, 0, suggestions, 0, historyLength);
                // If getString fails partway, the array is already allocated, so it is returned
                // with the later slots left null.
                for (i = 0; i < length; i++) {
                    suggestions[historyLength + i] = items.getString(i);
                }
            } catch (JSONException e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        return suggestions;
    }

    @Override
    protected void onPostExecute(String[] items) {
        if(items!=null){
            // The combined array replaces historyData for this task object only.
            this.historyData = items;
            if(this.searchFragment != null)
                this.searchFragment.showResults(items);
        }

        super.onPostExecute(items);
    }

}
