/*
 * A page record whose implementation, AutoValue_Page, is generated by AutoValue from these
 * abstract accessors. builder() presets eventId and identity to "" and sets a default
 * CommonParams, so only name must be set, and the nullable properties may be left out. build()
 * then fills in identity before the generated autoBuild() checks and creates the value.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

/**
 * A page shown to the user. actionType, status and pageType are the names of the log's enum
 * constants (e.g. "NATIVE").
 */
public abstract class Page {
  public abstract String eventId();

  public abstract CommonParams commonParams();

  public abstract String name();

  public abstract String identity();

  @Nullable
  public abstract String params();

  @Nullable
  public abstract String details();

  @Nullable
  public abstract String actionType();

  @Nullable
  public abstract String status();

  @Nullable
  public abstract String pageType();

  @Nullable
  public abstract Long createDuration();

  public static Builder builder() {
    return new AutoValue_Page.Builder()
        .eventId("")
        .identity("")
        .commonParams(CommonParams.builder().build());
  }

  public abstract Builder toBuilder();

  public abstract static class Builder {
    public abstract Builder eventId(String eventId);

    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder name(String name);

    public abstract Builder identity(String identity);

    public abstract Builder params(@Nullable String params);

    public abstract Builder details(@Nullable String details);

    public abstract Builder actionType(@Nullable String actionType);

    public abstract Builder status(@Nullable String status);

    public abstract Builder pageType(@Nullable String pageType);

    public abstract Builder createDuration(@Nullable Long createDuration);

    /**
     * These package-private getters let build() read what was set; AutoValue generates them
     * alongside the setters.
     */
    abstract String identity();

    abstract String name();

    abstract Page autoBuild();

    /** An empty identity becomes the page name. */
    public Page build() {
      // Example: name("home") with identity untouched gives identity "home", while identity("h1")
      // keeps "h1". name() is read only on this path.
      if (identity().length() == 0) {
        identity(name());
      }
      return autoBuild();
    }
  }
}
