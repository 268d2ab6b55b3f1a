/*
 * Keeps a persistent counter in the private "ads" preferences so that interstitial pacing survives
 * restarts. Callers increment it, check isTimeToShow or shouldLoadAd, and reset it. Once the count
 * reaches the limit, isTimeToShow stays true until reset is called.
 */
package com.dalneLio.dating.core.admanager;

import android.content.Context;
import android.content.SharedPreferences;

public class InterstitialCounter {

    private static final String PREFS = "ads";
    private static final String KEY = "profile_interstitial_counter";

    public static void increment(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // A missing key reads as 0, so the first increment stores 1.
        int count = prefs.getInt(KEY, 0) + 1;
        prefs.edit().putInt(KEY, count).apply();
    }

    public static boolean isTimeToShow(Context context, int limit) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        int count = prefs.getInt(KEY, 0);
        return count >= limit;
    }

    public static void reset(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY, 0)
                .apply();
    }

    public static boolean shouldLoadAd(Context context, int targetCount) {

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // For example, targetCount 5 gives true from count 3, while isTimeToShow with limit 5
        // waits for count 5.
        int count = prefs.getInt(KEY, 0);

        // نحمل الإعلان قبل الهدف بخطوتين
        return count >= (targetCount - 2);
    }
}
