/*
 * Opens the source list for a hand-built data source and walks from its categories to one
 * category's products and then to one product, with a server rule around the test. On the way it
 * checks that a filter matching nothing empties the list. It also checks that clearing the filter
 * brings the same three categories back.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * Collects every adapter item of the standard list in adapter order. On the source screen the
     * items are category strings; on the products screen they are ProductItem objects.
     */
    private static List<Object> rows(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Builds the row view from the adapter and passes the position as both position and id, as a
     * real tap on the row would.
     */
    private static void tap(Activity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aCategoryOfTheSourceListsItsProductsAndOpensOne() {
        Context context = RuntimeEnvironment.getApplication();
        DataSource klbd = new DataSource();
        klbd.setSource("KLBD");
        klbd.setCode("KLBD");
        klbd.setName("London Beth Din Kashrut Division. UK");
        AppHost host = new AppHost();
        Activity source = host.start(new Intent(context, SourceListActivity.class).putExtra("DataSource", klbd));
        assertEquals(List.of("Biscuits", "Chocolate", "Drinks"), rows(source));
        android.widget.EditText filter = source.findViewById(R.id.edtInput);
        filter.setText("Tokyo");
        // IME_ACTION_SEARCH submits the filter as the keyboard's search key does.
        filter.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals(List.of(), rows(source));
        // Only settle follows the cleared text, with no search action, so the full list must come
        // back on the text change alone.
        filter.setText("");
        host.settle();
        assertEquals(List.of("Biscuits", "Chocolate", "Drinks"), rows(source));
        assertTrue(source.findViewById(android.R.id.list).isShown());
        tap(source, 0);
        host.settle();

        // top is read after settle, so it is the activity that the category tap started.
        Activity products = host.top();
        assertEquals("Category: Biscuits", ((Toolbar) products.findViewById(R.id.action_bar)).getTitle().toString());
        // The products screen holds ProductItem rows, so the cast fails if a category string is
        // found there.
        ProductItem biscuits = (ProductItem) rows(products).get(0);
        assertEquals("Digestive Wheatmeal Biscuits", biscuits.getProduct());
        tap(products, 0);
        host.settle();
        assertEquals(ItemView.class, host.top().getClass());
    }
}
