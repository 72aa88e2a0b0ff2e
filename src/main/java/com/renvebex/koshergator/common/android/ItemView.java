/*
 * Shows one product's details in pager pages and offers sharing, adding a shop price and attaching
 * a scanned barcode. The product arrives as the "ProductItem" extra, or from the saved state after
 * recreation, and is kept in data. Each successful result in onActivityResult builds a new
 * ItemViewPagerAdapter from data and passes it to the inherited initLayout, so the pages show the
 * change. Adding a barcode needs a logged-in user; after a scan the code goes into data and
 * PutProductEAN is started with it. Store entries picked in the pages open StoreItemView, or the
 * store products add screen.
 */
package com.renvebex.koshergator.common.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.adapters.ItemViewPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnStoreItemSelectedListener;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.shopping.ShopsPricesAddActivity;
import com.renvebex.koshergator.common.android.tasks.PutProductEAN;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

public class ItemView extends BaseActionBarActivity
        implements OnStoreItemSelectedListener {
    /**
     * The product on screen. The title, the share text, every menu action and every page rebuild
     * read it, so onCreate sets it before building the title.
     */
    private ProductItem data;
    View menuItemView;

    Helpers helpers;

    @Override
    public Boolean isDetailActivityAttached() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemview);

        //analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(viewBuilder.build());

        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        helpers = new Helpers(this);

        // A fresh launch reads the intent extra, and a recreated activity reads its saved bundle
        // under the same key.
        if (savedInstanceState == null) {
            data = (ProductItem) getIntent().getSerializableExtra("ProductItem");
        } else {
            data = (ProductItem) savedInstanceState.getSerializable("ProductItem");
        }

        //initialize toolbar
        Toolbar actionBar = findViewById(R.id.action_bar);
        // Title example: product "Bread" with brand "Farm" gives "Bread Farm"; a null brand leaves
        // just "Bread".
        String itemTitle = data.getProduct();
        if (data.getBrand() != null) {
            itemTitle = itemTitle + " " + data.getBrand();
        }
        initAds();
        refreshAds(itemTitle);
        actionBar.setTitle(itemTitle);
        actionBar.setNavigationOnClickListener(view -> finish());
        setSupportActionBar(actionBar);

        ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(
                getSupportFragmentManager(), this, data);
        initLayout(data, adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("ProductItem", productItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_add_price:
                Intent addPrice = new Intent(this, ShopsPricesAddActivity.class);
                addPrice.putExtra("ProductItem", data);
                // The result comes back as REQUEST_ADD_PRICE. On RESULT_OK it shows a toast and
                // rebuilds the pages.
                startActivityForResult(addPrice, Helpers.REQUEST_ADD_PRICE);
                return true;
            case R.id.menu_add_barcode:
                // Storing a barcode needs a user, so a logged-out user is offered the login first.
                if (!new DatabaseHandler(this).isLoggedIn()) {
                    // The Yes button opens Login for a result. The No button has a null listener,
                    // so it only dismisses the dialog.
                    new AlertDialog.Builder(this).setMessage(R.string.NeedToLogin)
                            .setPositiveButton(R.string.Yes, (dialog, which) ->
                                    startActivityForResult(new Intent(this, Login.class), Helpers.REQUEST_LOGIN))
                            .setNegativeButton(R.string.No, null).show();
                    return true;
                }
                Intent scan = new Intent("com.google.zxing.client.android.SCAN");
                // Asks the package manager for an app that handles the SCAN action. If none
                // resolves, the inherited callExternalBarcodeScanner is used; otherwise the scan
                // result returns as REQUEST_BARCODE_PRODUCT.
                if (scan.resolveActivity(getPackageManager()) == null) callExternalBarcodeScanner();
                else startActivityForResult(scan, Helpers.REQUEST_BARCODE_PRODUCT);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Helpers.REQUEST_BARCODE_PRODUCT) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                // The code is set on data before the pages are rebuilt, so they show it while
                // PutProductEAN sends it.
                data.setEan(contents);
                ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(
                        getSupportFragmentManager(), this, data);
                initLayout(data, adapter);
                new PutProductEAN(this, data, contents).execute();
            }
        }

        // Each request code is checked on its own, and only RESULT_OK rebuilds the pages. Other
        // result codes change nothing.
        if (requestCode == Helpers.REQUEST_ADD_PRICE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.AddedSuccess, Toast.LENGTH_SHORT).show();
                ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(
                        getSupportFragmentManager(), this, data);
                initLayout(data, adapter);
            }
        }

        // A successful rating result also rebuilds the pages from data.
        if (requestCode == Helpers.SEND_RATING) {
            if (resultCode == RESULT_OK) {
                ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(
                        getSupportFragmentManager(), this, data);
                initLayout(data, adapter);
            }
        }

        // Calling super keeps the base class's dispatch of results, including those for requests
        // started from fragments.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        ShareActionProvider shareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The format joins three values with spaces, then " @" and the twitter_id string. For
        // example, a FoundProduct text "Found:", product "Bread" and share URL "u" give "Found:
        // Bread u @" followed by the id.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format("%s %s %s @"
                                + getResources().getString(R.string.twitter_id),
                        getResources().getString(R.string.FoundProduct),
                        data.getProduct(), data.getShareUrl()));

        // The share intent is built when the menu is created, so the text reflects data at that
        // moment.
        shareActionProvider.setShareIntent(shareIntent);
        return true;
    }

    public View getActionBarView() {
        Window window = getWindow();
        View view = window.getDecorView();
        // Looks up the platform's action_bar_container id by name at runtime. getIdentifier
        // returns 0 when no such resource exists.
        int resId = getResources().getIdentifier(
                "action_bar_container", "id", "android");
        return view.findViewById(resId);
    }

    @Override
    public void onStoreItemSelected(StoreItem item) {
        // A null selection is ignored. Any other item is logged and opened in StoreItemView under
        // the "StoreItem" extra.
        if (item != null) {
            Log.d("KOSHERGATOR-common", item.toString());
            Intent intent = new Intent(this, StoreItemView.class);
            intent.putExtra("StoreItem", item);
            startActivity(intent);
        }
    }

    @Override
    public void onStoreItemAdd(StoreItem item) {
        // The add screen receives the current product under "ProductItem", not the selected store
        // item.
        Intent intent = new Intent(this, StoreProductsAddActivity.class);
        intent.putExtra("ProductItem", data);
        startActivityForResult(intent, 25);
    }
}
