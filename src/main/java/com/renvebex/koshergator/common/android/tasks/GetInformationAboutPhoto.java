/*
 * Recognizes the product in the camera photo and feeds its name into the activity's search. In the
 * background the camera file is decoded, rewritten as PNG over the same file and sent with
 * GetCamFind. The result is then polled up to 20 times, two seconds apart, until the reply's
 * status reads completed. On the UI thread the returned name loses its quotes and any trailing
 * logo or label word and goes to searchInput. An empty name instead opens a dialog offering to
 * retake the picture, which starts the camera with request code Helpers.PICTURE_RESULT.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetInformationAboutPhoto extends AsyncTask<String, Void, String> {

    private BaseActionBarActivity myActivity;
    private Context context;
    private ProgressDialog dialog;

    public GetInformationAboutPhoto(BaseActionBarActivity myActivity) {
        this.myActivity = myActivity;
        this.context = myActivity;
        // The progress dialog is built once here so onPreExecute can show it and onPostExecute can
        // dismiss the same instance.
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(context.getResources().getString(R.string.LookingForNameOfProduct));
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String desc = "";
        GetCamFind getCamFind = new GetCamFind();
        try {
            File imageFile = Helpers.getCameraFile();
            Bitmap bmp = Helpers.decodeFile(imageFile);
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The decoded bitmap overwrites the camera file, so the file sent is the re-encoded
            // PNG; PNG is lossless, so the quality value has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            getCamFind.sendCamRequest(imageFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // No request was sent, so there is nothing to poll for.
            return desc;
        }
        // Twenty rounds with 2000 ms sleeps wait roughly 40 seconds plus request time; if no
        // completed status arrives, desc stays empty and the retake dialog follows.
        for (int i = 0; i < 20; i++) {
            String reply = getCamFind.sendCamResult();
            Log.d("status", i + " " + reply);
            // An empty reply is not parsed; the loop just waits and asks again.
            if(!reply.equals("")){
                JsonParser parser = new JsonParser();
                JsonElement mJson =  parser.parse(reply);
                JsonObject obj = mJson.getAsJsonObject();
                // toString on a JSON string element keeps its surrounding quotes, so they are
                // stripped before comparing with completed.
                String status = obj.get("status").toString().replace("\"","");
                if(status.equals("completed")){
                    // The name still carries its JSON quotes here; onPostExecute removes them.
                    desc = obj.get("name").toString();
                    break;
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return desc;
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // For example, a result of "oat cereal label" with quotes becomes oat cereal label, and
        // the next step trims it to oat cereal.
        String desc = result.replace("\"","").trim();
        // The word must end the string, so a name ending in labels is left unchanged.
        if (desc.matches(".*(logo|label)$")) {
            desc = desc.replaceAll("(.*)(logo|label)$", "$1").trim();
        }
        if(!desc.equals("")){
            myActivity.searchInput(desc);
        }else{
            new AlertDialog.Builder(context)
                    .setTitle(R.string.PhotoRecognition)
                    .setMessage(R.string.PhotoRecognitionText)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Any earlier photo at this path is deleted so the camera writes a
                            // fresh file there through EXTRA_OUTPUT.
                            File file = new File(Environment.getExternalStorageDirectory().getPath(), "koshergator/photo.jpg");
                            if(file.exists())
                            {
                                file.delete();
                                //файл удален
                            }
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri uriSavedImage = Uri.fromFile(file);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                            // The new photo comes back to the activity under the request code
                            // Helpers.PICTURE_RESULT.
                            myActivity.startActivityForResult(i, Helpers.PICTURE_RESULT);
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // The No button only closes the dialog; no search runs.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

}
