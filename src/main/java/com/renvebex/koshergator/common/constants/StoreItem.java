/*
 * Holds one store as plain fields filled through setters and turns it into a JSONObject for
 * requests. toJsonObject writes each scalar under its field name. It passes the data source to
 * DataSource.toJsonObject for a nested object and writes the two string lists as JSON arrays. The
 * user field is never written.
 */
package com.renvebex.koshergator.common.constants;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.models.BaseItem;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store. lat and lng are text that must parse as doubles; distance is in miles and distanceKm
 * in kilometres. The JSON keys are the field names, both ways.
 */
public class StoreItem extends BaseItem {

    private String id;
    private String name;
    private String address;
    private String lat;
    private String lng;
    private String phone;
    private String email;
    private String website;
    private String imageUrl;
    private String comment;
    private String shareUrl;
    /**
     * Both 0 until set; toJsonObject always writes them, as it does promoted.
     */
    private float rating;
    private int numRatings;
    /**
     * Boxed so that null can mean not known; a null distance leaves its key out.
     */
    private Double distance;
    private Double distanceKm;
    private boolean promoted;
    /**
     * Null until set; toJsonObject writes it only when present.
     */
    private DataSource dataSource;
    /**
     * Lists of plain strings, unlike DataSource's list of ProductType.
     */
    private List<String> productTypeList;
    private List<String> storeTypeList;
    private User user;

    public StoreItem() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getNumRatings() {
        return numRatings;
    }

    public void setNumRatings(int numRatings) {
        this.numRatings = numRatings;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(Double distanceKm) {
        this.distanceKm = distanceKm;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public List<String> getProductTypeList() {
        return productTypeList;
    }

    public void setProductTypeList(List<String> productTypeList) {
        this.productTypeList = productTypeList;
    }

    public List<String> getStoreTypeList() {
        return storeTypeList;
    }

    public void setStoreTypeList(List<String> storeTypeList) {
        this.storeTypeList = storeTypeList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Null fields are left out. The user travels beside the store in requests, not inside it.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        // org.json's put with a null value removes the key rather than storing null, so an unset
        // string or distance is simply absent. A store with only a name set gives name, rating
        // 0.0, numRatings 0 and promoted false.
        object.put("id", getId());
        object.put("name", getName());
        object.put("address", getAddress());
        object.put("lat", getLat());
        object.put("lng", getLng());
        object.put("phone", getPhone());
        object.put("email", getEmail());
        object.put("website", getWebsite());
        object.put("imageUrl", getImageUrl());
        object.put("comment", getComment());
        object.put("shareUrl", getShareUrl());
        // A NaN or infinite rating makes put throw JSONException, which reaches the caller. The
        // same holds for distance and distanceKm.
        object.put("rating", getRating());
        object.put("numRatings", getNumRatings());
        object.put("distance", getDistance());
        object.put("distanceKm", getDistanceKm());
        object.put("promoted", isPromoted());
        // Without this check a null source would throw NullPointerException; with it, the key is
        // left out.
        if (getDataSource() != null)
            object.put("dataSource", getDataSource().toJsonObject());
        // These checks leave a key out when its list is null; an empty list gives an empty array.
        if (getProductTypeList() != null)
            object.put("productTypeList", new JSONArray(getProductTypeList()));
        if (getStoreTypeList() != null)
            object.put("storeTypeList", new JSONArray(getStoreTypeList()));
        return object;
    }
}
