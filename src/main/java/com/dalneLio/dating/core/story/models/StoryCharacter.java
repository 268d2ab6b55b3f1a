/*
 * Plain data holder for one character: id, name, side and avatar URL.
 */
package com.dalneLio.dating.core.story.models;

public class StoryCharacter {
    public int id;
    public String name;
    public String side;
    public String avatarUrl;

}
