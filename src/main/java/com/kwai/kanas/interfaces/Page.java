/*
 * Immutable page description built through an AutoValue builder. builder() gives every required
 * field except name a default, and build() swaps an empty identity for defaultIdentity() before
 * creating the page, then passes name, identity, actionType, status and pageType through
 * Utils.checkAllNotNullOrEmpty. In debug mode an empty eventId, which is the builder default, is
 * logged with an exception for its stack trace, but the page is still returned.
 */
package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;

/**
 * To define what a page is.
 *
 * <pre>{@code
 * class TimelineFragment {
 *     private Page mPage = Page.builder()
 *         .name("TimelineFragment")
 *         .identity("1.2.3")
 *         .build();
 * }
 * }</pre>
 *
 */
@AutoValue
public abstract class Page {
  @Nullable
  public abstract String eventId();

  public abstract String name();

  public abstract String identity();

  public abstract Integer actionType();

  public abstract Integer status();

  public abstract int pageType();

  @Nullable
  public abstract Long createDuration();

  @Nullable
  public abstract String details();

  @Nullable
  public abstract String params();

  public abstract CommonParams commonParams();

  public static Builder builder() {
    return new AutoValue_Page.Builder()
        .eventId("")
        .identity("")
        .actionType(1)
        .status(1)
        .pageType(1)
        .commonParams(CommonParams.builder().build());
  }

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder eventId(@Nullable String eventId);

    public abstract Builder name(String name);

    public abstract Builder identity(String identity);

    public abstract Builder actionType(Integer actionType);

    public abstract Builder status(Integer status);

    public abstract Builder pageType(int pageType);

    public abstract Builder createDuration(@Nullable Long createDuration);

    public abstract Builder details(@Nullable String details);

    /**
     * Converts the bundle with BundleJson.toJson and stores the result through the String
     * overload, so a later call to either overload replaces the earlier value.
     */
    public Builder params(@Nullable Bundle bundle) {
      return params(BundleJson.toJson(bundle));
    }

    public abstract Builder params(@Nullable String params);

    public abstract Builder commonParams(CommonParams commonParams);

    abstract String getIdentity();

    abstract String defaultIdentity();

    abstract Page buildPage();

    /**
     * Build the page object.
     *
     * <p>Checks the required fields: name, identity, actionType, status, pageType
     *
     * @return Page object
     */
    public Page build() {
      // Must run before buildPage(): the identity is fixed once the page is built, and the check
      // below would otherwise see the empty string left by builder().
      if (TextUtils.isEmpty(getIdentity())) {
        identity(defaultIdentity());
      }
      Page page = buildPage();
      Utils.checkAllNotNullOrEmpty(
          page.name(), page.identity(), page.actionType(), page.status(), page.pageType());
      // Only a log entry: a missing eventId never stops the build, and outside debug mode nothing
      // is reported.
      if (Azeroth.get().isDebugMode() && TextUtils.isEmpty(page.eventId())) {
        Log.e(
            "Kanas",
            "since logsdk 2.8.5, eventId is must be set in PageShowEvent!! pageName: "
                + page.name(),
            new IllegalArgumentException());
      }
      return page;
    }
  }
}
