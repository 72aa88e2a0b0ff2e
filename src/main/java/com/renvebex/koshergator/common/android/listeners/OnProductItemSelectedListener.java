package com.renvebex.koshergator.common.android.listeners;

import com.renvebex.koshergator.common.models.ProductItem;

/**
 * An interface to define the expected behavior of a product item selected listener
 * in order to set or get information about a specific product item
 */
public interface OnProductItemSelectedListener
{
    /**
     * The Boolean wrapper allows a null return, so callers that unbox this result must allow for
     * null.
     */
    public Boolean isDetailActivityAttached();
    public void onProductItemSelected(ProductItem productItem);
    public void onSearchInput(String searchString);
    public void onSearchResult(String searchResult);
}
