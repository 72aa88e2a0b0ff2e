/*
 * Preference screen for the Australia region; its AUSTRALIA_SOURCES key is also the preference
 * that MyPrefsHeaderAdapter's Australia switch controls.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class AustraliaPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Australia";
    public static final String REGION_SOURCES = "AUSTRALIA_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
