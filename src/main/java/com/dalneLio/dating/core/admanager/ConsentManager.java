/*
 * Runs the consent flow once per process before ads are requested. request fetches consent info,
 * handleConsentState loads a form only when one is available, and showIfRequired shows it only
 * when the status is REQUIRED. Every branch, including each failure, sets resolved and calls
 * onComplete once, so the caller always continues. The static consentInformation is shared by
 * canRequestAds and canShowAds, and both report false until request has been called.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {

    private static final String TAG = "ConsentManager";

    private static ConsentInformation consentInformation;
    /**
     * Once true, request skips the whole flow and calls onComplete at once, even if the earlier
     * attempt ended in an error.
     */
    private static boolean resolved = false;

    private ConsentManager() {}

    public static void request(Activity activity, Runnable onComplete) {

        if (resolved) {
            onComplete.run();
            return;
        }

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> handleConsentState(activity, onComplete),
                formError -> {
                    Log.w(TAG, "Consent info update failed: " + formError.getMessage());
                    // A failed update still counts as resolved, so later calls in this process do
                    // not retry it.
                    resolved = true;
                    logConsentStatus();
                    onComplete.run();
                }
        );
    }

    private static void handleConsentState(Activity activity, Runnable onComplete) {

        // Without an available form there is nothing to load or show, so the flow finishes with
        // the current status.
        if (!consentInformation.isConsentFormAvailable()) {
            resolved = true;
            logConsentStatus();
            onComplete.run();
            return;
        }

        UserMessagingPlatform.loadConsentForm(
                activity,
                form -> showIfRequired(activity, form, onComplete),
                formError -> {
                    Log.w(TAG, "Consent form load failed: " + formError.getMessage());
                    resolved = true;
                    onComplete.run();
                }
        );
    }

    private static void showIfRequired(Activity activity, ConsentForm form,
                                      Runnable onComplete) {

        int status = consentInformation.getConsentStatus();

        if (status == ConsentInformation.ConsentStatus.REQUIRED) {
            // The form's error argument is ignored, so a dismissed form and a failed one finish
            // the flow the same way.
            form.show(activity, formError -> {
                resolved = true;
                logConsentStatus();
                onComplete.run();
            });
        } else {
            resolved = true;
            logConsentStatus();
            onComplete.run();
        }
    }

    public static boolean canRequestAds() {
        // False until request has assigned consentInformation; after that, it is whatever the UMP
        // SDK reports.
        return consentInformation != null && consentInformation.canRequestAds();
    }

    private static void logConsentStatus() {

        Log.d("ADS-DEBUG", "UMP Status = " +
                consentInformation.getConsentStatus());

    }
    /**
     * Returns the same check as canRequestAds.
     */
    public static boolean canShowAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }
}
