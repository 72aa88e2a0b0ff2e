/*
 * Stores a search pattern and a page number for symbol lookups and creates a ServerFunctions
 * without a Context. Each method required by iHelpers has an empty body, so a list passed to any
 * of them comes back as it went in.
 */
package com.renvebex.koshergator.common.android.interfaces;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

/*
        Symbol retriever; none of its lookups return data yet.
         */
public class retrieveSymbols implements iHelpers {
    private int page;
    private String pattern;

    private ServerFunctions serverFunctions;

    /**
     * The pattern and page are stored as given, with no null or range check.
     */
    public retrieveSymbols(String pattern, int page) {
        serverFunctions = new ServerFunctions();
        this.page = page;
        this.pattern = pattern;
    }

    public void crawlAlerts(ArrayList<AlertItem> results){

    }

    public void crawlStores(ArrayList<StoreItem> results){

    }
    public void crawlSymbols(ArrayList<SymbolItem> results){

    }

    @Override
    public void getData(ArrayList<ProductItem> results) {

    }
    @Override
    public void getData(String lattitude, String longitude, ArrayList<ShopItem> results) {

    }

    @Override
    public void getData(String barcode, ArrayList<ProductItem> results) {

    }
}
