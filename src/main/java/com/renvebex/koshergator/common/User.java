/*
 * The locally stored user, filled through its setters and sent as the "user" object inside server
 * requests through getJSONObjectWithUid. In that object the name falls back to firstName, the uid
 * goes out under the key uniqueId, and pushIds becomes a JSON array only when it has been set.
 */
package com.renvebex.koshergator.common;

import com.renvebex.koshergator.common.models.BaseItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as stored locally. uid is the server-issued uniqueId.
 */
public class User extends BaseItem {

    private String uid;
    private String name;
    private String firstName;
    private String email;
    private String password;
    private String createdAt;
    /**
     * A primitive, so when unset it stays 0. getJSONObjectWithUid always sends it, because a long
     * can never be null.
     */
    private long facebookId;
    /**
     * Written only through setPushIds and read only when the request object is built.
     */
    private List<String> pushIds;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    public void setPushIds(List<String> pushIds) {
        this.pushIds = pushIds;
    }

    /**
     * The user part of every request. Null fields are left out; the password is only present
     * when it was set (the old password of a password change).
     */
    public JSONObject getJSONObjectWithUid() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uniqueId", getUid());
        // When name is null, firstName is sent under the "name" key instead. When both are null,
        // put with a null value drops the key.
        object.put("name", getName() != null ? getName() : getFirstName());
        object.put("email", getEmail());
        object.put("facebookId", getFacebookId());
        // new JSONArray builds an array from the list's strings. An empty list therefore sends [],
        // while a null list sends no key.
        if (pushIds != null)
            object.put("pushIds", new JSONArray(pushIds));
        object.put("password", getPassword());
        return object;
    }
}
