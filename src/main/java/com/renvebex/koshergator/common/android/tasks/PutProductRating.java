/*
 * Sends a user's rating and comment for one product to the server off the main thread, with a
 * progress dialog shown meanwhile. The constructor prepares the dialog and UserFunctions,
 * onPreExecute shows the dialog, and doInBackground calls putRating with the product id.
 * onPostExecute then runs on the main thread and dismisses the dialog. A reply with a "success"
 * key leads to a success toast, a startTask call on the activity, and, when a subscription comes
 * back, a local save and a toast of its expiry. A null reply or one without "success" shows the
 * failure toast.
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
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PutProductRating extends AsyncTask<JSONObject, String, JSONObject> {
    private BaseActivity baseActivity;
    private UserFunctions userFunctions;
    private ProductItem productItem;
    private float rating;
    private String comment;
    private ProgressDialog dialog;

    public PutProductRating(BaseActivity baseActivity, ProductItem productItem, float rating, String comment) {
        this.baseActivity = baseActivity;
        this.productItem = productItem;
        this.rating = rating;
        this.comment = comment;
        userFunctions = new UserFunctions(baseActivity.getBaseContext());
        // The dialog is built from the activity rather than an application context because a
        // ProgressDialog needs an activity window to show in.
        dialog = new ProgressDialog(baseActivity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(baseActivity.getResources().getString(R.string.AddingRating));
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // Only the product id, not the whole ProductItem, goes to putRating along with the rating
        // and comment; whatever JSON it returns is judged in onPostExecute.
        return userFunctions.putRating(productItem.getId(), rating, comment);
    }

    @Override
    protected void onPostExecute(JSONObject res) {

        // Checking isShowing first keeps dismiss from running on a dialog that is already gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (res != null && res.has("success")) {
            SingleToast.show(baseActivity, baseActivity.getResources().getString(R.string.RatingSetSuccess), Toast.LENGTH_SHORT);
            baseActivity.startTask();

            try {
                JSONObject success = res.getJSONObject("success");

                // The subscription block is optional, so a reply without it still counts as
                // success.
                if (success.has("subscription")) {
                    JSONObject subscription = success.getJSONObject("subscription");
                    // store locally
                    SubscriptionFunctions sf = new SubscriptionFunctions(baseActivity);
                    sf.saveSubscriptionLocally(subscription);
                    if (subscription != null) {
                        // validTill is read as epoch milliseconds for java.util.Date and shown as
                        // day, short month name and four-digit year; a missing key throws
                        // JSONException, caught below after the success toast has already
                        // appeared.
                        long validTill = subscription.getLong("validTill");
                        DateFormat df = new DateFormat();
                        SingleToast.show(baseActivity, String.format(baseActivity.getResources().getString(R.string.SubscriptionValidTill), df.format("dd MMM, yyyy", new Date(validTill))), Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                // A malformed success object only prints a stack trace; the success toast and
                // startTask have already run by then.
                e.printStackTrace();
            }
        }  else {
            Toast.makeText(baseActivity, R.string.RatingSetFail, Toast.LENGTH_SHORT).show();
        }
    }
}
