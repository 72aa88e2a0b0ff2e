/*
 * Supplies place suggestions for a store search box from a remote autocomplete service. The filter
 * sends the typed text through ServerFunctions on the Filter worker thread, collects the
 * "description" string of each prediction, and publishResults swaps mData for that list on the UI
 * thread. getCount and getItem read only mData.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renvebex.koshergator.common.android.functions.ServerFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	
	/**
	 * One ServerFunctions instance serves every query this adapter filters.
	 */
	private ServerFunctions serverFunctions = new ServerFunctions();
	private ArrayList<String> mData = new ArrayList<>();
    
	public StoresAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

	@Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // No bounds check here: the position must be below getCount or the list throws.
        return mData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
			@Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
					// A new list per query keeps earlier results out. This runs on the Filter
					// worker thread, so the server call stays off the UI thread; mData is replaced
					// in publishResults on the UI thread.
					ArrayList<String> data = new ArrayList<>();							
					JSONObject jsonObject = serverFunctions.getAutoCompleteGoogle(constraint.toString());
					
					// A null response, or one without a "predictions" key, leaves the list empty
					// and the count at 0.
					if (jsonObject != null && jsonObject.has("predictions")){
						try {
							JSONArray predictionsArray = jsonObject.getJSONArray("predictions");
							
							for (int i = 0, count = predictionsArray.length(); i < count; ++i) {
								JSONObject predictionJsonObject = predictionsArray.getJSONObject(i);
								// Predictions without a "description" are skipped; for example,
								// three predictions with one lacking it give two suggestions.
								if (predictionJsonObject.has("description")){
									data.add(predictionJsonObject.getString("description"));									
								}								
							}
						} catch (JSONException jsonException) {							
							// On a parse error, descriptions added before it are kept and still
							// published.
							Log.e("myException", jsonException.getMessage());
						}
					}					
                    filterResults.values = data;
                    filterResults.count = data.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.values != null) {
                    mData = (ArrayList<String>) results.values;
                }
                // An empty result invalidates the data set, while any suggestions trigger a
                // redraw.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
