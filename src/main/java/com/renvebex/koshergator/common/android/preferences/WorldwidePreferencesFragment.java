/*
 * Binds the shared region preferences fragment to sources outside any single region, returning the
 * WorldWide label and the WORLDWIDE_SOURCES key to the base class.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class WorldwidePreferencesFragment extends BasePreferencesFragment {

    public static final String REGION="WorldWide";
    public static final String REGION_SOURCES="WORLDWIDE_SOURCES";

    public WorldwidePreferencesFragment() {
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
