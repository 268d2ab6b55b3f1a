// Stand-in for the Google User Messaging Platform (UMP) SDK in this project's stubs/ (not the real SDK).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        ConsentInformation info = getConsentInformation(context);
        // Unlike the real SDK, loading never fails and show displays no form: it just marks
        // consent OBTAINED and reports dismissal with no error.
        main.post(() -> onSuccess.onConsentFormLoadSuccess((activity, listener) -> main.post(() -> {
            info.status = ConsentInformation.ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        })));
    }
}
