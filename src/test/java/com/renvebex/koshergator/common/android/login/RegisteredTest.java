package com.renvebex.koshergator.common.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisteredTest {

    @Test
    public void showsTheUserOpensChangePasswordAndLogsOut() {
        Context context = RuntimeEnvironment.getApplication();
        new DatabaseHandler(context).addUser("Dana", "", "dana@example.org", "uid-1", "");
        Registered activity = Robolectric.setupActivity(Registered.class);
        assertEquals("Dana", ((TextView) activity.findViewById(R.id.fname)).getText().toString());

        activity.findViewById(R.id.changePassword).performClick();
        assertEquals(ChangePassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.logout).performClick();
        assertFalse(new UserFunctions(context).isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
