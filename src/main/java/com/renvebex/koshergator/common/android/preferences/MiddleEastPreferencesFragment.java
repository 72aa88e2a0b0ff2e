/*
 * Preference screen for the Middle East region; its MIDDLEEAST_SOURCES key is the preference that
 * MyPrefsHeaderAdapter's Middle East switch controls.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class MiddleEastPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Middle East";
    public static final String REGION_SOURCES = "MIDDLEEAST_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }
}
