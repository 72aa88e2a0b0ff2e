/*
 * Lists the products of one category or one brand, chosen by the "QUERY" extra. When QUERY is
 * "categories" the item's category is used; any other value uses its brand. That value appears in
 * the toolbar title and is passed to refreshAds. The fragment receives the query and the item, and
 * choosing a product opens ItemView with it.
 */
package com.renvebex.koshergator.common.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.ProductsListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.models.ProductItem;

/**
 * Shows the products of a category or a brand
 *
 */
public class ProductsListActivity extends BaseActionBarActivity implements OnProductItemSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products_list);

        // Get the URL passed in from the parent activity
        String url = getIntent().getStringExtra("QUERY");
        // The ProductItem extra supplies the category or brand name, and the fragment receives it
        // as its data.
        ProductItem productItem = (ProductItem) getIntent().getSerializableExtra("ProductItem");

        Toolbar controlBar = findViewById(R.id.action_bar);

        String brandOrCategory;
        if (url.equals("categories"))
            brandOrCategory = productItem.getCategory();
        else
            brandOrCategory = productItem.getBrand();

        // The title is a localized label plus the name. For example, QUERY "categories" with
        // category "Snacks" gives the Category string, then ": Snacks".
        controlBar.setTitle(getString(url.equals("categories") ? R.string.Category : R.string.Brand) + ": " + brandOrCategory);

        controlBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // Get the fragment and give it the URL
        ProductsListFragment countryListFragment =
                (ProductsListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.countryFragment);

        // The fragment is found by id in the layout and gets the query before its data.
        countryListFragment.setCurrentURL(url);
        countryListFragment.setData(productItem);

        // Initialize ads
        initAds();
        // initAds must run first; refreshAds then gets the same brand or category shown in the
        // title.
        refreshAds(brandOrCategory);

    }

    @Override
    public void onProductItemSelected(ProductItem productItem) {

        // The selected item travels to ItemView as the "ProductItem" extra, the same key this
        // activity reads.
        Intent intent = new Intent(ProductsListActivity.this, ItemView.class);
        intent.putExtra("ProductItem", productItem);
        startActivity(intent);

    }

    @Override
    public void onSearchResult(String searchResult) {
        // ProductList activity can't respond
    }

    @Override
    public void onSearchInput(String searchKeyword) {
        // ProductList won't do a search here
    }

    @Override
    public Boolean isDetailActivityAttached() {
        // ProductList always return null
        return null;
    }

}
