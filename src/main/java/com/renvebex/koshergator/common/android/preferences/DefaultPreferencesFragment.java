package com.renvebex.koshergator.common.android.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.renvebex.koshergator.common.android.R;

/**
 * The general settings kept in the default shared preferences. Listed in
 * PreferencesV2.isValidFragment.
 */
public class DefaultPreferencesFragment extends PreferenceFragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.my_prefs_options);
    }
}
