/*
 * Loads one page of ratings for a store and appends them to a list shared with the calling
 * activity. doInBackground fetches the page through ServerFunctions and maps each element of the
 * "ratings" array to a StoreRatingItem with its comment, numeric rating and the user's name.
 * onPostExecute adds the items to storeRatingItems and calls showResults on the activity.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreRatingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveStoreRatingsTask extends AsyncTask<String, String, List<StoreRatingItem>> {

    private List<StoreRatingItem> storeRatingItems;
    private BaseActionBarActivity baseActivity;
    private StoreItem storeItem;
    private int page;
    private ServerFunctions serverFunctions = new ServerFunctions();

    public RetrieveStoreRatingsTask(final List<StoreRatingItem> storeRatingItems, final BaseActionBarActivity baseActivity, int page, StoreItem storeItem) {
        this.storeRatingItems = storeRatingItems;
        this.baseActivity = baseActivity;
        this.page = page;
        this.storeItem = storeItem;

    }

    @Override
    protected List<StoreRatingItem> doInBackground(String... file_url) {
        JSONObject json = serverFunctions.getStoreRatingList(storeItem, page);

        List<StoreRatingItem> items = new ArrayList<>();

        // A null reply, or one without "ratings", gives an empty list, so onPostExecute still
        // refreshes the view with nothing new.
        if(json!= null && json.has("ratings")) {
            try {
                JSONArray itemsJSON = json.getJSONArray("ratings");
                int length = itemsJSON.length();
                for (int i = 0; i < length; i++) {
                    StoreRatingItem item = new StoreRatingItem();
                    JSONObject obj = itemsJSON.getJSONObject(i);
                    // Each field is optional. A missing comment, rating or user leaves that part
                    // of the item unset and does not fail the whole page.
                    if(obj.has("comment"))
                        item.setComment(obj.getString("comment"));
                    if(obj.has("rating"))
                        item.setRating(obj.getInt("rating"));
                    if(obj.has("user")){
                        JSONObject userObj = obj.getJSONObject("user");
                        User user = new User();
                        if(userObj.has("name"))
                            user.setName(userObj.getString("name"));

                        item.setUser(user);
                    }
                    items.add(item);
                }
            } catch (JSONException e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        return items;
    }

    @Override
    protected void onPostExecute(List<StoreRatingItem> items) {
        this.storeRatingItems.addAll(items);
        this.baseActivity.showResults();

        super.onPostExecute(items);
    }

}
