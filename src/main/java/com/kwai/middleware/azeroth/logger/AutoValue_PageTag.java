/*
 * Holds an immutable tag made of a page name, a page identity and the Activity it belongs to; all
 * three are required and none is null once built. The Builder rejects null in each setter, and
 * autoBuild lists any unset value before calling the private constructor. toBuilder starts a
 * Builder from an existing tag. equals and hashCode combine all three values, so two tags match
 * only when their Activity objects are equal as well.
 */
package com.kwai.middleware.azeroth.logger;

import android.app.Activity;

final class AutoValue_PageTag extends PageTag {

  private final String pageName;

  private final String pageIdentity;

  private final Activity activity;

  @Override
  public Activity activity() {
    return activity;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PageTag) {
      PageTag that = (PageTag) o;
      // Needs no null checks because autoBuild ensures all three values are set. Any PageTag is
      // accepted and compared through its accessors.
      return (this.pageName.equals(that.pageName()))
           && (this.pageIdentity.equals(that.pageIdentity()))
           && (this.activity.equals(that.activity()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme over the three values in order, with the
    // Activity's own hashCode as the last term.
    int h = 1;
    h *= 1000003;
    h ^= pageName.hashCode();
    h *= 1000003;
    h ^= pageIdentity.hashCode();
    h *= 1000003;
    h ^= activity.hashCode();
    return h;
  }

  @Override
  public String pageIdentity() {
    return pageIdentity;
  }

  @Override
  public String pageName() {
    return pageName;
  }

  @Override
  public PageTag.Builder toBuilder() {
    return new AutoValue_PageTag.Builder(this);
  }

  @Override
  public String toString() {
    return "PageTag{"
        + "pageName=" + pageName + ", "
        + "pageIdentity=" + pageIdentity + ", "
        + "activity=" + activity
        + "}";
  }

  private AutoValue_PageTag(
      String pageName,
      String pageIdentity,
      Activity activity) {
    this.pageName = pageName;
    this.pageIdentity = pageIdentity;
    this.activity = activity;
  }

  static final class Builder extends PageTag.Builder {
    private String pageName;
    private String pageIdentity;
    private Activity activity;
    Builder() {
    }
    private Builder(PageTag source) {
      this.pageName = source.pageName();
      this.pageIdentity = source.pageIdentity();
      this.activity = source.activity();
    }
    @Override
    public PageTag.Builder activity(Activity activity) {
      if (activity == null) {
        throw new NullPointerException("Null activity");
      }
      this.activity = activity;
      return this;
    }
    @Override
    PageTag autoBuild() {
      // With nothing set, the message is "Missing required properties: pageName pageIdentity
      // activity".
      String missing = "";
      if (this.pageName == null) {
        missing += " pageName";
      }
      if (this.pageIdentity == null) {
        missing += " pageIdentity";
      }
      if (this.activity == null) {
        missing += " activity";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PageTag(
          this.pageName,
          this.pageIdentity,
          this.activity);
    }
    @Override
    public PageTag.Builder pageIdentity(String pageIdentity) {
      if (pageIdentity == null) {
        throw new NullPointerException("Null pageIdentity");
      }
      this.pageIdentity = pageIdentity;
      return this;
    }
    @Override
    public PageTag.Builder pageName(String pageName) {
      if (pageName == null) {
        throw new NullPointerException("Null pageName");
      }
      this.pageName = pageName;
      return this;
    }
    /**
     * Throws IllegalStateException rather than returning null when read before pageIdentity was
     * set; pageName() below works the same way.
     */
    @Override
    String pageIdentity() {
      if (pageIdentity == null) {
        throw new IllegalStateException("Property \"pageIdentity\" has not been set");
      }
      return pageIdentity;
    }
    @Override
    String pageName() {
      if (pageName == null) {
        throw new IllegalStateException("Property \"pageName\" has not been set");
      }
      return pageName;
    }
  }

}
