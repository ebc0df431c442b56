/*
 * An immutable key/value stat record made only through its Builder. The builder holds the defaults
 * and build() validates, then the private constructor copies the builder's fields once, so later
 * builder calls don't touch an event already built. Null eventId and value become "", so those two
 * accessors never return null.
 */
package com.kwai.middleware.azeroth.logger;

import com.kwai.middleware.azeroth.utils.Utils;

/**
 * A key and value stat event; the key must not be empty.
 */
public final class CustomStatEvent {
    private final String eventId;
    private final String key;
    private final String value;
    private final CommonParams commonParams;

    private CustomStatEvent(Builder builder) {
        eventId = builder.eventId;
        key = builder.key;
        value = builder.value;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String key;
        private String value = "";
        /**
         * Each builder starts with its own freshly built default CommonParams, and the setter
         * refuses null, so commonParams() is never null.
         */
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder eventId(String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value == null ? "" : value;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public CustomStatEvent build() {
            // A null key throws NullPointerException and "" throws IllegalArgumentException; " "
            // passes, since only the length is checked.
            Utils.checkNotNullOrEmpty(key);
            return new CustomStatEvent(this);
        }
    }
}
