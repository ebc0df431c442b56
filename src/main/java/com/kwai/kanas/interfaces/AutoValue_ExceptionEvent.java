/*
 * Stores an ExceptionEvent's eventId, message, commonParams and type in final fields and compares
 * instances by all four. eventId may be null; the other three are required. The nested Builder
 * rejects null for message and commonParams, and buildEvent refuses to construct until message,
 * commonParams and type have each been given. toBuilder copies an instance back into a Builder, so
 * a modified copy can be built.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * Immutable value for ExceptionEvent, written by hand in the form AutoValue generates (its processor
 * refuses this class's builder getters). Required fields are never null once built.
 */
final class AutoValue_ExceptionEvent extends ExceptionEvent {

  private final String eventId;

  private final String message;

  private final CommonParams commonParams;

  /**
   * A primitive field, so equals compares it with == and hashCode XORs it in directly.
   */
  private final int type;

  private AutoValue_ExceptionEvent(
      @Nullable String eventId,
      String message,
      CommonParams commonParams,
      int type) {
    this.eventId = eventId;
    this.message = message;
    this.commonParams = commonParams;
    this.type = type;
  }

  @Override
  @Nullable
  public String eventId() {
    return eventId;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public int type() {
    return type;
  }

  @Override
  public ExceptionEvent.Builder toBuilder() {
    return new AutoValue_ExceptionEvent.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ExceptionEvent) {
      ExceptionEvent that = (ExceptionEvent) o;
      // eventId is the one nullable property: two null eventIds are equal, while a null and a
      // non-null eventId never are.
      return ((this.eventId == null) ? (that.eventId() == null) : this.eventId.equals(that.eventId()))
          && (this.message.equals(that.message()))
          && (this.commonParams.equals(that.commonParams()))
          && (this.type == that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (eventId == null) ? 0 : eventId.hashCode();
    h *= 1000003;
    h ^= message.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= type;
    return h;
  }

  @Override
  public String toString() {
    return "ExceptionEvent{"
        + "eventId=" + eventId
        + ", " + "message=" + message
        + ", " + "commonParams=" + commonParams
        + ", " + "type=" + type
        + "}";
  }

  static final class Builder extends ExceptionEvent.Builder {
    private String eventId;
    private String message;
    private CommonParams commonParams;
    /**
     * Boxed so that null can mean "never set". A primitive int would default to 0 and make an
     * unset type indistinguishable from an explicit 0.
     */
    private Integer type;

    Builder() {
    }

    private Builder(ExceptionEvent source) {
      this.eventId = source.eventId();
      this.message = source.message();
      this.commonParams = source.commonParams();
      // The source's int is autoboxed, so a builder made by toBuilder already counts type as set.
      this.type = source.type();
    }

    @Override
    public ExceptionEvent.Builder eventId(@Nullable String eventId) {
      this.eventId = eventId;
      return this;
    }

    @Override
    public ExceptionEvent.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }

    @Override
    public ExceptionEvent.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public ExceptionEvent.Builder type(int type) {
      this.type = type;
      return this;
    }

    @Override
    ExceptionEvent buildEvent() {
      String missing = "";
      if (this.message == null) {
        missing += " message";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      // Only a builder whose type setter was never called reaches this branch. type(0) counts as
      // set.
      if (this.type == null) {
        missing += " type";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExceptionEvent(
          this.eventId,
          this.message,
          this.commonParams,
          this.type);
    }
  }
}
