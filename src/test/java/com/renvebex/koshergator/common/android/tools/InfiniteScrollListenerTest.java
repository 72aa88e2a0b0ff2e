package com.renvebex.koshergator.common.android.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InfiniteScrollListenerTest {

    @Test
    public void asksForTheNextPageOnceTheThresholdIsReached() {
        final List<String> asked = new ArrayList<>();
        InfiniteScrollListener listener = new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                asked.add(page + "/" + totalItemsCount);
            }
        };
        listener.onScroll(null, 0, 0, 0);
        listener.onScroll(null, 9, 10, 30);
        assertEquals("[]", asked.toString());
        listener.onScroll(null, 10, 10, 30);
        listener.onScroll(null, 15, 10, 30);
        assertEquals("[1/30]", asked.toString());
        listener.onScroll(null, 15, 10, 50);
        listener.onScroll(null, 30, 10, 50);
        assertEquals("[1/30, 2/50]", asked.toString());
        // A cleared list starts again from the first further page.
        listener.onScroll(null, 0, 10, 15);
        assertEquals("[1/30, 2/50, 1/15]", asked.toString());
    }
}
