/*
 * Preference screen for Middle East shops; its key, "MIDDLE_EAST_SHOPS_SOURCES", is spelled unlike
 * "MIDDLEEAST_SOURCES" but contains the "_SHOPS_" marker CountryEnabler checks.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class MiddleEastShopsPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Middle East";
    public static final String REGION_SOURCES = "MIDDLE_EAST_SHOPS_SOURCES";
    private CountryEnabler mCountryEnabler;

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
