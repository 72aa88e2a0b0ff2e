/*
 * Searches the symbol list and opens a symbol's details, then shares a symbol, with a server rule
 * around each test. A query with no match must leave the list empty, and a query with one match
 * must fill one row. Tapping that row must open the details screen with the symbol's name, address
 * and source. The share test starts the details screen directly with a SymbolItem that has only an
 * id and a name.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.constants.SymbolItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymbolDetailsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aSearchedSymbolOpensItsDetails() {
        AppHost host = new AppHost();
        Activity symbols = host.start(new Intent(context, SymbolActivity.class));
        // The search field is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) ((Toolbar) symbols.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Tokyo", true);
        host.settle();
        ListView list = symbols.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("Manchester", true);
        host.settle();
        // The list is looked up again after the second search, not taken from the earlier
        // reference.
        list = symbols.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // isShown requires the list and all its parents to be visible, so a filled but hidden list
        // fails here.
        assertTrue(list.isShown());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();

        Activity details = host.top();
        assertEquals(SymbolDetailsActivity.class, details.getClass());
        assertEquals("MBD", ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Broughton Park, Manchester M7", ((TextView) details.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("Manchester Beth Din Kashrut Division. UK", ((TextView) details.findViewById(R.id.txtSource)).getText().toString());
    }

    @Test
    public void aSymbolIsSharedWithItsLink() {
        SymbolItem symbol = new SymbolItem();
        // Only id and name are set; the shared link carries the id 2, and the text carries the
        // name.
        symbol.setId(2);
        symbol.setName("MBD");
        Activity details = new AppHost().start(new Intent(context, SymbolDetailsActivity.class).putExtra("SymbolItem", symbol));

        assertEquals("I found this kosher symbol with Koshergator: MBD https://app.example/symbol/?symbol_id=2 @koshergator",
                AppHost.share(details, R.id.menu_item_share));
    }
}
