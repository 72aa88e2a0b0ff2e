/*
 * Checks how downloading an offline source ends when the user has no subscription, has not logged
 * in, or gets an empty or untyped error reply. Downloads run off the main thread, so the tests
 * settle the host in bounded loops. The helpers read the latest alert text and wait for the KLBD
 * source to leave MainService's running set before they check its notification.
 */
package com.renvebex.koshergator.common.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.MainService;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.helpers.DownloadHelperSupport;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.models.DataSource;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataManagerTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    private static String message() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet.
        return latest == null ? null : shadowOf(latest).getMessage().toString();
    }

    @Test
    public void downloadingASourceEndsAtTheSubscriptionOffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        AppHost.grantAll();
        AppHost host = new AppHost();
        host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
                .findViewById(R.id.offline).performClick();
        host.settle();
        AppHost.expandableRow((ExpandableListView) host.top().findViewById(R.id.list), "United Kingdom", true);
        host.settle();
        ListView sources = host.top().findViewById(android.R.id.list);
        // Tapping the first source of the expanded country starts its download.
        sources.performItemClick(null, 0, 0);
        // the download checks the subscription on a thread of its own
        String offered = context.getString(R.string.SubscriptionOffer);
        // The loop stops early once the offer is shown, with a limit of 50 settles.
        for (int i = 0; i < 50 && !offered.equals(message()); i++) host.settle();

        // Checking again after the loop makes a timeout fail with the expected and actual text.
        assertEquals(offered, message());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof PurchaseActivity);
        // Accepting the offer opens the purchase screen, and nothing is stored as downloaded.
        assertEquals(0, new KosherDatabase(context).getDownloadedSources().size());
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final KosherDatabase db = new KosherDatabase(context);
    /**
     * This is filled in by home(), so it is null until home() has run.
     */
    private DataSource klbd;

    private BaseActionBarActivity home() {
        AppHost.grantAll();
        BaseActionBarActivity main = (BaseActionBarActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // KLBD is expected to be the first United Kingdom source.
        klbd = db.getSources("United Kingdom").get(0);
        return main;
    }

    /** Waits for the download of KLBD to end, then tells the text of its notification, or null when there is none. */
    private String downloaded() {
        // The wait ends once KLBD is no longer listed as added, with a limit of 100 settles; the
        // extra settle lets the end of the download be processed.
        for (int i = 0; i < 100 && MainService.mainService.isDataSourceAdded(klbd); i++) host.settle();
        host.settle();
        assertFalse(MainService.mainService.isDataSourceAdded(klbd));
        assertFalse(MainService.mainService.isAnotherDownloadRunning());
        android.app.Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(klbd.getId()));
        // If the notification has no content text, String.valueOf gives the text "null" rather
        // than null.
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    @Test
    public void theSecondDownloaderAsksForALoginThenOffersTheSubscription() throws Exception {
        DownloadHelperSupport downloader = new DownloadHelperSupport(home());
        downloader.startDownloadTask(klbd);
        // Without a login, no notification is posted and the Login screen is shown instead.
        assertNull(downloaded());
        assertTrue(host.top() instanceof Login);

        AppHost.logIn();
        // After logging in, the same downloader reaches the server and ends at the subscription
        // offer.
        downloader.startDownloadTask(klbd);
        downloaded();
        assertEquals(context.getString(R.string.SubscriptionOffer), message());
        assertEquals(0, db.getDownloadedSources().size());
    }

    @Test
    public void anEmptyDownloadOrAnErrorWithoutATypeEndsTheDownload() throws Exception {
        AppHost.logIn();
        DownloadHelperSupport downloader = new DownloadHelperSupport(home());
        // The two bodies are an empty reply and an error object with a message but no type.
        for (String body : new String[]{"", "{\"error\":{\"message\":\"Server busy\"}}"}) {
            // Port 0 lets the system pick a free port.
            HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            broken.createContext("/", ex -> {
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                // HttpServer takes −1 as a length that means no body; any other length is sent as
                // a fixed-length body.
                ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            broken.start();
            String origin = System.getProperty("koshergator.server");
            // Each download is pointed at the local server, and the setting is put back in
            // finally.
            System.setProperty("koshergator.server", "http://127.0.0.1:" + broken.getAddress().getPort());
            try {
                downloader.startDownloadTask(klbd);
                // downloaded() asserts that the download has ended; its notification text is not
                // checked here.
                downloaded();
            } finally {
                System.setProperty("koshergator.server", origin);
                broken.stop(0);
            }
        }
    }
}
