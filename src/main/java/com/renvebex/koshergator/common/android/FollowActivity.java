/*
 * Hosts the followed-products screen: a list fragment from the layout plus, when the layout
 * includes one, a view pager for details. A product chosen in the list is first stored on the
 * inherited productItem field. It is then shown in place, by passing a new ItemViewPagerAdapter to
 * the inherited initLayout, when R.id.viewpager exists. Otherwise it opens in a separate ItemView
 * activity that receives the product as the "ProductItem" extra. The toolbar search box is linked
 * to the searchable configuration, but its listeners consume events without searching.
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
import androidx.viewpager.widget.ViewPager;

import com.renvebex.koshergator.common.android.adapters.ItemViewPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.DetailFragment;
import com.renvebex.koshergator.common.android.fragments.FollowListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.models.ProductItem;

public class FollowActivity extends BaseActionBarActivity
        implements OnProductItemSelectedListener {
    private FollowListFragment followListFragment;

    @Override
    public Boolean isDetailActivityAttached() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Makes the toolbar host the options menu that onCreateOptionsMenu builds.
        setSupportActionBar(actionBar);
        followListFragment = (FollowListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.listFragment);
        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        initAds();
    }

    /**
     * The listener's search callbacks are empty, so search events from the list have no effect on
     * this screen.
     */
    @Override
    public void onSearchResult(String query) {
        //Nothing
    }

    @Override
    public void onSearchInput(String query) {
        //Nothing
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        //Nothing
    }

    @Override
    public void onProductItemSelected(ProductItem productItem) {
        // Stored before either branch runs, so the field holds the latest choice whether the
        // details are shown here or in ItemView.
        this.productItem = productItem;
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        DetailFragment detailFrag = (DetailFragment)
                getSupportFragmentManager().findFragmentById(R.id.detailFragment);

        // Only layouts that declare R.id.viewpager have room for details, so its presence picks
        // showing them here over launching ItemView.
        if (viewPager != null) {
            ItemViewPagerAdapter adapter =
                    new ItemViewPagerAdapter(getSupportFragmentManager(), this, productItem);
            initLayout(productItem, adapter);
        } else {
            Intent intent = new Intent(this, ItemView.class);
            // ItemView reads this key in onCreate when it starts without saved state.
            intent.putExtra("ProductItem", productItem);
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
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.SearchSymbols));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryString) {
                // Returning true marks the query as handled, so SearchView starts no default
                // search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String queryString) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true overrides SearchView's default clearing and collapsing on close.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item finishes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
