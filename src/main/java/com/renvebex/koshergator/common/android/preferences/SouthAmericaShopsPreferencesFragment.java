/*
 * Points the shared region preferences fragment at South American shops, reusing the plain South
 * America label with its own shops source key.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class SouthAmericaShopsPreferencesFragment extends BasePreferencesFragment {

    public static final String REGION = "South America";
    /**
     * Distinct from the plain South America key, so shop sources remain separate although both
     * fragments show the same label.
     */
    public static final String REGION_SOURCES = "SOUTH_AMERICA_SHOPS_SOURCES";

    public SouthAmericaShopsPreferencesFragment() {
        super();
    }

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
