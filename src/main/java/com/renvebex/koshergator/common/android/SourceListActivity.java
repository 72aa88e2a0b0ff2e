/*
 * Shows the entries of one data source, passed in the launch intent as "DataSource", in a paged
 * layout under a toolbar titled with the source's name, and records a screen view with the
 * application's analytics tracker.
 */
package com.renvebex.koshergator.common.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.adapters.SourceListPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.models.DataSource;

public class SourceListActivity extends BaseActionBarActivity {

    Helpers helpers;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_list);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Helpers.colorStatusBar(this, R.color.statusbar_background);

        helpers = new Helpers(this);
        // The extra is required: the name is read from it below without a null check.
        DataSource dataSource = (DataSource) getIntent().getSerializableExtra("DataSource");

        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        Toolbar bottom_bar = (Toolbar) findViewById(R.id.bottom_bar);
        // The bottom bar shows no navigation icon, so only the top toolbar closes the screen.
        bottom_bar.setNavigationIcon(null);

        String dataSourceName = dataSource.getName();

        initAds();
        // The ads are refreshed with the source name, the same text used for the title.
        refreshAds(dataSourceName);

        actionBar.setTitle(dataSourceName);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(actionBar);

        SourceListPagerAdapter pageAdapter = new SourceListPagerAdapter(getSupportFragmentManager(), this, dataSource);
        initLayout(pageAdapter);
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
}
