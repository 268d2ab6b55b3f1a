/*
 * Builds a fixed set of INFO messages, each with its own title, body, buttons and dismiss policy;
 * InfoMessageRequest may later rewrite their action ids through InfoMessageUtils.
 */
package com.dalneLio.dating.core.inappmessage.info;

import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageType;

import java.util.Arrays;
import java.util.Collections;

public final class InfoMessageFactory {

    private InfoMessageFactory() {
    }

    /**
     * One button with id "info_pending_ok", and the user may also dismiss it.
     */
    public static InAppMessage pendingReview() {
        return new InAppMessage.Builder(MessageType.INFO)
                .setTitle("\ud83d\udd75\ufe0f\u200d\u2642\ufe0f قيد المراجعة")
                .setBody("هذا الإجراء يخضع حاليًا لمراجعة الإدارة، سيتم إشعارك عند الانتهاء.")
                .setActions(Arrays.asList(
                        new MessageAction("حسناً", "info_pending_ok")
                ))
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                .build();
    }

    /**
     * One acknowledge button with id "info_acknowledged"; message is used as the body without a
     * null check.
     */
    public static InAppMessage simple(String message) {
        return new InAppMessage.Builder(MessageType.INFO)
                .setTitle("معلومة")
                .setBody(message)
                .setActions(Collections.singletonList(
                        new MessageAction("حسنًا", "info_acknowledged")
                ))
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                .build();
    }

    /**
     * No actions are set, so the user closes it by dismissing it.
     */
    public static InAppMessage readOnly(String message) {
        return new InAppMessage.Builder(MessageType.INFO)
                .setTitle(" معلومة")
                .setBody(message)
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                .build();
    }

    /**
     * The only message here with ACTION_ONLY, so the user has to pick continue or cancel to close
     * it.
     */
    public static InAppMessage sensitiveAction() {
        return new InAppMessage.Builder(MessageType.INFO)
                .setTitle("⚠️ انتباه")
                .setBody("هذا الإجراء قد يؤثر على حسابك. هل تريد المتابعة؟")
                .setActions(Arrays.asList(
                        new MessageAction("متابعة", "info_sensitive_continue"),
                        new MessageAction("إلغاء", "info_sensitive_cancel")
                ))
                .setDismissPolicy(MessageDismissPolicy.ACTION_ONLY)
                .build();
    }

    /**
     * Two buttons in fixed order, the caller's moreActionId first and "info_understood" second;
     * title and body come from the caller as given.
     */
    public static InAppMessage featureExplanation(
            String title,
            String message,
            String moreActionId
    ) {
        return new InAppMessage.Builder(MessageType.INFO)
                .setTitle(title)
                .setBody(message)
                .setActions(Arrays.asList(
                        new MessageAction("المزيد", moreActionId),
                        new MessageAction("فهمت", "info_understood")
                ))
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                .build();
    }
}
