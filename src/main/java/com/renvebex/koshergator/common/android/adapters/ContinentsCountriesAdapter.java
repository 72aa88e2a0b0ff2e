/*
 * Feeds an ExpandableListView with seven fixed region names as groups and the countries of each
 * region as children. The constructor queries KosherDatabase once per region and stores each
 * answer at the same index as its region, so groups and children stay parallel. Later calls only
 * read these arrays. Every group expands as soon as its header is drawn.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;

import java.util.ArrayList;
import java.util.List;

public class ContinentsCountriesAdapter extends CustomBaseExpandableListAdapter {
    /**
     * The order here fixes the group positions, and each string is also the key passed to
     * getCountries.
     */
    private String [] groups = new String [] {"Europe", "North America", "South America", "Africa", "Asia", "Australia", "WorldWide"} ;
    private final Context context;

    private final List<String[]> children;
    public ContinentsCountriesAdapter(Context context) {
        super(context);
        this.context = context;
        KosherDatabase db = new KosherDatabase(context);
        children = new ArrayList<>();
        // Each query result lands at the index of its region, which getChildrenCount and getChild
        // rely on.
        for (String group : groups) {
            children.add(db.getCountries(group));
        }
    }


    public int getGroupCount() {
        return groups.length;
    }

    public int getChildrenCount(int groupPosition) {
        // The count is the length of the array loaded at construction; the database is not read
        // again.
        return children.get(groupPosition).length;
    }

    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition)[childPosition];
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first country of every region has id 0.
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A view is inflated only when no recycled one is given; the label is overwritten on both
        // paths.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_item, null);
        }
        // After setting the bold label, drawing a header also expands that group, so parent must
        // be an ExpandableListView and regions never stay collapsed.
        TextView textView = convertView.findViewById(R.id.group);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText((String) getGroup(groupPosition));
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.child_item, null);
        }
        TextView textView = convertView.findViewById(R.id.text);
        textView.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Fills a pinned header with the group name at position, using colors held by the superclass;
     * the alpha argument is not read.
     */
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = header.findViewById(R.id.group);
        textView.setText((String) getGroup(position));
        textView.setBackgroundColor(mPinnedHeaderBackgroundColor);
        textView.setTextColor(mPinnedHeaderTextColor);
    }
}
