/*
 * Preference screen for Africa shops; its key contains "_SHOPS_", the marker CountryEnabler uses
 * to choose shop sources over data sources.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class AfricaShopsPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Africa";
    public static final String REGION_SOURCES = "AFRICA_SHOPS_SOURCES";

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
