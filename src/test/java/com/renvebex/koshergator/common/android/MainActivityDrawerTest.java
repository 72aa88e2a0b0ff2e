/*
 * Each test launches the app's launcher activity in @Before and finds a drawer row by its visible
 * text. It then taps that row's switch or the row itself. Finally it checks the stored preference,
 * the screen on top, or the main screen's views.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.constants.StoreItem;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The switches of the left drawer: offline mode, passover mode, load images and the store types. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, where the drawer switches are read back under keys such as
     * loadOffline and loadImages.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void startApp() {
        AppHost.grantAll();
        AppHost.setLocation(51.5741, -0.1960);
        main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * tap decides whether the row found by its text is also clicked; the host is settled either
     * way.
     */
    private View row(String text, boolean tap) {
        View row = AppHost.expandableRow((ExpandableListView) main.findViewById(R.id.left_drawer), text, tap);
        host.settle();
        return row;
    }

    private SwitchCompat flip(String title) {
        // Only the switch inside the row is clicked, not the row.
        SwitchCompat toggle = row(title, false).findViewById(R.id.drawer_child_list_item_switch);
        toggle.performClick();
        host.settle();
        return toggle;
    }

    @Test
    public void offlineModeNeedsASubscription() {
        SwitchCompat offline = flip(context.getString(R.string.loadOffline));
        // With no subscription stored, the switch must open PurchaseActivity and leave both the
        // switch and the preference off.
        assertTrue(host.top() instanceof PurchaseActivity);
        assertFalse(offline.isChecked());
        assertFalse(prefs.getBoolean("loadOffline", false));

        host.top().finish();
        host.settle();
        // 86400000 ms is 24 hours, so the subscription is valid for a day from now. commit writes
        // synchronously, before the next flip reads the value.
        context.getSharedPreferences("koshergator", 0).edit().putLong("subscriptionValidTime", System.currentTimeMillis() + 86400000L).commit();
        assertTrue(flip(context.getString(R.string.loadOffline)).isChecked());
        assertTrue(prefs.getBoolean("loadOffline", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.offlineImage).getVisibility());
    }

    @Test
    public void passoverModeWarnsInTheResults() {
        flip(context.getString(R.string.PassoverMode));
        main.onSearchInput("biscuits");
        host.settle();
        // isShown requires the warning and all its ancestors to be visible on the search results
        // screen.
        assertTrue(host.top().findViewById(R.id.PassoverModeWarning).isShown());
    }

    @Test
    public void loadImagesIsStored() {
        assertFalse(flip(context.getString(R.string.loadImages)).isChecked());
        // The default passed is true, so reading false proves the flip wrote the key.
        assertFalse(prefs.getBoolean("loadImages", true));
    }

    @Test
    public void aStoreTypeSwitchedOffLeavesTheStoresList() {
        // This row's title is a literal, not a string resource like the others.
        flip("RESTAURANT");
        row(context.getString(R.string.StoresWithkosherFood), true);
        ListView stores = host.top().findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        // Only StoreItem rows are collected and other adapter items are skipped; the ';' keeps the
        // names apart.
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            Object item = stores.getAdapter().getItem(i);
            if (item instanceof StoreItem) names.append(((StoreItem) item).getName()).append(';');
        }
        assertTrue(names.toString().contains("Golders Deli"));
        assertFalse(names.toString().contains("Stamford Hill Grill"));
    }
}
