/*
 * Plain Activity base with four callback hooks, each empty here for subclasses to override.
 */
package com.renvebex.koshergator.common.android.baseactivities;

import android.app.Activity;

public class BaseActivity extends Activity {
    public void showResults() {

    }

    public void startTask() {

    }

    public void result(boolean b) {

    }

    public void setNetworkState(Boolean b) {

    }
}
