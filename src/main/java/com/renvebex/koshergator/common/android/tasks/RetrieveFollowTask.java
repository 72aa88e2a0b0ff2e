/*
 * Fetches the follow data for one product off the UI thread and, when the reply maps to a
 * ProductItem, hands it to the fragment and has it show results.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveFollowTask extends AsyncTask<String, String, ProductItem> {

    private UserFunctions userFunctions = new UserFunctions();
    private ProductItem productItem;
    private AbstractFragment abstractFragment;


    public RetrieveFollowTask(ProductItem productItem, AbstractFragment abstractFragment, Context context) {
        this.productItem = productItem;
        this.abstractFragment = abstractFragment;
        userFunctions = new UserFunctions(context);
    }

    @Override
    protected ProductItem doInBackground(String... params) {
        // getFollow's JSON reply is mapped with the same helper the list tasks use, and both a
        // null reply and a mapping JSONException make the task return null.
        JSONObject result = userFunctions.getFollow(productItem);
        if(result!=null) {
            try {
                return ProductsHelpers.mapProductItem(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ProductItem res) {
        // A null result or a missing fragment leaves the fragment untouched, so a failure shows
        // nothing new.
        if(abstractFragment!=null && res!=null) {
            abstractFragment.setData(res);
            abstractFragment.showResults();
        }
    }
}
