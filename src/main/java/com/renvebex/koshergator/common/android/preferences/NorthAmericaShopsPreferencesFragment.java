/*
 * Points the shared region preferences fragment at North American shops, reusing the plain North
 * America label but returning its own source key.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class NorthAmericaShopsPreferencesFragment extends BasePreferencesFragment {

    public static final String REGION="North America";
    /**
     * Differs from the plain North America key, so shop sources stay apart even though the region
     * label is identical.
     */
    public static final String REGION_SOURCES="NORTH_AMERICA_SHOPS_SOURCES";

    public NorthAmericaShopsPreferencesFragment() {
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
