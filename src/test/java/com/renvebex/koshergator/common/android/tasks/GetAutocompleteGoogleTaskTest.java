package com.renvebex.koshergator.common.android.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.StoreListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAutocompleteGoogleTaskTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void typedPlaceTextShowsMatchingPlaces() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.setLocation(51.5741, -0.1960);
        AppHost.grantAll();
        AppHost host = new AppHost();
        StoreListActivity stores = (StoreListActivity) host.start(new Intent(context, StoreListActivity.class));
        Toolbar toolbar = stores.findViewById(R.id.action_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Golders", false);
        host.settle();

        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Golders Deli, 112 Golders Green Rd, London NW11", suggestions.getString(1));
    }
}
