/*
 * True for any non-null string of length one or more; spaces count.
 */
package com.renvebex.koshergator.common.android.tools;

public class Strings {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
