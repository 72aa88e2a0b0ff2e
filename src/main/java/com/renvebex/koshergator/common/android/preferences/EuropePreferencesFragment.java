/*
 * Preference screen for the Europe region; its EUROPE_SOURCES key is also the preference that
 * MyPrefsHeaderAdapter's Europe switch controls.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class EuropePreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Europe";
    public static final String REGION_SOURCES = "EUROPE_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
