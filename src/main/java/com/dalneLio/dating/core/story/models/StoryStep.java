/*
 * Plain data holder for one scripted step. Which fields matter depends on type; StoryEngine reads
 * type, path and pauseMs.
 */
package com.dalneLio.dating.core.story.models;

public class StoryStep {
    public String type;          // message | pause | branch | switch_conversation | switch_back
    public String id;
    public int characterId;

    public String side;

    public String messageType;
    public String text;
    public String imageUrl;
    public String stickerUrl;
    public String senderName;
    public boolean typing;


    public int delayMs;          // message-based
    public int pauseMs;          // pause step

    /**
     * StoryEngine skips this step when the path is non-null and differs from the chosen path; a
     * null path runs on every branch.
     */
    public String path;          // branch-based
    public BranchOption[] options;
    public String cardIconUrl;
    public String cardColor;
    public String cardGradientStart;
    public String cardGradientEnd;
    public String cardIconTint;
    public String cardBorderColor;
    public String cardTextColor;


    public String question;
    public int senderId;
}
