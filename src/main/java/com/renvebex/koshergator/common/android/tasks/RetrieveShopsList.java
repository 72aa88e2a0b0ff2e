/*
 * Runs a shop lookup for a latitude and longitude off the UI thread, writing the shops into the
 * ShopItem list passed to the constructor. onPreExecute shows a "Searching shops..." progress
 * dialog on the activity. doInBackground asks Helpers for an iHelpers shop source and lets it add
 * into itemList. onPostExecute tells the owning ShopsPricesAddActivity to refresh and then
 * dismisses the dialog. The field holds the caller's list object, so the caller sees results
 * through that shared list, not through the task's return value, which is null.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.shopping.ShopsPricesAddActivity;
import com.renvebex.koshergator.common.helpers.iHelpers;

import java.util.ArrayList;
import java.util.List;

public class RetrieveShopsList extends AsyncTask<String, String, String> {
    private Activity context;
    private SharedPreferences sharedPrefs;
    public ArrayList<ShopItem> itemList = new ArrayList<ShopItem>();
    private String lat;
    private String lng;
    private ProgressDialog progress = null;

    int i;
    Helpers helpers;
    iHelpers ihelper;


    /**
     * Coordinates stay strings and are passed on unchanged. The context must be a
     * ShopsPricesAddActivity, because onPostExecute casts it to that type.
     */
    public RetrieveShopsList(final Activity context,String lat,String lng, ArrayList<ShopItem> list) {
        this.itemList = list;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getBaseContext());
        this.context = context;
        helpers = new Helpers(context.getBaseContext());

        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String doInBackground(String... file_url) {
         publishProgress("Google");

        Log.d("KOSHERGATOR-common", "location2: "+lat+","+lng);
        // Locate shops
        iHelpers ihelper = helpers.getShopsList();
        // With no shop source the task still completes, and onPostExecute runs with itemList
        // unchanged.
        if(ihelper!=null)
            ihelper.getData(""+lat, ""+lng, itemList);

        return null;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Prepare to get the shops data
        progress = ProgressDialog.show(context, null, "Searching shops...");
        i = 0;
        super.onPreExecute();
    }

    protected void onPostExecute(String result) {
        ((ShopsPricesAddActivity) context).setShopsList();
        progress.dismiss();
        super.onPostExecute(result);
    }


    /**
     * Fills lat and lng from the last known fix of the best provider for a default Criteria. With
     * no fix, getLatitude on the null location throws NullPointerException and both values fall
     * back to "-1.0".
     */
    private void _getLocation(){
        LocationManager locationManager = (LocationManager)context.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), false);
        Location location = locationManager.getLastKnownLocation(provider);

        try
        {
            //Getting longitude and latitude
            lat = location.getLatitude() + "";
            lng = location.getLongitude() + "";
        }catch (NullPointerException npe){
            lat = "-1.0";
            lng = "-1.0";

        }
    }

    private void getGPS() {
        LocationManager locationManager = (LocationManager)context.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        Location location = null;
        // Providers are tried from the end of the enabled list toward the start, stopping at the
        // first with a last known fix. For a list [a, b], b is asked first.
        for (int i = providerList.size() - 1; i >= 0; i--) {
            location =
                    locationManager.getLastKnownLocation(providerList.get(i));
            if (location != null) break;
        }
// If location found you can get
        if (location != null) {
            lat = location.getLatitude() + "";
            lng = location.getLongitude() + "";
        }else{

            // "-1.0" marks a missing fix, the same fallback _getLocation uses.
            lat = "-1.0";
            lng = "-1.0";

        }



    }


}
