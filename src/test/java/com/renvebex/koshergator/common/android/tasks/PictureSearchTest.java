package com.renvebex.koshergator.common.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.ProductsSearchActivity;
import com.renvebex.koshergator.common.android.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureSearchTest {
    private static final String EAN = "5012345001012";
    private static final String NAME = "Digestive Wheatmeal Biscuits";
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void theCameraMenuSearchesForTheProductInThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.grantAll();
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.menu_camera);
        ShadowActivity.IntentForResult capture = null;
        for (int i = 0; i < 200 && capture == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            capture = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The camera app writes the photo where it was asked to.
        AppHost.photographBarcode(EAN, new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        host.settle();

        Activity search = host.stack.stream().map(c -> c.get()).filter(a -> a instanceof ProductsSearchActivity).findFirst().get();
        assertEquals(NAME, search.getIntent().getSerializableExtra("searchQuery"));

        // Back from the one product found, on the results screen, the camera (last used for photos) names a pack whose EAN-13 begins with 0.
        host.backTo(search);
        android.content.pm.PackageInfo play = new android.content.pm.PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(play);
        context.getSharedPreferences("koshergator", 0).edit().putString("selectedCameraActivityFragment", "CameraFragment").commit();
        AppHost.aimCameraAt("0084299001177");
        try {
            host.takePhoto(search.findViewById(R.id.scan_image_button));
        } finally {
            System.clearProperty("koshergator.camera.picture");
        }
        android.widget.ListView list = search.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gummy Bears", ((com.renvebex.koshergator.common.models.ProductItem) list.getAdapter().getItem(0)).getProduct());
    }

    @Test
    public void camFindNamesTheProductOfTheBarcodeInThePicture() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        AppHost.photographBarcode(EAN, photo);
        GetCamFind camFind = new GetCamFind();
        camFind.sendCamRequest(photo.getPath());
        assertEquals(NAME, new JSONObject(camFind.sendCamResult()).getString("name"));
    }
}
