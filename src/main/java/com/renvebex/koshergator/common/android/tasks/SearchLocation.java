/*
 * Geocodes a free-text place name and passes the first match's coordinates to the calling
 * activity. A progress dialog is shown before the lookup. doInBackground asks the platform
 * Geocoder for up to five matches in the default locale and stores them in addresses.
 * onPostExecute dismisses the dialog and calls setupLocation with the first result.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.Helpers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchLocation extends AsyncTask<Void, Void, Void> {
    private BaseActionBarActivity activity;
    private String pattern;
    private Context context;
    private ProgressDialog progress = null;
    List<Address> addresses = null;
    private SharedPreferences settings;

    private Helpers helpers;
    private double elevation;

    public SearchLocation(
            BaseActionBarActivity activity,
            String pattern) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.pattern = pattern;
        this.helpers = new Helpers(context);
        // Opens the private "koshergator" preferences file.
        settings = activity.getSharedPreferences("koshergator", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... file_url) {


        Geocoder coder = new Geocoder(context, Locale.getDefault());
        try {

            // On IOException, such as when the geocoder service cannot be reached, addresses stays
            // null and no location is set.
            addresses = coder.getFromLocationName(pattern, 5);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Show a progress dialog while the address is looked up
        progress = ProgressDialog.show(activity, null, context.getResources().getString(R.string.Detecting_location) + "...");
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Void a) {

        progress.dismiss();
        // Only the first of up to five matches is used. A null or empty result leaves the
        // activity's location unchanged, and the dialog is still dismissed.
        if(addresses!=null && addresses.size()>0)
            activity.setupLocation(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        super.onPostExecute(a);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
