/*
 * Loads one page of the user's followed products off the UI thread and appends them to a
 * caller-owned list. doInBackground asks UserFunctions.getFollows for the page, reads
 * products.total and products.data, and maps each row. onPostExecute adds the rows to that list
 * and has the fragment show results.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveFollowsListTask extends AsyncTask<String, String, List<ProductItem>> {

    /**
     * The list passed in by the caller; rows are appended to it rather than replacing it, so
     * successive pages accumulate.
     */
    private List<ProductItem> productItems;
    private AbstractFragment abstractFragment;
    private int total = 0;
    private int page;
    private UserFunctions userFunctions = new UserFunctions();
    private Context context;

    public RetrieveFollowsListTask(List<ProductItem> productItems, AbstractFragment abstractFragment, Context context, int page) {
        this.productItems = productItems;
        this.abstractFragment = abstractFragment;
        this.page = page;
        this.context = context;
        userFunctions = new UserFunctions(context);
    }

    @Override
    protected List<ProductItem> doInBackground(String... params) {
        JSONObject result = userFunctions.getFollows(page);
        if(result!=null) {
            try {
                JSONObject products = result.getJSONObject("products");
                total = products.getInt("total");
                if (total > 0) {
                    if (products != null && products.length() > 0) {
                        return publishProducts(products.getJSONArray("data"));
                    }
                }
            } catch (JSONException e) {
                Log.d("KOSHERGATOR-common", e.getMessage());
            }
        }
        // Null replies, zero totals and JSON errors all end here with an empty list, so addAll in
        // onPostExecute adds nothing.
        return new ArrayList<>();
    }

    private ArrayList<ProductItem> publishProducts(JSONArray jsonArray) throws JSONException {
        ArrayList<ProductItem> output = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            ProductItem item = ProductsHelpers.mapProductItem(jsonObj);
            output.add(item);
            // Same ad spacing as the other tasks: for non-subscribers an ad row follows indexes
            // 10, 20 and so on.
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
    protected void onPostExecute(List<ProductItem> res) {
        productItems.addAll(res);
        if(abstractFragment!=null) {
            // showResults runs whether or not any rows were added, including after a failed
            // request.
            abstractFragment.showResults();
        }
        super.onPostExecute(res);
    }
}
