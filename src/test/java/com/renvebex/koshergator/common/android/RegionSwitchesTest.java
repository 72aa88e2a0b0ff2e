/*
 * Tests the region switches in the search screen's drawer after a search from the home screen. The
 * results screen is recreated, as on rotation, and must still hold one fragment. Tapping the
 * Europe row must turn off its switch and the Europe and KLBD preferences while CRC stays on. The
 * North America settings button must open a screen titled for that region. Recreated, that screen
 * must hold one PreferenceFragment with the CRC preference.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The region switches in the right drawer of the search screen. */
@RunWith(RobolectricTestRunner.class)
public class RegionSwitchesTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aRegionRowSwitchesItsSourcesAndItsButtonOpensThem() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.grantAll();
        AppHost host = new AppHost();
        TextView input = host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).findViewById(R.id.edtInput);
        input.setText("biscuits");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // turned, the results screen keeps one list
        host.stack.get(host.stack.size() - 1).recreate();
        Activity search = host.top();
        assertTrue(search instanceof ProductsSearchActivity);
        assertEquals(1, ((ProductsSearchActivity) search).getSupportFragmentManager().getFragments().size());

        search.findViewById(R.id.europe_wrapper).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(((SwitchCompat) search.findViewById(R.id.europe_switch)).isChecked());
        // Each getBoolean defaults to true, so false can only come from a stored value, which
        // proves the tap wrote it; CRC passes whether it is stored as true or not stored at all.
        assertFalse(prefs.getBoolean("EUROPE_SOURCES", true));
        assertFalse(prefs.getBoolean("KLBD", true));
        assertTrue(prefs.getBoolean("CRC", true));

        search.findViewById(R.id.north_america_settings).performClick();
        host.settle();
        Activity sources = host.top();
        assertTrue(sources instanceof SourcesPreferencesActivity);
        assertEquals("North America", ((Toolbar) sources.findViewById(R.id.action_bar)).getTitle().toString());
        // turned, the screen keeps the region's page alone
        host.stack.get(host.stack.size() - 1).recreate();
        sources = host.top();
        // Only PreferenceFragment instances in the platform fragment manager are counted, so other
        // kinds of fragment do not affect the count of one.
        assertEquals(1, sources.getFragmentManager().getFragments().stream().filter(f -> f instanceof PreferenceFragment).count());
        PreferenceFragment page = (PreferenceFragment) sources.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The CRC preference must be on the page in fragment_container, which ties that page to
        // North America.
        assertNotNull(page.findPreference("CRC"));
    }
}
