package com.dalneLio.dating.util;

/**
 * Time arithmetic for the swipe like limit. The server sends resetAt as a unix time in seconds,
 * like its other timestamps.
 */
public final class SwipeTimeHelper {

    private SwipeTimeHelper() {}

    /**
     * Milliseconds from now until resetAt, never below 0. Example: resetAt one hour ahead gives
     * about 3,600,000.
     */
    public static long getRemainingMillis(long resetAt) {
        long remaining = resetAt * 1000L - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }
}
