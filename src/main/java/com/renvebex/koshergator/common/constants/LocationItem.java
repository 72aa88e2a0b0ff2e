/*
 * Mutable holder for a geographic point plus descriptive fields (IP address, location name,
 * continent, same-location flag), all starting at 0.0, empty strings or false rather than null.
 * toJsonObject writes only the coordinates.
 */
package com.renvebex.koshergator.common.constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem {

    /**
     * lng starts as the same 0.0 value as lat; setLat replaces the reference, so the two fields do
     * not stay linked.
     */
    private Double lat = 0.0D;
    private Double lng = lat;

    private String ipAddress = "";
    private String locationName = "";
    private String continentName = "";
    private Boolean isSameLocation = false;

    public LocationItem() {

    }

    public LocationItem (double inLat, double inLng){

        lat = inLat;
        lng = inLng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Builds an object with only the lat and lng keys; the IP address, name, continent and flag
     * are not serialized.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("lat", this.getLat());
        obj.put("lng", this.getLng());
        return obj;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getContinentName() {
        return continentName;
    }

    public void setContinentName(String continentName) {
        this.continentName = continentName;
    }

    public Boolean getSameLocation() {
        return isSameLocation;
    }

    public void setSameLocation(Boolean sameLocation) {
        isSameLocation = sameLocation;
    }
}
