/*
 * Declares data-gathering operations: getData overloads for products and shops, and crawl methods
 * for symbols, stores and alerts. Each returns void and takes an ArrayList, so results can come
 * back only through that list or through side effects.
 */
package com.renvebex.koshergator.common.helpers;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public interface iHelpers {
    void getData(String searchQuery, ArrayList<ProductItem> list);
    void getData(String type, String name, ArrayList<ShopItem> list);
    void getData(ArrayList<ProductItem> list);
    void crawlSymbols(ArrayList<SymbolItem> list);
    void crawlStores(ArrayList<StoreItem> list);
    void crawlAlerts(ArrayList<AlertItem> list);
}
