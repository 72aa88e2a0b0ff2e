/*
 * Runs the home screen's search against one replacement server shared by the whole class. It
 * covers online results, offline results from products written straight into the local database,
 * and barcode scans. search types into the home input, submits it and reads the rows of the first
 * ProductsSearchActivity. products also fails if any product name repeats. scan returns to an
 * existing search screen, presses the scan button with the camera aimed at a barcode and clears
 * the camera property afterwards.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductsSearchActivityTest {
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * Grants permissions, then starts the package's launch activity, the home screen that every
     * search begins from.
     */
    private Activity home() {
        AppHost.grantAll();
        return host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private List<String> search(Activity home, String text) {
        EditText input = home.findViewById(R.id.edtInput);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // The rows are read from the first ProductsSearchActivity, whatever activity is on top.
        return products(host.first(ProductsSearchActivity.class));
    }

    private static List<String> products(Activity search) {
        ListView list = search.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // The isShown check stops the loop at once when the list is hidden, so a hidden list reads
        // as an empty result.
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++)
            names.add(((ProductItem) list.getAdapter().getItem(i)).getProduct());
        // Compares distinct names with all names; rows [A, B, A] give 2 against 3, and the failure
        // message lists the rows.
        assertEquals("each row once: " + names, new java.util.HashSet<>(names).size(), names.size());
        return names;
    }

    @Test
    public void aSearchListsTheProductsAndTheFoodAdditivesOfThatName() {
        // "ca" is matched against products and food additives alike, so E-numbers appear among
        // product names; containsAll allows other rows too.
        assertTrue(search(home(), "ca").containsAll(Arrays.asList("Camembert de Normandie", "Gummy Bears", "E120", "E170")));
    }

    @Test
    public void offlineTheDownloadedProductsAreSearched() {
        Activity home = home();
        KosherDatabase db = new KosherDatabase(context);
        // Takes the first source listed for United Kingdom; the test needs that list to be
        // non-empty.
        DataSource klbd = db.getSources("United Kingdom").get(0);
        ArrayList<ProductItem> download = new ArrayList<>();
        for (String name : new String[]{"Ginger Nut Biscuits", "Rich Tea Biscuits"}) {
            ProductItem product = new ProductItem();
            product.setProduct(name);
            product.setCategory("Biscuits");
            download.add(product);
        }
        // The two products are stored under the source's id, and setSourceDate is then called for
        // that same id.
        db.addProducts(download, klbd.getId());
        db.setSourceDate(klbd.getId());
        // Turns on offline loading before the search runs; commit writes the flag before
        // returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("loadOffline", true).commit();

        List<String> rows = search(home, "biscuits");
        assertTrue(rows.containsAll(Arrays.asList("Ginger Nut Biscuits", "Rich Tea Biscuits")));
        // The server-only product must be absent, showing that the rows came from the local
        // database.
        assertFalse(rows.contains("Petit Beurre Biscuits"));
        assertEquals(View.VISIBLE, host.first(ProductsSearchActivity.class).findViewById(R.id.offlineImage).getVisibility());

        // a row tapped while a new search loads opens the product that the row shows
        Activity search = host.first(ProductsSearchActivity.class);
        ListView list = search.findViewById(android.R.id.list);
        ProductItem shown = (ProductItem) list.getAdapter().getItem(0);
        // The search button is clicked and the row tapped before settle, so the tap lands while
        // the new search is still loading.
        search.findViewById(R.id.search_image_button).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();
        // The opened ItemView's ProductItem extra must match the row read before the click, not a
        // row from the reloaded list.
        assertEquals(shown.getProduct(), ((ProductItem) host.first(ItemView.class).getIntent().getSerializableExtra("ProductItem")).getProduct());
    }

    /** Back on the screen, scans the pack whose barcode is given with the scanner app that the phone has. */
    private List<String> scan(Activity search, String ean) throws Exception {
        host.backTo(search);
        AppHost.aimCameraAt(ean);
        // The finally block clears the camera property even if the click or settle throws.
        try {
            search.findViewById(R.id.scan_image_button).performClick();
            host.settle();
        } finally {
            System.clearProperty("koshergator.camera.picture");
        }
        return products(search);
    }

    @Test
    public void aScanLooksUpTheBarcodeOrOffersTheNameItIsKnownBy() throws Exception {
        search(home(), "biscuits");
        Activity search = host.first(ProductsSearchActivity.class);
        assertEquals(Arrays.asList("Petit Beurre Biscuits"), scan(search, "3760041002131"));
        // A barcode that finds a product leaves the no-data text empty.
        assertEquals("", ((TextView) search.findViewById(R.id.noDataText)).getText().toString());

        // A barcode with no match gives no rows. The screen then shows the barcode no-data text
        // and a hint naming a product, and noDataSearch puts that name without the "e.g." into the
        // search input.
        assertEquals(Arrays.asList(), scan(search, "5018903001159"));
        assertEquals(context.getString(R.string.noDataBarcodeText), ((TextView) search.findViewById(R.id.noDataText)).getText().toString());
        assertEquals("e.g. Tomato ketchup", ((TextView) search.findViewById(R.id.noDataTextInfoInput)).getHint().toString());
        search.findViewById(R.id.noDataSearch).performClick();
        host.settle();
        assertEquals("Tomato ketchup", ((EditText) search.findViewById(R.id.edtInput)).getText().toString());
    }
}
