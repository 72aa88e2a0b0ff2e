/*
 * Checks the settings screens by tapping rows and reading the default shared preferences. A region
 * switch in the header list turns off every source of that region and leaves other regions alone,
 * while a single source switch changes only its own key. The tap helper finds the list that is
 * shown on the top screen and clicks the row that matches a header title or a preference key.
 */
package com.renvebex.koshergator.common.android.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesV2Test {
    @Rule
    public final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppHost host = new AppHost();

    /** Taps the row of the top screen's list whose header title or preference key is the given one. */
    private void tap(String name) {
        // A search is needed because the visible list may belong to headers or to a preference
        // page.
        ListView list = shownList(host.top().getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Headers are matched by their title and preferences by their key, so one name string
            // serves both kinds of row.
            boolean found = item instanceof PreferencesV2.Header
                    ? name.equals(((PreferencesV2.Header) item).getTitle(context.getResources()).toString())
                    : item instanceof Preference && name.equals(((Preference) item).getKey());
            if (found) {
                // A real row view is passed because the click handlers may read it.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                host.settle();
                return;
            }
        }
        // If no row matches, the test fails and the message carries the missing name.
        throw new AssertionError(name);
    }

    /**
     * The search goes depth-first and returns the first ListView that is shown, or null; a null
     * result makes tap fail at the adapter call.
     */
    private static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void aRegionSwitchSetsAllItsSourcesAndASourceSwitchOnlyItself() {
        AppHost.grantAll();
        host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
                .findViewById(R.id.settings).performClick();
        host.settle();
        ListView headers = host.top().findViewById(android.R.id.list);
        // Row 1 of the header list is expected to be Europe, the region that the checks below
        // read.
        View europe = headers.getAdapter().getView(1, null, headers).findViewById(R.id.switchWidget);
        // The switch is marked as pressed, as under a finger, before it is clicked.
        europe.setPressed(true);
        europe.performClick();
        // Each default is the opposite of the expected value, so only a stored value passes.
        assertFalse(prefs.getBoolean("EUROPE_SOURCES", true));
        assertFalse(prefs.getBoolean("KLBD", true));
        assertFalse(prefs.getBoolean("KOSHERFRANCE", true));
        // A North American source stays on after a European region switch.
        assertTrue(prefs.getBoolean("CRC", true));

        tap("North America");
        tap("CRC");
        assertFalse(prefs.getBoolean("CRC", true));
        // Turning off CRC alone leaves its neighbour OUKOSHER on.
        assertTrue(prefs.getBoolean("OUKOSHER", true));
    }

    @Test
    public void aGeneralSettingIsStored() {
        host.start(new Intent(context, PreferencesV2.class));
        tap("General");
        // Tapping the row flips showNotifications from its default of on to off.
        tap("showNotifications");
        assertFalse(prefs.getBoolean("showNotifications", true));
    }
}
