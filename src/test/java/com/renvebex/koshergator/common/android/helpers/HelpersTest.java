package com.renvebex.koshergator.common.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.interfaces.retrieveBarcodeLocal;
import com.renvebex.koshergator.common.android.interfaces.retrieveEAdds;
import com.renvebex.koshergator.common.android.interfaces.retrieveGoogleShopsList;
import com.renvebex.koshergator.common.android.interfaces.retrieveProducts;
import com.renvebex.koshergator.common.android.interfaces.retrieveProductsLocal;
import com.renvebex.koshergator.common.android.tasks.RetrieveLocation;
import com.renvebex.koshergator.common.models.DataSource;


import com.renvebex.koshergator.common.android.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static DataSource source(String code) {
        DataSource dataSource = new DataSource();
        dataSource.setSource(code);
        return dataSource;
    }

    @Test
    public void eachKindOfSourceGetsItsFetcher() {
        Helpers helpers = new Helpers(context);
        assertTrue(helpers.getKosherList(source("EADDS"), true) instanceof retrieveEAdds);
        assertTrue(helpers.getKosherList(source("PROMOTED"), true) instanceof retrieveProducts);
        assertNull(helpers.getKosherList(source("PROMOTED"), false));
        assertTrue(helpers.getKosherList(source("BARCODE"), true) instanceof retrieveProducts);
        assertTrue(helpers.getKosherList(source("BARCODE"), false) instanceof retrieveBarcodeLocal);
        assertTrue(helpers.getKosherList(source("KLBD"), true) instanceof retrieveProducts);
        assertTrue(helpers.getKosherList(source("KLBD"), false) instanceof retrieveProductsLocal);
        assertTrue(helpers.getShopsList() instanceof retrieveGoogleShopsList);
    }

    @Test
    public void distanceIsGreatCircleKmAndMiles() {
        // London to Paris
        double km = Helpers.getDistanceKm(51.5074, -0.1278, 48.8566, 2.3522);
        assertEquals(343.5, km, 0.5);
        assertEquals(213.5, Helpers.convertKmToMi(km), 0.5);
        assertEquals(0.0, Helpers.getDistanceKm(10, 20, 10, 20), 1e-9);
    }

    private Activity detectLocation(AppHost host) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RetrieveLocation(activity).execute();
        host.settle();
        return activity;
    }

    @Test
    public void yesToTheDetectedCountryKeepsOnlyItsContinentOn() {
        KosherDatabase db = new KosherDatabase(context);
        long uk = db.addCountry("United Kingdom", "Europe");
        long usa = db.addCountry("USA", "North America");
        db.addSource("London Beth Din", "KLBD", "", uk + "", true);
        db.addSource("CRC List", "CRC", "", usa + "", true);
        db.addShopsSource("Tesco", "TESCO", "", uk + "");
        db.addShopsSource("Walmart", "WALMARTSHOP", "", usa + "");
        AppHost.setLocation(51.5, -0.12);
        AppHost host = new AppHost();
        Activity activity = detectLocation(host);

        SharedPreferences saved = activity.getSharedPreferences("koshergator", 0);
        assertEquals("United Kingdom", saved.getString("location", ""));
        assertEquals("Europe", saved.getString("continent_location", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(prefs.getBoolean("EUROPE_SOURCES", false));
        assertFalse(prefs.getBoolean("NORTH_AMERICA_SOURCES", true));
        assertTrue(prefs.getBoolean("EUROPE_SHOPS_SOURCES", false));
        assertTrue(prefs.getBoolean("KLBD", false));
        assertFalse(prefs.getBoolean("CRC", true));
        assertTrue(prefs.getBoolean("TESCO", false));
        assertFalse(prefs.getBoolean("WALMARTSHOP", true));
        // the sources filter opens for review
        assertTrue(host.top() instanceof Preferences);
        assertNotNull(((Preferences) host.top()).findPreference("Europe"));
    }

    @Test
    public void aCountryAlreadySavedIsNotOfferedAgain() {
        new Helpers(context).setLocation("United Kingdom", "Europe");
        AppHost.setLocation(51.5, -0.12);
        detectLocation(new AppHost());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
