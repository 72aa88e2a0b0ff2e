/*
 * Signs a user in by Facebook, by email and password, or by anonymous registration, and links to
 * the password reset and registration screens. For Facebook, a callback requests id, name and
 * email from the Graph API and passes the resulting User to RegisterTask; onActivityResult must
 * forward results to the callback manager for that callback to run. For email, a click validates
 * both fields and runs NetCheck. startTask then runs ProcessLogin, which posts the credentials in
 * the background, stores the returned user and any subscription locally, and finishes with
 * RESULT_OK.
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
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActivity;
import com.renvebex.koshergator.common.android.functions.SubscriptionFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tasks.NetCheck;
import com.renvebex.koshergator.common.android.tasks.RegisterTask;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity
{
    private EditText inputEmail, inputPassword;
    private TextView loginErrorMsg;
    /**
     * Created in onCreate and used both by the registered Facebook callback and by
     * onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must exist before registerCallback and before any login result can arrive through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override public void onSuccess(final LoginResult loginResult)
            {
                final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphJSONObjectCallback()
                {
                    @Override public void onCompleted(final JSONObject object, final GraphResponse response)
                    {
                        try
                        {
                            // getString throws JSONException when a field is absent, for example
                            // if email permission was declined, so the catch below skips
                            // registration.
                            final String email = object.getString("email");
                            final String name = object.getString("name");
                            final String id = object.getString("id");
                            final User user = new User();
                            // The Graph id arrives as a string and is parsed into a long.
                            user.setFacebookId(Long.parseLong(id));
                            user.setName(name);
                            // The single Graph name fills both the name and first name fields.
                            user.setFirstName(name);
                            user.setEmail(email);
                            new RegisterTask(Login.this, user).execute();
                        }
                        catch (final JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                final Bundle parameters = new Bundle();
                // Only these three fields are requested, matching exactly what the callback reads.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override public void onCancel()
            {
                Toast.makeText(Login.this, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override public void onError(final FacebookException exception)
            {
                Toast.makeText(Login.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        setContentView(R.layout.activity_login);
        final Button facebookLogin = (Button) findViewById(R.id.facebook_button);
        facebookLogin.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                // Requests profile and email read permissions, and the outcome returns through
                // onActivityResult to the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(Login.this, Arrays.asList("public_profile", "email"));
            }
        });
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.pword);
        final Button btnRegister = (Button) findViewById(R.id.registerbtn);
        final Button btAnonRegister = (Button) findViewById(R.id.registerAnon);
        final Button btnLogin = (Button) findViewById(R.id.login);
        final Button btnPassReset = (Button) findViewById(R.id.passres);

        loginErrorMsg = (TextView) findViewById(R.id.loginErrorMsg);

        btnPassReset.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                final Intent passResetIntent = new Intent(view.getContext(), PasswordReset.class);

                startActivityForResult(passResetIntent, 0);
                // finish() removes this activity, so Back from the reset screen does not land
                // here.
                finish();
            }
        });

        btnRegister.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                final Intent registerIntent = new Intent(view.getContext(), Register.class);

                startActivityForResult(registerIntent, 0);
                finish();
            }
        });

        btnLogin.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                if (!inputEmail.getText().toString().equals("") && !inputPassword.getText().toString().equals(""))
                {
                    NetAsync(view);
                }
                else if (!inputEmail.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), R.string.Passwordfieldempty, Toast.LENGTH_SHORT).show();
                }
                else if (!inputPassword.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), R.string.Emailfieldempty, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.EmailandPasswordfieldareempty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btAnonRegister.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {

                // Passing null gives RegisterTask no user details, unlike the Facebook path.
                new RegisterTask(Login.this, null).execute();
            }
        });
    }

    @Override public void startTask()
    {
        new ProcessLogin().execute();
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Does not call super, so every result goes only to the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void NetAsync(final View view)
    {
        new NetCheck(this).execute();
    }

    /**
     * Reports RESULT_OK or RESULT_CANCELED with an empty Intent to the caller, then closes the
     * activity.
     */
    public void Result(final boolean result)
    {
        final Intent output = new Intent();

        if (result)
        {
            setResult(RESULT_OK, output);
        }
        else
        {
            setResult(RESULT_CANCELED, output);
        }

        finish();
    }

    private class ProcessLogin extends AsyncTask<JSONObject, String, JSONObject>
    {

        private UserFunctions userFunction;
        private ProgressDialog pDialog;
        /**
         * Filled in onPreExecute on the UI thread, so the background step reads these copies
         * instead of the views.
         */
        String email, password;

        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            userFunction = new UserFunctions(getApplicationContext());
            // Looks the views up again and reassigns the activity fields before reading their
            // text.
            inputEmail = (EditText) findViewById(R.id.email);
            inputPassword = (EditText) findViewById(R.id.pword);
            email = inputEmail.getText().toString();
            password = inputPassword.getText().toString();
            pDialog = new ProgressDialog(Login.this);
            pDialog.setTitle(R.string.ContactingServers);
            pDialog.setMessage(getResources().getString(R.string.Loggingin));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override protected JSONObject doInBackground(final JSONObject... args)
        {

            // Runs off the UI thread; a null return is treated in onPostExecute as a failed login.
            return userFunction.loginUser(email, password);
        }

        @Override protected void onPostExecute(final JSONObject json)
        {
            try
            {
                if (json != null)
                {
                    if (json.has("success"))
                    {
                        pDialog.setMessage(getResources().getString(R.string.LoadingUserSpace));
                        pDialog.setTitle(R.string.GettingData);
                        // Expects success.user carrying name, email and uniqueId. A missing key
                        // throws JSONException, and the catch below only prints it without setting
                        // an error message.
                        final JSONObject success = json.getJSONObject("success");
                        final JSONObject json_user = success.getJSONObject("user");
                        userFunction.logoutUser();
                        userFunction
                                .addUser(json_user.getString("name"), json_user.getString("email"), json_user.getString("uniqueId"));
                        pDialog.dismiss();

                        // The subscription object is optional and is saved only when the reply
                        // includes it.
                        if (success.has("subscription"))
                        {
                            final JSONObject subscription = success.getJSONObject("subscription");
                            final SubscriptionFunctions subscriptionFunctions = new SubscriptionFunctions(getApplicationContext());
                            subscriptionFunctions.saveSubscriptionLocally(subscription);
                        }

                        // Called only after the user and any subscription are stored, so the
                        // caller receives RESULT_OK once local data is in place.
                        Result(true);

                    }
                    else
                    {
                        // Error in login
                        pDialog.dismiss();
                        loginErrorMsg.setText(R.string.Incorrectusernamepassword);
                    }
                }
                else
                {
                    pDialog.dismiss();
                    // A null reply gets the same message as a reply without a success key.
                    loginErrorMsg.setText(R.string.Incorrectusernamepassword);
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
