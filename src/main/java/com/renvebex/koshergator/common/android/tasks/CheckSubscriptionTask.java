package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.constants.ErrorTypes;

/**
 * Asks the server whether the user has paid. Paid hides the ads; anything else opens the purchase
 * screen under request 12, whose RESULT_OK hides the ads too.
 */
public class CheckSubscriptionTask extends AsyncTask<Integer, Void, ErrorTypes> {
    private BaseActionBarActivity activity;
    private PurchaseActivity purchaseActivity;
    private ProgressDialog dialog;

    public CheckSubscriptionTask(BaseActionBarActivity activity, PurchaseActivity purchaseActivity) {
        this(activity, purchaseActivity, Boolean.FALSE);
    }

    /**
     * With showProgress TRUE a progress dialog covers the screen while the server answers.
     */
    public CheckSubscriptionTask(BaseActionBarActivity activity, PurchaseActivity purchaseActivity, Boolean showProgress) {
        this.activity = activity;
        this.purchaseActivity = purchaseActivity;
        if (showProgress) {
            dialog = new ProgressDialog(activity);
        }
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.setMessage(activity.getResources().getString(R.string.GettingData));
            dialog.show();
        }
    }

    @Override
    protected ErrorTypes doInBackground(Integer... params) {
        return new ServerFunctions(activity.getBaseContext()).checkRemoteSubscription();
    }

    @Override
    protected void onPostExecute(ErrorTypes result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result == ErrorTypes.SUCCESS) {
            activity.hideAds();
        } else {
            // The given PurchaseActivity is never started itself; it names the screen to open.
            activity.startActivityForResult(new Intent(activity, purchaseActivity.getClass()), 12);
        }
    }
}
