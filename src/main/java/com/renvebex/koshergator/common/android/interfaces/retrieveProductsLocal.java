package com.renvebex.koshergator.common.android.interfaces;

import android.content.Context;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

/*
        Retrieves products of one data source from the local database.
         */
public class retrieveProductsLocal implements iHelpers {

    private KosherDatabase kosherDatabase;
    /**
     * Every lookup is limited to this data source.
     */
    private DataSource source;

    public retrieveProductsLocal(DataSource source, Context context) {
        this.source = source;
        kosherDatabase = new KosherDatabase(context);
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
    public void getData(String searchQuery, ArrayList<ProductItem> results) {
        // Appends the matches for searchQuery within source without clearing results. The other
        // lookups leave results unchanged.
        results.addAll(kosherDatabase.getProducts(searchQuery,source));
    }

    @Override
    public void getData(String lattitude, String longitude, ArrayList<ShopItem> results) {

    }

}
