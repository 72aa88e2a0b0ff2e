/*
 * Preference screen for the "E-adds" group; its EADDS_SOURCES key is also the preference that
 * MyPrefsHeaderAdapter's matching switch controls.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class EAddsPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "E-adds";
    public static final String REGION_SOURCES = "EADDS_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
