/*
 * Shows stores near a location in a paged layout and lets the user pick that location either from
 * the device position or from a typed place name. Once location permission is available, init
 * picks the source: a place query saved in shared preferences goes to SearchLocation, otherwise
 * GPSTracker coordinates go straight to setupLocation. setupLocation builds a query StoreItem and
 * hands it to StoresListPagerAdapter. The search box fills its suggestion dropdown through
 * populateAdapter and GetAutocompleteGoogleTask, which share the storeItems list that showResults
 * turns into a cursor. Submitting a query, choosing a suggestion, pressing the location item or
 * returning from a successful store add all rerun init.
 */
package com.renvebex.koshergator.common.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.renvebex.koshergator.common.android.adapters.StoresListPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnStoreItemSelectedListener;
import com.renvebex.koshergator.common.android.shopping.AddStoreActivity;
import com.renvebex.koshergator.common.android.tasks.GetAutocompleteGoogleTask;
import com.renvebex.koshergator.common.android.tasks.SearchLocation;
import com.renvebex.koshergator.common.android.util.PermissionUtils;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreType;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends BaseActionBarActivity implements OnStoreItemSelectedListener {

    /**
     * Default shared preferences; holds the saved "placesSearchQuery" and the per-type
     * "storeType..." flags that init and setupLocation read.
     */
    public SharedPreferences settings;
    /**
     * Suggestion adapter for the search box; it starts with no cursor and gets one each time
     * showResults runs.
     */
    public SimpleCursorAdapter mAdapter;
    /**
     * Null until the first query of three or more characters, then replaced by a fresh list on
     * every such keystroke.
     */
    private List<StoreItem> storeItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storelist);
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        Toolbar bottomBar = (Toolbar) findViewById(R.id.bottom_bar);
        bottomBar.setNavigationIcon(null);
        // Only the "cityName" column is shown, in the row's text1 view; showResults must build
        // cursors with that column name.
        String[] from = new String[] {"cityName"};
        int[] to = new int[] {android.R.id.text1};
        mAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1, null, from, to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        initAds();

        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        setSupportActionBar(toolbar);

        // Request code 24 ties this call to onRequestPermissionsResult; when the helper returns
        // true, init runs now, otherwise it runs from that callback once permission is granted.
        if (PermissionUtils.requestPermission(this, 24, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            init();
        }
    }

    @Override
    public void init() {
        // An empty string means no saved place, so the device position is used instead.
        String placesSearchQuery = settings.getString("placesSearchQuery","");
        if (!placesSearchQuery.equals("")) {
            new SearchLocation(this, placesSearchQuery).execute();
        } else {
            GPSTracker gpsTracker = new GPSTracker(this);
            // The list is built from whatever coordinates the tracker reports even when it cannot
            // get a location; the snackbar below only offers to turn location on.
            setupLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude());

            if (!gpsTracker.canGetLocation()) {
                // Anchored to mViewPager, so initLayout must already have set it up (setupLocation
                // runs just above).
                final Snackbar snackbar = Snackbar.make(mViewPager, R.string.GPSdisabled,
                        Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.RED);
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        StoreListActivity.this.startActivity(intent);
                        snackbar.dismiss();
                    }
                };
                snackbar.setAction(R.string.Yes, l).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the location request made in onCreate.
        if (PermissionUtils.permissionGranted(requestCode, 24, grantResults)) {
            // Location permission granted, load the store list.
            init();
        }

        // Code 123 is not requested in this class; a grant for it is only logged.
        if (PermissionUtils.permissionGranted(requestCode, 123, grantResults)) {
            Log.d("KOSHERGATOR-common", "storage write permissions granted");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One editor is created per menu and reused by every submit.
        final SharedPreferences.Editor editor = settings.edit();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.places_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.SearchPlace));
        // The dropdown reads from mAdapter, whose cursor showResults swaps in as autocomplete
        // results arrive.
        searchView.setSuggestionsAdapter(mAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // commit writes synchronously, so init reads the new query back from settings on
                // the next line.
                editor.putString("placesSearchQuery", newText);
                editor.commit();
                init();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false keeps the SearchView's own handling of text changes.
                populateAdapter(newText);
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public  boolean onSuggestionSelect(int position) {
                // The highlighted row's name goes into the box; only a click submits it.
                if (storeItems != null) {
                    // Column 1 is "cityName"; column 0 is the _id that showResults fills with the
                    // row index.
                    String name = ((Cursor) mAdapter.getItem(position)).getString(1);
                    searchView.setQuery(name, false);
                }
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The row the dropdown shows, which a newer lookup's storeItems may not hold yet.
                // setQuery with submit=true fires onQueryTextSubmit, which saves the name and
                // reloads the list.
                if (storeItems != null) {
                    String name = ((Cursor) mAdapter.getItem(position)).getString(1);
                    searchView.setQuery(name, true);

                    Tracker t = ((AnalyticsApplication) getApplication())
                            .getDefaultTracker();
                    t.send(new HitBuilders.ScreenViewBuilder().build());

                    // The chosen place name itself is sent as the event action under the "Search
                    // location" category.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Search location")
                            .setAction(name)
                            .build());
                }
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning true tells the SearchView the close was handled, so its default close
                // handling does not run.
                return true;
            }
        });
        return true;
    }

    private void populateAdapter(String query) {
        // Queries of three or more characters start a lookup; "Par" does, "Pa" leaves the previous
        // suggestions in place.
        if (query.length() > 2) {
            storeItems = new ArrayList<>();
            // The task gets the same list object now held in storeItems, so results it adds are
            // what showResults later reads.
            new GetAutocompleteGoogleTask(storeItems, this, query).execute();
        }
    }

    @Override
    public void showResults() {
        // CursorAdapter needs an _id column; each row gets its position, so three results give ids
        // 0, 1 and 2.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                "cityName"});
        if (storeItems != null) {
            int i = 0;
            for (StoreItem item : storeItems) {
                cursor.addRow(new Object[] {i, item.getName()});
                i++;
            }
        }
        // changeCursor also closes the cursor it replaces.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void setupLocation(double lat, double lng) {
        // A query template rather than a real store: blank name and address, the chosen
        // coordinates as strings, and the filters below.
        StoreItem storeItem = new StoreItem();
        storeItem.setName("");
        storeItem.setAddress("");
        storeItem.setLat(""+lat);
        storeItem.setLng(""+lng);
        String mProductType = getString(R.string.product_type);
        List<String> productTypeList = new ArrayList<>();
        productTypeList.add(mProductType);
        storeItem.setProductTypeList(productTypeList);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> storeTypeList = new ArrayList<>();
        for (StoreType type : StoreType.values()) {
            // Types with no saved flag default to true, so a new install searches every StoreType.
            boolean value = settings.getBoolean("storeType" + type.toString(), true);
            if (value) {
                storeTypeList.add(type.toString());
            }
        }
        storeItem.setStoreTypeList(storeTypeList);
        // A new pager adapter is built on each call, so every init reloads all pages for the new
        // location.
        StoresListPagerAdapter mSectionsPagerAdapter = new StoresListPagerAdapter(getSupportFragmentManager(), this, storeItem);
        initLayout(mSectionsPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.location) {
            final SharedPreferences.Editor editor = settings.edit();
            // Clearing the saved query makes init fall back to the device position.
            editor.putString("placesSearchQuery", "");
            editor.commit();
            StoreListActivity.this.init();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStoreItemSelected(StoreItem storeItem) {
        if (storeItem != null) {
            Log.d("KOSHERGATOR-common", storeItem.toString());
            Intent intent = new Intent(this, StoreItemView.class);
            intent.putExtra("StoreItem", storeItem);
            startActivity(intent);
        }
    }

    @Override
    public void onStoreItemAdd(StoreItem storeItem) {
        if (storeItem != null) {
            Log.d("KOSHERGATOR-common", storeItem.toString());
            Intent intent = new Intent(this, AddStoreActivity.class);
            intent.putExtra("StoreItem", storeItem);
            // Request code 13 is matched in onActivityResult to reload the list after a store is
            // added.
            startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed adds leave the current list as it is.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            init();
        }
    }

    @Override
    public Boolean isDetailActivityAttached() {
        return null;
    }
}
