/*
 * Fetches one page of ratings for a product and adds them to the fragment's list. doInBackground
 * returns the raw JSON from ServerFunctions. Parsing into RatingItem objects happens on the UI
 * thread in onPostExecute, which then appends them to the caller's list and tells the fragment to
 * show the results.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.fragments.RatingListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.RatingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is the raw response, so that all parsing happens in onPostExecute.
 */
public class RetrieveRatingsList extends AsyncTask<String, String, JSONObject> {

    private List<RatingItem> ratingItems;
    private RatingListFragment ratingListFragment;
    private String productId;
    private final ServerFunctions serverFunctions = new ServerFunctions();
    private int page;

    public RetrieveRatingsList(final List<RatingItem> ratingItems,
                               final RatingListFragment ratingListFragment,
                               final String productId,
                               final int page) {
        this.ratingItems = ratingItems;
        this.ratingListFragment = ratingListFragment;
        this.productId = productId;
        this.page = page;
    }

    @Override
    protected JSONObject doInBackground(String... args) {

        // Network call on the worker thread; the page number is passed straight through to the
        // server call.
        return serverFunctions.getRatings(productId, this.page);
    }


    protected void onPostExecute(JSONObject json) {

        // A null response parses to an empty list, and the fragment is still asked to show
        // results.
        this.ratingItems.addAll(getRatingsList(json));
        this.ratingListFragment.showResults();
        super.onPostExecute(json);
    }


    /**
     * Builds RatingItem objects from the "ratings" array. If an entry lacks "comment", "rating" or
     * "datetime", the JSONException stops the loop, and only the entries before it are returned.
     */
    private List<RatingItem> getRatingsList(JSONObject json) {
        List<RatingItem> ratingItems = new ArrayList<>();

        if (json != null) {
            try {

                JSONArray jSonRatings = json.getJSONArray("ratings");

                int len = jSonRatings.length();
                for (int i = 0; i < len; i++) {

                    JSONObject jsonObject = jSonRatings.getJSONObject(i);

                    RatingItem ratingItem = new RatingItem();

                    // The user is optional: it is set only when a nested "user" object with a
                    // "name" exists, and is left unset otherwise.
                    if (jsonObject.has("user") && jsonObject.getJSONObject("user").has("name")) {

                        User user = new User();
                        user.setName(jsonObject.getJSONObject("user").getString("name"));

                        ratingItem.setUser(user);
                    }

                    ratingItem.setComment(jsonObject.getString("comment"));

                    ratingItem.setRating(jsonObject.getInt("rating"));

                    // The timestamp is stored as the raw long from "datetime", without conversion.
                    ratingItem.setTimeStamp(jsonObject.getLong("datetime"));

                    ratingItems.add(ratingItem);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        return ratingItems;

    }

}
