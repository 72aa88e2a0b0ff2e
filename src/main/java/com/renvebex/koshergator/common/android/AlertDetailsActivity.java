package com.renvebex.koshergator.common.android;

import android.os.Bundle;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.AlertDetailsFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

/**
 * Shows one alert on a phone layout. The extras ("AlertItem") become the fragment's arguments.
 */
public class AlertDetailsActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // After recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            AlertDetailsFragment fragment = new AlertDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
