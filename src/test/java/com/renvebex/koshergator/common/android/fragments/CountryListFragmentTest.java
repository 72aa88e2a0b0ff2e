/*
 * Starts the home screen and then the continents and countries screen, selects a country and taps
 * the first source listed. The source's lists screen must then open with that same source in its
 * intent.
 */
package com.renvebex.koshergator.common.android.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.ContinentsCountriesActivity;
import com.renvebex.koshergator.common.android.SourceListActivity;
import com.renvebex.koshergator.common.models.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryListFragmentTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aSourceOfTheCountryOpensItsLists() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        AppHost.grantAll();
        // The home activity is started first, so the countries screen opens above it.
        host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        ContinentsCountriesActivity lists = (ContinentsCountriesActivity) host.start(new Intent(context, ContinentsCountriesActivity.class));
        // onRssItemSelected is called directly with the country name instead of tapping a row.
        lists.onRssItemSelected("United Kingdom");
        host.settle();

        ListView sources = host.top().findViewById(android.R.id.list);
        DataSource first = (DataSource) sources.getAdapter().getItem(0);
        // The view passed is null; only position 0 and id 0 reach the click listener.
        sources.performItemClick(null, 0, 0);
        host.settle();

        Activity source = host.top();
        assertEquals(SourceListActivity.class, source.getClass());
        // The sources are compared by their source field, not by object identity.
        assertEquals(first.getSource(), ((DataSource) source.getIntent().getSerializableExtra("DataSource")).getSource());
    }
}
