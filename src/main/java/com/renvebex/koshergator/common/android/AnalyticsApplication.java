package com.renvebex.koshergator.common.android;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application; it holds the one analytics tracker that the screens share.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = new Tracker();
        return mTracker;
    }
}
