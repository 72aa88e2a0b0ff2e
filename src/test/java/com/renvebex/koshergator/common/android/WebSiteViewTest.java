package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.constants.AlertItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WebSiteViewTest {

    @Test
    public void theLinkOfAnAlertOpensInsideTheApp() {
        ReplacementServer server = ReplacementServer.start();
        AppHost host = new AppHost();
        ListView alerts = host.start(new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)).findViewById(android.R.id.list);
        int row = 0;
        while (((AlertItem) alerts.getAdapter().getItem(row)).getTitle().equals("ads")) row++;
        alerts.performItemClick(alerts.getAdapter().getView(row, null, alerts), row, row);
        host.settle();
        Activity details = host.top();
        String title = ((TextView) details.findViewById(R.id.txtTitle)).getText().toString();
        TextView link = details.findViewById(R.id.txtProductWeb);
        link.performClick();
        host.settle();

        Activity page = host.top();
        assertEquals(WebSiteView.class, page.getClass());
        assertEquals(title, ((Toolbar) page.findViewById(R.id.action_bar)).getTitle().toString());
        assertEquals(link.getText().toString(), shadowOf((WebView) page.findViewById(R.id.webFragment)).getLastLoadedUrl());
        server.stop();
    }
}

