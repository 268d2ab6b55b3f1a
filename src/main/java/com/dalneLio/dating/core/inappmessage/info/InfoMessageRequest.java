/*
 * Holds an activity and a message until show() is called, adding an optional index suffix to
 * action ids just before display.
 */
package com.dalneLio.dating.core.inappmessage.info;

import android.app.Activity;

import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;

public final class InfoMessageRequest {

    private final Activity activity;
    private InAppMessage message;
    /**
     * -1 means no index; applyIndex leaves the message as it is for any negative value.
     */
    private int index = -1;

    InfoMessageRequest(Activity activity, InAppMessage message) {
        this.activity = activity;
        this.message = message;
    }

    public InfoMessageRequest index(int index) {
        this.index = index;
        return this;
    }

    /**
     * Each call builds the indexed copy again from the stored message, so the suffix is applied
     * once per call and never stacks.
     */
    public void show() {
        InAppMessage finalMessage =
                InfoMessageUtils.applyIndex(message, index);

        InAppMessageManager.getInstance().show(activity, finalMessage);
    }
}
