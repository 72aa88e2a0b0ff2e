/*
 * Detects the country the device is in and offers to narrow the app's region and source filters to
 * that country's continent. onPreExecute, on the UI thread, creates the GPSTracker and Helpers.
 * doInBackground reverse-geocodes the GPS position and maps the country code to a string-array
 * resource whose second entry names the continent. It returns null when nothing is found or the
 * country matches the saved "location" preference. onPostExecute first switches on every region
 * and source flag in the default shared preferences. It then shows a dialog whose Yes button keeps
 * only the detected continent's flags on, using the lazily built continent maps.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.preferences.Preferences;
import com.renvebex.koshergator.common.constants.LocationItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ShopSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RetrieveLocation extends AsyncTask<String, Integer, LocationItem> {


    /**
     * Host activity; also launches the Preferences screen from the dialog buttons.
     */
    private Activity activity;
    private Context context;
    /**
     * Private "koshergator" preferences; read for "location", "continent_location" and
     * "timezoneId". Filter flags are written to the default shared preferences instead, a separate
     * store.
     */
    private SharedPreferences settings;
    private double elevation;
    /**
     * Set only when the two-argument constructor asks for a progress dialog; onPostExecute
     * dismisses it when it is non-null.
     */
    private ProgressDialog progress;
    /**
     * Created in onPreExecute so that doInBackground can read coordinates from it on the worker
     * thread.
     */
    private GPSTracker gps = null;
    /**
     * Created in onPreExecute; supplies the data and shop source lists and records the detected
     * location.
     */
    private Helpers helpers;

    /**
     * Product region map from upper-cased continent name to preference key; built once by fillMap
     * and shared by the lookup and the dialog listeners.
     */
    private HashMap<String, String> map = null;

    /**
     * Shop region map, same scheme as map. It has a "USERS SHARED" entry but no "E-ADDS" or
     * "WORLDWIDE" entry.
     */
    private HashMap<String, String> mapShops = null;

    /**
     * Builds the map on first use, then returns the same instance. Keys are upper-cased so lookups
     * ignore case: "middle east" becomes "MIDDLE EAST", which maps to "MIDDLEEAST_SOURCES".
     */
    private HashMap<String, String> fillMap() {

        if (map == null) {
            map = new HashMap<String, String>();
            map.put("Africa".toUpperCase(), "AFRICA_SOURCES");
            map.put("Asia".toUpperCase(), "ASIA_SOURCES");
            map.put("Australia".toUpperCase(), "AUSTRALIA_SOURCES");
            map.put("E-adds".toUpperCase(), "EADDS_SOURCES");
            map.put("Europe".toUpperCase(), "EUROPE_SOURCES");
            map.put("Middle East".toUpperCase(), "MIDDLEEAST_SOURCES");
            map.put("North America".toUpperCase(), "NORTH_AMERICA_SOURCES");
            map.put("South America".toUpperCase(), "SOUTH_AMERICA_SOURCES");
            map.put("WorldWide".toUpperCase(), "WORLDWIDE_SOURCES");
        }
        return map;
    }

    /**
     * Returns the product region key for a continent name, or null if the continent has no entry.
     * region must not be null, because toUpperCase is called on it.
     */
    private String getRegionByKey(final String region) {

        if (map == null) {
            map = fillMap();
        }

        return map.get(region.toUpperCase());
    }
    /**
     * Builds the shop map on first use, like fillMap, and returns the cached instance afterwards.
     */
    private HashMap<String, String> fillMapShops() {

        if (mapShops == null) {
            mapShops = new HashMap<String, String>();
            mapShops.put("Africa".toUpperCase(), "AFRICA_SHOPS_SOURCES");
            mapShops.put("Asia".toUpperCase(), "ASIA_SHOPS_SOURCES");
            mapShops.put("Australia".toUpperCase(), "AUSTRALIA_SHOPS_SOURCES");
            mapShops.put("Europe".toUpperCase(), "EUROPE_SHOPS_SOURCES");
            mapShops.put("Middle East".toUpperCase(), "MIDDLE_EAST_SHOPS_SOURCES");
            mapShops.put("North America".toUpperCase(), "NORTH_AMERICA_SHOPS_SOURCES");
            mapShops.put("South America".toUpperCase(), "SOUTH_AMERICA_SHOPS_SOURCES");
            mapShops.put("Users shared".toUpperCase(), "USER_SHOPS_SOURCES");
        }

        return mapShops;
    }

    /**
     * Returns the shop region key for a continent, or null when there is no match; for example
     * "WorldWide" gives null here.
     */
    private String getShopsRegionByKey(final String region) {

        if (mapShops == null) {
            mapShops = fillMapShops();
        }

        return mapShops.get(region.toUpperCase());
    }

    /**
     * A null activity is replaced by MainActivity.s_MainActivity. If both are null, getBaseContext
     * throws a NullPointerException.
     */
    public RetrieveLocation(Activity a) {
        super();
        if(a == null && MainActivity.s_MainActivity != null){
            a = MainActivity.s_MainActivity;
        }
        this.activity = a;
        this.context = a.getBaseContext();
        // read saved preferences
        this.settings = a.getSharedPreferences("koshergator", Context.MODE_PRIVATE);
    }

    /**
     * Shows the progress dialog right away at construction, so this constructor must run on the UI
     * thread.
     */
    public RetrieveLocation(Activity a, Boolean bShowProgress) {
        this(a);
        if (bShowProgress) this.progress = ProgressDialog.show(a, null, a.getResources().getString(R.string.retrieving_location));
    }


    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    /**
     * Runs on the UI thread before doInBackground. It records the current GPS coordinates with an
     * elevation of 0.0.
     */
    @Override
    protected void onPreExecute()
    {

        helpers = new Helpers(context);
        gps = new GPSTracker(activity);
        helpers.setLocation(gps.getLatitude(), gps.getLongitude(), 0.0);

        super.onPreExecute();
    }

    /**
     * Runs on a worker thread and returns a LocationItem only for a newly detected country. A
     * geocoding failure, an unknown country code or any exception gives null, and then
     * onPostExecute shows nothing.
     */
    @Override
    protected LocationItem doInBackground(String... params)
    {

        // get saved location
        String location = settings.getString("location", "");
        // Defaults to an empty string. It is replaced only when the country's resource array is
        // found.
        String continent_location = settings.getString("continent_location", "");

        List<Address> addressList = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {

            // Asks for up to five addresses, but only the first is used. On IOException the error
            // is logged and addressList stays null.
            addressList = geocoder.getFromLocation(gps.getLatitude(), gps.getLongitude(), 5);

        } catch (IOException io) {
            Log.e("KOSHERGATOR-common", io.getMessage());
        }

        if ((addressList != null) && (addressList.size() > 0))
        {
            Address address = addressList.get(0);

            if(address != null)
            {
                String countryName = address.getCountryName();

                // look up the country's resource array by its country code
                try
                {
                    // Resolves a string-array resource named after the country code, for example
                    // an array named "FR" for France. getIdentifier returns 0 when no such array
                    // exists, which is why resID > 0 is checked.
                    int resID = context.getResources().getIdentifier( address.getCountryCode(), "array", activity.getPackageName());
                    if(resID > 0) {
                        String[] item = context.getResources().getStringArray(resID);

                        // Requires the array to have at least two entries. A shorter array throws,
                        // the outer catch swallows the error, and the method returns null.
                        continent_location = item[1]; // Used for determining the continent
                        helpers.setLocation(countryName, continent_location); // Stores the detected country and continent.

                        // Check if location was set previously, if so return null (we do not want to have an alert twice).
                        if (location.equalsIgnoreCase(countryName)) return null;

                        // set location name and continent location
                        LocationItem locationItem = new LocationItem();

                        try
                        {
                            locationItem.setContinentName(continent_location);
                            locationItem.setLocationName(countryName);
                        }
                        catch (Exception e) { }

                        // Reached only when the detected country differs, ignoring case, from the
                        // saved location.
                        return locationItem;
                    }
                }
                catch (Exception e)
                {

                }

            }
        }

        return null;
    }

    /**
     * Runs on the UI thread. The progress dialog is dismissed whatever the result; the alert is
     * built only for a non-null item.
     */
    @Override
    protected void onPostExecute(LocationItem locationItem)
    {

        if (progress != null) progress.dismiss();

        if (locationItem != null)
        {
            // create alert dialog box
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Name shown in the message, chosen by fallback: the country name, else the continent,
            // else the saved timezone ID. If all three are empty, the later check suppresses the
            // dialog.
            String locationName = locationItem.getLocationName();
            final String continent_location = locationItem.getContinentName();

            String timezoneId = settings.getString("timezoneId", "");

            if (locationName.equals(""))
            {
                locationName = continent_location;
            }

            // if location not found display time zone ID.
            if (locationName.equals("")) {
                locationName = timezoneId;
            }

            builder.setTitle("Alert");
            builder.setMessage(String.format(context.getString(R.string.Locationdetected), locationName));
            builder.setCancelable(true);
            // Edits the default shared preferences, the store holding the filter flags, not the
            // private settings file read earlier.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // set each continent.
            final HashMap<String, String> hashMap = fillMap();

            for (Map.Entry<String, String> entry : hashMap.entrySet()) {

                // Before the dialog appears, every product region flag is switched on. So if the
                // user answers No, all regions stay enabled.
                editor.putBoolean(entry.getValue(), true);
                editor.apply();
            }

            // set each shops continent.
            final HashMap<String, String> hashMapShops = fillMapShops();

            for (Map.Entry<String, String> entry : hashMapShops.entrySet()) {

                editor.putBoolean(entry.getValue(), true);
                editor.apply();
            }


            // set each data source.
            for (DataSource dataSource : helpers.getDataSources()) {

                // Each data source flag is keyed by getSource(); each shop source below is keyed
                // by getCode().
                editor.putBoolean(dataSource.getSource(), true);
                editor.apply();
            }

            // set each shop data source.
            for (ShopSource shopDataSource : helpers.getShopDataSources()) {

                editor.putBoolean(shopDataSource.getCode(), true);
                editor.apply();
            }


            // ActionListener for positive button (Yes / Ok)
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        // Narrows the filters to the detected continent, then opens Preferences on
                        // the filter section. Each of the four groups is left all enabled when its
                        // lookup for the continent gives null.
                        public void onClick(DialogInterface dialog, int id) {
                            // Look up the region for the detected continent.
                            String countryRegion = getRegionByKey(continent_location);

                            if (countryRegion != null) {

                                for (Map.Entry<String, String> entry : hashMap.entrySet()) {

                                    String region = entry.getValue();

                                    // turn on sources that relate to user location
                                    if (region.equalsIgnoreCase(countryRegion.trim())) {
                                        editor.putBoolean(region, true);
                                    } else {
                                        // turn off all other regions
                                        editor.putBoolean(region, false);
                                    }

                                    editor.commit();
                                }
                            }// end if country region

                            String countryShopsRegion = getShopsRegionByKey(continent_location);

                            if (countryShopsRegion != null) {

                                for (Map.Entry<String, String> entry : hashMapShops.entrySet()) {

                                    String region = entry.getValue();

                                    // turn on sources that relate to user location
                                    if (region.equalsIgnoreCase(countryShopsRegion.trim())) {
                                        editor.putBoolean(region, true);
                                    } else {
                                        // turn off all other regions
                                        editor.putBoolean(region, false);
                                    }

                                    editor.commit();
                                }
                            }// end if country region

                            // set data sources source on , other sources off
                            ArrayList<DataSource> sourceList = helpers.getSourcesByContinent(continent_location);

                            // A source stays on only if listContains finds it in the continent's
                            // list; every other source in getDataSources is switched off.
                            if (sourceList != null){

                                // for all product sources
                                for (DataSource dataSource : helpers.getDataSources()) {

                                    // if the data source is in the continent list, turn on, else turn off.
                                    if (Helpers.listContains(sourceList, dataSource)) {

                                        editor.putBoolean(dataSource.getSource(), true);// turn on

                                    }else{
                                        editor.putBoolean(dataSource.getSource(), false);// turn off
                                    }

                                    editor.commit();
                                }
                            }//end if(sourceList != null)


                            // set shop data sources source on , other sources off
                            ArrayList<ShopSource> sourceShopList = helpers.getShopsSourcesByContinent(continent_location);

                            if (sourceShopList != null){

                                // for all shop sources
                                for (ShopSource shopDataSource : helpers.getShopDataSources()) {

                                    // if the data source is in the continent list, turn on, else turn off.
                                    if (Helpers.listContains(sourceShopList, shopDataSource)) {

                                        editor.putBoolean(shopDataSource.getCode(), true);// turn on

                                    }else{
                                        editor.putBoolean(shopDataSource.getCode(), false);// turn off
                                    }

                                    editor.commit();
                                }
                            }//end if(sourceShopList != null)


                            // Tells the Preferences screen to open its filter section, through the
                            // "openPreference" extra set to "filterShow". The neutral button sends
                            // the same extra.
                            Bundle remoteData = new Bundle();

                            remoteData.putString("openPreference","filterShow");

                            Intent intent = new Intent(context, Preferences.class);
                            intent.putExtras(remoteData);
                            activity.startActivity(intent);

                            dialog.cancel();
                        }
                    }

            );

            // ActionListener for negative button (cancel)
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Only closes the dialog. The flags already switched on above stay as they
                    // are.
                    dialog.cancel();
                }
            }

            );


            // ActionListener for neutral button (manual)
            builder.setNeutralButton(R.string.manual, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Opens the filter preferences without narrowing anything, leaving every flag
                    // enabled.
                    Bundle remoteData = new Bundle();

                    remoteData.putString("openPreference","filterShow");

                    Intent intent = new Intent(context, Preferences.class);
                    intent.putExtras(remoteData);
                    activity.startActivity(intent);

                    dialog.cancel();
                }
            }

            );

            // Shows the dialog only when a name was found and it is not the localized "could not
            // find your location" text.
            if((activity.getBaseContext() != null) &&
                    (!locationName.equals("") &&
                            ((!locationName.equalsIgnoreCase(context.getResources().getString(R.string.Couldnotfindyourlocation))))))
            {
                builder.show();
            }

        }

        super.onPostExecute(locationItem);

    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
    }

    /**
     * Returns true for a null set. Otherwise it returns true if any trimmed item contains the
     * argument as a substring: with {" EUROPE_SOURCES"}, "EUROPE" matches.
     */
    private Boolean listContains(HashSet<String> list, String contains) {

        if (list == null) return true;

        Iterator<String> listIterator = list.iterator();

        while (listIterator.hasNext()) {

            String item = listIterator.next();

            if (item.trim().contains(contains)) {

                return true;
            }
        }

        return false;
    }
}
