/*
 * Reads a photo, asks a label-detection service for its single best label, and either searches for
 * that label or offers to take another photo. onPreExecute shows a progress dialog, doInBackground
 * reads and encodes the image and parses the reply, and onPostExecute dismisses the dialog and
 * picks the branch. An empty string is the one signal for every failure, from an unreadable file
 * to a reply with no labels.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.tools.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a product photo to Cloud Vision and hands the label found to the activity's searchInput;
 * with none found the user is offered another photo.
 */
public class CloudVisionTask extends AsyncTask<Void, Void, String> {
    private BaseActionBarActivity activity;
    private Uri image;
    private ProgressDialog dialog;

    public CloudVisionTask(BaseActionBarActivity activity, Uri image) {
        this.activity = activity;
        this.image = image;
        dialog = new ProgressDialog(activity);
    }

    public CloudVisionTask(BaseActionBarActivity activity, String imagePath) {
        this(activity, Uri.fromFile(new File(imagePath)));
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getResources().getString(R.string.LookingForNameOfProduct));
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The request asks for LABEL_DETECTION with maxResults 1, so at most one label is
            // expected; NO_WRAP keeps line breaks out of the Base64 string inside the JSON.
            JSONObject request = new JSONObject().put("requests", new JSONArray().put(new JSONObject()
                    .put("image", new JSONObject().put("content", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)))
                    .put("features", new JSONArray().put(new JSONObject().put("type", "LABEL_DETECTION").put("maxResults", 1)))));
            JSONObject res = new JSONParser().getJSONFromUrl(ServerFunctions.cloudVisionUrl, request);
            // Each step tolerates a missing part: a null reply, no responses, or an empty
            // labelAnnotations all end as "".
            JSONArray responses = res == null ? null : res.optJSONArray("responses");
            JSONArray labels = responses == null || responses.length() == 0 ? null : responses.getJSONObject(0).optJSONArray("labelAnnotations");
            return labels == null || labels.length() == 0 ? "" : labels.getJSONObject(0).getString("description");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String name) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Empty covers both no label and any failure; Yes runs CameraTask again to capture a new
        // photo, and No closes the dialog.
        if (!name.equals("")) {
            activity.searchInput(name);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.PhotoRecognition)
                    .setMessage(R.string.PhotoRecognitionText)
                    .setPositiveButton(android.R.string.yes, (d, which) -> new CameraTask(activity).execute())
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }
}
