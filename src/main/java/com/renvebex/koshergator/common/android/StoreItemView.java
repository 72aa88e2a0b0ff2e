/*
 * Shows one store item, taken from the launch intent or from saved state, in a paged layout under
 * a toolbar titled with the item's name. It records a screen view and an "Open place" analytics
 * event whose action is the item's toString. A share menu sends plain text built from the item's
 * name and share URL. Products chosen in the pages always open in a separate ItemView screen.
 */
package com.renvebex.koshergator.common.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.adapters.StoreItemPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

public class StoreItemView extends BaseActionBarActivity implements OnProductItemSelectedListener {

    /**
     * Read in onCreate and written back in onSaveInstanceState, so it survives recreation; the
     * title, analytics and share text all need it.
     */
    private StoreItem storeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemview);

        // On first creation the item comes from the "StoreItem" extra; after recreation it comes
        // from the same key that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            storeItem = (StoreItem) intent.getSerializableExtra("StoreItem");
        } else {
            storeItem = (StoreItem) savedInstanceState.getSerializable("StoreItem");
        }

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(actionBar);
        // The up arrow is handled by onOptionsItemSelected, which finishes the screen like the
        // toolbar's navigation click does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(storeItem.getName());

        Helpers.colorStatusBar(this, R.color.statusbar_background);

        initViews();

        initAds();

        StoreItemPagerAdapter pageAdapter = new StoreItemPagerAdapter(getSupportFragmentManager(), this, storeItem);
        initLayout(pageAdapter);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Each opening sends one event with the category "Open place" and the item's toString as
        // its action.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Open place")
                .setAction(storeItem.toString())
                .build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("StoreItem", storeItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductItemSelected(ProductItem product) {
        Intent itemViewIntent = new Intent(this, ItemView.class);
        itemViewIntent.putExtra("ProductItem", product);
        startActivity(itemViewIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The text is the found-place label, the item's name and its share URL, separated by
        // spaces, then "@" and the twitter id resource. For a label "Found", name "Cafe" and URL
        // u, that gives "Found Cafe u @" followed by the id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s %s " + "@" + getResources().getString(R.string.twitter_id),
                getResources().getString(R.string.FoundPlace),
                storeItem.getName(),
                storeItem.getShareUrl()));

        // Set the share Intent
        actionProvider.setShareIntent(shareIntent);

        // Returning true makes the inflated menu, with its share provider, show.
        return true;
    }

    @Override
    public Boolean isDetailActivityAttached() {
        return null;
    }

    @Override
    public void onSearchInput(String search_query) {

    }

    @Override
    public void onSearchResult(String search_query) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
