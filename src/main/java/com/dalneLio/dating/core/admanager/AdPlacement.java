package com.dalneLio.dating.core.admanager;

/**
 * Identifies which reward or interstitial slot an ad request serves.
 */
public enum AdPlacement {
    LIKES_REWARD,          // كاش / لايكات
    POINTS_REWARD,         // نقاط تعزيز
    DAILY_BONUS,           // مكافأة يومية
    INTERSTITIAL_SWIPE,
    INTERSTITIAL_CHAT
}
