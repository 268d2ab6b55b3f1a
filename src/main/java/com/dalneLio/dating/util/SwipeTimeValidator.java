package com.dalneLio.dating.util;

/**
 * Checks the like-limit reset time before it is shown as a countdown.
 */
public final class SwipeTimeValidator {

    /**
     * Likes reset daily, so a reset further away than this is treated as a bad value (for example
     * milliseconds sent where seconds are expected).
     */
    private static final long MAX_AHEAD_MILLIS = 48L * 60 * 60 * 1000;

    private SwipeTimeValidator() {}

    /**
     * True when resetAt (unix seconds) lies in the future and at most 48 hours ahead.
     */
    public static boolean isValidResetTime(long resetAt) {
        long remaining = SwipeTimeHelper.getRemainingMillis(resetAt);
        return remaining > 0 && remaining <= MAX_AHEAD_MILLIS;
    }
}
