/*
 * Drives the product screen, ItemView, through its tabs and actions. Most tests open ItemView with
 * a product fetched from the server through ServerFunctions. They then act on a button, menu item
 * or tab, settle the host, and check the resulting toast, label, dialog or list. Some tests ask
 * the server again to confirm the change. The tab helper switches the ViewPager and then finds
 * that page's fragment by its type.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.fragments.RatingListFragment;
import com.renvebex.koshergator.common.android.fragments.ShopPricesListFragment;
import com.renvebex.koshergator.common.android.fragments.StoreProductListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.rating.RatingActivity;
import com.renvebex.koshergator.common.android.shopping.ShopsPricesAddActivity;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    /**
     * These are instance fields, and JUnit builds a new test object for each test, so each test
     * gets its own AppHost.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private void logIn() throws Exception {
        AppHost.logIn();
    }

    /** The product screen of a product as the server sends it. */
    private ItemView open(String source, String name) throws Exception {
        AppHost.grantAll();
        AppHost.setLocation(51.5741, -0.1960);
        // Asks the server for products of the given source matching the name and keeps the first.
        // An empty products array makes getJSONObject(0) throw JSONException.
        JSONObject product = new ServerFunctions().getProducts(source, name).getJSONArray("products").getJSONObject(0);
        // The JSON is mapped to the ProductItem extra that ItemView is started with.
        return (ItemView) host.start(new Intent(context, ItemView.class).putExtra("ProductItem", ProductsHelpers.mapProductItem(product)));
    }

    private <T extends Fragment> T tab(ItemView item, int index, Class<T> type) {
        ((ViewPager) item.findViewById(R.id.viewpager)).setCurrentItem(index);
        host.settle();
        T found = null;
        // Every fragment is checked and the last one of the type wins. When none matches, null
        // comes back, so a wrong index shows up as a NullPointerException in the caller.
        for (Fragment f : item.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    private static List<String> texts(Fragment fragment) {
        return AppHost.texts(fragment.getView());
    }

    @Test
    public void aTappedProductShowsItsDetails() {
        AppHost.grantAll();
        Activity home = host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        EditText input = home.findViewById(R.id.edtInput);
        input.setText("biscuits");
        // Firing IME_ACTION_SEARCH calls the field's editor-action listener as the keyboard's
        // search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        ((ListView) host.first(ProductsSearchActivity.class).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        host.settle();

        ItemView item = host.first(ItemView.class);
        assertEquals("Digestive Wheatmeal Biscuits Hartley Mills", item.getSupportActionBar().getTitle().toString());
        // containsAll ignores order, and the description text must match including its trailing
        // newline.
        assertTrue(AppHost.texts(item.findViewById(R.id.innerView)).containsAll(java.util.Arrays.asList("Digestive Wheatmeal Biscuits",
                "Hartley Mills", "5012345001012", "KLBD D", "London Beth Din Kashrut Division. UK", "Description: Dairy\n")));
    }

    @Test
    public void sharingSendsTheProductLink() throws Exception {
        ItemView item = open("MBD", "crisps");
        assertEquals("I found this product with Koshergator: Sea Salt Crisps https://app.example/product/?product_id=3 @koshergator",
                AppHost.share(item, R.id.menu_item_share));
    }

    @Test
    public void aRatingSentFromTheProductShowsInItsComments() throws Exception {
        // The user logs in before the product opens, and the test then expects the rate button to
        // reach RatingActivity.
        logIn();
        ItemView item = open("KLBD", "orange");
        item.findViewById(R.id.product_rate).performClick();
        host.settle();
        RatingActivity rating = host.first(RatingActivity.class);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.commentEd)).setText("Fresh and sweet");
        rating.findViewById(R.id.sendData).performClick();
        host.settle();

        // Page 1 holds the ratings, and the sent comment must appear among its texts.
        assertTrue(texts(tab(item, 1, RatingListFragment.class)).contains("Fresh and sweet"));
    }

    @Test
    public void aLoggedInUserFollowsAndUnfollows() throws Exception {
        ItemView item = open("KOSHERFRANCE", "petit");
        TextView label = item.findViewById(R.id.product_follow_text);
        assertEquals(context.getString(R.string.kosherNotFollows), label.getText().toString());
        item.findViewById(R.id.product_follow).performClick();
        // Without a login, tapping follow must show the dialog asking to log in.
        assertEquals(context.getString(R.string.NeedToLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        logIn();
        item.findViewById(R.id.product_follow).performClick();
        host.settle();
        // Each tap toggles the follow. The first shows the put-success toast and the my-list
        // label; the second shows the remove toast and the original label again.
        assertEquals(context.getString(R.string.FollowPutSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.myList), label.getText().toString());
        item.findViewById(R.id.product_follow).performClick();
        host.settle();
        assertEquals(context.getString(R.string.FollowRemoveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.kosherNotFollows), label.getText().toString());
    }

    @Test
    public void whereToBuyListsTheStoresNearbyThatSellIt() throws Exception {
        ListView stores = tab(open("OUKOSHER", "matzo"), 2, StoreProductListFragment.class).getListView();
        assertEquals("Hendon Kosher Market", ((StoreItem) stores.getAdapter().getItem(0)).getName());
        stores.performItemClick(null, 0, 0);
        host.settle();
        // The store screen receives the tapped StoreItem as the serializable "StoreItem" extra.
        assertEquals("Hendon Kosher Market", ((StoreItem) host.first(StoreItemView.class).getIntent().getSerializableExtra("StoreItem")).getName());
    }

    @Test
    public void aCheckInAddsTheProductToTheStore() throws Exception {
        // The check-in button opens a list of stores, and tapping one adds the product to that
        // store.
        open("MBD", "crisps").findViewById(R.id.kosher_places).performClick();
        host.settle();
        ListView stores = host.first(StoreProductsAddActivity.class).findViewById(android.R.id.list);
        StoreItem store = (StoreItem) stores.getAdapter().getItem(0);
        assertEquals("Golders Deli", store.getName());
        stores.performItemClick(null, 0, 0);
        host.settle();

        assertEquals(context.getString(R.string.StoreProductAddSuccess), ShadowToast.getTextOfLatestToast());
        // Confirms the change on the server by listing the store's products directly.
        assertTrue(new ServerFunctions().getProductsByStoreList(store, "", 0).toString().contains("Sea Salt Crisps"));
    }

    @Test
    public void aScannedBarcodeIsAddedToTheProductAfterLogIn() throws Exception {
        ItemView item = open("CRC", "gummy");
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) item.findViewById(R.id.action_bar)).getMenu();
        // performIdentifierAction runs the toolbar menu's item as a tap would; before logIn it is
        // expected to raise the login dialog.
        menu.performIdentifierAction(R.id.menu_add_barcode, 0);
        assertEquals(context.getString(R.string.NeedToLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        logIn();
        AppHost.aimCameraAt("4006381333931");
        // The finally clears the koshergator.camera.picture system property, so the aimed barcode
        // does not carry into later tests even if the action throws.
        try {
            menu.performIdentifierAction(R.id.menu_add_barcode, 0);
            host.settle();
        } finally {
            System.clearProperty("koshergator.camera.picture");
        }
        assertEquals(context.getString(R.string.BarcodeSetSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("4006381333931", ((TextView) item.findViewById(R.id.txtEAN)).getText().toString());
        // A barcode lookup sent straight to the server must now return the product.
        JSONObject lookup = new JSONObject().put("barcode", "4006381333931");
        assertTrue(new com.renvebex.koshergator.common.android.tools.JSONParser().getJSONFromUrl(
                ServerFunctions.productsUrlJsonBarcode, lookup, 0).toString().contains("Gummy Bears"));
    }

    @Test
    public void anAddedPriceShowsInThePricesTab() throws Exception {
        ItemView item = open("CRC", "peanut");
        // The menu item is handed to onOptionsItemSelected directly rather than tapped.
        item.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_price));
        host.settle();
        ShopsPricesAddActivity add = host.first(ShopsPricesAddActivity.class);
        ((EditText) add.findViewById(R.id.price)).setText("2.75");
        add.findViewById(R.id.sendData).performClick();
        host.settle();

        assertEquals(context.getString(R.string.AddedSuccess), ShadowToast.getTextOfLatestToast());
        ListView prices = tab(item, 3, ShopPricesListFragment.class).getListView();
        // The new price is expected as the adapter's last row.
        ShopItem added = (ShopItem) prices.getAdapter().getItem(prices.getAdapter().getCount() - 1);
        assertEquals("Golders Deli 2.75 EUR", added.getName() + " " + added.getPriceItem().getPrice() + " " + added.getPriceItem().getPriceCurrency());
    }

    @Test
    public void thePricesTabFiltersItsShopsByName() throws Exception {
        ShopPricesListFragment prices = tab(open("KLBD", "digestive"), 3, ShopPricesListFragment.class);
        EditText filter = prices.getView().findViewById(R.id.edtInput);
        // The counts are read straight after setText, with no settle. "asdx" must match nothing
        // and "asd" exactly one shop, whose name starts in upper case, so the filter ignores case.
        filter.setText("asdx");
        assertEquals(0, prices.getListAdapter().getCount());
        filter.setText("asd");
        assertEquals(1, prices.getListAdapter().getCount());
        assertEquals("ASDA Park Royal", ((ShopItem) prices.getListAdapter().getItem(0)).getName());
    }
}
