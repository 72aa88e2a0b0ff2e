// Stand-in for the Facebook login. It signs in the one account that system property
// koshergator.facebook.account names as "id,name,email", granting the permissions asked for; with
// the property unset the login is cancelled, and a value of another form is an error. The outcome
// goes to the registered callback later on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        final String account = System.getProperty("koshergator.facebook.account");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null || account.isEmpty()) {
                target.onCancel();
                return;
            }
            String[] profile = account.split(",", 3);
            if (profile.length < 3 || profile[0].trim().isEmpty()) {
                target.onError(new FacebookException("koshergator.facebook.account is not id,name,email"));
                return;
            }
            target.onSuccess(new LoginResult(new AccessToken(profile[0].trim(), permissions)));
        });
    }
}
