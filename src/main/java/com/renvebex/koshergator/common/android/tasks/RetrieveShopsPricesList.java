/*
 * Asks the server which shops carry one product and appends the parsed shops to a list owned by a
 * ShopPricesListFragment. doInBackground builds a JSON request holding the enabled shop data
 * sources and the product's name, brand and EAN. It posts that request through JSONParser to
 * ServerFunctions.shopsUrlJson and returns the reply. On the UI thread, onPostExecute converts the
 * reply with ProductsHelpers.getShops, adds the shops to itemList and calls showResults on the
 * fragment.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.fragments.ShopPricesListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.ShopSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A class to retrieve items from server and populate the list */
public class RetrieveShopsPricesList extends AsyncTask<String, String, JSONObject> {

    private ShopPricesListFragment context;
    private SharedPreferences sharedPrefs;
    public  ArrayList<ShopItem> itemList = new ArrayList<>();
    private String lat;
    private String lng;
    private ProductItem productItem;
    Helpers helpers;

    private JSONParser jsonParser ;


    /**
     * The fragment must already be attached, because its activity supplies the context for
     * preferences and Helpers.
     */
    public RetrieveShopsPricesList(ShopPricesListFragment context, String lat, String lng, ProductItem productItem, ArrayList<ShopItem> list) {
        this.itemList = list;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getActivity().getBaseContext());
        this.context = context;
        helpers = new Helpers(context.getActivity().getBaseContext());

        this.lat = lat;
        this.lng = lng;
        this.productItem = productItem;
        jsonParser = new JSONParser();

    }

    @Override
    protected JSONObject doInBackground(String... file_url) {


        // A source is included unless its code is saved as false in the default shared
        // preferences; a code never saved counts as enabled because the default is true. Example:
        // for sources A and B with only B saved as false, the result is ["A"].
        final ArrayList<String> sources = new ArrayList<String>() {{
            for(ShopSource dataSource : helpers.getShopDataSources()){
                // Use a sources from filter
                if(sharedPrefs.getBoolean(dataSource.getCode(), true)){
                    add(dataSource.getCode());
                }
            }
        }};




        JSONObject json = null;
        try {
            JSONObject jsonObj = new JSONObject();
                jsonObj.put("sources", new JSONArray(sources));

            JSONObject queryJSON = new JSONObject();
                queryJSON.put("product",productItem.getProduct());

                // brand and ean are added only when non-null, while product is always written.
                if(productItem.getBrand()!=null)
                    queryJSON.put("brand",productItem.getBrand());

                if(productItem.getEan()!=null)
                    queryJSON.put("ean",productItem.getEan());


            jsonObj.put("productItem", queryJSON);
            json = jsonParser.getJSONFromUrl(ServerFunctions.shopsUrlJson, jsonObj);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }



        return json;
    }



    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // New shops go after any existing entries, so the fragment's list grows instead of being
        // replaced.
        itemList.addAll(ProductsHelpers.getShops(response));
        context.showResults();
        super.onPostExecute(response);
    }





}
