package com.renvebex.koshergator.common.android.tasks;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.AlertActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckSubscriptionTaskTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void cancelAdsWithoutPaymentOpensThePurchaseScreen() {
        AppHost host = new AppHost();
        Activity alerts = host.start(new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class));
        alerts.findViewById(R.id.ads_include).findViewById(R.id.cancel_ads).performClick();
        host.settle();
        assertTrue(host.top() instanceof PurchaseActivity);
    }
}
