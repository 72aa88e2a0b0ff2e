/*
 * Sets up the app's main screen, which holds the toolbar, the navigation drawer and the search
 * fragment, and routes what the user does there into other activities and background tasks.
 * onCreate builds the views, copies the bundled EADDS database when it is missing or empty,
 * launches the splash screen and service, asks for permissions and turns an incoming link into a
 * search. onResume handles push registration, and on builds with no local sources it also handles
 * ads, a periodic info page and a once-a-day location lookup. onActivityResult is the common
 * return point for login, speech, camera, barcode and rating screens, and most results end in
 * ProductsSearchActivity through onSearchInput. The fields productItem and detailFragment are set
 * by onProductItemSelected and read later when barcode and rating results come back.
 */
package com.renvebex.koshergator.common.android;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.chaeck.db.ChaekHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.adapters.ExpandableDrawerAdapter;
import com.renvebex.koshergator.common.android.adapters.ItemViewPagerAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.DetailFragment;
import com.renvebex.koshergator.common.android.fragments.KosherListFragment;
import com.renvebex.koshergator.common.android.fragments.SearchFragment;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.login.Registered;
import com.renvebex.koshergator.common.android.preferences.PreferencesV2;
import com.renvebex.koshergator.common.android.promote.InfoActivity;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.android.server.OfflineDataManager;
import com.renvebex.koshergator.common.android.server.OfflineDatabasesManager;
import com.renvebex.koshergator.common.android.server.Splash;
import com.renvebex.koshergator.common.android.tasks.CameraTask;
import com.renvebex.koshergator.common.android.tasks.CloudVisionTask;
import com.renvebex.koshergator.common.android.tasks.GetInformationAboutPhoto;
import com.renvebex.koshergator.common.android.tasks.RetrieveLocation;
import com.renvebex.koshergator.common.android.util.PermissionUtils;
import com.renvebex.koshergator.common.models.ProductItem;
import com.pushwoosh.Pushwoosh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnProductItemSelectedListener so that fragments can push selections, search text and
 * list updates back into this activity, which passes them on to fragments it finds by tag.
 */
public class MainActivity extends BaseActionBarActivity implements OnProductItemSelectedListener
{
	private DrawerLayout drawerLayout;
	
	public Toolbar actionBar;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and passed to
	 * GetInformationAboutPhoto when a picture result comes back.
	 */
	public static MainActivity s_MainActivity;
	/**
	 * Set only by onProductItemSelected; the product-barcode and rating branches of
	 * onActivityResult use it together with productItem.
	 */
	private DetailFragment detailFragment;
	private ProductItem productItem;
	private String searchInputResult;
	
   /**
    * Request code for the speech recognizer, matched in onActivityResult to read the spoken
    * results.
    */
   private final int REQUEST_SPEECH = 1;
	/**
	 * Plain flag with a getter and setter; nothing in this class reads it, so its meaning rests
	 * with the callers of those accessors.
	 */
	private boolean anotherDownloadRunning = false;
	private ExpandableDrawerAdapter navigationDrawerAdapter;
	private ActionBarDrawerToggle drawerToggle;
	private UserFunctions userFunctions;
	/**
	 * Created in onCreate with no init listener and released in onDestroy; used only to say a
	 * message when speech recognition returns no results.
	 */
	private TextToSpeech tts;
	private Tracker mTracker;

	private TextView userProfileBox;
	private TextView userProfileLogin;


    @Override
	protected void onCreate(Bundle savedState)
	{
		// Helpers is constructed before UserFunctions and the views, so the static Helpers calls
		// made later in onCreate and in the click handlers run after it.
		super.onCreate(savedState);
		setContentView(R.layout.activity_kosherfeed);		
		s_MainActivity = this;
		new Helpers(this);
		userFunctions = new UserFunctions(this);
		// The engine may still be starting when it is first used, since no init callback is passed
		// and nothing waits for one.
		tts = new TextToSpeech(this, null);
		// The screen name is set before the hit is built, so the screen view is recorded under
		// this activity's local class name.
		mTracker = ((AnalyticsApplication)getApplication()).getDefaultTracker();
		mTracker.setScreenName(this.getLocalClassName());
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// use Toolbar as action bar
		actionBar = (Toolbar) findViewById(R.id.action_bar);
		actionBar.setNavigationIcon(null);
		// Initializing the drawer
		ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

		//Initializing drawer and setting its adapter
		navigationDrawerAdapter = new ExpandableDrawerAdapter(this);
		drawerList.setAdapter(navigationDrawerAdapter);

		//Adding some listeners
		drawerList.setOnGroupClickListener(new DrawerGroupClickListener());
		drawerList.setOnChildClickListener(new DrawerChildClickListener());
		//Item click listener required for closing drawer after click
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		//Hiding drawer indicator
		drawerList.setGroupIndicator(null);

		setSupportActionBar(actionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);

		// These two header views show the login state; onCreate and the login and logout results
		// in onActivityResult keep their text and visibility up to date.
		userProfileBox = (TextView)findViewById(R.id.user_profile_box);
		userProfileLogin = (TextView)findViewById(R.id.user_profile_login);

		// Opens the profile screen when logged in and the login screen otherwise, with different
		// request codes so onActivityResult knows which header update to make; the drawer closes
		// in both cases.
		userProfileLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(userFunctions.isLoggedIn()) {
					Intent profileIntent = new Intent(MainActivity.this, Registered.class);
					startActivityForResult(profileIntent, Helpers.REQUEST_LOGOUT);
				} else{
					Intent loginIntent = new Intent(MainActivity.this, Login.class);
					startActivityForResult(loginIntent, Helpers.REQUEST_LOGIN);
				}
				MainActivity.this.drawerLayout.closeDrawers();
			}
		});

		// The upgrade entry opens the purchase screen without asking for a result and then closes
		// the drawer.
		TextView upgradeSub = (TextView)findViewById(R.id.upgrade_subscription);

		upgradeSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this.drawerLayout.closeDrawers();
			}
		});

		//if user is logged in change login text and show user's name
		if (userFunctions.isLoggedIn()) {
			userProfileLogin.setText(R.string.profile);
			userProfileBox.setText(userFunctions.getUserFromDB().getName());
			userProfileBox.setVisibility(View.VISIBLE);
		}

		// initDrawer needs drawerLayout and actionBar, which are assigned above, so it must run
		// after them.
		initDrawer();

		// Opens the helper's readable database only to count EADDS rows; both the cursor and the
		// database are closed before the copy result matters further down.
		ChaekHelper chaekHelper = new ChaekHelper(this.getApplicationContext());
		SQLiteDatabase db = chaekHelper.getReadableDatabase();

		// copy the bundled database when the EADDS table is missing or empty
		Cursor eadds = null;
		// numRows stays 0 when the query throws, so a missing table leads to the same copy as an
		// empty one.
		int numRows = 0;
		try {
			eadds = db.query("EADDS", null, null, null, null, null, null);
			numRows = eadds.getCount();
			Log.d("KOSHERGATOR-common", "Number of Rows: " + eadds.getCount());
		} catch (Exception e) {
			Log.e("KOSHERGATOR-common", e.getMessage());
		} finally {
			// Runs in finally, so the bundled database is copied whether the query failed (eadds
			// is null) or returned zero rows; a copy failure is only logged and startup carries
			// on.
			if ((eadds == null) || (numRows == 0)) try {
				chaekHelper.copyDataBase();
			} catch (IOException e) {
				Log.e("KOSHERGATOR-common", e.getMessage());
			}
		}
		// The cursor and database are closed only after the copy decision, so a copy triggered by
		// an empty table happens while the read connection is still open.
		if (eadds != null) eadds.close();
		if (db != null && db.isOpen()) db.close();

		// This file is shared with the registration id and the resume counters.
		SharedPreferences sPref = this.getSharedPreferences("koshergator", MODE_PRIVATE);

		//reset the offline offer counter when it reaches 100
		int countTimesToOpenOfflineOffer =
				sPref.getInt("countTimesToOpenOfflineOffer", 0);
		// The counter is reset only when it equals exactly 100; onCreate never increments it, and
		// a value above 100 is left as it is.
		if (countTimesToOpenOfflineOffer == 100) {
			SharedPreferences.Editor editor = sPref.edit();
			editor.putInt("countTimesToOpenOfflineOffer", 0);
			editor.commit();
		}

		//show Splash Screen when app starts
		startActivity(new Intent(this, Splash.class));

		//start main service
		startService(new Intent(this, MainService.class));

		// Colours the status bar and then checks permissions; note that the splash screen and
		// MainService are started each time onCreate runs, including after a recreate.
		Helpers.colorStatusBar(this, R.color.statusbar_background);

        //Android 6.0 and greater requires runtime (dangerous) permissions
        //must request from user and give them opportunity to grant
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Asks for all three permissions together if any one is missing; request code 123
            // matches the logging branch in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                 Manifest.permission.ACCESS_FINE_LOCATION,
                                 Manifest.permission.ACCESS_COARSE_LOCATION},
                    123);
        }

        //if app is opened from a link, pull name of product from link and use for search
        Intent intent = this.getIntent();
        intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            Log.d("KOSHERGATOR-common", data.toString());
            // Removes a fixed site prefix from the link and URL-decodes the rest, so an encoded
            // product name reaches onSearchInput as plain text; a link without that prefix is
            // decoded and searched as a whole.
            String productLinkSearch = Uri.decode(data.toString().replace("https://products.example/app-search/", ""));
            onSearchInput(productLinkSearch);
        }
	} // onCreate

    /**
     * Writes the push token into the same "koshergator" preferences file that holds the open
     * counters; commit writes synchronously on the calling thread.
     */
    private void storeRegistrationId(String registrationId) {
        //getting preferences to write shared preferences
        SharedPreferences sharedPreferences = this.getSharedPreferences("koshergator", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("registration_id", registrationId);
        editor.commit();
    }

	@Override
    protected void onDestroy() {
        // Releases the text-to-speech engine before the activity is torn down; tts is not usable
        // after this.
        tts.shutdown();
        super.onDestroy();
    }

	/**
	 * Runs on every return to the foreground, so push registration, the open counter and the daily
	 * location check are all re-evaluated each time.
	 */
	protected void onResume()
	{
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isNotificationShown = defaultPref.getBoolean("showNotifications", true);

        // The "showNotifications" preference defaults to true, so a user who never changed it is
        // registered; turning it off unregisters on the next resume.
        if(isNotificationShown) {
            Pushwoosh.getInstance().registerForPushNotifications(result -> {
                if (result.isSuccess()) {
                    Log.d("KOSHERGATOR-common", "Successfully registered for push notifications with token: " + result.getData());
                    storeRegistrationId(result.getData());
                } else {
                    Log.d("KOSHERGATOR-common", "Failed to register for push notifications:u " + result.getException().getMessage());
                }
            });
        } else {
            Pushwoosh.getInstance().unregisterForPushNotifications();
        }

        // An empty localSources array turns on the ads, info page and location block below; builds
        // with any local sources skip it completely.
        String[] localSources = this.getResources().getStringArray(R.array.localSources);

		if (localSources.length == 0) {
			initAds();

			// If the package lookup fails, versionCode stays 0, which equals the default
			// skipMessageCode, so the info page would then never show.
			int versionCode = 0;
			try {
				versionCode = this.getPackageManager().
						getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			SharedPreferences sPref = this.getSharedPreferences("koshergator", MODE_PRIVATE);
			int skipMessageCode =
					sPref.getInt("skipMessageCode", 0);
			// The counter goes from 0 up to 13 and then resets, so the info page is considered on
			// every 14th resume: resumes 1 to 13 take it from 0 to 13, and on resume 14 the value
			// 13 is above 12.
			int countTimesToOpen = sPref.getInt("countTimesToOpen", 0);
			SharedPreferences.Editor editor = sPref.edit();

			//when count exceeds 12, show info page and reset counter
			if (countTimesToOpen > 12) {
				// A stored skipMessageCode equal to the current versionCode hides the info page
				// for this version; the counter is still reset either way.
				if (skipMessageCode != versionCode) {
					Intent infoIntent = new Intent(this, InfoActivity.class);
					this.startActivity(infoIntent);
				}

				editor.putInt("countTimesToOpen", 0);
			} else {
				//increment count to decide when to show info page
				editor.putInt("countTimesToOpen", countTimesToOpen + 1);
			}

			//format date
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			int month = now.get(Calendar.MONTH);
			int day = now.get(Calendar.DAY_OF_MONTH);
			// Calendar months count from zero, hence month + 1; yyyymmdd with zero padding makes
			// any later day give a larger integer, so a plain comparison finds a new date.
			String realDate = String.format("%04d%02d%02d", year, month + 1, day);
			// An eight-digit yyyymmdd value fits comfortably in an int, so parseInt cannot
			// overflow here.
			int int_realDate = Integer.parseInt(realDate);

			//if currentDateNew isn't stored yet, the first day counts as a new date
			int currentDate = sPref.getInt("currentDateNew", 0);

			//retrieve location once per new date
			if (int_realDate > currentDate) {
				// With a stored default of 0, the first resume always counts as a new date; the
				// lookup then runs at most once per calendar day, because the stored date is
				// updated in the same editor.
				new RetrieveLocation(this).execute();

				editor.putInt("currentDateNew", int_realDate);
			}
			// apply writes the countTimesToOpen change and any new date through the same editor.
			editor.apply();
		}
		
		// loginItem is null until onCreateOptionsMenu has run, so the menu title is only refreshed
		// here once the menu exists.
		if (loginItem != null){
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			loginItem.setTitle(db.isLoggedIn() ? R.string.profile : R.string.login);
		}
		
		// The base class onResume is called at the end, after all the preference work above.
		super.onResume();
	} // end onResume method
	
	// ------------------------------------------------------
	// setPassoverMode
	// ------------------------------------------------------
	public void setPassoverMode(boolean passover)
	{
		// Does nothing when no fragment with the "KosherListFragment" tag is attached.
		KosherListFragment fragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
		if (fragment != null)
			fragment.setPassoverMode(passover);
	}

	/**
	 * The toggle links the drawer to the toolbar's navigation button; the overridden open and
	 * close callbacks only call the base class.
	 */
	private void initDrawer(){
		//Setting up drawer toggle
		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,actionBar, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// The toggle must be registered as the drawer listener so that its indicator follows the
		// drawer as it slides.
		drawerLayout.setDrawerListener(drawerToggle);

		//adding fragment to main layout regardless of tablet or mobile
		if (findViewById(R.id.fragment_container) != null) {
			// The search fragment is added under the "SearchFragment" tag, and setOffline later
			// looks it up by that tag; layouts without fragment_container get no search fragment.
			SearchFragment searchFragment = new SearchFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, searchFragment, "SearchFragment")
					.commit();
		}

	}


	 // --------------------------------------------------------
	 // onProductItemSelected
	 // called by ListView.OnItemClickListener
	 // --------------------------------------------------------
	public void onProductItemSelected(ProductItem item) {
		// Saved so that a product-barcode or rating result returning later in onActivityResult can
		// update this item.
		productItem = item;
		//check if is exist frame for detail 
		View viewpager = findViewById(R.id.viewpager);
		detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);  

		// The presence of the viewpager view marks the two-pane layout: the item opens in the
		// right-hand pane; otherwise it opens in a separate ItemView activity, passed as the
		// "ProductItem" extra.
		if (viewpager != null){
			LinearLayout right_side = (LinearLayout) findViewById(R.id.right_side);
			right_side.setVisibility(LinearLayout.VISIBLE);

			//set Adapter
			ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(getSupportFragmentManager(), this, item);	
			//set action menu item
			initLayout(item, adapter);
			
		} else {
			Intent itemViewIntent = new Intent(this, ItemView.class);
			itemViewIntent.putExtra("ProductItem", item);
			this.startActivity(itemViewIntent);
		}
	}

	/**
	 * real search event
	 * @param searchInput
	 */
	// ------------------------------------------------------
	// onSearchInput
	// ------------------------------------------------------
	public void onSearchInput(String searchInput)
	{
		// Every search path (link, speech, search callback) ends here; the performSearch extra
		// asks ProductsSearchActivity to run the query at once instead of only filling it in.
		Intent intent = new Intent(this, ProductsSearchActivity.class);
		intent.putExtra("searchQuery", searchInput);
		intent.putExtra("performSearch", true);
        startActivity(intent);
	
	}
	// ------------------------------------------------------
	// isDetailActivityAttached
	// ------------------------------------------------------
	public Boolean isDetailActivityAttached()
	{
		// Returns TRUE only when the detail fragment exists and was placed by the layout itself,
		// not added by a transaction.
		DetailFragment detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment);  
		if ( (detailFragment != null) && (detailFragment.isInLayout()) ) return Boolean.TRUE;
		else return Boolean.FALSE;
	}
	
	
	/**
	 * Held so onResume can switch the title between login and profile; it stays null until the
	 * options menu is created.
	 */
	private MenuItem loginItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The login title is read from the DatabaseHandler state here and compared as text in
		// onOptionsItemSelected to choose between the profile and login screens.
		getMenuInflater().inflate(R.menu.menu, menu);
		loginItem = menu.findItem(R.id.menu_login);
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		if(db.isLoggedIn()) loginItem.setTitle(R.string.profile);
		
		MenuItem speech_recognition = menu.findItem(R.id.menu_voice);
		// Hides the voice item on devices from one specific manufacturer, matched without regard
		// to case.
		if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
			speech_recognition.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu); 
    } 
	
	// ------------------------------------------------------
	// onOptionsItemSelected
	// ------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();
		
		// Each handled item returns true to consume the event; only items not matched here reach
		// the drawer toggle and the base class.
		if (id == R.id.menu_settings){
			Intent settingsIntent = new Intent(MainActivity.this, PreferencesV2.class);
			startActivity(settingsIntent);
			return true;
		}

		else if (id == R.id.menu_info){
			Intent infoIntent = new Intent(MainActivity.this, InfoActivity.class);
			startActivity(infoIntent);
			return true;
		}

		else if (id == R.id.menu_camera){
			new CameraTask (this).execute();
			return true;
		}

		else if (id == R.id.menu_login){
			// The choice depends on the title set in onCreateOptionsMenu or onResume, so a title
			// that is out of date would open the wrong screen.
			if(item.getTitle().equals(getResources().getString(R.string.profile))){
				Intent profileIntent = new Intent(MainActivity.this, Registered.class);
				startActivityForResult(profileIntent, Helpers.REQUEST_LOGOUT);
			}
			else{
				Intent loginIntent = new Intent(MainActivity.this, Login.class);
				startActivityForResult(loginIntent, Helpers.REQUEST_LOGIN);
			}
			return true;
		}

		else if (id == R.id.menu_location){
			// The extra true argument marks this as a lookup the user asked for, unlike the daily
			// automatic one in onResume.
			new RetrieveLocation(this, true).execute();
			return true;
		}

		else if (id == R.id.menu_offline){
			Intent dataManager = new Intent(MainActivity.this, OfflineDataManager.class);
			startActivity(dataManager);
			return true;
		}

		else if (id == R.id.menu_voice){
            // Starts the recognizer only if an activity exists to handle it; otherwise a toast
            // explains why and Helpers offers the install.
            boolean isSpeechActivityExist = Helpers.isSpeechRecognitionActivityPresented(this);
            if(isSpeechActivityExist) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak the name of the product...");
                // REQUEST_SPEECH brings the recognized phrases back to onActivityResult.
                startActivityForResult(intent, REQUEST_SPEECH);
            } else {
                Toast.makeText(this, "In order to activate speech recognition you must install \"Google Voice Search\"", Toast.LENGTH_LONG).show();

                //Prompt user to download google voice search from google play
                Helpers.installGoogleVoiceSearch(this);
            }
			return true;
		}

		else if (id == R.id.menu_barcode) {
			return true;
		}

	    else
	    {
	        Log.d("KOSHERGATOR-common", item.toString());

	        /*
	    	 * The action bar home/up should open or close the drawer. ActionBarDrawerToggle ties together
	         * the proper interactions between the sliding drawer and the action bar app icon
	         */
	        if (drawerToggle == null) initDrawer();
	    	// The toggle is created lazily if it is missing, so the home button can open and close
	    	// the drawer even if initDrawer has not yet run.
	    	if (drawerToggle.onOptionsItemSelected(item)) return true;
	    	else return super.onOptionsItemSelected(item);
	    }

	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
        super.onPostCreate(savedInstanceState);
        // syncState after restoration makes the drawer indicator match whether the drawer is open;
        // the null check covers a toggle that has not been built.
        if (drawerToggle == null) initDrawer();
        drawerToggle.syncState();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle == null) initDrawer();
        // Passes configuration changes to the toggle so its indicator stays correct after a
        // rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested in its own if rather than else-if, so every branch is
        // checked for every result before super runs.
        if(requestCode == Helpers.PICTURE_RESULT && resultCode == RESULT_OK) {
            // get information from photo
            new GetInformationAboutPhoto(s_MainActivity).execute();
        }

        // The picture is read back from the file that Helpers.getCameraFile points to and sent to
        // CloudVisionTask as a file Uri.
        if(requestCode == 23 && resultCode == RESULT_OK) {
            // get information from photo
            Uri imagePath = Uri.fromFile(Helpers.getCameraFile());
            new CloudVisionTask(this, imagePath).execute();
        }

        if(requestCode == 10 && resultCode == RESULT_OK) {
            new CameraTask(this).execute();
        }

        if(requestCode == 11 && resultCode == RESULT_OK) {
            new CameraTask(this).execute();
        }

        // The header is reset only if the user really logged out; an OK result while still logged
        // in leaves it unchanged.
        if(requestCode == Helpers.REQUEST_LOGOUT && resultCode == RESULT_OK) {
            if(!userFunctions.isLoggedIn()){
                userProfileLogin.setText(R.string.login);
                userProfileBox.setVisibility(View.GONE);
            }
        }

        // The user's name is read back from the local store after a successful login, the same way
        // onCreate fills the header.
        if(requestCode == Helpers.REQUEST_LOGIN && resultCode == RESULT_OK){
            if(userFunctions.isLoggedIn()){
                userProfileLogin.setText(R.string.profile);
                userProfileBox.setText(userFunctions.getUserFromDB().getName());
                userProfileBox.setVisibility(View.VISIBLE);
            }
        }

        // speech recognition
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == RESULT_OK) {
                // The recognizer returns candidate phrases with the best match first; only that
                // first phrase fills the search box and starts a search.
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (thingsYouSaid.size() == 0) {
                    tts.speak("Heard nothing", TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    // just get the first thing the user said
                    String thingYouSaid = thingsYouSaid.get(0);
                    setEditText(thingYouSaid);
                    onSearchInput(thingYouSaid);
                }
            } else Log.d("KOSHERGATOR-common", "result NOT ok");
        }

        //for barcode results from Barcode Scanner project
        if(requestCode == 9001)
            if(resultCode == RESULT_CANCELED) {
                // In this branch the extras are read only when the result code is RESULT_CANCELED;
                // null data gives the failure toast, and any other result code gives the same
                // toast.
                if (data != null) {
                    if(data.hasExtra("Barcode")) {
                        String barcode = data.getStringExtra("Barcode");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Barcode scan")
                                .setAction(barcode)
                                .build());
                        setEditText(barcode);
                        //start search for product item by its barcode
                        Intent intent = new Intent(MainActivity.this, ProductsSearchActivity.class);
                        intent.putExtra("searchBARCODE", barcode);
                        MainActivity.this.startActivity(intent);
                    }

                    // An image path under the "temp.png" extra goes to CloudVisionTask on the
                    // thread pool executor, so it runs in parallel with other tasks.
                    if(data.hasExtra("temp.png")) {
                        String imageBitmap = data.getStringExtra("temp.png");
                        Log.d("KOSHERGATOR-common", "Image:" + imageBitmap);
                        new CloudVisionTask(this, imageBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(this, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
                    Log.d("KOSHERGATOR-common", "No barcode captured, intent data is null");
                }
            } else {
                Toast.makeText(this, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
            }


		// A scanned code is logged as an analytics event, shown in the search box and searched
		// with the "searchBARCODE" extra instead of "searchQuery".
		if (requestCode == Helpers.REQUEST_BARCODE) {
			if (resultCode == RESULT_OK) {
				// get String data from Intent
				String contents = data.getStringExtra("SCAN_RESULT");
				// get format name of data scanned
				data.getStringExtra("SCAN_RESULT_FORMAT");

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Barcode scan")
						.setAction(contents)
						.build());
				setEditText(contents);
				//start search for product item by its barcode
				Intent i = new Intent(MainActivity.this, ProductsSearchActivity.class);
				i.putExtra("searchBARCODE", contents);
				startActivity(i);
			}
		}

        // Takes the scan text from the "la.droid.qr.result" extra and otherwise follows the same
        // steps as the branch above.
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("la.droid.qr.result");

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Barcode scan")
                        .setAction(contents)
                        .build());
                setEditText(contents);
                //start search for product item by its barcode
                Intent i = new Intent(MainActivity.this, ProductsSearchActivity.class);
                i.putExtra("searchBARCODE", contents);
                startActivity(i);
            }
        }

		// Sets the scanned EAN on the product selected last; it needs onProductItemSelected to
		// have set productItem and detailFragment before the scan was started.
		if (requestCode == Helpers.REQUEST_BARCODE_PRODUCT) {
			if (resultCode == RESULT_OK) {
				// get String data from Intent
				String contents = data.getStringExtra("SCAN_RESULT");
				// get format name of data scanned
				data.getStringExtra("SCAN_RESULT_FORMAT");
				setEditText(contents);
				// Both productItem and detailFragment are used here without a null check, which
				// the precondition above covers.
				productItem.setEan(contents);
				detailFragment.setText(productItem);
			}
		}

        // After a rating is sent, the detail pane is redrawn from productItem if a detail fragment
        // exists.
        if (requestCode == Helpers.SEND_RATING) {
            if(resultCode==RESULT_OK) {
                if (detailFragment != null) {
                    detailFragment.setText(productItem);
                }
            }
        }

		//returned from Ad request for payment, hide ads
		if(requestCode == 12) {
			if(resultCode==RESULT_OK) {
				hideAds();
			}
		}

		// super runs last so fragments that started these requests still get their results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSearchResult(String searchResult)
	{
	}
	
	@Override
	public void searchInput(String searchInput)
	{
		onSearchInput(searchInput);
	}
	
	@Override
	public void setEditText(String searchInput)
	{
		// The search box may not be in the current layout, in which case the text is dropped.
		TextView edtInput = findViewById(R.id.edtInput);
		if (edtInput != null)
			edtInput.setText(searchInput);
	}
	
	public void setList(ArrayList<ProductItem> productItems)
	{
		// Like the other fragment helpers, this finds the list fragment by its
		// "KosherListFragment" tag and does nothing if it is not attached.
		KosherListFragment fragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
		if (fragment != null)
			fragment.setList(productItems);
	}
	
	public void finishProgress()
	{
		// The adapter is notified of new data before the progress indicator is stopped.
		KosherListFragment fragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
		if (fragment != null) {
			fragment.notifyDataSetChanged();
			fragment.finishProgress();
		}
	}
	
	@Override
	public void obtainAll()
	{
		// Called when the user wants every entry; the list fragment runs its own performSearch.
		KosherListFragment fragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
		if (fragment != null)
			fragment.performSearch();
	}

	public void hintSearchByName()
	{
	}

	public void hintSearchByPicture()
	{
	}

	public void setOffline()
	{
		// Both the list and the search fragment are told the app is offline; either can be absent
		// on its own.
		KosherListFragment fragment = (KosherListFragment) getSupportFragmentManager().findFragmentByTag("KosherListFragment");
		if (fragment != null)
			fragment.setOffline();

		SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("SearchFragment");
		if (searchFragment != null)
			searchFragment.setOffline();
	}
	
	//--------------------------------------------
	// is anotherDownloadRunning
	//--------------------------------------------
	public boolean isAnotherDownloadRunning() {
		// Not synchronized, so callers on other threads get no visibility guarantee from this
		// field.
		return anotherDownloadRunning;
	}

	//--------------------------------------------
	// set another download Running
	//--------------------------------------------
	public void setAnotherDownloadRunning(boolean anotherDownloadRunning) {
		this.anotherDownloadRunning = anotherDownloadRunning;
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Request code 22 starts the camera task once the permission is granted; code 123 matches
		// the startup request and is only logged.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (PermissionUtils.permissionGranted(requestCode, 22, grantResults)) {
			// start the camera task once the permission has been granted
            new CameraTask(this).execute();
		}

        if (PermissionUtils.permissionGranted(requestCode, 123, grantResults)) {
            Log.d("KOSHERGATOR-common", "storage write permissions granted");
        }
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	// Close the drawer on item click
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Closing the drawer on any item click is why the drawer list gets this listener besides
		 * its group and child listeners.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{	drawerLayout.closeDrawers();	}
	}

	// Listener on drawer group clicks
	private static class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener
	{
		/**
		 * Returning false leaves expand and collapse to the ExpandableListView's default handling.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{	return false;	}
	}

	// Listener on group child clicks
	private class DrawerChildClickListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Each child is found by comparing its label with localized strings, ignoring case, so
			// a changed string resource changes which action a child triggers.
			String childname =
					(String) navigationDrawerAdapter.getChild(groupPosition, childPosition);
			// Each comparison is its own if, so a label that matched two resource strings would
			// run both actions.
			if (childname.equalsIgnoreCase(getResources().getString(R.string.profile))) {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				if(db.isLoggedIn()){
					Intent profileIntent = new Intent(MainActivity.this, Registered.class);
					startActivityForResult(profileIntent, Helpers.REQUEST_LOGOUT);
				}else{
					Intent loginIntent = new Intent(MainActivity.this, Login.class);
					startActivityForResult(loginIntent, Helpers.REQUEST_LOGIN);
				}
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.OfflineManager))) {
				Intent dataManager = new Intent(MainActivity.this, OfflineDataManager.class);
				MainActivity.this.startActivity(dataManager);
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.alerts))) {
				Intent alertIntent = new Intent(MainActivity.this, AlertActivity.class);
				MainActivity.this.startActivity(alertIntent);
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.StoresWithkosherFood))) {
				Intent storesList = new Intent(MainActivity.this, StoreListActivity.class);
				MainActivity.this.startActivity(storesList);
			}
			
			if (childname.equalsIgnoreCase(getResources().getString(R.string.kosherSymbols))) {
				Intent symbolsIntent = new Intent(MainActivity.this, SymbolActivity.class);
				MainActivity.this.startActivity(symbolsIntent);
			}
			
			if (childname.equalsIgnoreCase(getResources().getString(R.string.myList))) {
				Intent followIntent = new Intent(MainActivity.this, FollowActivity.class);
				MainActivity.this.startActivity(followIntent);
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.ManageOfflineDatabases))) {
				Intent databasesList = new Intent(MainActivity.this, OfflineDatabasesManager.class);
				MainActivity.this.startActivity(databasesList);
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.subscriptionManager))) {
				Intent subscriptionManager = new Intent(MainActivity.this, PurchaseActivity.class);
				MainActivity.this.startActivity(subscriptionManager);
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.Detect_location))) {
				new RetrieveLocation(MainActivity.this, true).execute();
			}

			if (childname.equalsIgnoreCase(getResources().getString(R.string.About))) {
				startActivity(new Intent(MainActivity.this, InfoActivity.class));
			}
			
			if (childname.equalsIgnoreCase(getResources().getString(R.string.settings))) {
	    		Intent settingsIntent = new Intent(MainActivity.this, PreferencesV2.class);
	    		startActivity(settingsIntent);
			}
			
			// The drawer stays open after the loadImages and loadOffline children and closes after
			// any other child.
			if (!childname.equalsIgnoreCase(getResources().getString(R.string.loadImages))
					&& !childname.equalsIgnoreCase(getResources().getString(R.string.loadOffline))) {
				drawerLayout.closeDrawers();
			}
			// Returning true marks the child click as handled.
			return true;
		}
	}
	
}
