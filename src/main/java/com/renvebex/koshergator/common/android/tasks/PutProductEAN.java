/*
 * Sends a barcode string for a product to the server under the locally stored user's uid and shows
 * a toast with the outcome. doInBackground reads the user through DatabaseHandler and calls
 * UserFunctions.putBarcode. onPostExecute reads the reply's success and error fields and shows the
 * success toast only when success parses to 1.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.models.ProductItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PutProductEAN extends AsyncTask<JSONObject, String, JSONObject> {

    private ProductItem productItem;
    private Context context;
    private String EANStr;
    private Helpers helpers;
    private Boolean resultBool = false;
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    public PutProductEAN(Context context, ProductItem productItem, String EANStr) {
        this.EANStr = EANStr;
        this.context = context;
        helpers = new Helpers(context);
        this.productItem = productItem;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {
        UserFunctions userFunctions = new UserFunctions();
        DatabaseHandler db = new DatabaseHandler(context);
        // getUser must return a stored user, or getUid throws in the background.
        User user = db.getUser();
        return userFunctions.putBarcode(user.getUid(), productItem.getId(), EANStr);
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(JSONObject json) {
        try {
            if (json == null) {
                Toast.makeText(context, R.string.BarcodeSetFail, Toast.LENGTH_SHORT).show();
            } else {
                // getString throws JSONException for a missing key, so a reply without success
                // ends in the catch and shows the failure toast.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // Throws when the response has no error field
                    json.getString(KEY_ERROR);
                    // A success value of 1 gives the success toast; 0 or any other number gives
                    // the failure toast.
                    if (Integer.parseInt(res) == 1) {
                        Toast.makeText(context, R.string.BarcodeSetSuccess, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.BarcodeSetFail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(context, R.string.BarcodeSetFail, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onProgressUpdate(String... prog) {
        // String.format fills the fetching_data string with the first progress value.
        SingleToast.show(context, String.format(context.getResources().getString(R.string.fetching_data), prog[0]), Toast.LENGTH_SHORT);
    }
}
