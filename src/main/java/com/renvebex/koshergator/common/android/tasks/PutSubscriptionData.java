/*
 * Saves a chosen subscription for a user on the server and mirrors its validity in the private
 * shared preferences file "koshergator". doInBackground calls ServerFunctions.saveSubscription
 * with the user's uid. On a "success" reply it works out an expiry time locally and stores it,
 * together with any type the server names, before returning the raw reply. onPostExecute dismisses
 * the dialog shown in onPreExecute and hands the whole reply to Helpers.showMessage for the user
 * to see.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.Subscription;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.SubscriptionTypeClass;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PutSubscriptionData extends AsyncTask<JSONObject, String, JSONObject> {

    private BaseActionBarActivity context;
    private Subscription subscription;
    private User user;

    private ProgressDialog dialog;
    private SharedPreferences settings;

    public PutSubscriptionData(BaseActionBarActivity context, Subscription subscription, User user) {
        this.context = context;
        this.subscription = subscription;
        this.user = user;

        dialog = new ProgressDialog(context); //don't use getApplicationContext
        settings  = context.getSharedPreferences("koshergator", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(context.getResources().getString(R.string.UpdatingSubscription));
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // The subscription is logged through its toString before the call, so its content appears
        // in the debug log.
        Log.d("KOSHERGATOR-common", subscription.toString());

        ServerFunctions sf = new ServerFunctions();
        JSONObject json = sf.saveSubscription(subscription, user.getUid());
        if (json.has("error")) {
            try {
                JSONObject obj = json.getJSONObject("error");

            } catch (JSONException e) {
            }
        }

        // Preferences are written only on a "success" reply; an error reply is passed on
        // unchanged.
        if (json.has("success")) {
            try {
                JSONObject obj = json.getJSONObject("success");
                //get vars and save to shared prefs
                String msg = obj.getString("message");
                SharedPreferences.Editor editor = settings.edit();

                // The expiry counts from the device's current time, not from any server value.
                // With a 30-day validity, subscriptionValidTime becomes now plus 30 days in epoch
                // milliseconds, and Calendar.add rolls months and years over as needed.
                Date nowDate = new Date();
                Calendar validDate = Calendar.getInstance();
                validDate.setTime(nowDate);
                validDate.add(Calendar.DAY_OF_MONTH, SubscriptionTypeClass.getValidityDays(subscription.getSubscriptionType()));
                editor.putLong("subscriptionValidTime", validDate.getTimeInMillis());
                // subscriptionType is overwritten only when the reply names a type, so an earlier
                // stored value otherwise survives.
                if (obj.has("type")) {
                    editor.putString("subscriptionType", obj.getString("type"));
                }
                // commit writes synchronously, which suits this background thread.
                editor.commit();
            } catch (JSONException e) {
            }

        }
        // The full reply, success or error, goes on to onPostExecute for display.
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Helpers.showMessage(result, context);

    }
}
