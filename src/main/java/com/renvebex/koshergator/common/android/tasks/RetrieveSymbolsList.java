/*
 * Loads one page of symbol entries from the server, optionally filtered by a search pattern, and
 * appends them to the list behind a SymbolsListFragment. doInBackground picks the request by
 * whether a pattern was given. getSymbolsItems maps the nested symbols.data array into SymbolItem
 * objects. onPostExecute appends them, tells the fragment the data changed and ends its progress
 * indicator.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.SymbolsListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveSymbolsList extends AsyncTask<String, String, List<SymbolItem>> {

    private ArrayList<SymbolItem> symbolItems;
    private SymbolsListFragment symbolsListFragment;
    private int page;
    private String pattern;
    private ServerFunctions serverFunctions = new ServerFunctions();

    public RetrieveSymbolsList(final ArrayList<SymbolItem> symbolItems, final SymbolsListFragment symbolsListFragment, final String pattern, int page) {
        this.symbolItems = symbolItems;
        this.symbolsListFragment = symbolsListFragment;
        this.page = page;
        this.pattern = pattern;
    }

    @Override
    protected List<SymbolItem> doInBackground(String... file_url) {
        JSONObject json;
        // A null pattern requests the plain page listing. Any other value, including an empty
        // string, uses the filtered request.
        if(this.pattern == null)
            json = serverFunctions.getSymbols(this.page);
        else
            json = serverFunctions.getSymbols(this.pattern, this.page);

        return getSymbolsItems(json);
    }

    /**
     * Returns an empty list for a null reply; otherwise it expects json.symbols.data to be an
     * array.
     */
    private List<SymbolItem> getSymbolsItems(JSONObject json) {
        List<SymbolItem> items = new ArrayList<SymbolItem>();

        if (json != null) {
            try {
                JSONObject symbols = json.getJSONObject("symbols");
                JSONArray itemsJSON = symbols.getJSONArray("data");
                int i;
                int length = itemsJSON.length();
                for(i=0; i< length; i++){
                    JSONObject obj = itemsJSON.getJSONObject(i);
                    SymbolItem item = new SymbolItem();
                    //mapping JSON object to our model
                    item.setId(obj.getInt("id"));
                    item.setName(obj.getString("name"));
                    item.setAddress(obj.getString("address"));
                    item.setEmail(obj.getString("email"));
                    item.setPhone(obj.getString("phone"));
                    item.setWebsite(obj.getString("website"));
                    item.setLocation(obj.getString("location"));
                    item.setUrl(obj.getString("url"));
                    item.setImgUrl(obj.getString("imgUrl"));
                    item.setContact(obj.getString("contact"));
                    // source is optional and may be JSON null. When it is present, its code, url
                    // and name are all required, and the code also sets the item's DataSources
                    // value.
                    if(obj.has("source") && !obj.isNull("source")) {
                        JSONObject source = obj.getJSONObject("source");
                        DataSource dataSource = new DataSource();
                        dataSource.setCode(source.getString("code"));
                        dataSource.setUrl(source.getString("url"));
                        dataSource.setName(source.getString("name"));
                        item.setDataSource(dataSource);
                        item.setDataSources(DataSources.fromSource(source.getString("code")));
                    }
                    items.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<SymbolItem> items) {
        // Items are appended before notifyDataSetChanged, so the fragment sees them when it
        // redraws.
        this.symbolItems.addAll(items);
        this.symbolsListFragment.notifyDataSetChanged();
        this.symbolsListFragment.finishProgress();
        super.onPostExecute(items);
    }

}
