/*
 * Shows AlertItem rows in a list and draws each row in one of two ways. A row whose title is
 * exactly "ads" becomes an ad banner. The banner's request carries the row's notes plus a keyword
 * array from resources. Any other row shows its title, a formatted date and the name of its data
 * source. getItem, getCount and getCustomView all read the list that was given to the constructor.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.models.AlertItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlertListAdapter  extends ArrayAdapter<AlertItem> {
    /**
     * This is the same list handed to the superclass, and the overrides below read this field.
     */
    private List<AlertItem> objects = null;
    private Context context;
    public AlertListAdapter(@NonNull Context context, int resource, @NonNull List<AlertItem> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;

    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    @SuppressLint("InflateParams")
    public View getCustomView(int position, View convertView, @NonNull ViewGroup parent) {

        // With no items, the incoming convertView is returned unchanged, which may be null.
        if (objects.size() <=0) {
            return convertView;

        }
        AlertItem alertItem = objects.get(position);
        // A null entry skips both layouts and returns whatever convertView was passed in.
        if (alertItem != null) {
            // The literal title "ads" marks an ad row; getTitle must not return null here, or
            // equals throws.
            if (alertItem.getTitle().equals("ads")) {

                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ads_layout, null);
                AdView mAdView = convertView.findViewById(R.id.adView);
                if (mAdView != null) {
                    AdRequest.Builder builder =  new AdRequest.Builder();
                    // The item's notes become the first targeting keyword, followed by every entry
                    // of R.array.ads_keywords.
                    builder.addKeyword(alertItem.getNotes());
                    String [] keywords = getContext().getResources().getStringArray(R.array.ads_keywords);
                    for (String keyword : keywords) {
                        builder.addKeyword(keyword);
                    }
                    AdRequest adRequest = builder.build();
                    mAdView.loadAd(adRequest);
                }
                Button button = convertView.findViewById(R.id.cancel_ads);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            } else {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated on every call, so a recycled convertView is not reused.
            convertView = inflater.inflate(R.layout.alert_itemview, parent, false);
            convertView.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.white));
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            TextView txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
            TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            txtTitle.setText(alertItem.getTitle());
            // The timestamp is read as milliseconds since the epoch. It is shown as a two-digit
            // day, a short month name, a line break and the year, in the default locale and time
            // zone.
            txtDate.setText(new SimpleDateFormat("dd MMM\n yyyy").format(new Date(alertItem.getTimestamp())));
            // A missing data source leaves the description empty instead of throwing.
            txtDescription.setText(alertItem.getDataSource() != null ? alertItem.getDataSource().getName() : "");
        }

        }

        return convertView;
    }

    @Override
    public AlertItem getItem(int position) {
        // This is null-safe on the list only; a position outside the list still throws from
        // List.get.
        return objects != null ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;    }

    @Override
    public int getCount() {
        return objects != null ? objects.size() : 0;
    }


}
