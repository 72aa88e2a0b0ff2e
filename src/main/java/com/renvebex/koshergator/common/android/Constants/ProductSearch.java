/*
 * Holds three key strings: a search query, a barcode and a perform-search flag.
 */
package com.renvebex.koshergator.common.android.Constants;

public class ProductSearch {
    public static final String QUERY = "searchQuery";
    public static final String BARCODE = "searchBARCODE";
    public static final String PERFORM_SEARCH = "performSearch";
}
