/*
 * Binds the shared region preferences fragment to South America: the overrides return a fixed
 * display label and a fixed source-group key, and nothing else is customised.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class SouthAmericaPreferencesFragment extends BasePreferencesFragment {

    public static final String REGION="South America";
    public static final String REGION_SOURCES="SOUTH_AMERICA_SOURCES";

    public SouthAmericaPreferencesFragment() {
        super();
    }

    @Override
    public String getRegion() {
        return REGION;
    }

    @Override
    public String getRegionSource() {
        return REGION_SOURCES;
    }

}
