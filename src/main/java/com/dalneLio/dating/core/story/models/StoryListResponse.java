/*
 * Plain response holder with an error flag and code, list metadata, and the list of story items.
 */
package com.dalneLio.dating.core.story.models;

import java.util.List;

public class StoryListResponse {

    public boolean error;
    public int error_code;
    public String title;
    public String description;
    public int id;
    public int itemsCount;

    public List<StoryItem> stories;

}
