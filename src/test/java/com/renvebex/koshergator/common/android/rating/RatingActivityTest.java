package com.renvebex.koshergator.common.android.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.models.ProductItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void sendsTheRatingWithItsCommentAndReturnsOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();

        ProductItem product = new ProductItem();
        product.setId("2");
        product.setProduct("Dark Chocolate 70% Cocoa");
        AppHost host = new AppHost();
        Activity activity = host.start(new Intent(context, RatingActivity.class)
                .putExtra("ProductItem", product).putExtra("Rating", 4f));
        ((EditText) activity.findViewById(R.id.commentEd)).setText("Rich and dark");
        activity.findViewById(R.id.sendData).performClick();
        host.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new ServerFunctions().getRatings("2", 0).toString().contains("Rich and dark"));
    }
}
