/*
 * Checks the app's first start: with the test server up, a short list of sources is imported, a
 * source version is stored, and a database older than a few days brings a please-update
 * notification that opens the offline-databases screen. With the server out of reach, the larger
 * built-in lists are imported and no notification is posted.
 */
package com.renvebex.koshergator.common.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * As a class rule, one server serves both tests.
     */
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity startApp() {
        AppHost.grantAll();
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // After start-up only one activity must be on the stack, the home screen.
        assertEquals(1, host.stack.size());
        return main;
    }

    @Test
    public void theStartImportsTheSourcesAndWarnsOfAnOutdatedDatabase() {
        KosherDatabase db = new KosherDatabase(context);
        // 5 × 86400000 ms puts the last update of source 1 five days in the past.
        db.getWritableDatabase().execSQL("INSERT INTO sources_update(date, source_id) VALUES (?, 1)",
                new Object[]{System.currentTimeMillis() - 5 * 86400000L});
        startApp();

        assertEquals("KLBD", db.getSources("United Kingdom").get(0).getSource());
        // The server's list is small, which tells it apart from the built-in lists of the test
        // below.
        assertTrue(db.getAllSources().size() < 10);
        assertTrue(context.getSharedPreferences("koshergator", 0).getInt("versionSources", 0) > 0);
        // The update warning uses notification id 0, and its intent targets
        // OfflineDatabasesManager.
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(context.getString(R.string.PleaseUpdate), shadowOf(notice).getContentTitle().toString());
        assertEquals(OfflineDatabasesManager.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheBuiltInSourcesAreImported() {
        String origin = System.getProperty("koshergator.server");
        // Nothing listens on port 1, so the server call fails and start-up falls back to the
        // built-in data.
        System.setProperty("koshergator.server", "http://127.0.0.1:1");
        try {
            startApp();
        } finally {
            System.setProperty("koshergator.server", origin);
        }
        KosherDatabase db = new KosherDatabase(context);
        assertTrue(db.getAllSources().size() > 100);
        assertTrue(db.getAllShopsSources().size() > 30);
        // No notification of any kind is posted in this case.
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
