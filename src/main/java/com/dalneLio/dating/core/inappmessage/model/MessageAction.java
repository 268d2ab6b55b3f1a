/*
 * Serializable, immutable pair of a visible title and an action id; it travels inside
 * InAppMessage, so it must stay serializable with it.
 */
package com.dalneLio.dating.core.inappmessage.model;

import java.io.Serializable;

public class MessageAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String actionId;

    public MessageAction(String title, String actionId) {
        this.title = title;
        this.actionId = actionId;
    }

    public String getTitle() {
        return title;
    }

    public String getActionId() {
        return actionId;
    }
}
