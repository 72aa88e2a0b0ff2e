/*
 * Shows the offline settings page by inflating the preferencesoffline XML resource once, when the
 * fragment is created; onResume adds nothing to the framework's behaviour.
 */
package com.renvebex.koshergator.common.android.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.renvebex.koshergator.common.android.R;

public class OfflinePreferencesFragment extends PreferenceFragment {

    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferencesoffline);
    }
    
    public void onResume() {
        super.onResume();
    }
}
