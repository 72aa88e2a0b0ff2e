/*
 * Collects a product name, barcode, optional notes and a photo for a product request, and sends
 * them with the user's location through ProductRequestTask. The fab handler checks the fields,
 * stores them and the location in productItem and locationItem, and then either sends the request
 * or offers the Login screen. After a successful login, onActivityResult sends those same two
 * fields, so they must be filled before the login round trip. Barcodes and photos come back
 * through onActivityResult, which fills barcodeET and puts the image path on productItem.
 * setResultProductRequest shows the outcome, and on success result(true) closes the screen with
 * RESULT_OK.
 */
package com.renvebex.koshergator.common.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.tasks.CloudVisionTask;
import com.renvebex.koshergator.common.android.tasks.ProductRequestTask;
import com.renvebex.koshergator.common.constants.LocationItem;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.Locale;

/**
 * Screen with a form for requesting a product
 *
 */
public class ProductRequestActivity extends BaseActionBarActivity {

    private ProductItem productItem;
    /**
     * Points to this activity so the anonymous listeners below can pass it as a context, because
     * inside them this is the listener.
     */
    private ProductRequestActivity productRequestActivity;
    private AppCompatImageView productImage;
    private AppCompatImageView productImageSet;
    private EditText productET;
    private EditText barcodeET;
    private EditText notesET;
    private LocationItem locationItem;
    private Button suggestedQuestion1;
    private Button suggestedQuestion2;
    private Button suggestedQuestion3;
    private Button suggestedQuestion4;
    private Button suggestedQuestion5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addproduct);

        productRequestActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        productItem = new ProductItem();
        // "NOT_SET" marks that no photo has been taken yet. The fab check refuses to submit until
        // onActivityResult replaces it with a file path.
        productItem.setImageUrl("NOT_SET");
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // Handle button fab click - add product
        AppCompatImageView floatButton = (AppCompatImageView)findViewById(R.id.fab);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String toastMessage = null;
                final String productName = productET.getText().toString();
                final String barcode = barcodeET.getText().toString();
                final String notes = notesET.getText().toString();

                // Fields are checked in a fixed order: name, then barcode, then photo. Only the
                // first missing one is reported, so an empty name and an empty barcode show just
                // FillProductName.
                if (productName.equals(""))
                    toastMessage = ProductRequestActivity.this.getResources().getString(R.string.FillProductName);
                else if (barcode.equals(""))
                    toastMessage = ProductRequestActivity.this.getResources().getString(R.string.FillBarcode);
                else if (productItem.getImageUrl().equals("NOT_SET"))
                    toastMessage = ProductRequestActivity.this.getResources().getString(R.string.TakePicture);

                if (toastMessage != null) {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                } else {
                    if (productItem == null)
                        productItem = new ProductItem();

                    productItem.setProduct(productName);
                    productItem.setEan(barcode);
                    productItem.setNotes(notes);

                    Log.d("KOSHERGATOR-common", productItem.toString());

                    // Get user location
                    GPSTracker gps = new GPSTracker(ProductRequestActivity.this);
                    // The location is read at submit time and kept in a field, so the login path
                    // in onActivityResult can send it later without reading it again.
                    locationItem = new LocationItem(gps.getLatitude(), gps.getLongitude());
                    DatabaseHandler db = new DatabaseHandler(productRequestActivity);

                    // Check whether the user is logged in
                    if (!db.isLoggedIn()) {
                        // Show alert on top of the form
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(productRequestActivity);
                        // Choosing Yes opens Login with REQUEST_LOGIN, and onActivityResult sends
                        // the request when that result is RESULT_OK.
                        alertDialog.setMessage(R.string.NeedToLogin);
                        alertDialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(productRequestActivity, Login.class), Helpers.REQUEST_LOGIN);
                            }
                        });
                        alertDialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            // Choosing No only closes the dialog. The form keeps its values so the
                            // user can submit again.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        // Send the product request
                        new ProductRequestTask(productRequestActivity, productItem, locationItem).execute();
                    }
                }

            }
        });

        // These views are looked up after the fab listener is registered, which works because the
        // listener reads them only when clicked.
        productET = (EditText) findViewById(R.id.product);
        barcodeET = (EditText) findViewById(R.id.barcode);
        notesET = (EditText) findViewById(R.id.notes);
        AppCompatImageButton barcodeButton = (AppCompatImageButton)findViewById(R.id.barcodeButton);
        productImage = (AppCompatImageView) findViewById(R.id.productImage);
        productImageSet = (AppCompatImageView) findViewById(R.id.productImageSet);

        // Handle barcode button
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes CameraActivity.BARCODE_FRAGMENT to startCameraBarcode. The scanned value
                // is written into barcodeET by onActivityResult.
                startCameraBarcode(CameraActivity.BARCODE_FRAGMENT);
            }
        });

        // Handle camera click
        RelativeLayout productImageLayout = (RelativeLayout) findViewById(R.id.productImageWrapper);
        productImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image area does the same with CAMERA_FRAGMENT, to take the product
                // photo.
                startCameraBarcode(CameraActivity.CAMERA_FRAGMENT);
            }
        });

        TextView respondingAuthoritiesTV = (TextView)findViewById(R.id.respongingAuthoritiesTV);
        respondingAuthoritiesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductRequestActivity.this, WebSiteView.class);
                i.putExtra("URL", "http://catalog.example/responding-authorities/");
                i.putExtra("TITLE", ProductRequestActivity.this.getString(R.string.RequestProductMessage));
                startActivity(i);
            }
        });
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline, so
        // the text looks like a link.
        respondingAuthoritiesTV.setPaintFlags(respondingAuthoritiesTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        respondingAuthoritiesTV.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.dark_blue));
        respondingAuthoritiesTV.setText(R.string.RequestProductMessage);

        // Suggested Questions
        suggestedQuestion1 = (Button)findViewById(R.id.suggestedQuestion1);
        suggestedQuestion2 = (Button)findViewById(R.id.suggestedQuestion2);
        suggestedQuestion3 = (Button)findViewById(R.id.suggestedQuestion3);
        suggestedQuestion4 = (Button)findViewById(R.id.suggestedQuestion4);
        suggestedQuestion5 = (Button)findViewById(R.id.suggestedQuestion5);

        // One listener serves all five suggestion buttons. It maps the clicked button's id to the
        // string resource of its question.
        View.OnClickListener suggestedQuestionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonClicked = (Button)v;
                String questionText = buttonClicked.getText().toString();
                // Zero means the id matched no known button, and the button's visible text is then
                // used as it is.
                int questionRes = 0;

                if (buttonClicked.getId() == R.id.suggestedQuestion1)
                    questionRes = R.string.Isthiskosherwithoutasymbol;
                else if (buttonClicked.getId() == R.id.suggestedQuestion2)
                    questionRes = R.string.Isthisdairyordairyequipment;
                else if (buttonClicked.getId() == R.id.suggestedQuestion3)
                    questionRes = R.string.Isthissymbolreliable;
                else if (buttonClicked.getId() == R.id.suggestedQuestion4)
                    questionRes = R.string.IsthiskosherforPassoverwithoutsymbol;
                else if (buttonClicked.getId() == R.id.suggestedQuestion5)
                    questionRes = R.string.DoesthisproductcontainKitniyot;

                if (questionRes > 0) {
                    // Use the default-locale text of the question
                    Configuration configuration = new Configuration();
                    configuration.setToDefaults();
                    configuration.setLocale(Locale.ROOT);
                    Resources translatedResources = createConfigurationContext(configuration).getResources();
                    questionText = translatedResources.getString(questionRes);
                }

                // Any notes already typed are replaced by the question text.
                notesET.setText(questionText);
            }
        };

        suggestedQuestion1.setOnClickListener(suggestedQuestionsClickListener);
        suggestedQuestion2.setOnClickListener(suggestedQuestionsClickListener);
        suggestedQuestion3.setOnClickListener(suggestedQuestionsClickListener);
        suggestedQuestion4.setOnClickListener(suggestedQuestionsClickListener);
        suggestedQuestion5.setOnClickListener(suggestedQuestionsClickListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home (up) arrow in the action bar closes the screen, the same as the toolbar
            // navigation click.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The preview and imageUrl both use the shared camera file path.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            // Request code 23 reads the photo from the shared camera file and shows it in
            // productImageSet in place of the placeholder. Setting imageUrl to that path clears
            // the "NOT_SET" mark checked by the fab handler.
            String fileLocation = Helpers.getCameraFile().getAbsolutePath();

            Bitmap myBitmap = BitmapFactory.decodeFile(fileLocation);
            productImageSet.setVisibility(View.VISIBLE);
            productImageSet.setImageBitmap(myBitmap);
            productImage.setVisibility(View.INVISIBLE);

            productItem.setImageUrl(Helpers.getCameraFile().getAbsolutePath());

        }

        // Returning from the camera activity with a barcode and/or a picture
        if (requestCode == 9001) {
            // For request 9001, data is read only when the result is RESULT_CANCELED; any other
            // result code shows barcode_failure. The "Barcode" and "temp.png" extras are each
            // optional, and both are applied when both are present.
            if (resultCode == RESULT_CANCELED) {
                if (intent != null) {
                    if (intent.hasExtra("Barcode")) {
                        String barcode = intent.getStringExtra("Barcode");
                        barcodeET.setText(barcode);
                    }
                    if (intent.hasExtra("temp.png")) {
                        String imagePath = intent.getStringExtra("temp.png");
                        Log.d("KOSHERGATOR-common", "Image:" + imagePath);
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                        productImageSet.setVisibility(View.VISIBLE);
                        productImageSet.setImageBitmap(myBitmap);
                        productImage.setVisibility(View.INVISIBLE);
                        productItem.setImageUrl(imagePath);
                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets CloudVisionTask run
                        // alongside other AsyncTasks instead of waiting on the default serial
                        // executor.
                        new CloudVisionTask(this, imagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(productRequestActivity, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
                    Log.d("KOSHERGATOR-common", "No barcode captured, intent data is null");
                }
            } else {
                Toast.makeText(productRequestActivity, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
            }
        }

        // Got the information from barcode reader
        if (requestCode == Helpers.REQUEST_BARCODE) {
            if (resultCode == RESULT_OK) {
                // A successful scan puts the SCAN_RESULT extra into the barcode field, and a
                // cancelled scan shows barcode_failure.
                String contents = intent.getStringExtra("SCAN_RESULT");
                intent.getStringExtra("SCAN_RESULT_FORMAT");
                barcodeET.setText(contents);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(productRequestActivity, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                // Request code 14 takes the barcode from the "la.droid.qr.result" extra instead.
                String contents = intent.getStringExtra("la.droid.qr.result");
                barcodeET.setText(contents);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(productRequestActivity, R.string.barcode_failure, Toast.LENGTH_SHORT).show();
            }
        }

        // Returning from the login activity
        if (requestCode == Helpers.REQUEST_LOGIN) {
            // Only a successful login sends the request, reusing the productItem and locationItem
            // stored when the fab was pressed.
            if (resultCode == RESULT_OK) {
                // Add product after successful login
                new ProductRequestTask(productRequestActivity, productItem, locationItem).execute();
            }
        }

        // The base class is called after this activity's own handling, so it also sees every
        // result.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Setting the received result for the activity
    @Override
    public void result(boolean success) {

        // The returned intent carries no extras, so the caller learns only the result code.
        Intent intent = new Intent();

        if (success)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);

        finish();

    }

    /**
     * On failure the screen stays open with its values kept, so the user can send again.
     */
    public void setResultProductRequest(Boolean success) {

        if (success) {
            Toast.makeText(productRequestActivity, R.string.ProductRequestSuccess, Toast.LENGTH_LONG).show();
            result(true);
        } else
            Toast.makeText(productRequestActivity, R.string.ProductRequestFail, Toast.LENGTH_LONG).show();

    }

    @Override
    public void searchInput(String search) {
        // Search text from the base activity's search input is put into the product name field.
        productET.setText(search);
    }
}
