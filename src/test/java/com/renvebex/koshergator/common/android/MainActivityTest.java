/*
 * Starts the app from its launcher intent and checks the home screen's search paths. These are a
 * browsable product link, a tapped suggestion and the history built from it, barcode scans through
 * each scanner setting, a spoken query, and the list of followed products. Search results are
 * checked through the extras of the first ProductsSearchActivity the host has started.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test of the class: it is set up before the first test and torn down after
     * the last.
     */
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private MainActivity start() {
        AppHost.grantAll();
        return (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private String searched() {
        // String.valueOf turns a missing extra into "null" rather than throwing, so the assertion
        // reports the mismatch.
        return String.valueOf(host.first(ProductsSearchActivity.class).getIntent().getSerializableExtra("searchQuery"));
    }

    @Test
    public void aProductLinkOpensTheSearchForItsWords() {
        start();
        // The last path segment is URL-encoded; %20 decodes to a space, which gives the expected
        // query "hollis farms".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://products.example/app-search/hollis%20farms"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent is resolved against the package manager, as Android would for a browsable
        // link, and that component is set on it.
        link.setComponent(link.resolveActivity(context.getPackageManager()));
        host.start(link);
        Activity search = host.first(ProductsSearchActivity.class);
        assertEquals("hollis farms", ((EditText) search.findViewById(R.id.edtInput)).getText().toString());
        assertTrue(AppHost.texts(search.getWindow().getDecorView()).contains("Creamy Peanut Butter"));
    }

    @Test
    public void aSuggestionSearchedIsOfferedAgainFromTheHistory() throws Exception {
        MainActivity main = start();
        ListView rows = main.findViewById(android.R.id.list);
        String suggestion = (String) rows.getAdapter().getItem(0);
        rows.performItemClick(null, 0, 0);
        host.settle();
        assertEquals(suggestion, searched());
        // Back home, the history comes first and every server suggestion follows it.
        host.backTo(main);
        JSONArray offered = new ServerFunctions().getSuggestions().getJSONArray("suggestions");
        // The list holds one history entry plus every server suggestion, so with 5 offered it
        // holds 6 rows.
        assertEquals(offered.length() + 1, rows.getAdapter().getCount());
        assertEquals(suggestion, rows.getAdapter().getItem(0));
        assertEquals(offered.getString(0), rows.getAdapter().getItem(1));

        ((EditText) main.findViewById(R.id.edtInput)).setText(suggestion.substring(1, 4));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(suggestion, rows.getAdapter().getItem(0));
    }

    @Test
    public void eachScannerThatSettingsOffersLooksUpTheBarcodeInThePicture() throws Exception {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(play);
        AppHost.aimCameraAt("5033127000450");
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        MainActivity main = start();
        try {
            // "built-in" turns the external scanner preference off; the other two turn it on and
            // name the app.
            for (String app : new String[]{"built-in", "zxing", "qrdroid"}) {
                // commit writes synchronously, so the click below reads the new choice.
                prefs.edit().putBoolean("useExternalBarcodeScanner", !app.equals("built-in")).putString("externalBarcodeScannerApp", app).commit();
                main.findViewById(R.id.scan_image_button).performClick();
                host.settle();
                // The scanner name is the assertion message, so a failure shows which choice
                // broke.
                assertEquals(app, "5033127000450", host.first(ProductsSearchActivity.class).getIntent().getStringExtra("searchBARCODE"));
                assertEquals(app, "Orange Juice Not From Concentrate Sunvale", host.first(ItemView.class).getSupportActionBar().getTitle().toString());
                // Goes back to the home screen so each round starts from it.
                host.backTo(main);
            }
        } finally {
            // Cleared even on failure, so the aimed picture does not reach later tests.
            System.clearProperty("koshergator.camera.picture");
        }
    }

    @Test
    public void aSpokenNameIsSearched() {
        // A recognizer activity is registered for the speech action, so that intent resolves in
        // the shadow package manager.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Listen";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_voice));
        // Robolectric records the started-for-result intent instead of running it. Its request
        // code is then used to deliver the results by hand.
        ShadowActivity.IntentForResult listen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());

        // An empty results list must be answered aloud with "Heard nothing".
        shadowOf(main).callOnActivityResult(listen.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()));
        assertEquals("Heard nothing", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A single result must fill the search field and start the search with it.
        shadowOf(main).callOnActivityResult(listen.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("sea salt crisps"))));
        host.settle();
        assertEquals("sea salt crisps", ((EditText) main.findViewById(R.id.edtInput)).getText().toString());
        assertEquals("sea salt crisps", searched());
    }

    @Test
    public void myListShowsTheFollowedProducts() throws Exception {
        AppHost.logIn();
        ProductItem product = new ProductItem();
        // Only the id is set. putFollow sends it to the server before the app starts, and the list
        // must then show the product's name as the server knows it.
        product.setId("7");
        new UserFunctions(context).putFollow(product);

        start().findViewById(R.id.kosher_follows).performClick();
        host.settle();
        Activity myList = host.first(FollowActivity.class);
        assertTrue(AppHost.texts(myList.getWindow().getDecorView()).contains("Creamy Peanut Butter"));
    }
}
