/*
 * Looks up products by barcode off the UI thread for a KosherListFragment. onPreExecute sets the
 * adapter, then doInBackground posts the barcode, passover setting, source codes and product type
 * for the requested page and maps the reply. onPostExecute appends the rows to the caller's
 * itemList and picks which progress-finish call to make. total and barcodeName are written in the
 * background and read afterwards on the UI thread.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.KosherListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveBarCodeName extends AsyncTask<Void, Void, List<ProductItem>> {
    public ArrayList<ProductItem> itemList;
    private final KosherListFragment context;
    private final SharedPreferences sharedPrefs;
    private final String barCode;
    private int total;
    private int page=0;
    private final UserFunctions userFunctions;
    private String barcodeName;

    public RetrieveBarCodeName(KosherListFragment context,ArrayList<ProductItem> itemList, String barCode, int page) {
        this.context = context;
        this.itemList = itemList;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        this.barCode = barCode;
        this.page = page;
        userFunctions = new UserFunctions(context.getContext());
    }

    @Override
    protected List<ProductItem> doInBackground(Void... params) {
        JSONParser jsonParser = new JSONParser();
        JSONObject json = null;
        JSONObject postData = new JSONObject();
        try {
            postData.put("barcode", barCode);
            // Sent as the string "true" or "false" through the +"" concatenation, and false when
            // the preference was never stored.
            postData.put("passoverEnabled", sharedPrefs.getBoolean("isPassoverEnabled",false)+"");
            String[] locSources = context.getResources().getStringArray(R.array.localSources);
            JSONArray sources = new JSONArray();
            // With an empty resource array the request carries no sources key at all.
            if(locSources.length>0) {
                for (String locSource : locSources) {
                    // Splits on a literal pipe and keeps the part before the first one, so an
                    // entry "A|B" yields "A"; codes equal to EADDS are left out of the request.
                    String source = locSource.split("\\|")[0];
                    if (!source.equals(DataSources.EADDS.toString()))
                        sources.put(source);
                }
                postData.put("sources", sources);
            }
            postData.put("productType", context.getResources().getString(R.string.product_type));
            json = jsonParser.getJSONFromUrl(ServerFunctions.productsUrlJsonBarcode, postData, page);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            try {
                JSONObject products = json.getJSONObject("products");
                // total is set before the other lookups, so a reply with a malformed productUpc or
                // data keeps its count here while the method still returns an empty list.
                total = products.getInt("total");
                // barcodeName stays null when the response has no productUpc, and that null is
                // passed to finishProgressBarcode when nothing was found.
                if(!products.isNull("productUpc"))
                    barcodeName = products.getJSONObject("productUpc").getString("name");
                if (total > 0) {
                    if (products != null && products.length() > 0) {
                        return publishProducts(products.getJSONArray("data"));
                    }
                }
            } catch (JSONException jsErr) {
                Log.d("KOSHERGATOR-common", jsErr.getMessage());
            }
        }
         return new ArrayList<>();
    }

    private ArrayList<ProductItem> publishProducts(JSONArray jsonArray) throws JSONException {
        ArrayList<ProductItem> output = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            ProductItem item = ProductsHelpers.mapProductItem(jsonObj);
            output.add(item);
            // For non-subscribers an ad row follows the items at indexes 10, 20 and so on, and i >
            // 9 skips index 0. A page of 25 items becomes 27 rows, each ad carrying the preceding
            // item's name and brand as notes.
            if (i % 10 == 0 && i > 9 && !userFunctions.isSubscribed()) {
                ProductItem ad = new ProductItem();
                ad.setProduct("ads");
                ad.setNotes(item.getProduct() + " " + item.getBrand());
                output.add(ad);
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(List<ProductItem> result) {
        itemList.addAll(result);
        context.notifyDataSetChanged();
        context.updateTitle(total);
        // This tests the whole shared list, not this page's rows, so a later empty page still
        // calls finishProgress when earlier rows exist. Only an empty list passes the barcode name
        // on.
        if (itemList.isEmpty()) context.finishProgressBarcode(barcodeName);
        else context.finishProgress();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        context.setAdapter();
        super.onPreExecute();
    }
}
