/*
 * Builds an update message of type CRITICAL and subtype APP_UPDATE whose buttons and dismiss
 * policy depend on forceUpdate, with no Android state involved.
 */
package com.dalneLio.dating.core.inappmessage.appupdate;

import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageSubType;
import com.dalneLio.dating.core.inappmessage.model.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory مسؤول عن إنشاء رسائل التحديث.
 *
 * لا يحتوي على منطق Android
 * ولا يعرف شيئ عن Activities أو UI
 */
public final class AppUpdateMessageFactory {

    private AppUpdateMessageFactory() {}

    public static InAppMessage create(
            String messageId,
            String title,
            String message,
            boolean forceUpdate
    ) {

        // The update button is always first; the remind-later button follows only for an optional
        // update, so a forced message has exactly one action.
        List<MessageAction> actions = new ArrayList<>();

        actions.add(new MessageAction(
                "تحديث الآن",
                "update_app"
        ));

        if (!forceUpdate) {
            actions.add(new MessageAction(
                    "ذكرني لاحقاً",
                    "remind_update_later"
            ));
        }

        // A forced update can only be closed through its action, while an optional one can also be
        // dismissed by the user.
        return new InAppMessage.Builder(MessageType.CRITICAL)
                .setId(messageId)
                .setSubType(MessageSubType.APP_UPDATE)
                .setTitle(title)
                .setBody(message)
                .setActions(actions)
                .setDismissPolicy(
                        forceUpdate
                                ? MessageDismissPolicy.ACTION_ONLY
                                : MessageDismissPolicy.USER_DISMISS
                )
                .build();
    }
}
