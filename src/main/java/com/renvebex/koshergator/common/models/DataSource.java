package com.renvebex.koshergator.common.models;

import com.renvebex.koshergator.common.constants.ProductType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data source row. source is its code (a DataSources constant name): the server calls it
 * "code", the local database "source", so setCode and setSource set the same field.
 */
public class DataSource extends BaseItem {

    private String id;
    private String name;
    private String source;
    private String url;
    private String country;
    private String updated;
    private boolean inProgress;
    private List<ProductType> productTypeList;

    public DataSource() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCode(String code) {
        this.source = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Epoch milliseconds of the last download, as text; null when never downloaded.
     */
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setProductTypeList(List<ProductType> productTypeList) {
        this.productTypeList = productTypeList;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("code", getSource());
        object.put("name", getName());
        object.put("url", getUrl());
        object.put("country", country);
        return object;
    }
}
