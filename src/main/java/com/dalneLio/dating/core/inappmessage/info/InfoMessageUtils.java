/*
 * Copies a message with an index suffix added to every non-null action id, used by
 * InfoMessageRequest before display.
 */
package com.dalneLio.dating.core.inappmessage.info;

import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;

import java.util.ArrayList;
import java.util.List;

final class InfoMessageUtils {

    private InfoMessageUtils() {
    }

    static InAppMessage applyIndex(InAppMessage msg, int index) {
        // A negative index or a null action list returns the same instance, not a copy.
        if (index < 0 || msg.getActions() == null) return msg;

        List<MessageAction> newActions = new ArrayList<>();
        for (MessageAction action : msg.getActions()) {
            // Null ids stay null; others get "_" and the index, e.g. "info_sensitive_continue"
            // with index 3 becomes "info_sensitive_continue_3", and index 0 still adds "_0".
            if (action.getActionId() == null) {
                newActions.add(action);
            } else {
                newActions.add(
                        new MessageAction(
                                action.getTitle(),
                                action.getActionId() + "_" + index
                        )
                );
            }
        }

        // Only id, type, title, body, image, actions, dismiss policy, context and subtype are
        // carried over to the new message.
        return new InAppMessage.Builder(msg.getType())
                .setId(msg.getId())
                .setTitle(msg.getTitle())
                .setBody(msg.getBody())
                .setImageUrl(msg.getImageUrl())
                .setActions(newActions)
                .setDismissPolicy(msg.getDismissPolicy())
                .setContext(msg.getContext())
                .setSubType(msg.getSubType())
                .build();
    }
}
