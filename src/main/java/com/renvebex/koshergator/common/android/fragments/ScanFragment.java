/*
 * Wraps the barcode scanner fragment so that a single scan closes the host activity and hands the
 * decoded text back through the activity result; the AbstractFragment methods do nothing here.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;
import com.welcu.android.zxingfragmentlib.BarCodeScannerFragment;

public class ScanFragment extends BarCodeScannerFragment
        implements AbstractFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so the callback is in place before scanning starts. Each decoded
        // Result is returned as text under the "Barcode" extra with result code RESULT_CANCELED,
        // and then the activity finishes.
        this.setmCallBack(new IResultCallback() {
            @Override
            public void result(Result result) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Barcode", result.toString());
                getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void showResults() {

    }

    @Override
    public void setCurrentURL(String currentURL) {

    }

    @Override
    public void setStoreItem(StoreItem storeItem) {

    }

    @Override
    public void setData(ProductItem productItem) {

    }

    @Override
    public void setData(DataSource dataSource) {
    }
}
