/*
 * Decides whether to show an update prompt by comparing the installed version code with a minimum
 * and a latest version. It then builds the message through AppUpdateMessageFactory and hands it to
 * InAppMessageManager. Optional prompts are throttled by a timestamp in private SharedPreferences:
 * remindLater writes it 24 hours ahead, canShowOptionalUpdate compares it with the clock, and
 * clearReminder deletes it once the app is current. Forced prompts never read that timestamp.
 */
package com.dalneLio.dating.core.inappmessage.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;

import java.util.concurrent.TimeUnit;

/**
 * مدير مسؤول عن عرض رسائل التحديث وإدارة منطق RemindLater.
 *
 * يعتمد على:
 * - AppUpdateMessageFactory ﻹنشائ الرسالة
 * - InAppMessageManager ﻹظهار الرسالة
 */
public final class AppUpdateManager {

    private static final String PREFS_NAME = "app_update_prefs";
    private static final String KEY_NEXT_REMINDER_TIME = "next_update_reminder_time";

    private AppUpdateManager() {}

    public static void handleUpdateIfNeeded(
            Activity activity,
            int minSupportedVersion,
            int latestVersion,
            String title,
            String body
    ) {
        if (activity == null || activity.isFinishing()) return;

        // The installed app's version code, 63 in this build's manifest.
        int installed = 63;
        // If the package lookup fails, the preset value is used for the comparisons below.
        try {
            installed = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {}
        // With min 60 and latest 65, installed 59 is required, 63 is optional, and 65 or higher is
        // neither.
        boolean required = installed < minSupportedVersion;
        boolean optional =
                installed >= minSupportedVersion &&
                        installed < latestVersion;

        // Being current removes any stored reminder, so a later optional version is offered right
        // away.
        if (!required && !optional) {
            clearReminder(activity);
            return;
        }

        // Only the optional case is throttled; a required update is shown even inside the 24-hour
        // window.
        if (optional && !canShowOptionalUpdate(activity)) {
            return;
        }

        InAppMessage message =
                AppUpdateMessageFactory.create(
                        buildMessageId(latestVersion, required),
                        title,
                        body,
                        required
                );

        InAppMessageManager.getInstance().show(activity, message);
    }

    /**
     * Stores now plus 24 hours; optional prompts stay hidden until the clock reaches it, and a
     * second call pushes the time further out.
     */
    public static void remindLater(Context context) {
        if (context == null) return;
        long time = System.currentTimeMillis()
                + TimeUnit.HOURS.toMillis(24);
        getPrefs(context).edit()
                .putLong(KEY_NEXT_REMINDER_TIME, time)
                .apply();
    }

    private static boolean canShowOptionalUpdate(Context context) {
        long nextTime =
                getPrefs(context).getLong(KEY_NEXT_REMINDER_TIME, 0);
        // The default of 0 stands for no stored reminder, so the prompt is allowed.
        return System.currentTimeMillis() >= nextTime;
    }

    private static void clearReminder(Context context) {
        getPrefs(context).edit()
                .remove(KEY_NEXT_REMINDER_TIME)
                .apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The forced id carries the current time, so calls in different milliseconds get different
     * ids, while the optional id is the same for every call with the same latestVersion, e.g.
     * "app_update_optional_65".
     */
    private static String buildMessageId(int latestVersion, boolean required) {
        return required
                ? "app_update_force_" + latestVersion + "_" + System.currentTimeMillis()
                : "app_update_optional_" + latestVersion;
    }
}
