package com.renvebex.koshergator.common.android.tools;

import android.widget.AbsListView;

/**
 * Asks for the next page once the last visible row comes within visibleThreshold rows of the end
 * of the list, and asks again only after that page has made the list longer.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private final int visibleThreshold;
    private int page = 0;
    private int requestedAt = 0;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {
        // A shorter list than before means it was cleared for a new search: start over.
        if (totalItemsCount < requestedAt) {
            page = 0;
            requestedAt = 0;
        }
        if (totalItemsCount > requestedAt && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemsCount) {
            requestedAt = totalItemsCount;
            loadMore(++page, totalItemsCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
