package com.renvebex.koshergator.common.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;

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
        sources.performItemClick(null, 0, 0);
        // the download checks the subscription on a thread of its own
        String offered = context.getString(R.string.SubscriptionOffer);
        for (int i = 0; i < 50 && !offered.equals(message()); i++) host.settle();

        assertEquals(offered, message());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof PurchaseActivity);
        assertEquals(0, new KosherDatabase(context).getDownloadedSources().size());
    }
}
