// Stand-in for the barcode scanner fragment. There is no camera here: when it resumes it decodes
// the image file that system property koshergator.camera.picture names with zxing and hands the
// Result to the callback; with no file or no barcode found nothing happens.
package com.welcu.android.zxingfragmentlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public class BarCodeScannerFragment extends Fragment {
    private IResultCallback mCallBack;

    public interface IResultCallback {
        void result(Result result);
    }

    public void setmCallBack(IResultCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        Result result = decode(System.getProperty("koshergator.camera.picture"));
        if (result != null && mCallBack != null) {
            mCallBack.result(result);
        }
    }

    /** The barcode in the picture file, or null when there is no file or no barcode in it. */
    public static Result decode(String picture) {
        if (picture == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(picture));
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return null; // no barcode in the picture
        }
    }
}
