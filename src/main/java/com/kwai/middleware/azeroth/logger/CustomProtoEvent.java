/*
 * Describes a custom event carrying a type, common parameters, a raw byte payload and an optional
 * eventId, built through an AutoValue builder. build first runs autoBuild for the required-value
 * checks, then passes type and payload to Utils.checkNotNullOrEmpty before returning the event.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.utils.Utils;

@AutoValue
public abstract class CustomProtoEvent {
  @Nullable public abstract String eventId();

  public abstract String type();

  public abstract CommonParams commonParams();

  public abstract byte[] payload();

  public static Builder builder() {
    return new AutoValue_CustomProtoEvent.Builder();
  }

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder eventId(@Nullable String eventId);

    public abstract Builder type(String type);

    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder payload(byte[] payload);

    // Accepts the payload as a Base64-encoded string.
    public Builder payload(String payload) {
      // Decodes with Base64.DEFAULT flags; a malformed string makes Base64.decode throw
      // IllegalArgumentException before the byte[] setter runs.
      return payload(Base64.decode(payload, Base64.DEFAULT));
    }

    abstract CustomProtoEvent autoBuild();

    public CustomProtoEvent build() {
      CustomProtoEvent customProtoEvent = autoBuild();
      Utils.checkNotNullOrEmpty(customProtoEvent.type());
      Utils.checkNotNullOrEmpty(customProtoEvent.payload());
      return customProtoEvent;
    }
  }
}
