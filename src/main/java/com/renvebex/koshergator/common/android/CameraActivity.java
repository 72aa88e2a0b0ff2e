/*
 * Lets the user switch between a barcode scanner fragment and a photo camera fragment in one
 * container, and remembers the last choice in the private "koshergator" preferences. onCreate
 * wires the toolbar, the shutter button and the two switch buttons, and builds the camera fragment
 * once. It then shows the remembered fragment at once, or first asks for camera permission and
 * shows the fragment only after onRequestPermissionsResult reports the grant. Every swap replaces
 * the container's content under one tag, so a lookup by that tag finds whichever fragment is
 * current. switchButtons restyles the buttons, shows or hides the shutter, and saves the selection
 * each time it runs.
 */
package com.renvebex.koshergator.common.android;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.widgets.RecordButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.ScanFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.util.PermissionUtils;

public class CameraActivity extends BaseActionBarActivity {
    private CameraFragment cameraFragment;
    /**
     * Both fragments are added under this single tag, so a lookup by it returns whatever fragment
     * currently fills the container.
     */
    private String FRAGMENT_TAG = "camera";

    /**
     * These strings are the values stored under "selectedCameraActivityFragment" and accepted in
     * the "FragmentName" extra. switchButtons treats any value other than BARCODE_FRAGMENT as the
     * camera.
     */
    public static String BARCODE_FRAGMENT = "ScanFragment";
    public static String CAMERA_FRAGMENT = "CameraFragment";
    private RecordButton recordButton;
    private Button buttonBarcodeSwitch;
    private Button buttonCameraSwitch;
    /**
     * Opened in onCreate before switchButtons or startFragments can run, since both of them use
     * it.
     */
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        //analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Sends one screen-view hit to the application's default analytics tracker each time the
        // activity is created.
        Tracker tracker = application.getDefaultTracker();
        HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(viewBuilder.build());

        //set statusbar color
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // Add back button to action bar
        Toolbar actionBar = findViewById(R.id.action_bar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setTitle(getTitle());

        // take photo button
        recordButton = findViewById(R.id.record_button);
        // The shutter starts in photo mode. switchButtons makes it visible only while the camera
        // fragment is selected.
        recordButton.displayPhotoState();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter is hidden in barcode mode, so the tagged fragment is expected to be
                // the camera here. Null means no fragment has been added yet, for example while
                // the permission request is pending.
                final CameraFragmentApi cameraFragment = getCameraFragment();
                if (cameraFragment != null) {
                    // Passes the directory from Helpers.getCameraDir and a fixed base file name.
                    // The listener given to this call has empty callbacks.
                    cameraFragment.takePhotoOrCaptureVideo(new CameraFragmentResultListener() {
                                @Override
                                public void onVideoRecorded(String filePath) {
                                }

                                @Override
                                public void onPhotoTaken(byte[] bytes, String filePath) {
                                }
                            }, // callback
                            Helpers.getCameraDir().getPath(), // target folder for your photos
                            "photoKosherGator" // photo name (without extension)
                    );
                }
            }
        });

        //add fragment change buttons
        buttonBarcodeSwitch = this.findViewById(R.id.buttonBarcodeSwitch);
        buttonCameraSwitch = this.findViewById(R.id.buttonCameraSwitch);
        buttonBarcodeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch to barcode mode creates a fresh ScanFragment, while camera mode
                // reuses the single cameraFragment instance.
                changeFragment(new ScanFragment());
                switchButtons(BARCODE_FRAGMENT);
            }
        });
        //load cameraFragment
        this.cameraFragment = CameraFragment.newInstance(new Configuration.Builder()
                .setCamera(7).build());
        // Set once, on the instance that every switch to camera mode reuses.
        cameraFragment.setResultListener(new CameraFragmentResultListener() {
            @Override
            public void onVideoRecorded(String filePath) {
            }

            @Override
            public void onPhotoTaken(byte[] bytes, String filePath) {
                // A taken photo's file path is returned to the caller under the "temp.png" extra,
                // and the activity then closes.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("temp.png", filePath);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        buttonCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(cameraFragment);
                switchButtons(CAMERA_FRAGMENT);
            }
        });

        // This is the same preferences file that KosherFirebaseInstanceIdService writes to.
        settings = getSharedPreferences("koshergator", MODE_PRIVATE);

        // switchButtons saves the "FragmentName" value as the preference, and startFragments later
        // reads that preference. So the extra decides which fragment appears first, even when
        // permission is granted later.
        if (getIntent().hasExtra("FragmentName")) {
            switchButtons(getIntent().getStringExtra("FragmentName"));
        }

        // Without camera permission no fragment is added yet. Request code 22 is checked again in
        // onRequestPermissionsResult, which then calls startFragments.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.CAMERA}, 22);
        } else {
            startFragments();
        }
    }

    private void startFragments() {
        // The default is BARCODE_FRAGMENT, so a first launch with no saved choice and no extra
        // opens the scanner.
        if (settings.getString("selectedCameraActivityFragment",
                BARCODE_FRAGMENT).equals(BARCODE_FRAGMENT)) {
            changeFragment(new ScanFragment());
            switchButtons(BARCODE_FRAGMENT);
        } else {
            changeFragment(cameraFragment);
            switchButtons(CAMERA_FRAGMENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When PermissionUtils.permissionGranted reports false for request code 22, no fragment is
        // added and the container stays empty.
        if (!PermissionUtils.permissionGranted(requestCode, 22, grantResults)) {
            return;
        }

        startFragments();
    }

    private void changeFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the details view with this fragment
        transaction.replace(R.id.details, newFragment, FRAGMENT_TAG);

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    private CameraFragmentApi getCameraFragment() {
        // Returns null when nothing has been added under FRAGMENT_TAG.
        return (CameraFragmentApi) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void switchButtons(String selectedFragment) {
        // Any other string, including an unknown one, gets camera styling and is still saved
        // exactly as given.
        if (selectedFragment.equals(BARCODE_FRAGMENT)) {
            recordButton.setVisibility(View.GONE);
            buttonCameraSwitch.setBackgroundResource(R.drawable.searchbox_button_shape);
            buttonBarcodeSwitch.setBackgroundResource(R.drawable.searchbox_button_shape_left_pressed);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            buttonCameraSwitch.setBackgroundResource(R.drawable.searchbox_button_shape_pressed);
            buttonBarcodeSwitch.setBackgroundResource(R.drawable.searchbox_button_shape_left);
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("selectedCameraActivityFragment", selectedFragment);
        // commit writes synchronously, so a startFragments call right after this reads the new
        // value.
        editor.commit();
    }
}
