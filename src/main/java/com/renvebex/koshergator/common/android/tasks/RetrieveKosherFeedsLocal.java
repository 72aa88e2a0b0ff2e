/*
 * Searches the enabled local data sources for a pattern off the UI thread and hands the matches to
 * a KosherListFragment. The three-argument constructor or setParams must run before execute,
 * because doInBackground reads helpers and sharedPrefs, which only setParams assigns.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.KosherListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.interfaces.retrieveProductsLocal;
import com.renvebex.koshergator.common.android.tools.SingleToast;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public class RetrieveKosherFeedsLocal extends AsyncTask<String, String, String> {
    public ArrayList<ProductItem> itemList = new ArrayList<>();
    public ArrayList<ProductItem> itemListLocal = new ArrayList<>();
    int i;
    private Helpers helpers;
    private String pattern;
    private SharedPreferences sharedPrefs;
    private KosherListFragment context;
    private String sourceName;

    public RetrieveKosherFeedsLocal() {
    }

    public RetrieveKosherFeedsLocal(KosherListFragment context, String pattern, ArrayList<ProductItem> listLocal) {
        setParams(context, pattern, listLocal);
    }

    public void setParams(KosherListFragment context, String pattern, ArrayList<ProductItem> listLocal) {
        // The caller's list replaces the empty list created at the field, so results end up in the
        // caller's list.
        itemList = listLocal;
        this.pattern = pattern;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        this.context = context;
        helpers = new Helpers(context.getContext());
    }

    @Override
    protected String doInBackground(String... args) {
        // Each source whose preference is true or unset is queried in turn, appending its matches
        // to itemListLocal in source order. The task returns null because results travel through
        // that field.
        for (DataSource dataSource : helpers.getDataSources()) {
            if (sharedPrefs.getBoolean(dataSource.getSource(), true)) {
                new retrieveProductsLocal(dataSource, context.getContext()).getData(pattern, itemListLocal);
            }
        }
        return null;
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
    protected void onPostExecute(String file_url) {
        // Rows move into the caller's list only here, on the UI thread, and the adapter is set
        // afterwards, not in onPreExecute as in the other search tasks.
        itemList.addAll(itemListLocal);
        context.setAdapter();
        context.finishProgress();
        super.onPostExecute(file_url);
    }

    @Override
    public void onProgressUpdate(String... sourceNo) {
        // The toast is skipped once the fragment has no activity; the first progress value fills
        // the fetching_data format string.
        if (context.getActivity() != null)
            SingleToast.show(context.getActivity(), String.format(context.getResources().getString(R.string.fetching_data), sourceNo[0]), Toast.LENGTH_SHORT);
    }
}
