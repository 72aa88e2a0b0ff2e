/*
 * Checks the distance helpers, and the home screen's daily question about the user's country. The
 * question test moves the faked location and rewinds the stored day, then goes to Settings and
 * back each time to show that the question comes only on a new day and only for a country not yet
 * saved.
 */
package com.renvebex.koshergator.common.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.preferences.Preferences;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void distanceIsGreatCircleKmAndMiles() {
        // London to Paris
        double km = Helpers.getDistanceKm(51.5074, -0.1278, 48.8566, 2.3522);
        // The great-circle distance from London to Paris is about 343.5 km, and the 0.5 tolerance
        // absorbs rounding of the coordinates.
        assertEquals(343.5, km, 0.5);
        // 343.5 km / 1.609 ≈ 213.4 miles, inside the 0.5 tolerance.
        assertEquals(213.5, Helpers.convertKmToMi(km), 0.5);
        // Identical points must give exactly zero, not a tiny rounding error.
        assertEquals(0.0, Helpers.getDistanceKm(10, 20, 10, 20), 1e-9);
    }

    /** Opens Settings from the home screen and comes back, as a user returns home; gives the question that follows. */
    private static AlertDialog returnHome(AppHost host, MainActivity main) {
        // The dialog shown before the round trip is kept so that an older dialog is not taken for
        // a new question.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.settings).performClick();
        host.settle();
        host.backTo(main);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // An identity comparison is used, so null means that no new dialog appeared during the
        // round trip.
        return latest == before ? null : latest;
    }

    private static String country(AlertDialog question) {
        // This pulls X out of "You seem to be in X. …"; a message that does not match comes back
        // whole, so the test fails by showing the full text.
        return question == null ? null : shadowOf(question).getMessage().toString().replaceAll("You seem to be in (.*)\\. .*", "$1");
    }

    @Test
    public void eachNewDayTheHomeScreenAsksAboutANewCountry() {
        AppHost.grantAll();
        // The location is set before launch so the very first start already sees Paris.
        AppHost.setLocation(48.8566, 2.3522);
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // the first day of a fresh install, in Paris
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("France", country(question));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertTrue(prefs.getBoolean("EUROPE_SOURCES", false));
        assertFalse(prefs.getBoolean("NORTH_AMERICA_SOURCES", true));
        assertTrue(prefs.getBoolean("KOSHERFRANCE", false));
        assertFalse(prefs.getBoolean("CRC", true));
        // the sources filter opens for review
        assertTrue(host.top() instanceof Preferences);
        assertNotNull(((Preferences) host.top()).findPreference("Europe"));
        host.backTo(main);

        // "currentDateNew" holds the last day seen as a yyyyMMdd integer; storing yesterday makes
        // the next return home count as a new day.
        SharedPreferences days = context.getSharedPreferences("koshergator", 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        int lastDay = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(yesterday.getTime()));
        days.edit().putInt("currentDateNew", lastDay).commit();
        // On a new day but still in France, a country that is already saved brings no question.
        assertNull("a country already saved", country(returnHome(host, main)));
        // The day is rewound again because the previous return home counted as today.
        days.edit().putInt("currentDateNew", lastDay).commit();
        AppHost.setLocation(41.8781, -87.6298);
        assertEquals("United States", country(returnHome(host, main)));
        // Right after the question was answered for today, a further return asks nothing, even
        // from a new country.
        assertNull("the same day", country(returnHome(host, main)));
        // the last day of the year before
        days.edit().putInt("currentDateNew", (Calendar.getInstance().get(Calendar.YEAR) - 1) * 10000 + 1231).commit();
        AppHost.setLocation(48.8566, 2.3522);
        assertEquals("France", country(returnHome(host, main)));
    }
}
