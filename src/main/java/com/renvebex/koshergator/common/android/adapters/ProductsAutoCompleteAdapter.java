/*
 * Supplies search-box suggestions from the local search history. The filter queries
 * HistoryDatabase with the typed text, and publishResults swaps mData for the resulting list on
 * the UI thread. getCount and getItem read only mData, never the ArrayAdapter's own list.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renvebex.koshergator.common.android.db.HistoryDatabase;

import java.util.ArrayList;

public class ProductsAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable{

    /**
     * Current suggestions; starts empty and is replaced as a whole by each published filter
     * result.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    private HistoryDatabase historyDatabase;


    public ProductsAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        historyDatabase = new HistoryDatabase(context);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // Out-of-range positions return an empty string instead of throwing.
        return (mData.size() > position)? mData.get(position) : "";
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // old mData but still invalidates the data set.
                if (constraint != null) {
                    // performFiltering runs on the Filter worker thread, so the history query
                    // stays off the UI thread. mData, which getCount reads, is replaced in
                    // publishResults on the UI thread.
                    ArrayList<String> data = historyDatabase.getHistoryArray(constraint.toString());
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
                // An empty result calls notifyDataSetInvalidated even though mData has already
                // been replaced by the empty list; any other result redraws with the new items.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }



}
