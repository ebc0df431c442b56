/*
 * Builds a tag tying a page name and identity to one activity by its hash code. build(activity,
 * page) copies the page's name and identity and delegates to build(activity), which records the
 * hash, replaces an empty identity with defaultPageIdentity() and checks both strings before
 * returning.
 */
package com.kwai.kanas.interfaces;

import android.app.Activity;
import android.text.TextUtils;

import com.google.auto.value.AutoValue;
import com.kwai.middleware.azeroth.utils.Utils;

/**
 * Help to mark which activity/fragment in which page.
 */
@AutoValue
public abstract class PageTag {

  public abstract String pageName();

  public abstract String pageIdentity();

  // Hash code of the activity the tag was built for.
  public abstract Integer activityHash();

  public static Builder builder() {
    return new AutoValue_PageTag.Builder().pageIdentity("");
  }

  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder pageName(String pageName);

    public abstract Builder pageIdentity(String pageIdentity);

    abstract Builder setActivityHash(Integer hash);

    abstract String getPageIdentity();

    abstract String defaultPageIdentity();

    public PageTag build(Activity activity, Page page) {
      pageName(page.name());
      pageIdentity(page.identity());
      return build(activity);
    }

    public PageTag build(Activity activity) {
      setActivityHash(activity.hashCode());
      // Because builder() presets an empty identity, this fallback applies whenever the caller
      // sets none, and it has to happen before buildTag() freezes the value.
      if (TextUtils.isEmpty(getPageIdentity())) {
        pageIdentity(defaultPageIdentity());
      }
      PageTag tag = buildTag();
      Utils.checkAllNotNullOrEmpty(tag.pageName(), tag.pageIdentity());
      return tag;
    }

    abstract PageTag buildTag();
  }
}
