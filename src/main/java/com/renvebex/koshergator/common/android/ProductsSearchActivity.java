/*
 * Hosts the product search screen: it builds a list fragment from the search text and barcode that
 * came in the launch intent or saved state, and routes chosen products to a side detail pane or a
 * separate screen. It stores the passover switch and the region source switches in default shared
 * preferences. Turning a region on or off also writes one flag per source in that region. Results
 * from camera, barcode, QR, rating and other screens come back through onActivityResult, which
 * sends them to the list fragment, the detail fragment or a background task. The list fragment is
 * found by the tag "KosherListFragment", both when it is added and when it is looked up later.
 */
package com.renvebex.koshergator.common.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.renvebex.koshergator.common.android.adapters.ItemViewPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.DetailFragment;
import com.renvebex.koshergator.common.android.fragments.KosherListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.CameraTask;
import com.renvebex.koshergator.common.android.tasks.CloudVisionTask;
import com.renvebex.koshergator.common.android.tasks.GetInformationAboutPhoto;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.Map;

public class ProductsSearchActivity extends BaseActionBarActivity implements OnProductItemSelectedListener {

    /**
     * Toolbar whose title starts as the searching label and is replaced by each query passed to
     * onSearchResult.
     */
    private Toolbar actionBar;
    /**
     * List fragment that barcode and QR results are searched in. On recreation it holds the
     * instance the fragment manager restored, not the one onCreate builds first.
     */
    private KosherListFragment kosherListFragment;

    /**
     * Set each time a product is chosen; the product-barcode and rating results refresh it, so
     * they expect a selection to have been made first.
     */
    private DetailFragment detailFragment;
    /**
     * Default shared preferences. Keys used here are "isPassoverEnabled", the region keys such as
     * "EUROPE_SOURCES", and one key per source name.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_search);
        init();

        // Defaults used when neither the intent nor the saved state gives a value: no automatic
        // search, empty query, empty barcode.
        Boolean performSearch = false;
        String searchQuery = "";
        String searchBARCODE = "";

        if (savedInstanceState == null) {
            // performSearch is read only together with searchQuery, so an intent with just a
            // barcode keeps performSearch false.
            if (getIntent().hasExtra("searchQuery")) {
                searchQuery = (String) getIntent().getSerializableExtra("searchQuery");
                performSearch = (Boolean) getIntent().getSerializableExtra("performSearch");
            }

            if (getIntent().hasExtra("searchBARCODE")) {
                searchBARCODE = (String) getIntent().getSerializableExtra("searchBARCODE");
            }

        } else {
            if (savedInstanceState.getSerializable("searchQuery") != null) {
                searchQuery = (String) savedInstanceState.getSerializable("searchQuery");
                performSearch = (Boolean) savedInstanceState.getSerializable("performSearch");
            }
            if (savedInstanceState.getSerializable("searchBARCODE") != null) {
                searchBARCODE = (String) savedInstanceState.getSerializable("searchBARCODE");
            }
        }

        kosherListFragment = new KosherListFragment();

        // The fragment gets all three values every time, with empty strings when nothing was
        // passed.
        Bundle arg = new Bundle();
        arg.putString("searchQuery", searchQuery);
        arg.putBoolean("performSearch", performSearch);
        arg.putString("searchBARCODE", searchBARCODE);

        kosherListFragment.setArguments(arg);

        // commit is asynchronous, so the fragment is not yet findable by tag while onCreate runs,
        // including by setPassoverMode below.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, kosherListFragment, "KosherListFragment");
            transaction.commit();
        } else {
            // A recreated activity keeps the fragment that its manager restored.
            kosherListFragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
        }

        initAds();
        // The ads are refreshed with the search text, which may be empty.
        refreshAds(searchQuery);

        actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.SearchingProducts);

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // drawerLayout and rightDrawerLayout are inherited fields; the click listener below reads
        // them when it runs.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rightDrawerLayout = (RelativeLayout) findViewById(R.id.right_drawer_layout);

        ImageView rightDrawerButton = (ImageView) findViewById(R.id.right_drawer_button);
        // Some layouts lack the right drawer button, so the listener is only attached when it
        // exists.
        if (rightDrawerButton != null) {
            rightDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(rightDrawerLayout);
                }
            });
        }

        // prefs must be set here, before the switch listener and onResume read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SwitchCompat mSwitch = (SwitchCompat) findViewById(R.id.passover_switch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes synchronously, so the value is stored before the list fragment is
                // told about the new mode.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isPassoverEnabled", b);
                editor.commit();
                setPassoverMode(b);
            }
        });

        // setChecked fires the listener only when it changes the state, so the explicit call below
        // applies the stored mode even when it matches the switch's unchecked default.
        mSwitch.setChecked(prefs.getBoolean("isPassoverEnabled", false));
        setPassoverMode(prefs.getBoolean("isPassoverEnabled", false));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The switches are reloaded on every resume so changes made in the region settings screen
        // show up when the user returns.
        final SwitchCompat africa_switch = (SwitchCompat) findViewById(R.id.africa_switch);
        final SwitchCompat europe_switch = (SwitchCompat) findViewById(R.id.europe_switch);
        final SwitchCompat north_america_switch = (SwitchCompat) findViewById(R.id.north_america_switch);
        final SwitchCompat south_america_switch = (SwitchCompat) findViewById(R.id.south_america_switch);
        final SwitchCompat asia_switch = (SwitchCompat) findViewById(R.id.asia_switch);
        final SwitchCompat middleeast_switch = (SwitchCompat) findViewById(R.id.middleeast_switch);
        final SwitchCompat worldwide_switch = (SwitchCompat) findViewById(R.id.worldwide_switch);
        final SwitchCompat australia_switch = (SwitchCompat) findViewById(R.id.australia_switch);

        // Each region defaults to enabled when its key has never been written.
        africa_switch.setChecked(prefs.getBoolean("AFRICA_SOURCES", true));
        europe_switch.setChecked(prefs.getBoolean("EUROPE_SOURCES", true));
        north_america_switch.setChecked(prefs.getBoolean("NORTH_AMERICA_SOURCES", true));
        south_america_switch.setChecked(prefs.getBoolean("SOUTH_AMERICA_SOURCES", true));
        asia_switch.setChecked(prefs.getBoolean("ASIA_SOURCES", true));
        middleeast_switch.setChecked(prefs.getBoolean("MIDDLEEAST_SOURCES", true));
        worldwide_switch.setChecked(prefs.getBoolean("WORLDWIDE_SOURCES", true));
        australia_switch.setChecked(prefs.getBoolean("AUSTRALIA_SOURCES", true));

        // On the first resume the values are loaded before any listener exists, so loading them
        // writes nothing back. Every listener saves the region key and all of that region's
        // sources.
        africa_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("AFRICA_SOURCES", "Africa", b));
        europe_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("EUROPE_SOURCES", "Europe", b));
        north_america_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("NORTH_AMERICA_SOURCES", "North America", b));
        south_america_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("SOUTH_AMERICA_SOURCES", "South America",  b));
        asia_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("ASIA_SOURCES", "Asia", b));
        middleeast_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("MIDDLEEAST_SOURCES", "Middle East", b));
        worldwide_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("WORLDWIDE_SOURCES", "WorldWide", b));
        australia_switch.setOnCheckedChangeListener((compoundButton, b) -> saveSourceSelection("AUSTRALIA_SOURCES", "Australia", b));
    }

    @Override
    public void onProductItemSelected(ProductItem product) {
        // Kept in an inherited field so later activity results can update this product.
        productItem = product;

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);

        if (viewPager != null) {
            LinearLayout detailActivity = (LinearLayout) findViewById(R.id.right_side);
            detailActivity.setVisibility(View.VISIBLE);

            ItemViewPagerAdapter pageAdapter = new ItemViewPagerAdapter(getSupportFragmentManager(), this, product);
            initLayout(product, pageAdapter);
        } else {
            Intent i = new Intent(this, ItemView.class);
            i.putExtra("ProductItem", product);
            startActivity(i);
        }
    }

    @Override
    public Boolean isDetailActivityAttached() {
        DetailFragment detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);
        if (detailFragment != null && detailFragment.isInLayout()) {
            return true;
        }
        return false;
    }

    @Override
    public void onSearchInput(String search_query) {

    }

    @Override
    public void onSearchResult(String search_query) {
        actionBar.setTitle(search_query);
    }

    /**
     * Click handler for a region row: it finds the switch inside the clicked wrapper, maps it to
     * its preference key and region name, and flips it. Clicks from any other view do nothing.
     */
    public void SettingSwitchOnClick(View v) {
        String source = "";
        String area = "";
        SwitchCompat aSwitch = null;

        if (v.getId() == R.id.africa_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.africa_switch);
            source = "AFRICA_SOURCES";
            area = "Africa";
        } else if (v.getId() == R.id.europe_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.europe_switch);
            source = "EUROPE_SOURCES";
            area = "Europe";
        } else if (v.getId() == R.id.north_america_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.north_america_switch);
            source = "NORTH_AMERICA_SOURCES";
            area = "North America";
        } else if (v.getId() == R.id.south_america_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.south_america_switch);
            source = "SOUTH_AMERICA_SOURCES";
            area = "South America";
        } else if (v.getId() == R.id.asia_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.asia_switch);
            source = "ASIA_SOURCES";
            area = "Asia";
        } else if (v.getId() == R.id.australia_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.australia_switch);
            source = "AUSTRALIA_SOURCES";
            area = "Australia";
        } else if (v.getId() == R.id.middleeast_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.middleeast_switch);
            source = "MIDDLEEAST_SOURCES";
            area = "Middle East";
        } else if (v.getId() == R.id.worldwide_wrapper) {
            aSwitch = (SwitchCompat) v.findViewById(R.id.worldwide_switch);
            source = "WORLDWIDE_SOURCES";
            area = "WorldWide";
        }

        if (aSwitch != null) {
            // The new value is the opposite of the current state and is saved before the switch
            // moves. setChecked then fires the listener from onResume, which saves the same value
            // again.
            saveSourceSelection(source, area, !aSwitch.isChecked());
            aSwitch.setChecked(!aSwitch.isChecked());
        }
    }

    /**
     * Stores the region key and, through setSourcesEnabled, every source in that region. Each
     * editor commits only its own keys, so the source flags are written first and the region key
     * after.
     */
    private void saveSourceSelection(String source, String area, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(source, value);

        setSourcesEnabled(area, value);

        editor.commit();
    }

    /**
     * Looks up the region's sources, grouped by key, and sets a preference named by each source's
     * getSource() to the same value. For "Asia" and false, every Asian source's key becomes false.
     * A null lookup writes nothing.
     */
    public void setSourcesEnabled(String area, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();

        Helpers helpers = new Helpers(this);
        Map<String, ArrayList<DataSource>> dataSource = helpers.getSourcesByRegion(area);

        if (dataSource != null) {
            for (Map.Entry<String, ArrayList<DataSource>> entry : dataSource.entrySet()) {
                for (DataSource source : entry.getValue()) {
                    editor.putBoolean(source.getSource(), value);
                }
            }
            editor.commit();
        }
    }

    /**
     * The clicked view's id travels as "fragmentId"; SourcesPreferencesActivity matches it against
     * the region settings ids to pick which page to show.
     */
    public void SettingOnClick(View v) {
        Intent gotoActivity = new Intent(this, SourcesPreferencesActivity.class);
        gotoActivity.putExtra("fragmentId", v.getId());
        startActivity(gotoActivity);
    }

    /**
     * This is looked up by tag on each call, so it reaches whichever list fragment is current. It
     * is a no-op when none is found, or when a restored one has no view yet (its onCreateView reads
     * the setting itself).
     */
    public void setPassoverMode(boolean enabled) {
        KosherListFragment kosherListFragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
        if (kosherListFragment != null && kosherListFragment.getView() != null) {
            kosherListFragment.setPassoverMode(enabled);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Helpers.PICTURE_RESULT && resultCode == RESULT_OK) {
            new GetInformationAboutPhoto(this).execute();
        }

        if (requestCode == 23 && resultCode == RESULT_OK) {
            // Request code 23 hands the camera file to CloudVisionTask as a file Uri.
            new CloudVisionTask(this, Uri.fromFile(Helpers.getCameraFile())).execute();
        }

        // Request codes 10 and 11 both start the same camera task.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            new CameraTask(this).execute();
        }

        if (requestCode == 11 && resultCode == RESULT_OK) {
            new CameraTask(this).execute();
        }

        if (requestCode == 9001) {
            // This branch compares with CommonStatusCodes.SUCCESS (0), not RESULT_OK (-1), so the
            // returning screen must finish with that code. A success without data, or any other
            // code, shows the failure toast.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (intent != null) {
                    if (intent.hasExtra("Barcode")) {
                        String result = intent.getStringExtra("Barcode");
                        kosherListFragment.searchBarcode(result);
                    }
                    // The image path is checked independently of the barcode, so one result can
                    // start both a barcode search and a vision task.
                    if (intent.hasExtra("temp.png")) {
                        String imagePath = intent.getStringExtra("temp.png");
                        // Run on the thread pool executor rather than AsyncTask's default serial
                        // one, so it does not wait behind other tasks.
                        new CloudVisionTask(this, imagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(this, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
        }

        if (requestCode == Helpers.REQUEST_BARCODE && resultCode == RESULT_OK) {
            String barcode = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

            kosherListFragment.searchBarcode(barcode);
        }

        if (requestCode == 14) { // QR
            if (resultCode == RESULT_OK) {
                String results = intent.getStringExtra("la.droid.qr.result");
                kosherListFragment.searchBarcode(results);
            }
        }

        // Puts the scanned code in the search box, sets it as the current product's EAN and
        // redraws the detail. This relies on onProductItemSelected having set both productItem and
        // detailFragment.
        if (requestCode == Helpers.REQUEST_BARCODE_PRODUCT && resultCode == RESULT_OK) {
            String barcode = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

            setEditText(barcode);
            productItem.setEan(barcode);
            detailFragment.setText(productItem);
        }

        // After a rating is sent the detail is redrawn for the same product, but only when a
        // detail fragment was found at selection time.
        if (requestCode == Helpers.SEND_RATING && resultCode == RESULT_OK) {
            if (detailFragment != null) {
                detailFragment.setText(productItem);
            }
        }

        // Request code 12 hides the ads.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            hideAds();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void searchInput(String search) {
        setEditText(search);
    }

    @Override
    public void setEditText(String string) {
        KosherListFragment kosherListFragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");

        if (kosherListFragment != null) {
            kosherListFragment.setEditText(string);
        } else {
            KosherListFragment newKosherListFragment = new KosherListFragment();

            Bundle bundle = new Bundle();
            bundle.putString("searchQuery", string);
            newKosherListFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate
            // back
            transaction.replace(R.id.fragment_container, newKosherListFragment, "KosherListFragment");
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the replace run even after the activity state has been
            // saved, as can happen while a result is delivered, at the cost of the transaction
            // being lost if the activity is then recreated.
            transaction.commitAllowingStateLoss();
        }
    }
}
