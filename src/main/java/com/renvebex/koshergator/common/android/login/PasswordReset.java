/*
 * Sends a forgotten-password request for a typed email address and shows the outcome in the alert
 * view. The reset button only runs a NetCheck task, while startTask launches ProcessPasswordReset.
 * That task reads the email on the UI thread, calls forgotPass in the background, and maps either
 * a success key or an error constant in the JSON reply to a message.
 */
package com.renvebex.koshergator.common.android.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tasks.NetCheck;
import com.renvebex.koshergator.common.constants.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordReset extends BaseActionBarActivity
{

    EditText email;
    TextView alert;
    Button resetpass;
    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordreset);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.ForgotPassword);
        toolbar.setNavigationOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                finish();
            }

        });

        setSupportActionBar(toolbar);

        Helpers.colorStatusBar(this, R.color.statusbar_background);

        email = (EditText) findViewById(R.id.forpas);
        alert = (TextView) findViewById(R.id.alert);
        resetpass = (Button) findViewById(R.id.respass);

        resetpass.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                NetAsync(view);
            }
        });
    }

    @Override public void startTask()
    {
        new ProcessPasswordReset().execute();
    }

    public void NetAsync(final View view)
    {
        new NetCheck(this).execute();
    }

    private class ProcessPasswordReset extends AsyncTask<JSONObject, String, JSONObject>
    {

        private ProgressDialog pDialog;
        String emailString;

        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            // Read on the UI thread before doInBackground runs, so the background step never
            // touches the view.
            emailString = email.getText().toString();
            pDialog = new ProgressDialog(PasswordReset.this);
            pDialog.setTitle(R.string.ContactingServers);
            pDialog.setMessage(getResources().getString(R.string.GettingData));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Built without a context, unlike the UserFunctions used for login.
         */
        @Override protected JSONObject doInBackground(final JSONObject... args)
        {
            final UserFunctions function = new UserFunctions();
            return function.forgotPass(emailString);
        }

        @Override protected void onPostExecute(final JSONObject json)
        {
            try
            {
                // A null reply leaves the alert untouched, though the dialog is still dismissed
                // below.
                if (json != null)
                {
                    if (json.has("success"))
                    {
                        alert.setText("");
                        alert.setText(R.string.ForgotPasswordResetSuccess);
                    }
                    else
                    {
                        // If the reply has neither success nor error, getString throws
                        // JSONException, the catch prints it, and the alert keeps its old text.
                        final String responseString = json.getString("error");
                        // valueOf is case-sensitive. An error text that is not exactly an enum
                        // constant name, unlike the case-insensitive match in ChangePassword,
                        // leaves the alert unchanged through the catch below.
                        final Responses.PasswordResetEnum pre = Responses.PasswordResetEnum.valueOf(responseString);
                        // Only two constants have messages here.
                        switch (pre)
                        {
                        case RESET_FAIL_NO_EMAIL:
                            alert.setText(R.string.ForgotPasswordResetFailNoEmail);
                            break;
                        case RESET_FAIL_ERROR:
                            alert.setText(R.string.ForgotPasswordResetFail);
                            break;
                        // Any other PasswordResetEnum constant leaves the alert as it was.
                        default:
                        }
                    }
                }
            }
            catch (final JSONException | IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            // Outside the try, so the dialog closes on every path through onPostExecute.
            pDialog.dismiss();
        }
    }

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
