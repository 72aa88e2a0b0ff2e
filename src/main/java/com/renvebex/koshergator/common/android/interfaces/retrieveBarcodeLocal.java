/*
 * Looks up products by barcode in a local KosherDatabase, which is opened from the Context passed
 * to the constructor. Only the two-argument getData does any work: it appends the database matches
 * to the caller's list without clearing it. Every other lookup returns with the list unchanged.
 */
package com.renvebex.koshergator.common.android.interfaces;

import android.content.Context;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public class retrieveBarcodeLocal implements iHelpers



{
    /**
     * Created once per instance, so every barcode lookup through this object goes through the same
     * database helper.
     */
    private KosherDatabase kosherDatabase;

    public retrieveBarcodeLocal(Context context) {
        kosherDatabase = new KosherDatabase(context);
    }

    @Override
    public void crawlAlerts(ArrayList<AlertItem> results) {

    }

    @Override
    public void crawlStores(ArrayList<StoreItem> results) {

    }
    @Override
    public void crawlSymbols(ArrayList<SymbolItem> results) {

    }

    @Override
    public void getData(ArrayList<ProductItem> results) {

    }



    /*
            Looks up products by barcode in the local database
         */
    @Override
    public void getData(String barcode, ArrayList<ProductItem> results) {
        // Appends rather than replaces, so any entries already in results stay ahead of the
        // matches.
        results.addAll(kosherDatabase.getProductsByBarcode(barcode));
    }

    @Override
    public void getData(String lattitude, String longitude, ArrayList<ShopItem> results) {

    }
}
