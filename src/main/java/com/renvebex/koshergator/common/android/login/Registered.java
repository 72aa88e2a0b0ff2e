/*
 * Shows the stored user's first name and email on a profile screen and wires two buttons. The user
 * details are read once in onCreate from DatabaseHandler. The password button starts
 * ChangePassword and does not wait for a result. Logout clears the user through UserFunctions,
 * then sets the result and closes.
 */
package com.renvebex.koshergator.common.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;

import java.util.HashMap;

/**
 * Profile of the logged-in user: shows the stored user, opens ChangePassword, and logs out.
 * RESULT_OK tells the caller to check the login again.
 */
public class Registered extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_registered);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.profile);
        // The navigation icon closes without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(toolbar);
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        // Empty when nobody is stored, so both rows stay blank.
        HashMap user = new DatabaseHandler(getApplicationContext()).getUserDetails();
        ((TextView) findViewById(R.id.fname)).setText((String) user.get("fname"));
        ((TextView) findViewById(R.id.email)).setText((String) user.get("email"));

        findViewById(R.id.changePassword).setOnClickListener(v ->
                startActivity(new Intent(Registered.this, ChangePassword.class)));

        findViewById(R.id.logout).setOnClickListener(v -> {
            // The user is logged out before the result is set, so when the caller sees RESULT_OK
            // and checks again, logoutUser has already run.
            new UserFunctions(getApplicationContext()).logoutUser();
            // setResult has to come before finish so the result is delivered.
            setResult(RESULT_OK);
            finish();
        });
    }
}
