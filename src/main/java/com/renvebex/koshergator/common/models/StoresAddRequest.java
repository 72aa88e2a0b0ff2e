/*
 * Builds the body of a request that adds stores. The user, when set, goes in through
 * getJSONObjectWithUid, and each store goes in through StoreItem.toJsonObject.
 */
package com.renvebex.koshergator.common.models;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to add stores on behalf of a user.
 */
public class StoresAddRequest {

    private User user;
    private List<StoreItem> storeItems;

    public StoresAddRequest() {
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setStoreItems(List<StoreItem> storeItems) {
        this.storeItems = storeItems;
    }

    /**
     * Unlike StoreProductAddRequest, a JSONException from any store is thrown to the caller rather
     * than logged.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        if (user != null)
            object.put("user", user.getJSONObjectWithUid());
        JSONArray stores = new JSONArray();
        if (storeItems != null) {
            for (StoreItem store : storeItems)
                stores.put(store.toJsonObject());
        }
        // Always written: a null or empty list gives "storeItems": [].
        object.put("storeItems", stores);
        return object;
    }
}
