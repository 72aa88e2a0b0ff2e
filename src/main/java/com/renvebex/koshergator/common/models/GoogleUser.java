/*
 * Serializable user profile that holds external account ids, a numeric id, name, email, links and
 * an authorized flag. Setting the Google id also sets the numeric id from it. toString returns the
 * same JSON that toJsonObject builds.
 */
package com.renvebex.koshergator.common.models;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUser implements Serializable {

    /**
     * Both external ids and both links start as empty strings, while the numeric id, name and
     * email start as null.
     */
    private String googleId = "";
    private String facebookId = "";
    private BigDecimal Id;
    private String Name;
    private String Email;
    private String Link = "";
    private String PictureLink = "";
    private Boolean isAuthorized = false;

    public BigDecimal getId() {
        return Id;
    }

    public void setId(BigDecimal id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        this.Link = link;
    }

    public String getPictureLink() {
        return PictureLink;
    }

    public void setPictureLink(String pictureLink) {
        this.PictureLink = pictureLink;
    }

    public Boolean getAuthorized() {
        return isAuthorized;
    }

    public void setAuthorized(Boolean isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public String toString() {
        return toJsonObject().toString();
    }

    /**
     * Only name, id, email and picture link are written, under the keys name, id, email and
     * pictureUrl. The external ids, the profile link and the authorized flag are left out.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", getName());
            object.put("id", getId());
            object.put("email", getEmail());
            object.put("pictureUrl", getPictureLink());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
        // The Google id must be a decimal number string: "123" gives Id 123. A non-numeric string
        // throws NumberFormatException after googleId has already been stored, so Id stays
        // unchanged.
        setId(new BigDecimal(googleId));
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
