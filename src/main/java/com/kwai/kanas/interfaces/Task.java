package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;

/**
 * To define what a task is.
 *
 * <pre>{@code
 * class TimelineFragment {
 *     private Task mEnterTimelineTask = Task.builder()
 *         .type(1)
 *         .status(1)
 *         .action("ENTER_TIMELINE")
 *         .build();
 * }
 * }</pre>
 *
 */
@AutoValue
public abstract class Task {
  public static Builder builder() {
    // status defaults to 0 here, while the class example passes status(1) explicitly. action has
    // no default.
    return new AutoValue_Task.Builder()
        .eventId("")
        .type(1)
        .status(0)
        .operationType(1)
        .operationDirection(0)
        .commonParams(CommonParams.builder().build());
  }

  public abstract String eventId();

  public abstract String action();

  public abstract int type();

  public abstract int status();

  public abstract int operationType();

  public abstract int operationDirection();

  @Nullable
  public abstract String params();

  @Nullable
  public abstract String details();

  public abstract CommonParams commonParams();

  @Nullable
  public abstract String sessionId();

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder eventId(String eventId);

    public abstract Builder action(String action);

    public abstract Builder type(int type);

    public abstract Builder status(int status);

    public abstract Builder operationType(int operationType);

    public abstract Builder operationDirection(int operationDirection);

    /**
     * Set the params in a bundle.
     *
     * @param bundle bundle to set
     * @return builder
     */
    public Builder params(@Nullable Bundle bundle) {
      return params(BundleJson.toJson(bundle));
    }

    public abstract Builder params(@Nullable String params);

    /**
     * Set common params.
     *
     * @param commonParams the commonParams
     * @return builder
     */
    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder details(@Nullable String details);

    public abstract Builder sessionId(@Nullable String sessionId);

    /**
     * Mark whether you want to log this event realtime or not.
     *
     * @param realtime true to log this event realtime
     * @return Builder
     */
    public Builder realtime(boolean realtime) {
      // Same as Element.realtime(): a later commonParams() call drops this flag.
      return commonParams(getCommonParams().toBuilder().realtime(realtime).build());
    }

    abstract CommonParams getCommonParams();

    abstract Task buildTask();

    public Task build() {
      Task task = buildTask();
      // Debug-only error log. An empty eventId still builds.
      if (Azeroth.get().isDebugMode() && TextUtils.isEmpty(task.eventId())) {
        Log.e(
            "Kanas",
            "since logsdk 2.8.5, eventId is must be set in TaskEvent",
            new IllegalArgumentException());
      }
      Utils.checkAllNotNullOrEmpty(task.action());
      return task;
    }
  }
}
