package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
    public void aTappedAlertOpensItsDetails() {
        AppHost host = new AppHost();
        AlertActivity alerts = (AlertActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class));
        AlertsListFragment list = (AlertsListFragment) alerts.getSupportFragmentManager().findFragmentById(R.id.listFragment);
        int position = 0;
        while (!list.itemList.get(position).getTitle().equals("Camembert without seal")) {
            position++;
        }
        ListView listView = list.getListView();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        host.settle();

        Activity details = host.top();
        assertEquals(AlertDetailsActivity.class, details.getClass());
        assertEquals("Camembert without seal", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
    }
}
