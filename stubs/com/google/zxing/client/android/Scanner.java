// Stand-in for ZXing's Barcode Scanner app, which the app hands a scan with the action
// com.google.zxing.client.android.SCAN. There is no camera here: it decodes the image file that
// system property koshergator.camera.picture names with zxing and answers RESULT_OK with the code
// and its format, or RESULT_CANCELED when the picture holds no barcode.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.welcu.android.zxingfragmentlib.BarCodeScannerFragment;

public class Scanner extends Activity {
    /** The result extra that carries the code. */
    protected String resultExtra() {
        return "SCAN_RESULT";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Result result = BarCodeScannerFragment.decode(System.getProperty("koshergator.camera.picture"));
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(resultExtra(), result.getText())
                    .putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString()));
        }
        finish();
    }
}
