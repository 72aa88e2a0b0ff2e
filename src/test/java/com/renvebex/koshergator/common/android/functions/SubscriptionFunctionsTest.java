/*
 * Checks that a subscription saved from a login reply makes the user count as subscribed only
 * while its validTill time, in milliseconds, lies in the future.
 */
package com.renvebex.koshergator.common.android.functions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFunctionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves the subscription of a login reply, as Login does. */
    private void login(long validTill) throws Exception {
        // The reply copies the shape of a server login reply, but only the nested subscription
        // object is handed on to be saved.
        JSONObject reply = new JSONObject("{\"success\":{\"user\":{\"name\":\"Ann\",\"email\":\"ann@mail.example\",\"uniqueId\":\"u1\"},"
                + "\"subscription\":{\"validTill\":" + validTill + ",\"subscriptionType\":\"submonthly\",\"platform\":\"Android\"}}}");
        new SubscriptionFunctions(context).saveSubscriptionLocally(reply.getJSONObject("success").getJSONObject("subscription"));
    }

    @Test
    public void aSavedSubscriptionCountsUntilValidTill() throws Exception {
        assertFalse(new UserFunctions(context).isSubscribed());
        // One minute ahead, the subscription is still running.
        login(System.currentTimeMillis() + 60_000);
        assertTrue(new UserFunctions(context).isSubscribed());
        // One millisecond in the past, the same saved subscription has expired, so a second save
        // overwrites the first.
        login(System.currentTimeMillis() - 1);
        assertFalse(new UserFunctions(context).isSubscribed());
    }
}
