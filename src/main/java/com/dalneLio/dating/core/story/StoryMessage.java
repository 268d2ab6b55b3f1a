/*
 * Holds one chat message of a story as filled by Gson. StoryRepository later sets side and
 * senderName from the sender's character.
 */
package com.dalneLio.dating.core.story;

public class StoryMessage {

    public int id;
    public String side;
    public String text;
    public boolean typing;
    public int senderId;
    public String senderName;
    /**
     * Stays "text" when the JSON gives no type, since the field initializer runs before Gson fills
     * fields.
     */
    public String messageType = "text";
    public String imageUrl;

    public String stickerUrl;

    // CARD
    public String cardColor;
    public boolean cardAnimated = false;
    public String cardIconUrl;
    public String cardTextColor;
    public String cardIconTint;
    public String cardGradientStart;
    public String cardGradientEnd;
    public String cardBorderColor;
    public int delayMs;
    /**
     * Only the exact uppercase "LEFT" counts; a null side or any other value means not left.
     */
    public boolean isLeft() {
        return "LEFT".equals(side);
    }

    public boolean isTyping() {
        return typing;
    }

    public int getDelayMs() {
        return delayMs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
