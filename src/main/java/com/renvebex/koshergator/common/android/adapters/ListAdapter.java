/*
 * Shows a list of strings, one label per row, with rows inflated from country_source_list. The
 * list given to the constructor is kept and read by getItem, getCount and getCustomView.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvebex.koshergator.common.android.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {
    private List<String> objects = null;
    private Context context;

    public ListAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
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

        // An empty list returns convertView unchanged, which may be null.
        if (objects.size() <=0) {
            return convertView;

        }
        String country = objects.get(position);
        // A null entry skips inflation and returns whatever convertView was passed in, possibly a
        // recycled row still showing an earlier label.
        if (country != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and recycled views are not reused.
            convertView = inflater.inflate(R.layout.country_source_list, parent, false);
            convertView.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.white));
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(country);
        }

        return convertView;
    }

    @Override
    public String getItem(int position) {
        // This is null-safe on the list only; a position outside it still throws.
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
