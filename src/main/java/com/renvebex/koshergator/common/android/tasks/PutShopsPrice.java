/*
 * Submits one price for a product at a shop through the static Helpers.putShopPrice call and
 * reports the boolean outcome back to ShopsPricesAddActivity. onPreExecute puts up a progress
 * dialog, and doInBackground makes the call and keeps its result in resultBool instead of
 * returning it. onPostExecute then dismisses the dialog and passes resultBool to the activity's
 * Result method on the main thread.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renvebex.koshergator.common.PriceItem;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.shopping.ShopsPricesAddActivity;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public class PutShopsPrice extends AsyncTask<String, String, String> {
    private User user;
    private ProductItem productItem;
    private ShopItem shopItem;
    private PriceItem priceItem;
    private SharedPreferences sharedPrefs;

    public ArrayList<ShopItem> itemList = new ArrayList<ShopItem>();
    private ShopsPricesAddActivity context;
    Helpers helpers;
    int i;

    iHelpers ihelper;

    public PutShopsPrice(ShopsPricesAddActivity context, ProductItem productItem, ShopItem shopItem, PriceItem priceItem) {
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getBaseContext());
        this.context = context;
        this.helpers = new Helpers(context.getBaseContext());
        this.productItem = productItem;
        this.shopItem = shopItem;
        this.priceItem = priceItem;

        // The User sent with the price is constructed here; none is taken from the caller.
        user = new User();

    }

    @Override
    protected String doInBackground(String... uri) {

        // The outcome travels in the resultBool field, and AsyncTask runs onPostExecute only after
        // this method has returned, so the value written here is the one read there.
        resultBool = Helpers.putShopPrice(user, productItem, shopItem, priceItem);

        return null;
    }

    @Override
    protected void onCancelled() {

        // When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
        // activity's Result method is not called.
        super.onCancelled();
    }

    private ProgressDialog progress = null;

    @Override
    protected void onPreExecute() {
        // The dialog is created here rather than in the constructor, so progress stays null until
        // the task is executed.
        progress = ProgressDialog.show(context, null, "Searching shops and prices...");
        super.onPreExecute();
    }

    /**
     * Stays false unless putShopPrice reports success, so the activity gets false by default.
     */
    private boolean resultBool = false;

    @Override
    protected void onPostExecute(String result) {
        // progress is assigned in onPreExecute, which AsyncTask runs before onPostExecute when the
        // task is started with execute.
        progress.dismiss();
        context.Result(resultBool);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The first progress value is formatted into the fetching_data string, so any
        // publishProgress call must pass at least one value.
        SingleToast.show(context, String.format(context.getResources().getString(R.string.fetching_data), values[0]), Toast.LENGTH_SHORT);
    }
}
