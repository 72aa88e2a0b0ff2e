/*
 * Toggles whether the user follows a product. In the background it calls putFollow when the
 * product is not followed and removeFollow when it is. On the UI thread it flips the local
 * followed flag only if the reply has a success key. A progress dialog covers the call, a toast
 * reports the outcome, and the fragment's showResults runs afterwards in both cases.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.models.ProductItem;

import org.json.JSONObject;

public class PutFollowTask extends AsyncTask<JSONObject, String, JSONObject> {

    private ProductItem productItem;
    private Context context;
    private UserFunctions userFunctions;
    private AbstractFragment abstractFragment;
    private ProgressDialog dialog;

    public PutFollowTask(Context context, ProductItem productItem, AbstractFragment abstractFragment){
        this.context = context;
        this.productItem = productItem;
        userFunctions = new UserFunctions(context);
        dialog = new ProgressDialog(context);
        this.abstractFragment = abstractFragment;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(context.getResources().getString(R.string.AddingFollow));
        dialog.show();
    }

    protected JSONObject doInBackground(JSONObject... args) {
        if(productItem != null){
            if(!productItem.isFollowed()) {
                return userFunctions.putFollow(productItem);
            }else
            {
                return userFunctions.removeFollow(productItem);
            }
        }
        // A null product returns null, which onPostExecute treats as failure.
        return null;
    }

    protected void onPostExecute(JSONObject json) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (json != null && json.has("success")) {
            // The flag flips only after the server confirms, so the toast text matches the state
            // just reached.
            productItem.setFollowed(!productItem.isFollowed());
            SingleToast.show(context, productItem.isFollowed() ? context.getResources().getString(R.string.FollowPutSuccess) : context.getResources().getString(R.string.FollowRemoveSuccess), Toast.LENGTH_SHORT);
        }else{
            // A failed follow and a failed unfollow both show the RatingSetFail string.
            Toast.makeText(context, R.string.RatingSetFail, Toast.LENGTH_SHORT).show();
        }
        abstractFragment.showResults();
    }
}
