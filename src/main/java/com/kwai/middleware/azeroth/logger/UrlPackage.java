/*
 * A location record generated by AutoValue. builder() presets nothing, so identity, page, params
 * and pageType must all be set before build(), which passes straight to the generated autoBuild().
 * toBuilder() yields a copy for making variants.
 */
package com.kwai.middleware.azeroth.logger;

/**
 * Where the user is: page, its identity and params, and the page type name.
 */
public abstract class UrlPackage {
  public abstract String identity();

  public abstract String page();

  public abstract String params();

  public abstract String pageType();

  public static Builder builder() {
    return new AutoValue_UrlPackage.Builder();
  }

  public abstract Builder toBuilder();

  public abstract static class Builder {
    public abstract Builder identity(String identity);

    public abstract Builder page(String page);

    public abstract Builder params(String params);

    public abstract Builder pageType(String pageType);

    abstract UrlPackage autoBuild();

    public UrlPackage build() {
      return autoBuild();
    }
  }
}
