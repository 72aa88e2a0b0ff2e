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
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.models.ProductItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsTheRatingWithItsCommentAndReturnsOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserFunctions users = new UserFunctions(context);
        JSONObject user = users.registerAnonUser().getJSONObject("success").getJSONObject("user");
        users.addUser(user.getString("name"), user.getString("email"), user.getString("uniqueId"));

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
