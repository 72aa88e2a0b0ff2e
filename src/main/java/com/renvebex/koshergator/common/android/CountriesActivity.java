/*
 * Shows the list for one country, named by the "country" extra. The name becomes the toolbar title
 * and is passed to the CountryListFragment declared in the layout. updateList overrides the base
 * hook and refreshes the fragment only while it is added.
 */
package com.renvebex.koshergator.common.android;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.CountryListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class CountriesActivity extends BaseActionBarActivity {
    private CountryListFragment countryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries_list);

        String country = this.getIntent().getStringExtra("country");

        //set country name to title, enable home button
        Toolbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(country);
        actionBar.setNavigationOnClickListener(v -> finish());

        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        countryFragment = (CountryListFragment)
                getSupportFragmentManager().findFragmentById(R.id.countryFragment);
        // The fragment is declared in the layout, so it is found right after setContentView and
        // can take the country at once.
        countryFragment.setCountry(country);
        initAds();
    }

    @Override
    public void updateList() {
        // isAdded skips the refresh while the fragment is not attached to this activity.
        if (countryFragment.isAdded()) {
            countryFragment.updateList();
        }
    }
}
