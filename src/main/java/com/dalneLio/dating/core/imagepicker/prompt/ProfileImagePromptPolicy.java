/*
 * Decides when to show the profile-image prompt from counters kept in a private SharedPreferences
 * file. shouldShow only reads and decides, apart from recording a first-seen time. The caller must
 * call markShown after actually showing the prompt, which advances the count and timestamp, and
 * neverAskAgain switches the prompt off. Times come from System.currentTimeMillis, so changing the
 * device clock moves the schedule.
 */
package com.dalneLio.dating.core.imagepicker.prompt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides whether we should show the profile-image InAppMessage.
 *
 * Behavior:
 * - Show for first time if >= 5 min since install
 * - Show again after +1 day
 * - Show again after +2 days
 * - After that, once per week
 * - If "never ask" => never show again
 */
public final class ProfileImagePromptPolicy {

    private static final String PREFS = "profile_image_prompt_policy";

    private static final String KEY_NEVER_ASK = "never_ask";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_SHOWN_COUNT = "shown_count";
    private static final String KEY_LAST_SHOWN_TIME = "last_shown_time";

    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final long TWO_DAYS = 2 * ONE_DAY;
    private static final long SEVEN_DAYS = 7 * ONE_DAY;

    private ProfileImagePromptPolicy() {}

    /**
     * Having an image returns false before any preference is read or written.
     */
    public static boolean shouldShow(Context context, boolean hasImage) {
        if (hasImage) return false;

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        if (prefs.getBoolean(KEY_NEVER_ASK, false)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long installTime = prefs.getLong(KEY_INSTALL_TIME, 0L);

        // The stored install time is really the first call that reaches this point, not the
        // package install. That first call therefore returns false, and a call five minutes later
        // can return true.
        if (installTime == 0L) {
            installTime = now;
            prefs.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }

        int shownCount = prefs.getInt(KEY_SHOWN_COUNT, 0);
        long lastShownTime = prefs.getLong(KEY_LAST_SHOWN_TIME, 0L);

        // Example with markShown after each display: first shown at T, count becomes 1, next
        // eligible at T plus one day. Shown again then, count 2, next after two more days; from
        // count 3 on, every seven days.
        switch (shownCount) {
            case 0:
                return (now - installTime) >= FIVE_MINUTES;
            case 1:
                return (now - lastShownTime) >= ONE_DAY;
            case 2:
                return (now - lastShownTime) >= TWO_DAYS;
            default:
                return (now - lastShownTime) >= SEVEN_DAYS;
        }
    }

    public static void markShown(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        int count = prefs.getInt(KEY_SHOWN_COUNT, 0);

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following shouldShow already sees the new count.
        prefs.edit()
                .putInt(KEY_SHOWN_COUNT, count + 1)
                .putLong(KEY_LAST_SHOWN_TIME, System.currentTimeMillis())
                .apply();
    }

    public static void neverAskAgain(Context context) {
        // Nothing here clears this flag, so afterwards shouldShow keeps returning false.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_NEVER_ASK, true)
                .apply();
    }
}
