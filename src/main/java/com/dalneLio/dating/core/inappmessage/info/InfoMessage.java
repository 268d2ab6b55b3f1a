/*
 * Entry points for info messages: each method asks InfoMessageFactory for a prebuilt message and
 * wraps it with the activity in an InfoMessageRequest. Despite the names nothing is displayed
 * here; the caller must call show() on the returned request, optionally after index(), e.g.
 * InfoMessage.showInfo(activity, text).index(2).show().
 */
package com.dalneLio.dating.core.inappmessage.info;

import android.app.Activity;

public final class InfoMessage {

    private InfoMessage() {
    }

    public static InfoMessageRequest showPendingReview(Activity activity) {
        return new InfoMessageRequest(activity, InfoMessageFactory.pendingReview());
    }

    public static InfoMessageRequest showInfo(Activity activity, String message) {
        return new InfoMessageRequest(activity, InfoMessageFactory.simple(message));
    }

    public static InfoMessageRequest showReadOnly(Activity activity, String message) {
        return new InfoMessageRequest(activity, InfoMessageFactory.readOnly(message));
    }

    public static InfoMessageRequest showSensitiveAction(Activity activity) {
        return new InfoMessageRequest(activity, InfoMessageFactory.sensitiveAction());
    }

    /**
     * moreActionId becomes the id of the first button and is passed through unchanged.
     */
    public static InfoMessageRequest showFeatureExplanation(
            Activity activity,
            String title,
            String message,
            String moreActionId
    ) {
        return new InfoMessageRequest(
                activity,
                InfoMessageFactory.featureExplanation(title, message, moreActionId)
        );
    }
}
