/*
 * Builds a list of stores near a reference location from the server's places search and appends it
 * to a list the activity shows. doInBackground gets JSON from ServerFunctions.getStoresListGoogle
 * and first adds a placeholder item titled with the SelectShop string. It then turns each entry of
 * results into a StoreItem with name, address, photo URL, rating, coordinates and its distance
 * from the reference location. onPostExecute appends everything to the caller's list, calls
 * showResults and dismisses the progress dialog shown in onPreExecute.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreListGoogleTask extends AsyncTask<String, String, List<StoreItem>> {

    private List<StoreItem> storeItems;
    private BaseActionBarActivity baseActivity;
    /**
     * The constructor replaces this instance with one built from the activity's base context.
     */
    private ServerFunctions serverFunctions = new ServerFunctions();
    private ProgressDialog progress = null;
    /**
     * Reference location; its lat and lng strings must parse as doubles whenever a result has a
     * geometry location, or parseDouble throws.
     */
    private StoreItem storeItem;

    public GetStoreListGoogleTask(List<StoreItem> storeItems, BaseActionBarActivity baseActivity, StoreItem storeItem) {
        this.storeItems = storeItems;
        this.baseActivity = baseActivity;
        serverFunctions = new ServerFunctions(baseActivity.getBaseContext());
        this.storeItem = storeItem;
    }

    @Override
    protected List<StoreItem> doInBackground(String... params) {
        JSONObject jsonObject = serverFunctions.getStoresListGoogle(storeItem);
        List<StoreItem> items = new ArrayList<>();
        StoreItem firstItem = new StoreItem();
        firstItem.setName(baseActivity.getString(R.string.SelectShop));
        // The placeholder goes in first, so position 0 is never a real store, even when the search
        // finds nothing.
        items.add(firstItem);
        if (jsonObject != null && jsonObject.has("results")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                int jsonArrayLength = jsonArray.length();
                for (int i = 0; i < jsonArrayLength; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    StoreItem storeItem = new StoreItem();
                    if (jsonItem.has("name")) {
                        storeItem.setName(jsonItem.getString("name"));
                    }
                    if (jsonItem.has("vicinity")) {
                        storeItem.setAddress(jsonItem.getString("vicinity"));
                    }
                    if (jsonItem.has("photos")) {
                        // Only the first photo of each place is used; its photo_reference becomes
                        // a place photo URL limited to 1000 pixels wide.
                        JSONObject jsonPhoto = (JSONObject) jsonItem.getJSONArray("photos").get(0);
                        if (jsonPhoto != null) {
                            if (jsonPhoto.has("photo_reference")) {
                                String imageUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=1000&photoreference="
                                        + jsonPhoto.getString("photo_reference")
                                        + "&key=YOUR_GOOGLE_API_KEY";
                                storeItem.setImageUrl(imageUrl);
                            }
                        }
                    }
                    if (jsonItem.has("rating")) {
                        // BigDecimal.valueOf converts the double through its string form before
                        // narrowing it to float.
                        storeItem.setRating(BigDecimal.valueOf(jsonItem.getDouble("rating")).floatValue());
                    }
                    if (jsonItem.has("geometry")) {
                        if (jsonItem.getJSONObject("geometry").has("location")) {
                            JSONObject storeLatLng = jsonItem.getJSONObject("geometry").getJSONObject("location");
                            storeItem.setLat("" + storeLatLng.getDouble("lat"));
                            storeItem.setLng("" + storeLatLng.getDouble("lng"));
                            // The distance compares the reference coordinates with the coordinates
                            // just stored as strings; for example, 32.5 is stored as "32.5" and
                            // parsed back to 32.5.
                            Double distanceKm = Helpers.getDistanceKm(Double.parseDouble(this.storeItem.getLat()), Double.parseDouble(this.storeItem.getLng()), Double.parseDouble(storeItem.getLat()), Double.parseDouble(storeItem.getLng()));
                            storeItem.setDistanceKm(distanceKm);
                            storeItem.setDistance(Helpers.convertKmToMi(distanceKm));
                        }
                    }
                    items.add(storeItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    protected void onPreExecute() {
        progress = ProgressDialog.show(baseActivity, null, baseActivity.getString(R.string.SearchNearestPlaces));
        super.onPreExecute();
    }

    protected void onPostExecute(List<StoreItem> storeItems) {
        // New items are appended rather than replacing the list, so any existing entries stay
        // ahead of the new placeholder.
        this.storeItems.addAll(storeItems);
        baseActivity.showResults();
        // progress is null only if onPreExecute never ran.
        if (progress != null) {
            this.progress.dismiss();
        }
        super.onPostExecute(storeItems);
    }
}
