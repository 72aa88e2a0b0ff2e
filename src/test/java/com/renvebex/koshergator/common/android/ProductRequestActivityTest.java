package com.renvebex.koshergator.common.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renvebex.koshergator.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
        System.clearProperty("koshergator.camera.picture");
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhotographedProductIsRequested() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        BitMatrix bars = new MultiFormatWriter().encode("5012345001012", BarcodeFormat.EAN_13, 400, 200);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bars.getHeight(); y++)
            for (int x = 0; x < bars.getWidth(); x++)
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
        File picture = new File(context.getCacheDir(), "pack.png");
        ImageIO.write(image, "png", picture);
        System.setProperty("koshergator.camera.picture", picture.getPath());
        AppHost.grantAll();
        AppHost host = new AppHost();
        Activity form = host.start(new Intent(context, ProductRequestActivity.class));

        form.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.FillProductName), ShadowToast.getTextOfLatestToast());
        // The photo names the product, and the scanner reads its barcode.
        form.findViewById(R.id.productImageWrapper).performClick();
        host.settle();
        host.top().findViewById(R.id.record_button).performClick();
        host.settle();
        assertEquals("Digestive Wheatmeal Biscuits", text(form, R.id.product));
        form.findViewById(R.id.barcodeButton).performClick();
        host.settle();
        assertEquals("5012345001012", text(form, R.id.barcode));
        form.findViewById(R.id.fab).performClick();
        host.settle();

        assertEquals(context.getString(R.string.ProductRequestSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
