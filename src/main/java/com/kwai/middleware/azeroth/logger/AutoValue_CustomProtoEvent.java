/*
 * Immutable custom proto event: nullable eventId, required type, commonParams and byte payload.
 * Its Builder rejects null for the required fields at the setter. autoBuild lists every field
 * still unset before constructing the event. equals, hashCode and toString handle the payload by
 * content through java.util.Arrays rather than by array identity.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * Immutable value for a custom proto event, written by hand in the form of the other AutoValue_
 * classes here.
 */
final class AutoValue_CustomProtoEvent extends CustomProtoEvent {

  private final String eventId;

  private final String type;

  private final CommonParams commonParams;

  private final byte[] payload;

  private AutoValue_CustomProtoEvent(
      @Nullable String eventId, String type, CommonParams commonParams, byte[] payload) {
    // The constructor does no null checks. autoBuild has already made sure the required fields are
    // set, and eventId may legitimately be null.
    this.eventId = eventId;
    this.type = type;
    this.commonParams = commonParams;
    this.payload = payload;
  }

  @Override
  @Nullable
  public String eventId() {
    return eventId;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public byte[] payload() {
    return payload;
  }

  @Override
  public CustomProtoEvent.Builder toBuilder() {
    return new AutoValue_CustomProtoEvent.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CustomProtoEvent) {
      CustomProtoEvent that = (CustomProtoEvent) o;
      // Arrays.equals compares the payloads byte by byte, so two events with separate but
      // identical arrays are equal. eventId is compared null-safely because it is optional.
      return ((this.eventId == null) ? (that.eventId() == null) : this.eventId.equals(that.eventId()))
          && this.type.equals(that.type())
          && this.commonParams.equals(that.commonParams())
          && Arrays.equals(this.payload, that.payload());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR mixing as the other value classes. A null eventId
    // contributes 0. Arrays.hashCode hashes the payload by content, which keeps hashCode
    // consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= (eventId == null) ? 0 : eventId.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= Arrays.hashCode(payload);
    return h;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the payload bytes as a list, rather than the array's identity text.
    return "CustomProtoEvent{eventId=" + eventId + ", type=" + type + ", commonParams="
        + commonParams + ", payload=" + Arrays.toString(payload) + "}";
  }

  static final class Builder extends CustomProtoEvent.Builder {
    private String eventId;
    private String type;
    private CommonParams commonParams;
    private byte[] payload;

    Builder() {
    }

    /**
     * The source's payload array is taken by reference, so the builder and the source share it.
     */
    private Builder(CustomProtoEvent source) {
      this.eventId = source.eventId();
      this.type = source.type();
      this.commonParams = source.commonParams();
      this.payload = source.payload();
    }

    @Override
    public CustomProtoEvent.Builder eventId(@Nullable String eventId) {
      this.eventId = eventId;
      return this;
    }

    @Override
    public CustomProtoEvent.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    public CustomProtoEvent.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public CustomProtoEvent.Builder payload(byte[] payload) {
      if (payload == null) {
        throw new NullPointerException("Null payload");
      }
      this.payload = payload;
      return this;
    }

    @Override
    CustomProtoEvent autoBuild() {
      // Each unset required field adds its name with a leading space. For example, if type and
      // payload are missing, the exception reads "Missing required properties: type payload".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.payload == null) {
        missing += " payload";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CustomProtoEvent(this.eventId, this.type, this.commonParams, this.payload);
    }
  }
}
