package com.renvebex.koshergator.common.android.functions;

import com.renvebex.koshergator.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.interfaces.retrieveProducts;
import com.renvebex.koshergator.common.constants.ErrorTypes;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend calls of UserFunctions and ServerFunctions against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @ClassRule
    public static final ExternalResource server = AppHost.server();
    private Context context;
    private UserFunctions userFunctions;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        userFunctions = new UserFunctions(context);
    }

    // registers on the server and stores the login locally, as the Register screen does
    private void signUp(String email, String password) throws Exception {
        User user = new User();
        user.setFirstName("Dana");
        user.setEmail(email);
        user.setPassword(password);
        JSONObject reply = userFunctions.registerUser(user).getJSONObject("success").getJSONObject("user");
        userFunctions.addUser(reply.getString("name"), reply.getString("email"), reply.getString("uniqueId"));
    }

    private ArrayList<ProductItem> search(String source, String text) {
        ArrayList<ProductItem> found = new ArrayList<>();
        new retrieveProducts(context, source).getData(text, found);
        return found;
    }

    @Test
    public void loginNeedsTheStoredPassword() throws Exception {
        signUp("dana@mail.example", "secret1");
        JSONObject ok = userFunctions.loginUser("dana@mail.example", "secret1");
        assertEquals("dana@mail.example", ok.getJSONObject("success").getJSONObject("user").getString("email"));
        JSONObject wrong = userFunctions.loginUser("dana@mail.example", "secret2");
        assertFalse(wrong.has("success"));
        assertEquals("AUTHENTICATION_ERROR", wrong.getJSONObject("error").getString("type"));
    }

    @Test
    public void productSearchFindsOnlyWhatTheDataHolds() {
        ArrayList<ProductItem> found = search("KLBD", "digestive");
        assertEquals(1, found.size());
        assertEquals("Digestive Wheatmeal Biscuits", found.get(0).getProduct());
        assertEquals("5012345001012", found.get(0).getEan());
        assertTrue(search("KLBD", "caviar").isEmpty());
        assertTrue(search("MBD", "digestive").isEmpty());
    }

    @Test
    public void ratingIsReadBackAfterItIsPut() throws Exception {
        signUp("rater@mail.example", "secret1");
        assertTrue(userFunctions.putRating("3", 4f, "Crunchy").has("success"));
        JSONObject rating = new ServerFunctions().getRatings("3", 0).getJSONArray("ratings").getJSONObject(0);
        assertEquals(4, rating.getInt("rating"));
        assertEquals("Crunchy", rating.getString("comment"));
        assertEquals("Dana", rating.getJSONObject("user").getString("name"));
    }

    @Test
    public void followIsPutReadAndRemoved() throws Exception {
        signUp("follower@mail.example", "secret1");
        ProductItem product = search("OUKOSHER", "matzo").get(0);
        assertTrue(userFunctions.putFollow(product).has("success"));
        assertTrue(ProductsHelpers.mapProductItem(userFunctions.getFollow(product)).isFollowed());
        assertEquals(1, userFunctions.getFollows(0).getJSONObject("products").getInt("total"));
        assertTrue(userFunctions.removeFollow(product).has("success"));
        assertFalse(ProductsHelpers.mapProductItem(userFunctions.getFollow(product)).isFollowed());
        assertEquals(0, userFunctions.getFollows(0).getJSONObject("products").getInt("total"));
    }

    @Test
    public void subscriptionCheckAnswersNotPaid() throws Exception {
        assertEquals(ErrorTypes.AUTHENTICATION_ERROR, new ServerFunctions(context).checkRemoteSubscription());
        signUp("payer@mail.example", "secret1");
        assertEquals(ErrorTypes.NOT_PAID, new ServerFunctions(context).checkRemoteSubscription());
    }
}
