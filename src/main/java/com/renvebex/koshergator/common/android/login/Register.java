/*
 * Creates an email account. The register button checks that name, email and both password fields
 * are filled and that the passwords match, then runs a NetCheck task, while startTask launches
 * ProcessRegister. That task builds a User from the fields and registers it in the background. On
 * success it stores the returned user locally, opens the Registered screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes; on failure it shows an error in the message view.
 */
package com.renvebex.koshergator.common.android.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tasks.NetCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActionBarActivity
{
    EditText inputFirstName;
    EditText inputEmail;
    EditText inputPassword;
    EditText inputPassword2;
    Button btnRegister;
    TextView registerErrorMsg;
    /**
     * Set to this in onCreate and used by the inner task as the dialog context; the dialog is
     * shown only while it is non-null.
     */
    private Register register;

    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        register = this;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);

        Helpers.colorStatusBar(this, R.color.statusbar_background);
        toolbar.setTitle(R.string.Register);
        toolbar.setNavigationOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                finish();
            }

        });

        setSupportActionBar(toolbar);

        inputFirstName = (EditText) findViewById(R.id.fname);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.pword);
        inputPassword2 = (EditText) findViewById(R.id.pword2);
        btnRegister = (Button) findViewById(R.id.register);
        registerErrorMsg = (TextView) findViewById(R.id.register_error);

        btnRegister.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                // Red is set at each click, and only a successful registration switches the
                // message to blue.
                registerErrorMsg.setTextColor(getResources().getColor(R.color.red));
                // All four fields must be non-empty and the passwords equal. No minimum length is
                // enforced here, unlike the six-character rule in ChangePassword.
                if (!inputPassword.getText().toString().equals("") && !inputPassword2.getText().toString().equals("")
                        && !inputFirstName.getText().toString().equals("") && !inputEmail.getText().toString().equals("")
                        && inputPassword.getText().toString().equals(inputPassword2.getText().toString()))
                {
                    NetAsync(view);
                }
                else
                {
                    // A mismatch is reported before empty fields. Example: passwords "abc" and
                    // "abd" with an empty name show PasswordsDontMatch, while two empty passwords
                    // count as equal and show Oneormorefieldsareempty.
                    if (!inputPassword.getText().toString().equals(inputPassword2.getText().toString()))
                    {
                        registerErrorMsg.setText(R.string.PasswordsDontMatch);
                    }
                    else
                    {
                        registerErrorMsg.setText(R.string.Oneormorefieldsareempty);
                    }
                }
            }
        });

    }

    @Override public void startTask()
    {
        new ProcessRegister().execute();
    }

    public void NetAsync(final View view)
    {

        new NetCheck(this).execute();
    }

    private class ProcessRegister extends AsyncTask<JSONObject, String, JSONObject>
    {

        private ProgressDialog pDialog;
        User user;

        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            // Looks the password view up again before reading it.
            inputPassword = (EditText) findViewById(R.id.pword);
            user = new User();

            // Only first name, email and password are set on the User sent for registration.
            user.setFirstName(inputFirstName.getText().toString());
            user.setEmail(inputEmail.getText().toString());
            user.setPassword(inputPassword.getText().toString());
            pDialog = new ProgressDialog(register);
            pDialog.setTitle(R.string.ContactingServers);
            pDialog.setMessage(getResources().getString(R.string.Registering));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            // register is assigned in onCreate before any click can start this task, so the dialog
            // is shown.
            if (register != null)
            {
                pDialog.show();
            }
        }

        @Override protected JSONObject doInBackground(final JSONObject... args)
        {
            final UserFunctions userFunction = new UserFunctions();

            return userFunction.registerUser(user);
        }

        @Override protected void onPostExecute(final JSONObject json)
        {
            try
            {
                // Both a null reply and a reply without a success key go to the error branch.
                if (json != null && json.has("success"))
                {
                    pDialog.setTitle("Getting Data");
                    pDialog.setMessage("Loading Info");
                    registerErrorMsg.setText("Successfully Registered");
                    registerErrorMsg.setTextColor(getResources().getColor(R.color.blue));
                    // Expects success.user carrying name, email and uniqueId. A missing key throws
                    // JSONException, which is only printed below.
                    final JSONObject success = json.getJSONObject("success");
                    final JSONObject jsonUser = success.getJSONObject("user");

                    final UserFunctions userFunction = new UserFunctions(getApplicationContext());
                    userFunction.logoutUser();
                    userFunction.addUser(jsonUser.getString("name"), jsonUser.getString("email"), jsonUser.getString("uniqueId"));
                    final Intent dashboard = new Intent(getApplicationContext(), Registered.class);
                    // With CLEAR_TOP, starting Registered removes any activities stacked above an
                    // existing instance of it in the task.
                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The dialog is cancelable, so the user may already have closed it.
                    if (pDialog.isShowing())
                    {
                        pDialog.dismiss();
                    }

                    startActivity(dashboard);
                    // Finishing after the start removes the registration form from the back stack.
                    finish();
                }
                else
                {
                    if (pDialog.isShowing())
                    {
                        pDialog.dismiss();
                    }
                    registerErrorMsg.setText("Error occurred in registration");
                }
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The home/up item closes the screen.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
