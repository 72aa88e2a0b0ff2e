package com.renvebex.koshergator.common.android.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.UserFunctions;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void neitherTheStoreNorTheServerLetsAPurchaseThrough() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        AppHost host = new AppHost();
        Activity activity = host.start(new Intent(context, PurchaseActivity.class));
        ListView list = activity.findViewById(R.id.subscriptions);

        // With the store unpaid, tapping the first plan only shows the subscription-required
        // toast.
        list.performItemClick(null, 0, 0);
        host.settle();
        assertEquals(context.getString(R.string.SubscriptionRequired), ShadowToast.getTextOfLatestToast());

        // The store says paid; the server still refuses the purchase.
        Field paid = BillingStandIn.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            list.performItemClick(null, 0, 0);
            host.settle();
        } finally {
            // The flag is reset in finally so that other tests find the store unpaid.
            paid.set(null, false);
        }
        // The server refuses the purchase, so the user stays unsubscribed and the screen ends with
        // RESULT_CANCELED.
        assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
        assertFalse(new UserFunctions(context).isSubscribed());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
