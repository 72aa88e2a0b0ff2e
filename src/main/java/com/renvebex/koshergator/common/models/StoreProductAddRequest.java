package com.renvebex.koshergator.common.models;

import com.renvebex.koshergator.common.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to link a product to its stores (the product carries storeItems), with an optional
 * user.
 */
public class StoreProductAddRequest {

    private ProductItem productItem;
    private User user;

    public StoreProductAddRequest() {
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Like StoreRequest, a JSONException is only logged and the fields added so far are sent.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("productItem", productItem.toJsonObject());
            if (user != null)
                object.put("user", user.getJSONObjectWithUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
