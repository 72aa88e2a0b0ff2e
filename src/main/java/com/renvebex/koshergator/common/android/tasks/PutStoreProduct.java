/*
 * Uploads a store product record built from a ProductItem, with a progress dialog shown while
 * UserFunctions.putStoreProduct runs in the background. onPostExecute judges the reply on the main
 * thread. A "success" key leads to a confirmation toast and a startTask call on the
 * BaseActionBarActivity. When that reply also carries a subscription, it is saved locally and its
 * validTill date is shown. A null reply or one without "success" gets the failure toast instead.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.SubscriptionFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PutStoreProduct extends AsyncTask<JSONObject, String, JSONObject> {
    private BaseActionBarActivity baseActivity;
    private UserFunctions userFunctions;
    private ProductItem productItem;
    private ProgressDialog dialog;

    public PutStoreProduct(BaseActionBarActivity baseActivity, ProductItem productItem) {
        this.baseActivity = baseActivity;
        this.productItem = productItem;
        userFunctions = new UserFunctions(baseActivity.getBaseContext());
        // The dialog needs the activity itself, since a ProgressDialog can only be shown in an
        // activity window.
        dialog = new ProgressDialog(baseActivity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(baseActivity.getResources().getString(R.string.AddingStoreProduct));
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // The whole ProductItem is handed over, and putStoreProduct decides which of its fields
        // are sent.
        return userFunctions.putStoreProduct(productItem);
    }

    @Override
    protected void onPostExecute(JSONObject res) {

        // Dismissal comes before the reply is checked, so the dialog is gone whichever branch
        // follows.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }


        if (res != null && res.has("success")) {
            SingleToast.show(baseActivity, baseActivity.getResources().getString(R.string.StoreProductAddSuccess), Toast.LENGTH_SHORT);
            baseActivity.startTask();

           try {
                JSONObject success = res.getJSONObject("success");
                // A reply without a subscription object still counts as success; only the expiry
                // toast is skipped.
                if (success.has("subscription")) {
                    JSONObject subscription = success.getJSONObject("subscription");
                    // store locally
                    SubscriptionFunctions sf = new SubscriptionFunctions(baseActivity);
                    sf.saveSubscriptionLocally(subscription);
                    if (subscription != null) {
                        // validTill is taken as epoch milliseconds and formatted as day, short
                        // month name and four-digit year; if it is absent, JSONException is thrown
                        // and handled below.
                        long validTill = subscription.getLong("validTill");
                        DateFormat df = new DateFormat();
                        SingleToast.show(baseActivity, String.format(baseActivity.getResources().getString(R.string.SubscriptionValidTill), df.format("dd MMM, yyyy", new Date(validTill))), Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                // Parse errors here only print a stack trace, because the success toast and
                // startTask have already run.
                e.printStackTrace();
            }
        }  else {
            Toast.makeText(baseActivity, R.string.RatingSetFail, Toast.LENGTH_SHORT).show();
        }
    }
}
