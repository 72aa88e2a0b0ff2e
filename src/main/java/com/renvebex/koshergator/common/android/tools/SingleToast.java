package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one on screen instead of queueing.
 */
public class SingleToast {

    private static Toast toast;

    public static void show(Context context, String text, int duration) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
