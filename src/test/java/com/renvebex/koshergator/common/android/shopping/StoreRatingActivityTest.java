package com.renvebex.koshergator.common.android.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.StoreItemView;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreRatingItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreRatingActivityTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aRatingOfTheStoreIsSavedAndShownFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String author = AppHost.logIn().getString("name");
        StoreItem here = new StoreItem();
        here.setLat("51.5741");
        here.setLng("-0.1960");
        StoreItem deli = Helpers.mapStoresList(new ServerFunctions(context).getStoresList(here, 0), context).get(0);
        AppHost host = new AppHost();
        host.start(new Intent(context, StoreItemView.class).putExtra("StoreItem", deli)).findViewById(R.id.linkToRatings).performClick();
        host.settle();
        Activity rating = host.top();

        rating.findViewById(R.id.sendData).performClick();
        assertEquals(context.getString(R.string.RatingNotSet), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.commentEd)).setText("Fresh challah on Fridays");
        rating.findViewById(R.id.sendData).performClick();
        host.settle();

        ListView ratings = rating.findViewById(R.id.list);
        StoreRatingItem sent = (StoreRatingItem) ratings.getAdapter().getItem(0);
        assertEquals("Fresh challah on Fridays by " + author, sent.getComment() + " by " + sent.getUser().getName());
        assertTrue(new ServerFunctions(context).getStoreRatingList(deli, 0).toString().contains("Fresh challah on Fridays"));
    }
}
