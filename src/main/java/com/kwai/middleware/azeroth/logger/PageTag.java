/*
 * A page marker whose value class AutoValue generates. builder() presets pageIdentity to "", so
 * pageName and activity are the properties a caller must set. build() gives an empty identity the
 * page name before autoBuild(); for example, pageName("feed") alone yields identity "feed".
 */
package com.kwai.middleware.azeroth.logger;

import android.app.Activity;

/**
 * Marks which page of which activity an event belongs to.
 */
public abstract class PageTag {
  public abstract String pageName();

  public abstract String pageIdentity();

  public abstract Activity activity();

  public static Builder builder() {
    return new AutoValue_PageTag.Builder().pageIdentity("");
  }

  public abstract Builder toBuilder();

  public abstract static class Builder {
    public abstract Builder pageName(String pageName);

    public abstract Builder pageIdentity(String pageIdentity);

    public abstract Builder activity(Activity activity);

    abstract String pageName();

    abstract String pageIdentity();

    abstract PageTag autoBuild();

    /** An empty identity becomes the page name. */
    public PageTag build() {
      if (pageIdentity().length() == 0) {
        pageIdentity(pageName());
      }
      return autoBuild();
    }
  }
}
