// Stand-in for the Pushwoosh push client. Registration takes this instance's Firebase push token
// and reports it to the callback later on the main thread; there is no push server to tell.
package com.pushwoosh;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

public final class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private Pushwoosh() {
    }

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(final Callback callback) {
        final Result result = new Result(FirebaseInstanceId.getInstance().getToken(), null);
        new Handler(Looper.getMainLooper()).post(() -> callback.process(result));
    }

    public void unregisterForPushNotifications() {
    }
}
