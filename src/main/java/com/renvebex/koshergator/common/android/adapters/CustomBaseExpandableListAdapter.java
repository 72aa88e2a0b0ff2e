package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import androidx.core.content.ContextCompat;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.tools.PinnedHeaderExpListView;

/**
 * An expandable list adapter that fills the pinned header of a PinnedHeaderExpListView. As the
 * list's scroll listener it moves that header along with the scrolling.
 */
public abstract class CustomBaseExpandableListAdapter extends BaseExpandableListAdapter
        implements AbsListView.OnScrollListener {
    protected int mPinnedHeaderBackgroundColor;
    protected int mPinnedHeaderTextColor;

    public CustomBaseExpandableListAdapter(Context context) {
        mPinnedHeaderBackgroundColor = ContextCompat.getColor(context, R.color.statusbar_background);
        mPinnedHeaderTextColor = ContextCompat.getColor(context, R.color.white);
    }

    /** Shows group position in header; alpha runs from 255 down to 0 while the next group pushes it out. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderExpListView) {
            ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
