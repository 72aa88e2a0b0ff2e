package com.renvebex.koshergator.common.android.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.renvebex.koshergator.common.android.R;

/**
 * The device position from the last fix of the GPS or network provider, read when the tracker is
 * made. It also asks each enabled provider for one fresh fix, which later trackers read.
 */
public class GPSTracker {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private Location location;

    // all four methods, for Android versions before 11 where they have no default
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location fix) {
            location = fix;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                if (location == null)
                    location = locationManager.getLastKnownLocation(provider);
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission: no position
            Log.d("KOSHERGATOR-common", "location: " + e.getMessage());
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * 0.0 when there is no position.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Offers to open the location settings. The context must be an activity.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.GPSdisabled)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
