/*
 * An immutable element-show record built through its Builder, which validates on build() and hands
 * itself to the private constructor to copy each field. Only eventId is normalized (null becomes
 * ""); params and details are stored as given and stay null when never set, so readers must allow
 * null there. Every builder starts with its own default CommonParams.
 */
package com.kwai.middleware.azeroth.logger;

import com.kwai.middleware.azeroth.utils.Utils;

/**
 * An element shown to the user; the action must not be empty.
 */
public final class ElementShowEvent {
    private final String eventId;
    private final String action;
    private final String params;
    private final String details;
    private final CommonParams commonParams;

    private ElementShowEvent(Builder builder) {
        eventId = builder.eventId;
        action = builder.action;
        params = builder.params;
        details = builder.details;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String action() {
        return action;
    }

    public String params() {
        return params;
    }

    public String details() {
        return details;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        /**
         * There is no default: action must be set to a non-empty string before build().
         */
        private String action;
        private String params;
        private String details;
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder eventId(String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            // Refusing null here keeps commonParams() non-null for every built event.
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public ElementShowEvent build() {
            // A null action throws NullPointerException and "" throws IllegalArgumentException;
            // params and details are not checked.
            Utils.checkNotNullOrEmpty(action);
            return new ElementShowEvent(this);
        }
    }
}
