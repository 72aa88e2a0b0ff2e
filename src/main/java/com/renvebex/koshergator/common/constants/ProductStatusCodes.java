/*
 * Three status levels, OK, WARNING and STOP, with a lookup by name.
 */
package com.renvebex.koshergator.common.constants;

public enum ProductStatusCodes {
    OK, WARNING, STOP;

    /**
     * Case-insensitive name match: "stop" gives STOP, while unknown or null input gives null.
     */
    public static ProductStatusCodes fromSource(String text) {
        if (text != null) {
            for (ProductStatusCodes b : ProductStatusCodes.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }
}
