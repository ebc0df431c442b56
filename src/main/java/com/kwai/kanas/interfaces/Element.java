package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;

/**
 * To define what an element is for user to interact.
 *
 * <pre>{@code
 * class TimelineFragment {
 *     private Element mCommentButton = Element.builder()
 *         .action("COMMENT")
 *         .build();
 * }
 * }</pre>
 *
 */
@AutoValue
public abstract class Element {
  public abstract String eventId();

  public abstract String action();

  @Nullable
  public abstract String details();

  @Nullable
  public abstract String params();

  public abstract CommonParams commonParams();

  public static Builder builder() {
    // Defaults an empty eventId and a default CommonParams, so realtime() can read
    // getCommonParams() before commonParams() is set.
    return new AutoValue_Element.Builder()
        .eventId("")
        .commonParams(CommonParams.builder().build())
        .realtime(false);
  }

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder eventId(String eventId);

    public abstract Builder action(String action);

    public abstract Builder details(@Nullable String details);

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

    /**
     * Mark whether you want to log this event realtime or not.
     *
     * @param realtime true to log this event realtime
     * @return Builder
     */
    public Builder realtime(boolean realtime) {
      // Rebuilds CommonParams with only the realtime flag changed. A later commonParams() call
      // replaces it and drops this flag.
      return commonParams(getCommonParams().toBuilder().realtime(realtime).build());
    }

    abstract CommonParams getCommonParams();

    public Element build() {
      Element event = buildElement();
      // A missing eventId is only logged in debug mode and never blocks the build. The exception
      // is created just to carry a stack trace.
      if (Azeroth.get().isDebugMode() && TextUtils.isEmpty(event.eventId())) {
        Log.e(
            "Kanas",
            "since logsdk 2.8.5, eventId is must be set in ElementShowEvent",
            new IllegalArgumentException());
      }
      // action has no default in builder(), so it must be set before build().
      Utils.checkNotNullOrEmpty(event.action());
      return event;
    }

    abstract Element buildElement();
  }
}
