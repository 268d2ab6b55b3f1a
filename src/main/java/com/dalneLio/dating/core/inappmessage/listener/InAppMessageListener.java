/*
 * Callback pair the message manager calls when a shown message is acted on or dismissed.
 */
package com.dalneLio.dating.core.inappmessage.listener;

import com.dalneLio.dating.core.inappmessage.model.InAppMessage;

public interface InAppMessageListener {

    void onActionClicked(InAppMessage message, String actionId);

    void onDismissed(InAppMessage message);
}
