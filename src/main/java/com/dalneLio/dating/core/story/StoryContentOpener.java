/*
 * Callbacks for opening story content: an image, a video, or a custom card by url and name.
 */
package com.dalneLio.dating.core.story;

public interface StoryContentOpener {
    void openImage(String url);
    void openVideo(String url);
    void openCustom(String cardItemUrl, String cardName);
}
