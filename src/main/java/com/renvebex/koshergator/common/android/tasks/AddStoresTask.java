/*
 * Posts a StoresAddRequest to the stores endpoint on a background thread while a progress dialog
 * covers the screen, then passes a true or false outcome to AddStoreActivity.result on the UI
 * thread. The dialog is built in the constructor, shown in onPreExecute, and dismissed in
 * onPostExecute before the activity is told.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.shopping.AddStoreActivity;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.models.StoresAddRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the new stores to the server and reports success to AddStoreActivity.result.
 */
public class AddStoresTask extends AsyncTask<JSONObject, String, Boolean> {
    private AddStoreActivity activity;
    private StoresAddRequest request;
    private ProgressDialog dialog;

    public AddStoresTask(AddStoreActivity activity, StoresAddRequest request) {
        this.activity = activity;
        this.request = request;
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getResources().getString(R.string.ContactingServers));
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        try {
            // The execute arguments are ignored; the body comes from the request given to the
            // constructor.
            JSONObject res = new JSONParser().getJSONFromUrl(ServerFunctions.storesAddUrl, request.toJsonObject());
            // Success means only that the reply has a "success" key, whatever its value; a null
            // reply from a network or parse failure counts as failure.
            return res != null && res.has("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.result(result);
    }
}
