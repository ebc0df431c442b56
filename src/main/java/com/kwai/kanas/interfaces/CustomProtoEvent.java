/*
 * Immutable event carrying an eventId, a type name, a payload of bytes and common params. The
 * Builder defaults eventId to "" and commonParams to an all-defaults instance. build checks type
 * and payload with Utils.checkNotNullOrEmpty before constructing the event.
 */
package com.kwai.kanas.interfaces;

import com.kwai.middleware.azeroth.utils.Utils;

/**
 * An event carrying a serialized message of a named type; type and payload must not be empty.
 */
public final class CustomProtoEvent {
    private final String eventId;
    private final String type;
    private final byte[] payload;
    private final CommonParams commonParams;

    private CustomProtoEvent(Builder builder) {
        eventId = builder.eventId;
        type = builder.type;
        // The payload array is stored as given, with no copy in this code. The event, the builder
        // and the caller therefore share the same array.
        payload = builder.payload;
        commonParams = builder.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String type() {
        return type;
    }

    public byte[] payload() {
        return payload;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String type;
        private byte[] payload;
        /**
         * If commonParams is never set, the event carries a default CommonParams instance, so
         * commonParams() is non-null.
         */
        private CommonParams commonParams = CommonParams.builder().build();

        public Builder eventId(String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            // Null is rejected here so the non-null default is never replaced by null.
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public CustomProtoEvent build() {
            // Only type and payload are checked; an empty eventId is accepted.
            Utils.checkNotNullOrEmpty(type);
            Utils.checkNotNullOrEmpty(payload);
            return new CustomProtoEvent(this);
        }
    }
}
