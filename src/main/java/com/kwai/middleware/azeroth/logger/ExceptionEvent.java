/*
 * An immutable exception record built through its Builder: the numeric kind given to type() is
 * stored as a constant name, the message is required, and eventId is normalized to "". The builder
 * copies its fields into the event once, at build().
 */
package com.kwai.middleware.azeroth.logger;

import com.kwai.middleware.azeroth.utils.Utils;

/**
 * An exception report. The type is set as an {@link ExceptionType} number and read back as the name
 * of that constant ("CRASH", "EXCEPTION", "UNKNOWN"), the form the logger looks up.
 */
public final class ExceptionEvent {
    private final String eventId;
    private final String message;
    private final String type;
    private final CommonParams commonParams;

    private ExceptionEvent(Builder builder) {
        eventId = builder.eventId;
        message = builder.message;
        type = builder.type;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String message() {
        return message;
    }

    public String type() {
        return type;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String message;
        /**
         * A builder whose type() is never called reports "EXCEPTION".
         */
        private String type = "EXCEPTION";
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder eventId(String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder type(@ExceptionType int type) {
            // Only CRASH (1) and EXCEPTION (2) have cases; type(0), the UNKNOWN constant, and any
            // other number such as 7 fall to default and give "UNKNOWN". A later call overwrites
            // an earlier one.
            switch (type) {
                case ExceptionType.CRASH:
                    this.type = "CRASH";
                    break;
                case ExceptionType.EXCEPTION:
                    this.type = "EXCEPTION";
                    break;
                default:
                    this.type = "UNKNOWN";
                    break;
            }
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public ExceptionEvent build() {
            // A null message throws NullPointerException and an empty one
            // IllegalArgumentException, so every built event carries message text.
            Utils.checkNotNullOrEmpty(message);
            return new ExceptionEvent(this);
        }
    }
}
