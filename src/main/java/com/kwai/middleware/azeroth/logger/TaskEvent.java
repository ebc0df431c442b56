/*
 * A task record generated by AutoValue from these accessors and built only through Builder.
 * builder() presets eventId to "" and a default CommonParams, which leaves action as the one
 * property a caller must supply. Every @Nullable property may stay unset and then reads as null.
 * toBuilder() copies an event into a new builder, so a variant can be made without changing the
 * original.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

/**
 * A task the user started or finished. type, status, operationType and operationDirection are the
 * names of the log's enum constants.
 */
public abstract class TaskEvent {
  public abstract String eventId();

  public abstract CommonParams commonParams();

  public abstract String action();

  @Nullable
  public abstract String params();

  @Nullable
  public abstract String type();

  @Nullable
  public abstract String status();

  @Nullable
  public abstract String operationType();

  @Nullable
  public abstract String operationDirection();

  @Nullable
  public abstract String sessionId();

  @Nullable
  public abstract String details();

  public static Builder builder() {
    return new AutoValue_TaskEvent.Builder()
        .eventId("")
        .commonParams(CommonParams.builder().build());
  }

  public abstract Builder toBuilder();

  public abstract static class Builder {
    public abstract Builder eventId(String eventId);

    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder action(String action);

    public abstract Builder params(@Nullable String params);

    public abstract Builder type(@Nullable String type);

    public abstract Builder status(@Nullable String status);

    public abstract Builder operationType(@Nullable String operationType);

    public abstract Builder operationDirection(@Nullable String operationDirection);

    public abstract Builder sessionId(@Nullable String sessionId);

    public abstract Builder details(@Nullable String details);

    abstract TaskEvent autoBuild();

    /**
     * Unlike Page and PageTag, nothing is filled in here; the value is whatever was set, checked
     * by the generated autoBuild().
     */
    public TaskEvent build() {
      return autoBuild();
    }
  }
}
