package com.renvebex.koshergator.common.android.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvebex.koshergator.common.android.helpers.Helpers;

import java.io.File;

/**
 * Takes a product photo into Helpers.getCameraFile for picture search; the caller's request 23
 * sends it on. Missing camera permission is asked for with code 22; a missing camera app (request
 * 10) or photo folder (request 11) sends the user to fix it, and RESULT_OK runs this task again.
 */
public class CameraTask extends AsyncTask<Void, Void, Boolean> {
    private static final String CAMERA_APP = "com.google.android.GoogleCamera";
    private Activity activity;

    public CameraTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the photo folder and removes the last photo, so a cancelled capture leaves no file.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        File file = Helpers.getCameraFile();
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        file.delete();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean folderReady) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 22);
            return;
        }
        if (!folderReady) {
            activity.startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 11);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Helpers.getCameraFile()));
        try {
            activity.startActivityForResult(intent, 23);
        } catch (ActivityNotFoundException e) {
            Intent install = Helpers.showApp(activity, CAMERA_APP);
            if (install != null) {
                activity.startActivityForResult(install, 10);
            }
        }
    }
}
