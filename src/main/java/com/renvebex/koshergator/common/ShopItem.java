/*
 * A shop record filled through its setters and serialized by toJsonObject into the shopItem part
 * of a shop-price request. The distance is a boxed Double, so an unknown distance can stay null
 * apart from 0 km. The price of one product hangs off the shop as a PriceItem, and the EAN can be
 * written but is only ever read back by toJsonObject.
 */
package com.renvebex.koshergator.common;

import com.renvebex.koshergator.common.models.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop, optionally with the price of one product in it. Coordinates are kept as text.
 */
public class ShopItem extends BaseItem {

    private String name;
    private String address;
    private String image;
    /**
     * toJsonObject writes this same spelling as its key, so renaming the field must keep the key
     * string "lattitude".
     */
    private String lattitude;
    private String longitude;
    /**
     * Null means no distance is known. Because the type is boxed, that state stays distinct from a
     * real 0.0 km.
     */
    private Double distanceKm;
    private PriceItem priceItem;
    private String promotion;
    private String url;
    /**
     * Written only through setEAN and read only by toJsonObject; there is no getter.
     */
    private String EAN;

    public ShopItem() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLattitude() {
        return lattitude;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Double getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(Double distanceKm) {
        this.distanceKm = distanceKm;
    }

    public PriceItem getPriceItem() {
        return priceItem;
    }

    public void setPriceItem(PriceItem priceItem) {
        this.priceItem = priceItem;
    }

    /**
     * Null unless the shop has a promotion; a promotion is shown instead of the distance.
     */
    public String getPromotion() {
        return promotion;
    }

    public String getUrl() {
        return url;
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    /**
     * Sends the name, address, image, coordinates, distance and EAN. Since put with a null value
     * drops the key, a shop with no distance sends no distanceKm key at all.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", getName());
        object.put("address", getAddress());
        object.put("image", getImage());
        object.put("lattitude", getLattitude());
        object.put("longitude", getLongitude());
        object.put("distanceKm", getDistanceKm());
        object.put("EAN", EAN);
        return object;
    }
}
