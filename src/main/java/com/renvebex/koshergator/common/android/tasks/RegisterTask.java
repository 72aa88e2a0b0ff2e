/*
 * Registers either a full user or an anonymous one with the server, then stores the returned
 * identity locally and closes the calling activity with RESULT_OK. The constructor decides which
 * path runs: with a User the task calls registerUser, and without one it calls registerAnonUser.
 * onPreExecute builds and shows a cancelable progress dialog, and doInBackground makes no call
 * when the network check fails. onPostExecute runs on the main thread and logs out the current
 * local user before adding the returned one, then finishes the activity.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<JSONObject, String, JSONObject> {
    private User user;
    private UserFunctions userFunctions;
    private ProgressDialog pDialog;
    private Activity activity;

    public RegisterTask(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
        userFunctions = new UserFunctions(activity);
    }

    /**
     * This constructor leaves user null, which makes doInBackground register an anonymous user.
     */
    public RegisterTask(Activity activity) {
        this.activity = activity;
        userFunctions = new UserFunctions(activity);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        pDialog = new ProgressDialog(activity);

        pDialog.setTitle(R.string.ContactingServers);

        pDialog.setMessage(activity.getResources().getString(R.string.Registering));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        // The dialog is shown only when an activity was supplied.
        if (activity != null) {
            pDialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        JSONObject json = null;

        // With no network, json stays null, so onPostExecute only dismisses the dialog and the
        // activity stays open.
        if (Helpers.checkNetworkState(activity)) {
            if (user != null) {
                json = userFunctions.registerUser(user);
            } else {
                json = userFunctions.registerAnonUser();
            }
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {

            if (json != null && json.has("success")) {

                // On success the open dialog switches to a loading message while the returned user
                // is stored.
                pDialog.setTitle(R.string.gettingData);
                pDialog.setMessage(activity.getResources().getString(R.string.loadingInfo));
                JSONObject json_user = json.getJSONObject("success").getJSONObject("user");
                // logoutUser runs before addUser, so the clearing happens first and the user added
                // next is what remains stored.
                userFunctions.logoutUser();
                // A facebookId in the reply selects the addUser overload that also stores it as a
                // long. name, email and uniqueId are needed either way, and any missing one throws
                // JSONException.
                if (json_user.has("facebookId")) {
                    userFunctions.addUser(json_user.getString("name"),
                            json_user.getString("email"), json_user.getString("uniqueId"),
                            json_user.getLong("facebookId"));
                } else {
                    userFunctions.addUser(json_user.getString("name"),
                            json_user.getString("email"), json_user.getString("uniqueId"));
                }

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // Reached only after the user has been stored, so the caller receives RESULT_OK
                // only for a completed registration.
                Result(true);

            } else {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            // On malformed JSON a stack trace is printed and Result is never called, so the
            // activity is not finished.
            e.printStackTrace();
        }

    }

    /**
     * Reports back to the activity's caller through setResult with an empty Intent, RESULT_OK for
     * true and RESULT_CANCELED for false. The activity is then finished so that the result is
     * delivered.
     */
    public void Result(boolean res) {
        Intent output = new Intent();
        if (res) {
            activity.setResult(Activity.RESULT_OK, output);
        } else {
            activity.setResult(Activity.RESULT_CANCELED, output);
        }
        activity.finish(); //finishing activity
    }

}
