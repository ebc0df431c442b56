/*
 * Immutable exception report built through an AutoValue builder: builder() presets common params
 * and the type, throwable() turns a Throwable into its stack-trace text as the message, and
 * build() requires the message to pass Utils.checkNotNullOrEmpty before returning the event.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.utils.Utils;

@AutoValue
public abstract class ExceptionEvent {
  public static Builder builder() {
    return new AutoValue_ExceptionEvent.Builder()
        .commonParams(CommonParams.builder().build())
        .type(2);
  }

  public abstract Builder toBuilder();

  @Nullable
  public abstract String eventId();

  public abstract String message();

  public abstract CommonParams commonParams();

  public abstract int type();

  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Overwrites any earlier message and resets type to the value builder() starts with;
     * Log.getStackTraceString yields an empty string for a null throwable, which then reaches the
     * message check in build().
     */
    public Builder throwable(Throwable throwable) {
      return message(Log.getStackTraceString(throwable)).type(2);
    }

    public abstract Builder eventId(@Nullable String eventId);

    public abstract Builder message(String message);

    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder type(int type);

    abstract ExceptionEvent buildEvent();

    public ExceptionEvent build() {
      ExceptionEvent event = buildEvent();
      Utils.checkNotNullOrEmpty(event.message());
      return event;
    }
  }
}
