/*
 * Stores a PageTag's pageName, pageIdentity and activityHash in final fields, all required, and
 * compares instances by all three. The nested Builder rejects null in each setter, and buildTag
 * refuses to construct until all three are set. The Builder also implements the hooks declared by
 * PageTag.Builder: getPageIdentity, which fails while the identity is unset, and
 * defaultPageIdentity, which derives an identity from the name and activity hash. toBuilder copies
 * an instance back into a Builder.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * Immutable value for PageTag, written by hand in the form AutoValue generates (its processor
 * refuses this class's builder getters). Required fields are never null once built.
 */
final class AutoValue_PageTag extends PageTag {

  private final String pageName;

  private final String pageIdentity;

  /**
   * Boxed but required: it is compared with equals and hashed through hashCode, never with ==.
   */
  private final Integer activityHash;

  private AutoValue_PageTag(
      String pageName,
      String pageIdentity,
      Integer activityHash) {
    this.pageName = pageName;
    this.pageIdentity = pageIdentity;
    this.activityHash = activityHash;
  }

  @Override
  public String pageName() {
    return pageName;
  }

  @Override
  public String pageIdentity() {
    return pageIdentity;
  }

  @Override
  public Integer activityHash() {
    return activityHash;
  }

  @Override
  public PageTag.Builder toBuilder() {
    return new AutoValue_PageTag.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PageTag) {
      PageTag that = (PageTag) o;
      // The comparison accepts any PageTag implementation, and all three properties must match.
      return (this.pageName.equals(that.pageName()))
          && (this.pageIdentity.equals(that.pageIdentity()))
          && (this.activityHash.equals(that.activityHash()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= pageName.hashCode();
    h *= 1000003;
    h ^= pageIdentity.hashCode();
    h *= 1000003;
    h ^= activityHash.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PageTag{"
        + "pageName=" + pageName
        + ", " + "pageIdentity=" + pageIdentity
        + ", " + "activityHash=" + activityHash
        + "}";
  }

  static final class Builder extends PageTag.Builder {
    private String pageName;
    private String pageIdentity;
    private Integer activityHash;

    Builder() {
    }

    private Builder(PageTag source) {
      this.pageName = source.pageName();
      this.pageIdentity = source.pageIdentity();
      this.activityHash = source.activityHash();
    }

    @Override
    public PageTag.Builder pageName(String pageName) {
      if (pageName == null) {
        throw new NullPointerException("Null pageName");
      }
      this.pageName = pageName;
      return this;
    }

    @Override
    public PageTag.Builder pageIdentity(String pageIdentity) {
      if (pageIdentity == null) {
        throw new NullPointerException("Null pageIdentity");
      }
      this.pageIdentity = pageIdentity;
      return this;
    }

    /**
     * Package-private, unlike the public setters, so only code in this package can set the
     * activity hash.
     */
    @Override
    PageTag.Builder setActivityHash(Integer activityHash) {
      if (activityHash == null) {
        throw new NullPointerException("Null activityHash");
      }
      this.activityHash = activityHash;
      return this;
    }

    @Override
    String getPageIdentity() {
      // Throws instead of returning null, so it can serve as a test for whether an identity has
      // been set.
      if (pageIdentity == null) {
        throw new IllegalStateException("Property \"pageIdentity\" has not been set");
      }
      return pageIdentity;
    }

    /**
     * A tag given no identity is named for its page and activity, so each activity's page has one
     * identity.
     */
    @Override
    String defaultPageIdentity() {
      // The name and hash are joined with "@": pageName "HOME" and activityHash 12345 give
      // "HOME@12345". If either is still unset, string concatenation writes "null" in its place,
      // for example "HOME@null".
      return pageName + "@" + activityHash;
    }

    @Override
    PageTag buildTag() {
      // Collects all unset names before failing. For example, a builder with only pageName set
      // reports " pageIdentity activityHash".
      String missing = "";
      if (this.pageName == null) {
        missing += " pageName";
      }
      if (this.pageIdentity == null) {
        missing += " pageIdentity";
      }
      if (this.activityHash == null) {
        missing += " activityHash";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PageTag(
          this.pageName,
          this.pageIdentity,
          this.activityHash);
    }
  }
}
