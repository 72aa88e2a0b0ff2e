/*
 * Binds a list of StoreRatingItem reviews to row views showing the reviewer's name, the comment
 * and a rating bar. The constructor keeps the list it is given and reads the showMiles flag from
 * default shared preferences. getCount and getItem read that same list, treating null as empty.
 * getView and getDropDownView both go through getCustomView, which inflates a row only when no
 * recycled view is offered.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.StoreRatingItem;

import java.util.List;

public class StoresRatingListAdapter extends ArrayAdapter<StoreRatingItem> {
    private Context context;
    /**
     * Same list handed to ArrayAdapter; the overrides below read this field directly.
     */
    private List<StoreRatingItem> objects = null;
    private int layoutViewResourceId, textViewResourceId;
    private ImageLoader imageLoader;
    private boolean showMiles = false;

    public StoresRatingListAdapter(Context context, int layoutViewResourceId, int textViewResourceId, List<StoreRatingItem> objects) {
        super(context, layoutViewResourceId, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.layoutViewResourceId = layoutViewResourceId;
        imageLoader = new ImageLoader(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        showMiles = settings.getBoolean("showMiles", false);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView asks for no views.
        return objects != null ? objects.size() : 0;
    }

    @Override
    public StoreRatingItem getItem(int position) {
        return objects != null ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Reuses convertView when the ListView supplies one and inflates layoutViewResourceId
     * otherwise; attachToRoot is false because the ListView adds the row itself.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutViewResourceId, parent, false);
        }

        // The white cache background is set on every call, so recycled rows get it too.
        convertView.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.white));

        StoreRatingItem storeRatingItem;
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);

        // Fields are filled only for a non-null item; otherwise a recycled row keeps the text of
        // the row it showed before.
        if(objects.size() > 0)
        {
            storeRatingItem = objects.get(position);
            if(storeRatingItem != null)
            {
                txtTitle.setText(storeRatingItem.getUser().getName());
                txtDescription.setText(storeRatingItem.getComment());
                // The stored rating is divided by five before it reaches the bar, so a rating of 4
                // is passed as 0.8.
                ratingBar.setRating(storeRatingItem.getRating() / 5F);
            }
        }

        return convertView;
    }
}
