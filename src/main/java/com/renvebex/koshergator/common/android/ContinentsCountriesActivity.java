/*
 * Shows the continents list and sends a chosen country either to a country list fragment on the
 * same screen or to CountriesActivity. The choice is made on each selection. If the layout holds a
 * CountryListFragment placed by that layout, the fragment is updated directly; otherwise the
 * country name is sent as the "country" extra.
 */
package com.renvebex.koshergator.common.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.ContinentsFragment;
import com.renvebex.koshergator.common.android.fragments.CountryListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class ContinentsCountriesActivity extends BaseActionBarActivity
        implements ContinentsFragment.OnItemSelectedListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continents_list);
        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        Toolbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.kosher_lists);
        // The navigation icon closes this screen.
        actionBar.setNavigationOnClickListener(v -> finish());

        initAds();
    }

    @Override
    public void onRssItemSelected(String country) {
        CountryListFragment countryFragment = (CountryListFragment)
                getSupportFragmentManager().findFragmentById(R.id.countryFragment);

        // isInLayout requires the fragment to come from this layout's own fragment declaration,
        // not merely to be found by id.
        if (countryFragment != null && countryFragment.isInLayout()) {
            // If country fragment is available then update its text directly
            countryFragment.setCountry(country);
        } else {
            // Otherwise start a new activity to show the item detail
            Intent intent = new Intent(this, CountriesActivity.class);
            // CountriesActivity reads this "country" key for its title and for its fragment.
            intent.putExtra("country", country);
            startActivity(intent);
        }
    }
}
