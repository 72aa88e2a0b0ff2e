/*
 * Base AppCompat activity that gives subclasses a toolbar, progress indicator, paged tabs, banner
 * ads and barcode scanning. A subclass calls one of the initLayout overloads after its content
 * view is set, since every lookup uses findViewById; the two-argument form stores the product,
 * wires the toolbar and progress views, then attaches the pager adapter to the ViewPager and
 * SlidingTabLayout. initAds either hides the ad block for subscribers or loads a banner, and
 * onActivityResult hides ads when request 12 returns RESULT_OK. Scanning starts at
 * startBarcodeScaner, which picks the in-app CameraActivity or an external ZXing or QR Droid app
 * from preferences. Many public methods are empty hooks.
 */
package com.renvebex.koshergator.common.android.baseactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.koshergator.common.android.CameraActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.android.tasks.CheckSubscriptionTask;
import com.renvebex.koshergator.common.android.tools.SlidingTabLayout;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.Random;

public class BaseActionBarActivity extends AppCompatActivity {


    public DrawerLayout drawerLayout;

    public RelativeLayout rightDrawerLayout;

    /**
     * Set only by initAds for non-subscribers; refreshAds does nothing while it is null.
     */
    private AdView mAdView;
    /**
     * Product the screen shows, set by the initLayout overloads that take one.
     */
    public ProductItem productItem;

    protected ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private FragmentStatePagerAdapter mPagerAdapter;
    Toolbar toolbar;
    ProgressBar progressBar;
    ImageView progressImage;


    protected void initLayout(ProductItem item, FragmentStatePagerAdapter pagerAdapter) {

        productItem = item;
        initViews();
        initLayout(pagerAdapter);
    }

    protected void initLayout(ProductItem productItem) {
        this.productItem = productItem;
        initViews();
    }

    /**
     * Lets compat widgets load vector drawables from resources; this is a process-wide static
     * setting.
     */
    public void init() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //custom layout
    protected void initLayout() {
        initViews();

    }

    /**
     * This and the shared hooks below do nothing in this class; a subclass overrides the ones it
     * needs.
     */
    public void obtainAll(){

    }

    public void updateList(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only request code 12 with RESULT_OK hides ads; every result still reaches super so
        // fragments receive theirs.
        if(requestCode == 12)
        {
            if(resultCode == RESULT_OK)
                hideAds();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void hideAds(){
        // ads_include may be absent from a layout, and a missing view is ignored.
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.ads_include);
        if (relativeLayout != null)
            relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the given name as the FragmentName extra and waits for the result under request code
     * 9001.
     */
    public void startCameraBarcode(String fragmentName){
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("FragmentName", fragmentName);
        startActivityForResult(intent, 9001);
    }

    public void searchInput(String text){

    }

    public void setEditText(String text){

    }

    //shared intrafaces for activities
    public void showResults(){

    }

    public void startTask(){

    }

    public void setList(ArrayList<ProductItem> list){

    }

    public void result(boolean result){

    }

    public void setNetworkState(Boolean result){

    }

    public void setupLocation(final double latitude, final double longitude){}


    //end shared

    public void refreshAds(String adType){
        // Unlike initAds, which sends one random keyword, this request carries adType plus every
        // keyword in ads_keywords; before initAds has found the AdView nothing loads.
        if (mAdView != null)
        {
            AdRequest.Builder adBuilder = new AdRequest.Builder().addKeyword(adType);
            for (String keyword : getResources().getStringArray(R.array.ads_keywords)) {
                adBuilder.addKeyword(keyword);
            }
            AdRequest adRequest = adBuilder.build();
            mAdView.loadAd(adRequest);
        }
    }
    /**
     * Either view may be missing from a subclass layout; the toolbar is checked, while the
     * progress views are only stored for setProgress.
     */
    public void initViews() {

        toolbar = (Toolbar) findViewById(R.id.bottom_bar);
        if(toolbar != null) {
            // Clearing the navigation icon leaves the bottom bar without an up button.
            toolbar.setNavigationIcon(null);
            toolbar.setVisibility(View.VISIBLE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressImage = (ImageView) findViewById(R.id.progress_image);
    }

    protected void initLayout(FragmentStatePagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        if (mViewPager != null) {
            mViewPager.setAdapter(mPagerAdapter);

            // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
            // it's PagerAdapter set.
            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setViewPager(mViewPager);


            // Indicator and divider are white for every tab position.
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.white);
                }

                @Override
                public int getDividerColor(int position) {
                    return getResources().getColor(R.color.white);
                }

            });
        }
    }

    protected void initAds() {
        UserFunctions userFunction = new UserFunctions(getBaseContext());

        // Subscribers get the ad block hidden and no AdView lookup, so mAdView stays null and
        // refreshAds does nothing.
        if (userFunction.isSubscribed())
            hideAds();
        else {
            // Look up the AdView as a resource and load a request.
            mAdView = (AdView) this.findViewById(R.id.adView);
            if (mAdView != null)
            {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                String [] adsKeywords = getResources().getStringArray(R.array.ads_keywords);
                // One keyword is chosen at random per load; ads_keywords must not be empty,
                // because nextInt(0) throws IllegalArgumentException.
                adBuilder.addKeyword(adsKeywords[new Random().nextInt(adsKeywords.length)]);
                AdRequest adRequest = adBuilder.build();
                mAdView.loadAd(adRequest);
            }

            Button cancelAdsButton = (Button)findViewById(R.id.cancel_ads);
            if(cancelAdsButton != null)
                cancelAdsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping cancel starts a subscription check task with this activity and a
                        // new PurchaseActivity instance.
                        CheckSubscriptionTask checkSubscription = new CheckSubscriptionTask(BaseActionBarActivity.this, new PurchaseActivity());
                        checkSubscription.execute();
                    }
                });
        }
    }

    public void setProgress(Boolean isProgress)
    {
        // Spinner and static image swap visibility; progressImage is expected to exist whenever
        // progressBar does.
        if(progressBar != null)
        {
            if(isProgress)
            {
                progressBar.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void callExternalBarcodeScanner()
    {
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;

        try {
            // getPackageInfo throws when the package is absent; the catch leaves info null, which
            // marks the scanner as not installed.
            info = pm.getPackageInfo("com.google.zxing.client.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean installed = false;
        if (info != null) {
            installed = true;
        }

        if(!installed)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage("To scan barcodes you need to install Barcode Scanner from ZXing Team\nDo you want to install it now?");
            alert.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Helpers.showApp may return null, in which case nothing is started.
                    Intent intent = Helpers.showApp(BaseActionBarActivity.this, "com.google.zxing.client.android");
                    if(intent != null)
                        startActivity(intent);
                }
            });

            alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        } else {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // The scan result comes back under Helpers.REQUEST_BARCODE.
            startActivityForResult(intent, Helpers.REQUEST_BARCODE);
        }
    }

    /**
     * Without Google Play the ZXing app is the only route. With it, useExternalBarcodeScanner
     * (default false) selects the built-in CameraActivity; otherwise externalBarcodeScannerApp
     * (default zxing) picks ZXing, and any other value picks QR Droid.
     */
    public void startBarcodeScaner(){
        if(!Helpers.isGooglePlayInstalled(this))
        {
            callExternalBarcodeScanner();
        } else {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if(!mPreferences.getBoolean("useExternalBarcodeScanner", false))
            {
                Intent intent = new Intent(this, CameraActivity.class);
                startActivityForResult(intent, 9001);
            } else {
                if(mPreferences.getString("externalBarcodeScannerApp", "zxing").equals("zxing"))
                    callExternalBarcodeScanner();
                else
                    callExternalBarcodeScannerQRDroid();
            }
        }

    }

    public void callExternalBarcodeScannerQRDroid()
    {
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;

        try {
            // Same installed check as the ZXing path, for the QR Droid package.
            info = pm.getPackageInfo("la.droid.qr", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean installed = false;
        if (info != null) {
            installed = true;
        }

        if(!installed)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage("To scan barcodes you need to install Barcode Scanner QR Droid\nDo you want to install it now?");
            alert.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    Intent intent = Helpers.showApp(BaseActionBarActivity.this, "la.droid.qr");
                    if(intent != null)
                        startActivity(intent);
                }
            });

            alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        } else {
            Intent intent = new Intent("la.droid.qr.scan");
            // QR Droid results come back under request code 14, apart from the ZXing and camera
            // codes.
            startActivityForResult(intent, 14);
        }
    }
}
