/*
 * Fills a SecurityPayload from the device. The Android ID and build fingerprint are stored only as
 * DeviceHasher digests, while manufacturer, model, screen size, language and time zone are stored
 * as text. A null context, or an exception partway through, returns the payload with the fields
 * set so far and the rest left empty.
 */
package com.dalneLio.dating.core.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfoProvider {

    private DeviceInfoProvider() {}

    public static SecurityPayload collect(Context context) {
        SecurityPayload p = new SecurityPayload();
        if (context == null) return p;
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            p.androidIdHash    = DeviceHasher.sha256(androidId);
            p.fingerprintHash  = DeviceHasher.sha256(Build.FINGERPRINT);
            p.manufacturer     = safe(Build.MANUFACTURER);
            p.model            = safe(Build.MODEL);
            DisplayMetrics dm  = context.getResources().getDisplayMetrics();
            p.screen           = dm.widthPixels + "x" + dm.heightPixels;
            p.languageDevice   = Locale.getDefault().getLanguage();
            p.timeZone         = TimeZone.getDefault().getID();
            // The parts are joined without separators, so the digest depends only on the
            // concatenated text.
            p.deviceInfoHash   = DeviceHasher.sha256(
                    p.manufacturer + p.model + p.screen + p.languageDevice);
        } catch (Throwable ignored) {}
        return p;
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
