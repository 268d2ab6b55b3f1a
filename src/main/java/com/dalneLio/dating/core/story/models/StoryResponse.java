/*
 * Wraps a single Story in a response object with no behavior.
 */
package com.dalneLio.dating.core.story.models;

public class StoryResponse {
    public Story story;
}
