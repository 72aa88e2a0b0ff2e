// Stand-in for the camera fragment. There is no camera here: its preview is an empty black view,
// and a photo is a copy of the image file that system property koshergator.camera.picture names
// (nothing happens without one). The photo goes to the callback given and then to the result
// listener.
package com.github.florent37.camerafragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CameraFragment extends Fragment implements CameraFragmentApi {
    private CameraFragmentResultListener resultListener;

    public static CameraFragment newInstance(Configuration configuration) {
        return new CameraFragment();
    }

    public void setResultListener(CameraFragmentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener callback, String directoryPath, String fileName) {
        String property = System.getProperty("koshergator.camera.picture");
        File picture = property == null ? null : new File(property);
        if (picture == null || !picture.isFile()) {
            Log.w("CameraFragment", "no picture to take: koshergator.camera.picture is not a file");
            return;
        }
        String name = picture.getName();
        File photo = new File(directoryPath, fileName + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(picture.toPath());
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), bytes);
        } catch (IOException e) {
            Log.e("CameraFragment", "photo not saved", e);
            return;
        }
        callback.onPhotoTaken(bytes, photo.getPath());
        if (resultListener != null) {
            resultListener.onPhotoTaken(bytes, photo.getPath());
        }
    }
}
