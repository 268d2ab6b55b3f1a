/*
 * Plain data holder for one entry in a story list; its public fields are filled directly, with no
 * checks or defaults.
 */
package com.dalneLio.dating.core.story.models;

public class StoryItem {

    public String author;
    public String category;
    public String create_at;
    public String description;
    public int id;
    public String language;
    public double rate;
    public int reviewers;
    public String storyImage;
    public int storyteller;
    public String title;
    public int views;

}
