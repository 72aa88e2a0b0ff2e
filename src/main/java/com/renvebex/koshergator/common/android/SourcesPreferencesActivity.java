/*
 * Opens the preference page for one region, chosen by the view id that the search screen's
 * settings click passes as "fragmentId". Each region settings id maps to its own preferences
 * fragment, and any id it does not match gets a plain BasePreferencesFragment. The page is added
 * only on first creation.
 */
package com.renvebex.koshergator.common.android;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.AfricaPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.AsiaPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.AustraliaPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.EuropePreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.MiddleEastPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.NorthAmericaPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.SouthAmericaPreferencesFragment;
import com.renvebex.koshergator.common.android.preferences.WorldwidePreferencesFragment;

public class SourcesPreferencesActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources_preferences);

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.SearchingProducts);

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On first creation the id comes from the intent, with 0 when the extra is absent. After
        // recreation it is read from the saved state.
        int nextFragment = 0;
        if (savedInstanceState == null) {
            nextFragment = getIntent().getIntExtra("fragmentId", 0);
        } else {
            nextFragment = savedInstanceState.getInt("fragmentId");
        }

        // Fallback when the id matches no region, for example 0 from a launch without
        // "fragmentId".
        BasePreferencesFragment fragment = new BasePreferencesFragment();

        // The ids compared here are the ids of the clicked settings views, so each region's
        // settings view must keep its id for its page to open.
        if (nextFragment == R.id.africa_settings) {
            fragment = new AfricaPreferencesFragment();
        } else if (nextFragment == R.id.europe_settings) {
            fragment = new EuropePreferencesFragment();
        } else if (nextFragment == R.id.north_america_settings) {
            fragment = new NorthAmericaPreferencesFragment();
        } else if (nextFragment == R.id.south_america_settings) {
            fragment = new SouthAmericaPreferencesFragment();
        } else if (nextFragment == R.id.asia_settings) {
            fragment = new AsiaPreferencesFragment();
        } else if (nextFragment == R.id.australia_settings) {
            fragment = new AustraliaPreferencesFragment();
        } else if (nextFragment == R.id.middleeast_settings) {
            fragment = new MiddleEastPreferencesFragment();
        } else if (nextFragment == R.id.worldwide_settings) {
            fragment = new WorldwidePreferencesFragment();
        }

        // This is the framework android.app transaction, so these preference fragments must be
        // framework fragments, not androidx ones. The tag is the class's toString, "class "
        // followed by the full class name.
        // A recreated activity keeps the page that its manager restored.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().toString());
            transaction.commit();
        }
    }
}
