/*
 * Tests the store details screen against a replacement server started before each test, with a
 * fixed device location and permissions granted. The first test taps the first store in the store
 * list and checks the details screen's name, address, phone, kind and products in order. The
 * second fetches stores near the same coordinates through ServerFunctions and maps them with
 * Helpers. It then opens the details screen with the first store and checks the shared text.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.ProductItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StoreItemViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
        // The same coordinates are passed as strings in the share test, so both tests query around
        // one point.
        AppHost.setLocation(51.5741, -0.1960);
        AppHost.grantAll();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedStoreShowsItsDetailsAndTheProductsSoldThere() {
        AppHost host = new AppHost();
        Activity stores = host.start(new Intent(context, StoreListActivity.class));
        ListView list = stores.findViewById(android.R.id.list);
        // Taps the first row, the store the server lists first near this location, which the
        // assertions below expect.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();

        Activity store = host.top();
        assertEquals(StoreItemView.class, store.getClass());
        assertEquals("Golders Deli", text(store, R.id.txtName));
        assertEquals("112 Golders Green Rd, London NW11", text(store, R.id.txtAddress));
        assertEquals("+44 20 7946 0011", text(store, R.id.txtPhone));
        assertEquals("Kosher", text(store, R.id.txtTypeKosher));
        ListView products = store.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.getAdapter().getCount(); i++)
            names.add(((ProductItem) products.getAdapter().getItem(i)).getProduct());
        // List.of equality checks the order of the products as well as their names.
        assertEquals(List.of("Digestive Wheatmeal Biscuits", "Dark Chocolate 70% Cocoa", "Orange Juice Not From Concentrate"), names);
    }

    @Test
    public void aStoreIsSharedWithItsLink() {
        StoreItem here = new StoreItem();
        here.setLat("51.5741");
        here.setLng("-0.1960");
        // The StoreItem carries only the location for the query; mapStoresList turns the server's
        // answer into StoreItem objects, and the first is used.
        StoreItem deli = Helpers.mapStoresList(new ServerFunctions(context).getStoresList(here, 0), context).get(0);
        Activity store = new AppHost().start(new Intent(context, StoreItemView.class).putExtra("StoreItem", deli));

        // AppHost.share gets the share menu item's id and returns the text that is compared below.
        String text = AppHost.share(store, R.id.menu_item_share);
        assertEquals("I found this place with Koshergator: Golders Deli https://app.example/store/?store_id=1 @koshergator", text);
    }
}
