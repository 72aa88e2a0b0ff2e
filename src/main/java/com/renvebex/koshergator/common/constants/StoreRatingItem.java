package com.renvebex.koshergator.common.constants;

/**
 * A rating of a store; the same shape as a product rating.
 */
public class StoreRatingItem extends RatingItem {

    public StoreRatingItem() {
    }
}
