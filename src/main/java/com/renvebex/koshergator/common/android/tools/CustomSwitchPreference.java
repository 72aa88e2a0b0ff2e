package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.preference.SwitchPreference;

/** The switch the source settings build in code, one per source or shop. */
public class CustomSwitchPreference extends SwitchPreference {
    public CustomSwitchPreference(Context context) {
        super(context);
    }
}
