// Stand-in for a Facebook Graph request. Only "me" exists: the account that system property
// koshergator.facebook.account names as "id,name,email". The reply holds the fields asked for in
// the "fields" parameter (id and name without it); email only when the token grants "email".
// A token of another user gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The callback runs later on the main thread. */
    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private JSONObject me() {
        String account = System.getProperty("koshergator.facebook.account");
        String[] profile = account == null ? new String[0] : account.split(",", 3);
        if (profile.length < 3 || !profile[0].trim().equals(accessToken.getUserId())) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", profile[0].trim());
                        break;
                    case "name":
                        me.put("name", profile[1].trim());
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", profile[2].trim());
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
