/*
 * Plain data holder for one story: its descriptive text, settings, characters, steps and messages.
 * It has no behavior of its own.
 */
package com.dalneLio.dating.core.story.models;

import com.dalneLio.dating.core.story.StoryMessage;

import java.util.List;

public class Story {
    public int id;
    public String title;
    public String description;
    public String author;
    public String language;
    public String coverUrl;
    public StorySettings settings;

    public int mainConversationId;
    public List<StoryCharacter> characters;
    public List<StoryStep> steps;

    public List<StoryMessage> messages;
}
