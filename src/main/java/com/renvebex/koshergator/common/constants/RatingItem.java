/*
 * Holds one user's rating, with its comment and time, as plain fields filled through setters.
 */
package com.renvebex.koshergator.common.constants;

import com.renvebex.koshergator.common.User;

/**
 * One user's rating (0 to 5) with a comment.
 */
public class RatingItem {

    private User user;
    private String comment;
    /**
     * The setter does not check the range, and the value is 0 until set.
     */
    private float rating;
    private long timeStamp;

    public RatingItem() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
