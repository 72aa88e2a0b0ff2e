/*
 * Draws a group header over the top edge of the list by hand: it is never added as a child, but is
 * measured, laid out and drawn here. Each layout pass calls configureHeaderView, which finds the
 * group of the first visible row, lets the adapter fill the header with an alpha, and shifts it up
 * as the next group's row meets it. dispatchDraw then paints it over the rows. Nothing shows until
 * both a header view and a CustomBaseExpandableListAdapter are set.
 */
package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renvebex.koshergator.common.android.adapters.CustomBaseExpandableListAdapter;

/**
 * An expandable list that draws a header over its top edge for the group the top row belongs to.
 * The adapter fills the header; the next group's row pushes it up and out as it reaches the top.
 */
public class PinnedHeaderExpListView extends ExpandableListView {
    private View header;
    /**
     * Set by configureHeaderView and read by dispatchDraw, so the header is drawn only after a
     * pass that found a group.
     */
    private boolean headerVisible;
    /**
     * Null when the adapter given to setAdapter is not a CustomBaseExpandableListAdapter, which
     * keeps the header hidden.
     */
    private CustomBaseExpandableListAdapter adapter;

    public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        header = view;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Forces a layout pass, so onLayout places the new header.
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof CustomBaseExpandableListAdapter
                ? (CustomBaseExpandableListAdapter) adapter : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView(getFirstVisiblePosition());
    }

    /** Fills and places the header for the row at flat position firstVisible. */
    public void configureHeaderView(int firstVisible) {
        headerVisible = header != null && adapter != null && getChildCount() > 0;
        int group = headerVisible ? getPackedPositionGroup(getExpandableListPosition(firstVisible)) : -1;
        // The group is -1 when the position maps to no group, which hides the header.
        headerVisible = group >= 0;
        if (!headerVisible) return;
        // Exact list width and free height, so the header wraps its content across the full width.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = header.getMeasuredHeight();
        int top = 0;
        if (group + 1 < adapter.getGroupCount()) {
            View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstVisible);
            // With height 40 and the next group's row top at 25, top is -15 and the header is
            // pushed up 15 px. Once that row is 40 px or more down, top stays 0.
            if (next != null) top = Math.min(0, next.getTop() - height);
        }
        // Alpha scales with the visible part: 255 × 25 / 40 = 159 in the example above. A
        // zero-height header gets 255 rather than dividing by zero.
        adapter.configurePinnedHeader(header, group, height == 0 ? 255 : 255 * (height + top) / height);
        header.layout(0, top, getWidth(), top + height);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, so it covers them.
        if (headerVisible) drawChild(canvas, header, getDrawingTime());
    }
}
