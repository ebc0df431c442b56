/*
 * An immutable pair of action name and params made with its Builder, whose setters turn null into
 * "", so neither accessor ever returns null. Unlike the event builders, build() checks nothing, so
 * an empty action is accepted.
 */
package com.kwai.middleware.azeroth.logger;

/**
 * The element a user acted on: its action name and params.
 */
public final class ElementPackage {
    private final String action;
    private final String params;

    private ElementPackage(String action, String params) {
        this.action = action;
        this.params = params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String action() {
        return action;
    }

    public String params() {
        return params;
    }

    public static final class Builder {
        private String action = "";
        private String params = "";

        public Builder action(String action) {
            this.action = action == null ? "" : action;
            return this;
        }

        public Builder params(String params) {
            this.params = params == null ? "" : params;
            return this;
        }

        public ElementPackage build() {
            // The values are passed rather than the builder, so reusing the builder afterwards
            // leaves this package unchanged.
            return new ElementPackage(action, params);
        }
    }
}
