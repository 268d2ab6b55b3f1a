/*
 * Stores a registration time in private preferences. The first later call to
 * consumeFirstMessageDelta reports the seconds elapsed since that time and sets a flag, so every
 * later call returns -1 until reset clears both keys. saveRegisterTime must run first, because a
 * missing time reads as 0 and yields -1 without setting the flag. The stored value is subtracted
 * from the current Unix time in seconds, so it is expected in seconds.
 */
package com.dalneLio.dating.core.security;

import android.content.Context;
import android.content.SharedPreferences;

public final class FirstMessageTracker {

    private static final String PREFS     = "security_prefs";
    private static final String KEY_SENT  = "first_message_sent";
    private static final String KEY_REG_TIME = "register_time";

    private FirstMessageTracker() {}

    public static void saveRegisterTime(Context context, long registerTimeUnix) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(KEY_REG_TIME, registerTimeUnix)
                    .apply();
        } catch (Throwable ignored) {}
    }

    public static long consumeFirstMessageDelta(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getBoolean(KEY_SENT, false)) return -1;

            long registerTime = prefs.getLong(KEY_REG_TIME, 0);
            if (registerTime <= 0) return -1;

            long now   = System.currentTimeMillis() / 1000L;
            long delta = now - registerTime;

            // The flag is set even when delta comes out negative, so a clock earlier than the
            // register time still uses up the single report.
            prefs.edit().putBoolean(KEY_SENT, true).apply();
            return delta >= 0 ? delta : -1;

        } catch (Throwable ignored) {}
        return -1;
    }

    /** Clears the stored register time and first-message flag */
    public static void reset(Context context) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .remove(KEY_SENT)
                    .remove(KEY_REG_TIME)
                    .apply();
        } catch (Throwable ignored) {}
    }
}
