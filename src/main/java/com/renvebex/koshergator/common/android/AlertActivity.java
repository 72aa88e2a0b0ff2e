/*
 * Hosts the alerts screen: a list fragment declared in the layout, an optional detail fragment,
 * and a toolbar search box. Selecting an alert either updates the detail fragment in place, when
 * the layout includes one, or launches AlertDetailsActivity with the item as a serializable extra.
 * The list fragment is looked up once in onCreate and kept in a field. Search submissions and
 * closing the search box are forwarded to it, and those callbacks check it for null because
 * findFragmentById returns null when the layout has no such fragment.
 */
package com.renvebex.koshergator.common.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.AlertDetailsFragment;
import com.renvebex.koshergator.common.android.fragments.AlertsListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.models.AlertItem;

public class AlertActivity extends BaseActionBarActivity
        implements AlertsListFragment.OnItemSelectedListener {
    /**
     * Set in onCreate and read only by the search callbacks, which run after the options menu is
     * built.
     */
    private AlertsListFragment alertsListFragment;

    @Override
    public Boolean isDetailActivityAttached() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        // The layout's toolbar becomes the support action bar. Its navigation icon finishes the
        // activity, as the home item does in onOptionsItemSelected.
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(actionBar);

        alertsListFragment = (AlertsListFragment)getSupportFragmentManager().findFragmentById(R.id.listFragment);
        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        initAds();
    }

    @Override
    public void onRssItemSelected(AlertItem alertItem) {
        // Only layouts that declare R.id.detailFragment have a detail pane, so a null result here
        // decides between updating in place and opening a new screen.
        AlertDetailsFragment alertDetailFragment = (AlertDetailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.detailFragment);

        if (alertDetailFragment != null) {
            // If item detail fragment is available then update its text
            // directly
            alertDetailFragment.setAlertItem(alertItem);
        } else {
            // Otherwise start a new activity to show the item detail
            Intent intent = new Intent(this, AlertDetailsActivity.class);
            Bundle extras = new Bundle();
            // The receiving activity must read the same "AlertItem" key, and AlertItem must be
            // Serializable for putSerializable to accept it.
            extras.putSerializable("AlertItem", alertItem);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.symbols_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(
                Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration from SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.SearchAlerts));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryString) {
                // Only a submitted query reaches the list. Returning true marks it handled, so
                // SearchView does not fire its default search intent.
                if (alertsListFragment != null) {
                    alertsListFragment.performSearch(queryString);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String queryString) {
                // Returning false leaves each keystroke to the default handling, so the list
                // filters only on submit.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the box sends a null query to the list. Returning true overrides
                // SearchView's default clearing and collapsing on close.
                if (alertsListFragment != null) {
                    alertsListFragment.performSearch(null);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's Up item; finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
