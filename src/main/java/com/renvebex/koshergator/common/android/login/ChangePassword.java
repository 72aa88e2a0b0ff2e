/*
 * Lets the signed-in user change their password and shows the server's answer in the alert view.
 * The button handler checks the new password against its repeat and a minimum length, then runs a
 * NetCheck task. Separately, startTask launches ProcessChangePassword, which sends the new
 * password together with the User loaded in onCreate and maps the JSON reply to a message. Just
 * before each request, that User's password field is overwritten with the typed old password.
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tasks.NetCheck;
import com.renvebex.koshergator.common.constants.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActionBarActivity
{

    private EditText newPass, oldPass, repeatNewPass;
    private User user;
    /**
     * Captured by the click handler and read later by the background task, so they hold the values
     * from the last click that passed validation.
     */
    private String newpas, oldpas;

    private static final String KEY_SUCCESS = "success";
    private static final String KEY_ERROR = "error";
    private TextView alert;

    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changepassword);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.ChangePassword);
        toolbar.setNavigationOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                finish();
            }

        });

        setSupportActionBar(toolbar);

        Helpers.colorStatusBar(this, R.color.statusbar_background);

        newPass = (EditText) findViewById(R.id.newpass);
        repeatNewPass = (EditText) findViewById(R.id.newpassRepeat);
        oldPass = (EditText) findViewById(R.id.oldpass);
        alert = (TextView) findViewById(R.id.alertpass);
        final Button chgPass = (Button) findViewById(R.id.btchangepass);

        chgPass.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                // Both checks run independently, and flag stays true only if neither fails.
                // Example: new "abc" with repeat "abd" shows both toasts and sends nothing.
                boolean flag = true;
                newpas = newPass.getText().toString();
                oldpas = oldPass.getText().toString();
                if (!newpas.equals(repeatNewPass.getText().toString()))
                {
                    Toast.makeText(ChangePassword.this, R.string.NewPasswordNotEqual, Toast.LENGTH_SHORT).show();
                    flag = false;
                }
                if (newpas.length() < 6)
                {
                    Toast.makeText(ChangePassword.this, R.string.PasswordTooShort, Toast.LENGTH_SHORT).show();
                    flag = false;
                }
                if (flag)
                {
                    // The User carries the old password, while the new one travels separately as
                    // newpas into chgPass.
                    user.setPassword(oldpas);
                    NetAsync(view);
                }
            }
        });

        // Assigned after the listener is registered, but before any click can reach it, because
        // onCreate returns first.
        user = new UserFunctions(this).getUserFromDB();
    }

    @Override public void startTask()
    {
        new ProcessChangePassword().execute();
    }

    private void NetAsync(final View view)
    {
        new NetCheck(this).execute();
    }

    private class ProcessChangePassword extends AsyncTask<JSONObject, String, JSONObject>
    {

        private ProgressDialog pDialog;

        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChangePassword.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Runs off the UI thread and reads the activity fields set by the last accepted click.
         */
        @Override protected JSONObject doInBackground(final JSONObject... args)
        {
            final UserFunctions function = new UserFunctions();
            return function.chgPass(newpas, user);
        }

        @Override protected void onPostExecute(final JSONObject json)
        {
            try
            {
                // The success and error keys are checked independently, so if both are present the
                // error message wins because it is set last. A success value other than
                // RESET_SUCCESS leaves the alert blank.
                if (json.has(KEY_SUCCESS))
                {
                    alert.setText("");
                    final String responseString = json.getString(KEY_SUCCESS);
                    if (responseString.equalsIgnoreCase(Responses.PasswordResetEnum.RESET_SUCCESS.toString()))
                    {
                        alert.setText(R.string.YourPasswordissuccessfullychanged);
                    }
                }
                if (json.has(KEY_ERROR))
                {
                    final String responseString = json.getString(KEY_ERROR);
                    // The match ignores case. RESET_FAIL_NO_EMAIL is reported as a wrong old
                    // password, and any other error text gets the generic failure message.
                    if (responseString.equalsIgnoreCase(Responses.PasswordResetEnum.RESET_FAIL_NO_EMAIL.toString()))
                    {
                        alert.setText(R.string.InvalidoldPassword);
                    }
                    else
                    {
                        alert.setText(R.string.ErroroccuredinchangingPassword);
                    }
                }
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
            }
            // Sits after the try/catch, so a malformed reply still closes the dialog.
            pDialog.dismiss();
        }
    }

    /**
     * The home/up item closes the screen, the same as the toolbar navigation click.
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
