/*
 * Sends a product request to the server and reports whether the server answered with the success
 * code. It first uploads the product image, then posts the product, the current user and a
 * location as one JSON body. The constructor reads the user from the local database and appends
 * its uid to the upload URL. doInBackground does the upload and the request. onPostExecute passes
 * the boolean to the activity's setResultProductRequest and closes the progress dialog.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.ProductRequestActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.ErrorTypes;
import com.renvebex.koshergator.common.constants.LocationItem;
import com.renvebex.koshergator.common.models.ProductItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRequestTask extends AsyncTask<Object, Void, Boolean> {

    private ProductItem productItem;
    private ProductRequestActivity mainActivity;
    private User user;
    private ProgressDialog progress = null;
    private String upLoadServerUrl = ServerFunctions.BASE_URL + "/api/requests/uploadImage/";
    private LocationItem locationItem;

    public ProductRequestTask(ProductRequestActivity mainActivity, ProductItem productItem, LocationItem locationItem) {
        // The user is read before the URL is finished because its uid becomes the last path
        // segment.
        user = new UserFunctions(mainActivity).getUserFromDB();
        this.mainActivity = mainActivity;
        this.productItem = productItem;
        upLoadServerUrl += user.getUid();
        this.locationItem = locationItem;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        //upload image (product)
        String imageUrl = Helpers.uploadFile(productItem.getImageUrl(), upLoadServerUrl);
        // If the product's own image path gives no URL, the camera file is uploaded instead.
        if (imageUrl == null || imageUrl.equalsIgnoreCase("")) {
            imageUrl = Helpers.uploadFile(Helpers.getCameraFile().getAbsolutePath(), upLoadServerUrl);
            Log.d("KOSHERGATOR-common", "imageUrl: " + imageUrl);
        }
        // NOT_SET leaves the product's image URL as it was; any other value replaces it with the
        // uploaded address.
        if (!imageUrl.equalsIgnoreCase("NOT_SET")) {
            productItem.setImageUrl(imageUrl);
        }
        final String KEY_RESPONSE = "response";
        final String KEY_OK = ErrorTypes.SUCCESS.toString();
        ServerFunctions serverFunctions = new ServerFunctions();
        JSONObject data = new JSONObject();
        // If a put fails, the keys added so far stay and the request is still sent with that
        // partial body.
        try {
            data.put("productItem", productItem.toJsonObject());
            data.put("user", user.getJSONObjectWithUid());
            data.put("locationItem", locationItem.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = "";
        JSONObject jsonObject = serverFunctions.requestProduct(data);
        if (jsonObject != null) {
            if (jsonObject.has(KEY_RESPONSE)) {
                try {
                    response = jsonObject.getString(KEY_RESPONSE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Anything other than the success code counts as failure; for example, a null reply leaves
        // response empty and returns false.
        return response.equals(KEY_OK);
    }

    protected void onPreExecute() {
        progress = ProgressDialog.show(mainActivity, null, mainActivity.getString(R.string.RequestingProduct));
        super.onPreExecute();
    }

    protected void onPostExecute(Boolean result) {
        mainActivity.setResultProductRequest(result);
        if (progress != null) {
            progress.dismiss();
        }
        super.onPostExecute(result);
    }
}
