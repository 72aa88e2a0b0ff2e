/*
 * Preference screen for the Asia region; its ASIA_SOURCES key is also the preference that
 * MyPrefsHeaderAdapter's Asia switch controls.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class AsiaPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Asia";
    public static final String REGION_SOURCES = "ASIA_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
