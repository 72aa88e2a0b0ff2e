/*
 * Shows continents and their countries in an expandable list with a pinned group header, and
 * reports a tapped country to the host activity. One adapter supplies the rows and also receives
 * the list's scroll events. The host must implement OnItemSelectedListener, or attaching fails
 * with a ClassCastException.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ContinentsCountriesAdapter;
import com.renvebex.koshergator.common.android.tools.PinnedHeaderExpListView;

public class ContinentsFragment extends Fragment {
    private Context context;
    private PinnedHeaderExpListView expListView;
    private OnItemSelectedListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        View view = inflater.inflate(R.layout.continents, null);

        context = getActivity()
                .getBaseContext();
        expListView = (PinnedHeaderExpListView) view.findViewById(R.id.list);

        final ContinentsCountriesAdapter adapter = new ContinentsCountriesAdapter(getContext());

        expListView.setAdapter(adapter);
        // The child value is cast to String and forwarded to the host; returning true marks the
        // click as handled.
        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            final String selected = (String) adapter.getChild(
                    groupPosition, childPosition);
            listener.onRssItemSelected(selected);

            return true;
        });

        // Returning true consumes group taps, so a tap does not expand or collapse the group; the
        // tapped group is scrolled to the top instead.
        expListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            parent.setSelectionFromTop(groupPosition, 0);
            return true;
        });

        View header = LayoutInflater.from(view.getContext())
                .inflate(R.layout.group_item, (ViewGroup) view.findViewById(R.id.root), false);
        expListView.setPinnedHeaderView(header);
        expListView.setOnScrollListener(adapter);
        expListView.setDividerHeight(0);


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement MyListFragment.OnSearchQueryListener");
        }
        listener = (OnItemSelectedListener) activity;
    }


    public void updateDetail() {
        // Sends the current time in milliseconds, as text, in place of a country name.
        String country = String.valueOf(System.currentTimeMillis());
        listener.onRssItemSelected(country);
    }

    public interface OnItemSelectedListener {
        public void onRssItemSelected(String country);
    }

    /**
     * Places the expand indicator near the right edge, spanning from 35 to 5 density units inside
     * the screen width.
     */
    private void setGroupIndicatorToRight() {
        /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        expListView.setIndicatorBounds(width - getDipsFromPixel(35), width
                - getDipsFromPixel(5));
    }

    /**
     * Multiplies the value by the display density and rounds to the nearest whole number by adding
     * 0.5 before truncating. For example, 35 at density 2.0 gives 70.5, which becomes 70.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }



}
