/*
 * Fetches products and shops from a server through ServerFunctions and turns the responses into
 * model lists with ProductsHelpers. Each constructor first runs init to store the source name and
 * create ServerFunctions from the Context, then stores whichever of user, productItem or sources
 * it was given. The constructor used decides which lookups return data: the no-query getData needs
 * a user, and the shop lookup sends productItem.
 */
package com.renvebex.koshergator.common.android.interfaces;

import android.content.Context;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.ShopSource;

import java.util.ArrayList;
import java.util.List;

/*
        Retrieves products and shops from the server.
         */
public class retrieveProducts implements iHelpers {

    /**
     * Passed to every server call; the constructor that takes a list of ShopSource sets it to an
     * empty string.
     */
    private String source;

    private ServerFunctions serverFunctions;

    /**
     * Set only by the constructor that takes a User; while it is null, getData(results) adds
     * nothing.
     */
    private User user;

    private ProductItem productItem;

    private List<ShopSource> sources;

    public retrieveProducts(Context context,String source) {
        init(context,source);
    }

    public retrieveProducts(Context context, String source, User user) {
        init(context,source);
        this.user = user;
    }

    public retrieveProducts(Context context, String source, ProductItem productItem) {
        init(context,source);
        this.productItem = productItem;
    }

    public retrieveProducts(Context context, List<ShopSource> sources, ProductItem productItem) {
        init(context,"");
        this.productItem = productItem;
        this.sources = sources;
    }

    /**
     * Shared by all the constructors, so every instance has a source and a ServerFunctions before
     * any getData call.
     */
    private void init(Context context,String source){
        this.source = source;
        serverFunctions = new ServerFunctions(context);
    }

    public void crawlAlerts(ArrayList<AlertItem> results){

    }

    public void crawlStores(ArrayList<StoreItem> results){

    }
    public void crawlSymbols(ArrayList<SymbolItem> results){

    }

    @Override
    public void getData(ArrayList<ProductItem> results) {
        if (user != null) {
            // Fetches this user's products for the source and appends them to results.
            results.addAll(ProductsHelpers.getList(serverFunctions.getProducts(source, user)));
        }
    }

    @Override
    public void getData(String searchQuery, ArrayList<ProductItem> results) {
        // Unlike the user lookup, this one runs on every call, whichever constructor was used.
        results.addAll(ProductsHelpers.getList(serverFunctions.getProducts(source, searchQuery)));
    }

    /**
     * lattitude and longitude are ignored. The shops depend only on productItem, which is null
     * unless a constructor that takes one was used.
     */
    @Override
    public void getData(String lattitude, String longitude, ArrayList<ShopItem> results) {
        results.addAll(ProductsHelpers.getShops(serverFunctions.getShops(source, productItem)));
    }



}
