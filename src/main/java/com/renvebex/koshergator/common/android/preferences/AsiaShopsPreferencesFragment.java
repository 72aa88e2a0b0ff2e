/*
 * Preference screen for Asia shops; it reports region "Asia" and a key containing "_SHOPS_", which
 * makes CountryEnabler update shop sources.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class AsiaShopsPreferencesFragment extends BasePreferencesFragment {
    public static final String REGION = "Asia";
    public static final String REGION_SOURCES = "ASIA_SHOPS_SOURCES";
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
