/*
 * Action strings that RewardBottomSheetDialog passes to its listener, which compares them to
 * decide what to do.
 */
package com.dalneLio.dating.core.balance.dialog;

public final class RewardActions {

    public static final String WATCH_AD_LIKES = "watch_ad_likes";
    public static final String WATCH_AD_POINTS = "watch_ad_points";
    public static final String BUY_POINTS = "buy_points";
    public static final String BUY_LIKES_2_POINTS = "buy_likes_2_points";
    public static final String SUBSCRIBE_GOLD = "subscribe_gold";
    private RewardActions() {}
}
