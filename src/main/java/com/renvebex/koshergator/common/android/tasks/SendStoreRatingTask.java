/*
 * Posts a user's rating of a store and, on success, puts a matching entry at the top of the
 * ratings list the activity shows. doInBackground builds a request holding the user's identity and
 * the store item. onPostExecute checks the reply for a "success" key and then prepends a
 * StoreRatingItem copied from the store item's comment, rating and user. It calls showResults in
 * either case.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreRatingItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStoreRatingTask extends AsyncTask<String, String, JSONObject> {

    private List<StoreRatingItem> itemList;
    private BaseActionBarActivity baseActivity;
    private StoreItem storeItem;
    private ServerFunctions serverFunctions = new ServerFunctions();
    public SendStoreRatingTask(final BaseActionBarActivity baseActivity, final StoreItem storeItem, final List<StoreRatingItem> itemList) {
        this.baseActivity = baseActivity;
        this.storeItem = storeItem;
        this.itemList = itemList;
    }

    @Override
    protected JSONObject doInBackground(String... file_url) {
        JSONObject data = new JSONObject();
        try {
            data.put("user", storeItem.getUser().getJSONObjectWithUid());
            data.put("storeItem", storeItem.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverFunctions.addStoresRating(data);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Only the presence of the "success" key is checked, not its value.
        if(response.has("success")) {
            StoreRatingItem item = new StoreRatingItem(){{
                setComment(SendStoreRatingTask.this.storeItem.getComment());
                setRating(SendStoreRatingTask.this.storeItem.getRating());
                setUser(SendStoreRatingTask.this.storeItem.getUser());
            }};

            // Index 0 places the new rating ahead of ratings loaded earlier.
            this.itemList.add(0, item);
        }
        this.baseActivity.showResults();

        super.onPostExecute(response);
    }

}
