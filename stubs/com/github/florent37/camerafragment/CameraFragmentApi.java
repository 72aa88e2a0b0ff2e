// Stand-in for the camera fragment's controls.
package com.github.florent37.camerafragment;

import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

public interface CameraFragmentApi {
    /** Saves the photo as directoryPath/fileName plus the picture's extension. */
    void takePhotoOrCaptureVideo(CameraFragmentResultListener callback, String directoryPath, String fileName);
}
