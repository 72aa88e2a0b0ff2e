/*
 * Lists venue categories and checks free text against their names.
 */
package com.renvebex.koshergator.common.constants;

public enum StoreType {
    RESTAURANT,
    CAFE,
    SHOP,
    SUPERMARKET,
    SYNAGOGUE,
    CATERING,
    BUTCHER,
    HOTEL,
    OTHER,
    BAKERY;

    public static String[] getStringValues() {
        StoreType[] storeTypes = StoreType.values();

        String[] stringValues = new String[storeTypes.length];
        for (int i = 0; i < storeTypes.length; i++) {
            stringValues[i] = storeTypes[i].toString();
        }

        return stringValues;
    }

    /**
     * Matches constant names ignoring case, so "cafe" gives true. A null argument never equals a
     * name and gives false, so the result is never null.
     */
    public static Boolean hasStoreType(String storeType) {
        for (String stringValue : getStringValues()) {
            if (stringValue.equalsIgnoreCase(storeType)) {
                return true;
            }
        }
        return false;
    }
}
