/*
 * Serializable request that pairs a store with an optional product, a data source code and a page
 * number, converted to a JSONObject for sending.
 */
package com.renvebex.koshergator.common.models;

import com.renvebex.koshergator.common.constants.StoreItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreRequest implements Serializable {

    private StoreItem storeItem;
    private ProductItem productItem;
    private String dataSourceCode;
    private int page;

    public StoreItem getStoreItem() {
        return storeItem;
    }

    public void setStoreItem(StoreItem storeItem) {
        this.storeItem = storeItem;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // The store item is required: its JSON is written first, and a null store item throws
            // NullPointerException, which the catch below does not handle.
            object.put("storeItem", getStoreItem().toJsonObject());
            if (getProductItem() != null)
                object.put("productItem", getProductItem().toJsonObject());
            if (getDataSourceCode() != null)
                object.put("dataSourceCode", getDataSourceCode());
            object.put("page", page);
        } catch (JSONException e) {
            // If a nested toJsonObject throws JSONException, it is printed and the partial object
            // is returned, lacking every key after the failure, page included.
            e.printStackTrace();
        }
        return object;
    }

    public String getDataSourceCode() {
        return dataSourceCode;
    }

    public void setDataSourceCode(String dataSourceCode) {
        this.dataSourceCode = dataSourceCode;
    }
}
