/*
 * Binds the shared region preferences fragment to North America: its two overrides hand the base a
 * fixed region label and a fixed source-group key, and nothing else is customised.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class NorthAmericaPreferencesFragment extends BasePreferencesFragment {

    public static final String REGION="North America";
    public static final String REGION_SOURCES="NORTH_AMERICA_SOURCES";

    public NorthAmericaPreferencesFragment() {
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
