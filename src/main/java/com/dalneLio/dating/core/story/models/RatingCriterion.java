/*
 * Holds one rating row: key, display title, and a rating that starts at zero.
 */
package com.dalneLio.dating.core.story.models;

public class RatingCriterion {

    public String title;
    public String key;
    public int rating = 0;

    public RatingCriterion(String key, String title) {
        this.key = key;
        this.title = title;
    }
}
