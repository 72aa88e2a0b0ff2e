/*
 * Drives the login, registration and password screens against the test server, using small helpers
 * that type into and click views of whatever activity is on top. Every click settles the host, so
 * server replies are handled before the screen is checked. Accounts are set up directly through
 * UserFunctions, so each test begins from a known account without going through the UI.
 */
package com.renvebex.koshergator.common.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs: log in by e-mail and by Facebook, anonymous and full registration, reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * As a class rule, one server serves every test in the class.
     */
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /**
     * The Login screen is opened alone, without the home screen under it.
     */
    private Activity login() {
        return host.start(new Intent(context, Login.class));
    }

    /**
     * This writes to the top activity at the time of the call, so it must follow any click that
     * changes screens.
     */
    private void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets the server reply and any screen change land before the next
     * step.
     */
    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.settle();
    }

    /**
     * The registration goes straight to the server; org.json throws JSONException if the reply has
     * no "success" object.
     */
    private static JSONObject signUp(String email, String password) throws JSONException {
        User user = new User();
        user.setFirstName("Dana");
        user.setEmail(email);
        user.setPassword(password);
        return new UserFunctions().registerUser(user).getJSONObject("success").getJSONObject("user");
    }

    @Test
    public void logInFromTheDrawerAfterOneWrongPassword() throws JSONException {
        signUp("dana@mail.example", "secret1");
        MainActivity main = (MainActivity) host.start(new Intent(context, MainActivity.class));
        main.findViewById(R.id.user_profile_login).performClick();
        host.settle();
        Login login = host.first(Login.class);
        ((TextView) login.findViewById(R.id.email)).setText("dana@mail.example");
        ((TextView) login.findViewById(R.id.pword)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        host.settle();
        // The wrong password keeps Login open and shows the error text in place.
        assertEquals(context.getString(R.string.Incorrectusernamepassword), ((TextView) login.findViewById(R.id.loginErrorMsg)).getText().toString());

        ((TextView) login.findViewById(R.id.pword)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        host.settle();
        // With the right password, Login closes and the drawer entry and name box of the home
        // screen update.
        assertTrue(login.isDestroyed());
        assertEquals(context.getString(R.string.profile), ((TextView) main.findViewById(R.id.user_profile_login)).getText().toString());
        assertEquals("Dana", ((TextView) main.findViewById(R.id.user_profile_box)).getText().toString());

        // the menu leads to the profile, where logging out brings back the login entry
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.action_bar)).getMenu();
        assertEquals(context.getString(R.string.profile), menu.findItem(R.id.menu_login).getTitle().toString());
        // The menu item now leads to the profile screen rather than to Login.
        menu.performIdentifierAction(R.id.menu_login, 0);
        host.settle();
        assertEquals("Dana", text(R.id.fname));
        click(R.id.logout);
        assertFalse(new UserFunctions(context).isLoggedIn());
        // Logging out closes the profile and leaves the home screen on top.
        assertSame(main, host.top());
        assertEquals(context.getString(R.string.login), menu.findItem(R.id.menu_login).getTitle().toString());
    }

    @Test
    public void logInWithFacebook() {
        // The first two comma-separated fields come back below as the stored Facebook id and first
        // name.
        System.setProperty("koshergator.facebook.account", "1234567,Avi Cohen,avi@mail.example");
        try {
            Activity login = login();
            click(R.id.facebook_button);
            assertTrue(login.isFinishing());
        } finally {
            // The property is cleared even when the test fails, so later tests do not log in
            // through Facebook.
            System.clearProperty("koshergator.facebook.account");
        }
        assertEquals("Avi Cohen", new DatabaseHandler(context).getUserDetails().get("fname"));
        // Appending "" turns the id into a string, whatever type the getter returns.
        assertEquals("1234567", new UserFunctions(context).getUserFromDB().getFacebookId() + "");
    }

    @Test
    public void registerAnonymously() {
        Activity login = login();
        click(R.id.registerAnon);
        assertTrue(login.isFinishing());
        // An anonymous registration stores the user under the name "anon".
        assertEquals("anon", new UserFunctions(context).getUserFromDB().getName());
    }

    @Test
    public void registerWithEmailOpensTheProfile() {
        login();
        click(R.id.registerbtn);
        type(R.id.fname, "Miriam");
        type(R.id.email, "miriam@mail.example");
        type(R.id.pword, "secret1");
        // The repeated password differs on purpose, so the first submission must be refused.
        type(R.id.pword2, "secret2");
        click(R.id.register);
        assertEquals(context.getString(R.string.PasswordsDontMatch), text(R.id.register_error));

        type(R.id.pword2, "secret1");
        click(R.id.register);
        // After a successful registration the profile screen is shown with the entered details.
        assertTrue(host.top() instanceof Registered);
        assertEquals("Miriam", text(R.id.fname));
        assertEquals("miriam@mail.example", text(R.id.email));
    }

    @Test
    public void resetAForgottenPassword() throws JSONException {
        signUp("yossi@mail.example", "secret1");
        login();
        click(R.id.passres);
        type(R.id.forpas, "nobody@mail.example");
        // An address with no account gives the no-e-mail failure text.
        click(R.id.respass);
        assertEquals(context.getString(R.string.ForgotPasswordResetFailNoEmail), text(R.id.alert));

        type(R.id.forpas, "yossi@mail.example");
        click(R.id.respass);
        assertEquals(context.getString(R.string.ForgotPasswordResetSuccess), text(R.id.alert));
        // After a reset, the old password no longer logs in.
        assertTrue(new UserFunctions().loginUser("yossi@mail.example", "secret1").has("error"));
    }

    @Test
    public void changeThePasswordFromTheProfile() throws JSONException {
        JSONObject user = signUp("sara@mail.example", "secret1");
        // Storing the user locally makes the profile screen open as that logged-in user.
        new UserFunctions(context).addUser(user.getString("name"), user.getString("email"), user.getString("uniqueId"));
        host.start(new Intent(context, Registered.class));
        click(R.id.changePassword);
        type(R.id.oldpass, "wrong1");
        type(R.id.newpass, "secret2");
        type(R.id.newpassRepeat, "secret2");
        click(R.id.btchangepass);
        // A wrong old password is refused even though both new fields match.
        assertEquals(context.getString(R.string.InvalidoldPassword), text(R.id.alertpass));

        type(R.id.oldpass, "secret1");
        click(R.id.btchangepass);
        assertEquals(context.getString(R.string.YourPasswordissuccessfullychanged), text(R.id.alertpass));
        // The changed password now logs in on the server.
        assertTrue(new UserFunctions().loginUser("sara@mail.example", "secret2").has("success"));
    }
}
