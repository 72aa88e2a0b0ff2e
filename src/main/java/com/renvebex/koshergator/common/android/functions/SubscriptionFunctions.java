package com.renvebex.koshergator.common.android.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the subscription the server reports, where UserFunctions.isSubscribed reads it.
 */
public class SubscriptionFunctions {

    private SharedPreferences settings;

    public SubscriptionFunctions(Context context) {
        settings = context.getSharedPreferences("koshergator", 0);
    }

    /**
     * validTill is the expiry in epoch milliseconds. A subscription without it changes nothing.
     */
    public void saveSubscriptionLocally(JSONObject subscription) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("subscriptionValidTime", subscription.getLong("validTill"));
            if (subscription.has("subscriptionType"))
                editor.putString("subscriptionType", subscription.getString("subscriptionType"));
            editor.commit();
        } catch (JSONException e) {
            Log.e("KOSHERGATOR-common", e.getMessage());
        }
    }
}
