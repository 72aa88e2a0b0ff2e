package com.renvebex.koshergator.common.android.promote;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.renvebex.koshergator.BuildConfig;
import com.renvebex.koshergator.common.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void doNotShowAgainStoresThisVersionCode() {
        InfoActivity activity = Robolectric.setupActivity(InfoActivity.class);
        ((CheckBox) activity.findViewById(R.id.skip)).performClick();
        assertEquals(BuildConfig.VERSION_CODE, activity.getSharedPreferences("koshergator", 0).getInt("skipMessageCode", 0));
    }
}
