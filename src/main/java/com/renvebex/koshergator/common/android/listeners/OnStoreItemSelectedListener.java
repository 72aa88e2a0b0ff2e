/*
 * Callback contract for a store item being selected or added, plus a detail-attached query.
 */
package com.renvebex.koshergator.common.android.listeners;

import com.renvebex.koshergator.common.constants.StoreItem;

public interface OnStoreItemSelectedListener
{
    Boolean isDetailActivityAttached();

    void onStoreItemSelected(StoreItem item);

    void onStoreItemAdd(StoreItem item);
}
