package com.renvebex.koshergator.common.android.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvebex.koshergator.common.android.ContinentsCountriesActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderExpListViewTest {

    @Test
    public void pinnedHeaderFollowsTheGroupAtTheTop() {
        KosherDatabase db = new KosherDatabase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40; i++) {
            String continent = i < 25 ? "Europe" : "North America";
            long id = db.addCountry("Country " + i, continent);
            db.addSource("Source " + i, "source" + i, "http://sources.example/" + i, String.valueOf(id), true);
        }
        Activity activity = Robolectric.buildActivity(ContinentsCountriesActivity.class).setup().get();
        PinnedHeaderExpListView list = activity.findViewById(R.id.list);
        View header = LayoutInflater.from(activity).inflate(R.layout.group_item, null);
        TextView title = header.findViewById(R.id.group);
        list.setPinnedHeaderView(header);
        int northAmerica = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));

        scrollTo(list, 10, 0);
        assertEquals("Europe", title.getText().toString());
        assertEquals(0, header.getTop());

        scrollTo(list, northAmerica, 0);
        assertEquals("North America", title.getText().toString());
        scrollTo(list, northAmerica + 3, 0);
        assertEquals("North America", title.getText().toString());

        // The row of the next group, half under the header, pushes the header half out.
        int height = header.getHeight();
        scrollTo(list, northAmerica, height / 2);
        assertEquals("Europe", title.getText().toString());
        assertEquals(height / 2 - height, header.getTop());
    }

    private static void scrollTo(ExpandableListView list, int flatPosition, int y) {
        list.setSelectionFromTop(flatPosition, y);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
