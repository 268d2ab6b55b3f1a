/*
 * Holds swipe quota settings and counters. The mode string is compared case-sensitively with three
 * values, so a null or unknown mode makes all three predicates return false.
 */
package com.dalneLio.dating.constants;

public class SwipeConfig {

    public boolean enabled;
    public boolean showWhenDisabled;

    public String mode; // LIMITED / UNLIMITED / VIEW_ONLY

    public int likesLeft;
    public int superLikesLeft;

    public int dailyLikeLimit;
    public int dailySuperLikeLimit;

    public int points_per_extra;
    public int extra_likes_amount;

    public long resetAt;
    public long serverTime;

    public boolean isLimited() {
        return "LIMITED".equals(mode);
    }

    public boolean isUnlimited() {
        return "UNLIMITED".equals(mode);
    }

    public boolean isViewOnly() {
        return "VIEW_ONLY".equals(mode);
    }
}
