/*
 * Preference screen for Australia shops; its key contains "_SHOPS_", the marker CountryEnabler
 * uses to update shop sources rather than data sources.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class AustraliaShopsPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Australia";
    public static final String REGION_SOURCES = "AUSTRALIA_SHOPS_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }
}
