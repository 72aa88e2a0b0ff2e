/*
 * Saves each refreshed Firebase instance ID token in the private "koshergator" preferences under
 * "registration_id". This is the same file CameraActivity uses for its fragment choice. The log
 * records only that the token changed, not its value.
 */
package com.renvebex.koshergator.common.android;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class KosherFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("KOSHERGATOR-common", "Refreshed token");

        storeRegistrationId(refreshedToken);
    }

    private void storeRegistrationId(String regId) {
        SharedPreferences.Editor editor = getSharedPreferences("koshergator", MODE_PRIVATE).edit();
        editor.putString("registration_id", regId);
        editor.commit();
    }
}
