/*
 * Checks that the About screen opens by itself after enough returns to the home screen, only once,
 * and that its skip box records the current version code.
 */
package com.renvebex.koshergator.common.android.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.BuildConfig;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aboutOpensByItselfOnceAfterItsCountOfReturnsHome() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.grantAll();
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A round trip to Settings and back is one return home; the loop stops as soon as
        // something other than the home screen is on top, with a limit of 20 rounds.
        for (int i = 0; i < 20 && host.top() == main; i++) {
            main.findViewById(R.id.settings).performClick();
            host.settle();
            host.top().onBackPressed();
            host.settle();
        }
        // Whatever took over the top must be the About screen.
        assertTrue(host.top() instanceof InfoActivity);
        host.top().onBackPressed();
        host.settle();
        // Leaving About brings the home screen back rather than reopening About.
        assertSame(main, host.top());

        shadowOf(main).clickMenuItem(R.id.menu_info);
        host.settle();
        ((CheckBox) host.top().findViewById(R.id.skip)).performClick();
        // The skip box stores BuildConfig.VERSION_CODE under "skipMessageCode" in the
        // "koshergator" preferences.
        assertEquals(BuildConfig.VERSION_CODE, context.getSharedPreferences("koshergator", 0).getInt("skipMessageCode", 0));
    }
}
