/*
 * Tests the store list around the device location and then around searched places. The list's
 * first row is taken as the nearest store, and the map fragment's marker titles are read by
 * reflection. A submitted query moves the list to another city. A query typed without submitting
 * only fills the suggestions cursor. A suggestion tapped before the next lookup answers must still
 * decide the list.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.fragments.StoreMapFragment;
import com.renvebex.koshergator.common.constants.StoreItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreListActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * Reads a field declared in the object's own class by name, skipping access checks; a field
     * from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Takes the name of the row at position 0, which the tests treat as the store nearest the
     * current centre.
     */
    private static String nearest(StoreListActivity stores) {
        return ((StoreItem) ((ListView) stores.findViewById(android.R.id.list)).getAdapter().getItem(0)).getName();
    }

    @Test
    public void storesNearbyOnTheListAndTheMapThenAroundASearchedPlace() throws Exception {
        AppHost.setLocation(51.5741, -0.1960);
        AppHost.grantAll();
        AppHost host = new AppHost();
        StoreListActivity stores = (StoreListActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class));
        assertEquals("Golders Deli", nearest(stores));
        List<String> markers = new ArrayList<>();
        for (Fragment f : stores.getSupportFragmentManager().getFragments())
            if (f instanceof StoreMapFragment)
                for (Object m : (List<?>) field(field(f, "mMap"), "markers")) markers.add(((Marker) m).getTitle());
        // markers.toString() is the failure message, so the actual titles are shown when the check
        // fails.
        assertTrue(markers.toString(), markers.containsAll(List.of("Golders Deli", "Hendon Kosher Market")));

        SearchView search = (SearchView) ((Toolbar) stores.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, so the list reloads around the place found.
        search.setQuery("Manchester", true);
        host.settle();
        assertEquals("Prestwich Bakery", nearest(stores));

        // Passing false only types the query, which loads suggestions and not a new list.
        search.setQuery("Marais", false);
        host.settle();
        android.database.Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // Reads column index 1 of the single suggestion row.
        assertEquals("Marais Epicerie, 19 Rue des Rosiers, 75004 Paris", suggestions.getString(1));
        // one more letter typed: the shown suggestion is tapped before the new lookup answers
        search.setQuery("Marais E", false);
        ((SearchView.OnSuggestionListener) field(search, "mOnSuggestionListener")).onSuggestionClick(0);
        // The suggestion listener, read by reflection, was already called at position 0; settle
        // now runs both the pending lookup and the chosen suggestion, and the list must follow the
        // suggestion.
        host.settle();
        assertEquals("Marais Epicerie", nearest(stores));
    }
}
