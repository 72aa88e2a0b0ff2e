/*
 * Walks from the alerts list to one alert's details and on to its web link. It checks that the
 * page opens in the app's own WebView under a toolbar titled with the alert, and that a
 * certificate error is refused. It also checks that the toolbar's up arrow returns to the same
 * details screen.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.fragments.AlertsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertDetailsActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aTappedAlertOpensItsDetailsAndItsLinkInsideTheApp() {
        AppHost host = new AppHost();
        AlertActivity alerts = (AlertActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class));
        AlertsListFragment list = (AlertsListFragment) alerts.getSupportFragmentManager().findFragmentById(R.id.listFragment);
        // Scans the rows one by one for the alert's title; if no row has it, get throws
        // IndexOutOfBoundsException and the test fails there.
        int position = 0;
        while (!list.itemList.get(position).getTitle().equals("Camembert without seal")) {
            position++;
        }
        ListView listView = list.getListView();
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // recycle; the position doubles as the id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        host.settle();

        Activity details = host.top();
        assertEquals(AlertDetailsActivity.class, details.getClass());
        assertEquals("Camembert without seal", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());

        TextView link = details.findViewById(R.id.txtProductWeb);
        link.performClick();
        host.settle();
        WebSiteView page = (WebSiteView) host.top();
        Toolbar bar = page.findViewById(R.id.action_bar);
        assertEquals("Camembert without seal", bar.getTitle().toString());
        // The URL last loaded into the page's WebView must equal the link text shown on the
        // details screen.
        assertEquals(link.getText().toString(), shadowOf((WebView) page.findViewById(R.id.webFragment)).getLastLoadedUrl());
        // a certificate error is not passed, even when the offered action is tapped
        WebView web = page.findViewById(R.id.webFragment);
        // A one-element array, because the anonymous handler may only capture effectively final
        // locals but can still set an element of one.
        boolean[] proceeded = {false};
        // The client's error callback is called directly, with a handler that records proceed and
        // a null SslError.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, null);
        host.settle();
        page.findViewById(R.id.snackbar_action).performClick();
        assertFalse(proceeded[0]);
        // one bar, whose up arrow goes back
        assertNull(page.getSupportActionBar());
        // The up arrow is found as the toolbar's ImageButton child.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        host.settle();
        // assertSame requires the earlier details instance, not a fresh one, to be on top.
        assertSame(details, host.top());
    }
}
