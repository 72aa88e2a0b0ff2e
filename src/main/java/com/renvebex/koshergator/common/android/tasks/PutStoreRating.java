/*
 * Posts a rating and comment for a store in the background, with a progress dialog shown on the
 * activity meanwhile. The constructor keeps the StoreItem, rating and comment and builds the
 * dialog and UserFunctions. doInBackground passes all three to putRatingStore. onPostExecute runs
 * on the main thread, where it dismisses the dialog and branches on the reply. A "success" key
 * brings a toast, a startTask call and an optional subscription save with its expiry date. Any
 * other reply, null included, shows the failure toast.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActivity;
import com.renvebex.koshergator.common.android.functions.SubscriptionFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PutStoreRating extends AsyncTask<JSONObject, String, JSONObject> {
    private BaseActivity baseActivity;
    private UserFunctions userFunctions;
    private StoreItem storeItem;
    private float rating;
    private String comment;
    private ProgressDialog dialog;

    public PutStoreRating(BaseActivity baseActivity, StoreItem storeItem, float rating, String comment) {
        this.baseActivity = baseActivity;
        this.storeItem = storeItem;
        this.rating = rating;
        this.comment = comment;
        userFunctions = new UserFunctions(baseActivity.getBaseContext());
        // The dialog is built from the activity because a ProgressDialog has to attach to an
        // activity window.
        dialog = new ProgressDialog(baseActivity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(baseActivity.getResources().getString(R.string.AddingRating));
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {

       // Unlike an id-only call, the whole StoreItem is passed, so putRatingStore chooses what
       // identifies the store.
       return userFunctions.putRatingStore(storeItem, rating, comment);
    }

    @Override
    protected void onPostExecute(JSONObject res) {

        // isShowing guards against dismissing a dialog that has already been closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }


        if (res != null && res.has("success")) {
            SingleToast.show(baseActivity, baseActivity.getResources().getString(R.string.RatingSetSuccess), Toast.LENGTH_SHORT);
            baseActivity.startTask();

            try {
                JSONObject success = res.getJSONObject("success");
                // Subscription data is optional in a success reply; without it the method ends
                // after the toast and startTask.
                if (success.has("subscription")) {
                    JSONObject subscription = success.getJSONObject("subscription");
                    // store locally
                    SubscriptionFunctions sf = new SubscriptionFunctions(baseActivity);
                    sf.saveSubscriptionLocally(subscription);
                    if (subscription != null) {
                        // validTill is interpreted as epoch milliseconds and shown as day, short
                        // month name and four-digit year; a missing key raises JSONException.
                        long validTill = subscription.getLong("validTill");
                        DateFormat df = new DateFormat();
                        SingleToast.show(baseActivity, String.format(baseActivity.getResources().getString(R.string.SubscriptionValidTill), df.format("dd MMM, yyyy", new Date(validTill))), Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                // When parsing fails here, a stack trace is printed, while the success toast and
                // startTask from above remain in effect.
                e.printStackTrace();
            }
        }  else {
            Toast.makeText(baseActivity, R.string.RatingSetFail, Toast.LENGTH_SHORT).show();
        }
    }
}
