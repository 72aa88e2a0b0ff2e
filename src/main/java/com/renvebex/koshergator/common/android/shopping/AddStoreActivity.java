/*
 * Collects a new store's name, address, store types, kosher and gluten-free flags, comment and
 * optional photo, then submits them as a one-store StoresAddRequest through AddStoresTask.
 * onCreate checks the stored login; a logged-out user is sent to Login, and onActivityResult
 * either builds the form with showUI or closes the screen. Once location permission is held
 * (request code 24), init makes sure a StoreItem with GPS coordinates exists and hands it, with a
 * fresh itemList, to GetStoreListGoogleTask; showResults binds that list to the store spinner. The
 * storeItem field is shared state: it may come from the intent, init, a spinner pick or the photo
 * result, and the send button fills in the rest.
 */
package com.renvebex.koshergator.common.android.shopping;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.CameraActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.StoresAutoCompleteAdapter;
import com.renvebex.koshergator.common.android.adapters.StoresListAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.tasks.AddStoresTask;
import com.renvebex.koshergator.common.android.tasks.GetStoreListGoogleTask;
import com.renvebex.koshergator.common.android.tools.MultiSelectionSpinner;
import com.renvebex.koshergator.common.android.util.PermissionUtils;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreType;
import com.renvebex.koshergator.common.models.StoresAddRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddStoreActivity extends BaseActionBarActivity implements MultiSelectionSpinner.OnMultipleItemsSelectedListener {
    /**
     * Item being built for submission; it is replaced wholesale when the user picks a suggestion
     * from the spinner.
     */
    private StoreItem storeItem;
    private AutoCompleteTextView storeAddress;
    private EditText storeName;
    /**
     * Suggestions list created in init; the spinner listener indexes into it by position, so it
     * must be set before any selection arrives.
     */
    private List<StoreItem> itemList;
    private DatabaseHandler db;
    private Spinner googleStoresSpinner;
    private MultiSelectionSpinner storeTypeSpinner;
    private ImageView productImage;
    private ImageView productImageSet;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_add);
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // May be null when the caller passes no item; init then creates one, while a passed item
        // keeps its own coordinates for the store search.
        storeItem = (StoreItem) getIntent().getSerializableExtra("StoreItem");
        db = new DatabaseHandler(getApplicationContext());
        // The form is wired only when logged in; otherwise the dialog decides, and the login
        // result later calls showUI or finish.
        if (!db.isLoggedIn()){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.NeedToLogin);
            alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivityForResult(new Intent(AddStoreActivity.this, Login.class), Helpers.REQUEST_LOGIN);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            // show() does not block, so onCreate goes on to wire the photo area even while the
            // dialog is open.
            alertDialogBuilder.show();
        } else {
            showUI();
        }
        // Looked up on both login paths, so the photo result in onActivityResult can always use
        // them.
        productImage = (ImageView) findViewById(R.id.productImage);
        productImageSet = (ImageView) findViewById(R.id.productImageSet);
        RelativeLayout mRLImage = (RelativeLayout) findViewById(R.id.productImageWrapper);
        mRLImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCameraBarcode(CameraActivity.CAMERA_FRAGMENT);
            }
        });
    }

    /**
     * Can run from onCreate or after a successful login; each run rewires every listener and asks
     * for location permission again.
     */
    private void showUI() {
        storeName = (EditText) findViewById(R.id.storeName);
        storeAddress = (AutoCompleteTextView) findViewById(R.id.storeAddress);
        StoresAutoCompleteAdapter storesAutoComplete = new StoresAutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
        storeAddress.setAdapter(storesAutoComplete);

        googleStoresSpinner = (Spinner) findViewById(R.id.shopName);
        googleStoresSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion replaces storeItem, dropping the GPS-only item from init;
                // name and address are copied into the fields only when the entry has an address.
                storeItem = itemList.get(position);
                if (storeItem.getAddress() != null) {
                    storeName.setText(storeItem.getName());
                    storeAddress.setText(storeItem.getAddress());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        storeTypeSpinner = (MultiSelectionSpinner) findViewById(R.id.storeType);
        // Chosen types are read at submit time with getSelectedStrings, so the listener callbacks
        // below do nothing.
        storeTypeSpinner.setItems(StoreType.getStringValues());
        storeTypeSpinner.setListener(this);
        final EditText commentEd = (EditText) findViewById(R.id.commentEd);
        final SwitchCompat kosherSwitch = (SwitchCompat) findViewById(R.id.kosherSwitch);
        // The product_type string resource picks the starting switch: if it equals
        // ProductType.KOSHER.toString(), kosher starts on and gluten-free off, and the reverse for
        // GF.
        kosherSwitch.setChecked(getString(R.string.product_type).equals(ProductType.KOSHER.toString()));
        final SwitchCompat glutenSwitch = (SwitchCompat) findViewById(R.id.glutenSwitch);
        glutenSwitch.setChecked(getString(R.string.product_type).equals(ProductType.GF.toString()));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields must be non-empty; only the empty string is rejected, so a blank
                    // of spaces passes.
                    if (storeAddress.getText().toString().equals("") || storeName.getText().toString().equals("")) {
                        Toast.makeText(AddStoreActivity.this, R.string.PleaseSelectPlace, Toast.LENGTH_SHORT).show();
                    } else {
                        // Without the location permission init() never made the item.
                        if (storeItem == null) storeItem = new StoreItem();
                        storeItem.setName(storeName.getText().toString());
                        storeItem.setAddress(storeAddress.getText().toString());
                        storeItem.setComment(commentEd.getText().toString());

                        // Double-brace list filled from the switches; it is empty when neither is
                        // checked.
                        storeItem.setProductTypeList(new ArrayList<String>(){{
                            if (kosherSwitch.isChecked()) {
                                add(ProductType.KOSHER.toString());
                            }
                            if (glutenSwitch.isChecked()) {
                                add(ProductType.GF.toString());
                            }
                        }});

                        // The address lookup runs inside the click handler and waits for its
                        // result; up to 5 matches are asked for and only the first is used.
                        Geocoder coder = new Geocoder(getBaseContext(), Locale.getDefault());
                        List<Address> addressList = null;

                        try {
                            addressList = coder.getFromLocationName(storeItem.getAddress(), 5);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // With no match or an IOException, lat and lng keep whatever the item
                        // already had, such as GPS values from init or those of the chosen
                        // suggestion.
                        if (addressList != null && addressList.size() > 0) {
                            // Concatenating with "" turns the double into text, e.g. 31.77 becomes
                            // "31.77".
                            storeItem.setLat(addressList.get(0).getLatitude()+"");
                            storeItem.setLng(addressList.get(0).getLongitude()+"");
                        }
                        storeItem.setStoreTypeList(storeTypeSpinner.getSelectedStrings());
                        // The request carries the stored user and a one-element list holding this
                        // item.
                        User user = db.getUser();
                        StoresAddRequest addStoresRequest = new StoresAddRequest();
                        addStoresRequest.setUser(user);
                        List<StoreItem> selectedStores = new ArrayList<>();
                        selectedStores.add(storeItem);
                        addStoresRequest.setStoreItems(selectedStores);
                        new AddStoresTask(AddStoreActivity.this, addStoresRequest).execute();
                    }
                }
            });
        // When requestPermission returns true, init runs at once; otherwise init waits for
        // onRequestPermissionsResult with the same code 24.
        if (PermissionUtils.requestPermission(this, 24, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK from Login closes this screen.
        if (requestCode == Helpers.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                showUI();
            } else {
                finish();
            }
        }
        // The photo path is read only when the result code is RESULT_CANCELED and the data carries
        // the "temp.png" extra; null data or any other code shows the picker error toast.
        if (requestCode == 9001) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    // back from take pictures activity
                    if (data.hasExtra("temp.png")) {
                        // check first image
                        String imagePath = data.getStringExtra("temp.png");
                        Log.d("KOSHERGATOR-common", "Image:"+imagePath);
                        // The decoded file replaces the placeholder image, and the same path is
                        // kept as the item's image URL.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                        productImageSet.setVisibility(View.VISIBLE);
                        productImageSet.setImageBitmap(bitmap);
                        productImage.setVisibility(View.INVISIBLE);

                        // Creates the item when none exists yet, so the photo is kept even before
                        // init has run.
                        if (storeItem == null) storeItem = new StoreItem();
                        storeItem.setImageUrl(imagePath);
                    }
                } else {
                    Toast.makeText(this, R.string.image_picker_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.image_picker_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Success returns RESULT_OK and closes; failure only shows a toast, leaving the form filled so
     * the user can send again.
     */
    @Override
    public void result(boolean result) {
        Intent data = new Intent();
        if (result) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            Toast.makeText(AddStoreActivity.this, R.string.SomeThingWengWrong, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.permissionGranted(requestCode, 24, grantResults)) {
            init();
        }
    }

    @Override
    public void init() {
        // Builds an item only when none exists; without a GPS fix it has no coordinates at all.
        if (storeItem == null) {
            final GPSTracker gps = new GPSTracker(this);
            storeItem = new StoreItem(){{
                if (gps.canGetLocation()){
                    setLat(gps.getLatitude()+"");
                    setLng(gps.getLongitude()+"");
                }
            }};
        }
        // A new list on every call, so a repeated init does not keep old suggestions.
        itemList = new ArrayList<>();
        new GetStoreListGoogleTask(itemList, this, storeItem).execute();
    }

    @Override
    public void showResults() {
        // Binds whatever itemList holds to the store spinner, whose listener reads the same list
        // by position.
        StoresListAdapter itemListAdapter = new StoresListAdapter(this, R.layout.shopitemview, R.id.txtTitle, itemList);
        googleStoresSpinner.setAdapter(itemListAdapter);
    }

    /**
     * Left empty because the store types are read directly from the spinner on submit.
     */
    @Override
    public void selectedIndices(List<Integer> indices) {

    }

    @Override
    public void selectedStrings(List<String> strings) {

    }
}
