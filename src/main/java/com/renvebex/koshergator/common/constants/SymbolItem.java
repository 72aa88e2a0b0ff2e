/*
 * Holds an item's name, location, free-text contact, address, image and source, and serializes it
 * to JSON. toString delegates to toJsonObject, which writes only name, location, contact, address,
 * imgUrl, dataSources and an optional nested dataSource, so url, id, total, phone, email and
 * website are left out. The get...String methods derive phone, email and website from contact with
 * regular expressions; they are separate from the stored fields of the same names, which start as
 * empty strings.
 */
package com.renvebex.koshergator.common.constants;

import com.renvebex.koshergator.common.models.DataSource;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SymbolItem implements Serializable {
    private String name;
    private String location;
    private String contact;
    private String address;
    private String imgUrl;
    private String url;
    private DataSources dataSources;
    private DataSource dataSource;
    private int total;
    private int id;
    private String phone = "";
    private String email = "";
    private String website = "";

    public SymbolItem() {
    }

    public SymbolItem(String name, String location, String contact, String address, String imgUrl,String url,  DataSources dataSources) {
        this.name = name;
        this.location = location;
        this.contact = contact;
        this.address = address;
        this.imgUrl = imgUrl;
        this.url = url;
        this.dataSources = dataSources;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", getName());
            jsonObject.put("location", getLocation());
            jsonObject.put("contact", getContact());
            jsonObject.put("address", getAddress());
            jsonObject.put("imgUrl", getImgUrl());
            // dataSources must be set before toJsonObject or toString runs, because a null here
            // throws NullPointerException, and the JSONException handler does not catch it.
            jsonObject.put("dataSources", getDataSources().toString());

            if (getDataSource() != null) {
                jsonObject.put("dataSource", getDataSource().toJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Strips spaces, then keeps the first run made of an optional +, optional opening bracket, up
     * to three digits and optional closing bracket, followed by seven or more digits or hyphens.
     * For "Tel: +972 3-123-4567" the stripped text "Tel:+9723-123-4567" yields "+9723-123-4567".
     * If nothing matches, replaceFirst leaves the text unchanged and the character check below
     * turns it into an empty result.
     */
    public String getPhoneString() {
        String phoneString = "";
        String contact = getContact();
        if (contact != null) {
            phoneString = getContact().replace(" ", "").replaceFirst(".*?(\\+?\\(?[0-9]{0,3}?\\)?[0-9-]{7,}).*", "$1");
        }

        if (phoneString.matches("[0-9-+()]+")) {
            return phoneString;
        }
        return "";
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailString() {
        String emailString = "";
        String contact = getContact();
        if (contact != null) {
            emailString = getContact().replaceAll("[\\n\\r]", " ").replaceFirst(".*? ([0-9A-Za-z_\\-.]+@[0-9A-Za-z_\\-.]+).*", "$1");
        }

        if (emailString.matches("[0-9A-Za-z_\\-.]+@[0-9A-Za-z_\\-.]+")) {
            return emailString;
        }
        return "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public String getWebsiteString() {
        String webString = "";
        String contact = getContact();
        if (contact != null) {
            webString = getContact().replaceFirst(".*(w{3}?[0-9A-Za-z_\\-.]+).*", "$1");
        }

        if (webString.matches("[whtp:/]+[0-9A-Za-z_\\-.]+")) {
            return webString;
        }
        return "";
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
