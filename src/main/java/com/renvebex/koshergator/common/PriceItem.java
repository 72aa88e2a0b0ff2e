/*
 * A price entry filled through its setters and turned by toJsonObject into the {"price",
 * "priceCurrency", "dateTime"} object that Helpers.putShopPrice sends as the priceItem part of a
 * shop-price request.
 */
package com.renvebex.koshergator.common;

import com.renvebex.koshergator.common.models.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price as typed, kept as text, with its ISO currency code.
 */
public class PriceItem extends BaseItem {

    /**
     * The text is kept exactly as entered, so no rounding or number parsing happens here, and the
     * server receives the same characters.
     */
    private String price;
    private String priceCurrency;
    private String dateTime;

    public PriceItem() {
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Builds a fresh object on each call. org.json's put removes a key whose value is null, so an
     * unset field is left out of the object rather than sent as null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("price", getPrice());
        object.put("priceCurrency", getPriceCurrency());
        object.put("dateTime", getDateTime());
        return object;
    }
}
