/*
 * Holds four required strings (identity, page, params and pageType), none of which can be null
 * once built. Each Builder setter throws NullPointerException on null, and autoBuild throws
 * IllegalStateException naming every value never set, so the private constructor receives only
 * non-null values. equals and hashCode rely on that and call the values' methods without null
 * checks. toBuilder starts a Builder from an existing package.
 */
package com.kwai.middleware.azeroth.logger;

final class AutoValue_UrlPackage extends UrlPackage {

  private final String identity;

  private final String page;

  private final String params;

  private final String pageType;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UrlPackage) {
      UrlPackage that = (UrlPackage) o;
      // Any UrlPackage is accepted, and no null check is needed on this side because autoBuild
      // rejected unset values.
      return (this.identity.equals(that.identity()))
           && (this.page.equals(that.page()))
           && (this.params.equals(that.params()))
           && (this.pageType.equals(that.pageType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs over the four values in declaration order, with int
    // overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= identity.hashCode();
    h *= 1000003;
    h ^= page.hashCode();
    h *= 1000003;
    h ^= params.hashCode();
    h *= 1000003;
    h ^= pageType.hashCode();
    return h;
  }

  @Override
  public String identity() {
    return identity;
  }

  @Override
  public String page() {
    return page;
  }

  @Override
  public String pageType() {
    return pageType;
  }

  @Override
  public String params() {
    return params;
  }

  @Override
  public UrlPackage.Builder toBuilder() {
    return new AutoValue_UrlPackage.Builder(this);
  }

  @Override
  public String toString() {
    return "UrlPackage{"
        + "identity=" + identity + ", "
        + "page=" + page + ", "
        + "params=" + params + ", "
        + "pageType=" + pageType
        + "}";
  }

  /**
   * Private, so instances come only from Builder.autoBuild, which has already ensured all four
   * arguments are non-null.
   */
  private AutoValue_UrlPackage(
      String identity,
      String page,
      String params,
      String pageType) {
    this.identity = identity;
    this.page = page;
    this.params = params;
    this.pageType = pageType;
  }

  static final class Builder extends UrlPackage.Builder {
    private String identity;
    private String page;
    private String params;
    private String pageType;
    Builder() {
    }
    private Builder(UrlPackage source) {
      this.identity = source.identity();
      this.page = source.page();
      this.params = source.params();
      this.pageType = source.pageType();
    }
    @Override
    UrlPackage autoBuild() {
      // Checks all four values; with only page set, the message is "Missing required properties:
      // identity params pageType".
      String missing = "";
      if (this.identity == null) {
        missing += " identity";
      }
      if (this.page == null) {
        missing += " page";
      }
      if (this.params == null) {
        missing += " params";
      }
      if (this.pageType == null) {
        missing += " pageType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UrlPackage(
          this.identity,
          this.page,
          this.params,
          this.pageType);
    }
    @Override
    public UrlPackage.Builder identity(String identity) {
      if (identity == null) {
        throw new NullPointerException("Null identity");
      }
      this.identity = identity;
      return this;
    }
    @Override
    public UrlPackage.Builder page(String page) {
      if (page == null) {
        throw new NullPointerException("Null page");
      }
      this.page = page;
      return this;
    }
    @Override
    public UrlPackage.Builder pageType(String pageType) {
      if (pageType == null) {
        throw new NullPointerException("Null pageType");
      }
      this.pageType = pageType;
      return this;
    }
    @Override
    public UrlPackage.Builder params(String params) {
      if (params == null) {
        throw new NullPointerException("Null params");
      }
      this.params = params;
      return this;
    }
  }

}
