// Stand-in for the Facebook SDK's GameRequestContent: a game request's message, title, recipient,
// action type and object id.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String message;
    private final String title;
    private final String to;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.to = builder.to;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getTo() {
        return to;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static final class Builder {
        private String message;
        private String title;
        private String to;
        private ActionType actionType;
        private String objectId;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
