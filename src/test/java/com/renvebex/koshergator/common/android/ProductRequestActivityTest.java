/*
 * Drives the product request form end to end against a replacement server that is started before
 * and stopped after each test. The test logs in, aims the camera at a barcode and grants
 * permissions. It then checks that submitting an empty form only shows a prompt, that a photo
 * fills the product name and that the barcode button fills the barcode. Finally it checks that a
 * second submit shows the success toast and sets the activity result to OK.
 */
package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renvebex.koshergator.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProductRequestActivityTest {
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties are shared across the whole JVM, so the camera picture property is
        // cleared here and does not reach later tests.
        System.clearProperty("koshergator.camera.picture");
    }

    /**
     * The cast throws ClassCastException if the view at id is not an EditText.
     */
    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhotographedProductIsRequested() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        AppHost.aimCameraAt("5012345001012");
        AppHost.grantAll();
        AppHost host = new AppHost();
        Activity form = host.start(new Intent(context, ProductRequestActivity.class));

        // Nothing is filled in yet, so this submit must be refused with the fill-name toast.
        form.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.FillProductName), ShadowToast.getTextOfLatestToast());
        // The photo names the product, and the scanner reads its barcode.
        host.takePhoto(form.findViewById(R.id.productImageWrapper));
        assertEquals("Digestive Wheatmeal Biscuits", text(form, R.id.product));
        form.findViewById(R.id.barcodeButton).performClick();
        // settle lets the scan result reach the form before the barcode field is read.
        host.settle();
        assertEquals("5012345001012", text(form, R.id.barcode));
        form.findViewById(R.id.fab).performClick();
        // Settling again lets the request finish before the toast and the result code are checked.
        host.settle();

        assertEquals(context.getString(R.string.ProductRequestSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
