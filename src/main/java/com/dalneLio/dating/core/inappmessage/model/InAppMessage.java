/*
 * Serializable description of one in-app message, built through the nested Builder and read back
 * through getters. The Builder takes the type up front and starts context, subtype and dismiss
 * policy at NONE, NONE and USER_DISMISS. The constructor then copies every builder field into a
 * final field. InAppMessageManager uses the id to suppress repeats and duplicate queue entries; a
 * null id skips both checks.
 */
package com.dalneLio.dating.core.inappmessage.model;

import java.io.Serializable;
import java.util.List;

public class InAppMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final MessageType type;

    private final String title;
    private final String body;
    private final String imageUrl;

    /**
     * Holds the same list reference the builder was given, so later changes to that list show
     * through here; stays null when setActions is never called.
     */
    private final List<MessageAction> actions;
    private final MessageContext context;
    private final MessageSubType subType;
    private final MessageDismissPolicy dismissPolicy;
    public MessageDismissPolicy getDismissPolicy() {
        return dismissPolicy;
    }

    public MessageContext getContext() {
        return context;
    }

    public MessageSubType getSubType() {
        return subType;
    }

    /**
     * Reads the builder's fields once, so setter calls made on the builder afterwards do not
     * change this message.
     */
    public InAppMessage(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.title = builder.title;
        this.body = builder.body;
        this.imageUrl = builder.imageUrl;
        this.actions = builder.actions;
        this.context = builder.context;
        this.subType = builder.subType;
        this.dismissPolicy = builder.dismissPolicy;
    }


    public String getId() {
        return id;
    }

    public MessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<MessageAction> getActions() {
        return actions;
    }

    public static class Builder {

        private final MessageType type;

        private String id;
        private String title;
        private String body;
        private String imageUrl;
        private List<MessageAction> actions;
        private MessageContext context = MessageContext.NONE;
        private MessageSubType subType = MessageSubType.NONE;
        private MessageDismissPolicy dismissPolicy = MessageDismissPolicy.USER_DISMISS;

        /**
         * The type is the only value fixed at construction; every other field may be left unset.
         */
        public Builder(MessageType type) {
            this.type = type;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }
        public Builder setDismissPolicy(MessageDismissPolicy p) {
            // A null policy keeps the current value instead of clearing it; setContext and
            // setSubType follow the same rule.
            if (p != null) this.dismissPolicy = p;
            return this;
        }


        public Builder setContext(MessageContext context) {
            if (context != null) this.context = context;
            return this;
        }
        public Builder setSubType(MessageSubType subType) {
            if (subType != null) this.subType = subType;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setActions(List<MessageAction> actions) {
            this.actions = actions;
            return this;
        }

        public InAppMessage build() {
            return new InAppMessage(this);
        }
    }
}
