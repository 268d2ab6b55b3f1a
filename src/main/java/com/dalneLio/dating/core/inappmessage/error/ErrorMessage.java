/*
 * Static shortcuts that build an error message with ErrorMessageFactory and pass it straight to
 * InAppMessageManager for the given activity.
 */
package com.dalneLio.dating.core.inappmessage.error;

import android.app.Activity;

import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;

public class ErrorMessage {

    /**
     * A non-null retryAction adds one retry button whose id is "retry_" plus the value, e.g.
     * "login" gives "retry_login"; null gives no button.
     */
    public static void showNetworkError(Activity activity, String retryAction) {
        InAppMessage msg = ErrorMessageFactory.create(
                ErrorKind.NETWORK,
                null,
                retryAction
        );
        InAppMessageManager.getInstance().show(activity, msg);
    }

    /**
     * errorText becomes the body, null falls back to the factory's generic validation text, and no
     * retry action is added.
     */
    public static void showValidationError(Activity activity, String errorText) {
        InAppMessage msg = ErrorMessageFactory.create(
                ErrorKind.VALIDATION,
                errorText,
                null
        );
        InAppMessageManager.getInstance().show(activity, msg);
    }

    /**
     * message becomes the body, and null falls back to a generic text. No retry action is added.
     */
    public static void showServerError(Activity activity, String message) {
        InAppMessage msg = ErrorMessageFactory.create(
                ErrorKind.SERVER,
                message,
                null
        );
        InAppMessageManager.getInstance().show(activity, msg);
    }
}
