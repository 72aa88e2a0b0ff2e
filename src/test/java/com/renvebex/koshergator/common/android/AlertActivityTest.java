/*
 * Opens the alerts screen, submits a search from the toolbar's search view, and checks which alert
 * titles the list fragment then holds.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.fragments.AlertsListFragment;
import com.renvebex.koshergator.common.android.models.AlertItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aSearchShowsOnlyTheMatchingAlerts() {
        AppHost host = new AppHost();
        AlertActivity alerts = (AlertActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class));
        SearchView search = (SearchView) ((Toolbar) alerts.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would, rather than
        // only filling the field.
        search.setQuery("gelatin", true);
        host.settle();

        List<String> titles = new ArrayList<>();
        // Rows titled "ads" are dropped before comparing, so the expected list names the gelatin
        // match alone.
        for (AlertItem alert : ((AlertsListFragment) alerts.getSupportFragmentManager().findFragmentById(R.id.listFragment)).itemList)
            if (!alert.getTitle().equals("ads")) titles.add(alert.getTitle());
        assertEquals(List.of("Gummy Bears are not kosher"), titles);
    }
}
