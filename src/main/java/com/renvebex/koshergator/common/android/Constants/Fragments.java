/*
 * Holds one key string, stored under ID, that names a fragment identifier.
 */
package com.renvebex.koshergator.common.android.Constants;

public class Fragments {
    public  final static String ID = "fragmentId";
}
