/*
 * Shows one tab per pager page in a scrolling row and keeps the row in step with a ViewPager.
 * setViewPager builds the tabs from the pager's adapter and registers a page listener. Each scroll
 * or selection goes through follow, which stores the page and fraction on the TabStrip, marks the
 * selected tab and scrolls the row. TabStrip's onDraw reads those values to draw a sliding
 * indicator and the dividers in TabColorizer colors, and draws nothing until a colorizer is set.
 */
package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A line under
 * the tabs follows the pager as it scrolls, and a tap on a tab turns the pager to that page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so a few tabs still fill the row.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    /**
     * The pager must already have its adapter, since getCount is called on it. Tabs from an
     * earlier call are removed first.
     */
    public void setViewPager(final ViewPager viewPager) {
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp in pixels, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Weight 1 lets the tabs share any width left over beyond their text.
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                follow(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                follow(position, 0);
            }
        });
        // Places the indicator on the current page before any scroll event arrives.
        follow(viewPager.getCurrentItem(), 0);
    }

    private void follow(int position, float offset) {
        // Ignores a position with no tab, such as when the pager has more pages than tabs.
        if (position >= strip.getChildCount()) return;
        strip.position = position;
        strip.offset = offset;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        strip.invalidate();
        View tab = strip.getChildAt(position);
        // Scrolls so the indicator point sits half a tab width in from the left edge. A tab with
        // left 300 and width 200 at offset 0.5 gives 300 + 100 − 100 = 300.
        smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - tab.getWidth() / 2, 0);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (colorizer == null || position >= getChildCount()) return;
            float density = getResources().getDisplayMetrics().density;
            View tab = getChildAt(position);
            float left = tab.getLeft(), right = tab.getRight();
            if (offset > 0 && position + 1 < getChildCount()) {
                View next = getChildAt(position + 1);
                // Slides both edges toward the next tab. With left 0, right 200, the next tab at
                // 200–450 and offset 0.25, the edges become 50 and 262.5.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            // The indicator is a 3 dp band along the bottom edge.
            canvas.drawRect(left, getHeight() - 3 * density, right, getHeight(), paint);
            for (int i = 1; i < getChildCount(); i++) {
                float x = getChildAt(i).getLeft();
                paint.setColor(colorizer.getDividerColor(i - 1));
                // Each divider is 1 dp wide at the left edge of every tab after the first and
                // spans the middle half of the height. It is colored by the tab before it.
                canvas.drawRect(x, getHeight() / 4f, x + density, getHeight() * 3 / 4f, paint);
            }
        }
    }
}
