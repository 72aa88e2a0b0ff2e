/*
 * Points the shared region preferences fragment at shops shared by users, pairing the "Users
 * shared" label with its own source key instead of a geographic region.
 */
package com.renvebex.koshergator.common.android.preferences;

import com.renvebex.koshergator.common.android.baseactivities.BasePreferencesFragment;

public class UserShopsPreferencesFragment extends BasePreferencesFragment {

    public static final String REGION="Users shared";
    /**
     * The only key here that is not tied to a geographic region.
     */
    public static final String REGION_SOURCES ="USER_SHOPS_SOURCES";

    public UserShopsPreferencesFragment() {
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
