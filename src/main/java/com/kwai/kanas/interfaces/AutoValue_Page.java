/*
 * Stores a Page's ten properties in final fields and gives them value semantics over all ten.
 * eventId, createDuration, details and params may be null; name, identity, actionType, status,
 * pageType and commonParams are required. The nested Builder rejects null for the required object
 * properties, and buildPage lists every required property still unset before constructing. The
 * Builder also implements the identity hooks declared by Page.Builder: getIdentity, which fails if
 * identity is unset, and defaultIdentity, which yields a fresh random UUID string.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * Immutable value for Page, written by hand in the form AutoValue generates (its processor
 * refuses this class's builder getters). Required fields are never null once built.
 */
final class AutoValue_Page extends Page {

  private final String eventId;

  private final String name;

  private final String identity;

  /**
   * Boxed but required: buildPage never passes null here, so equals and hashCode can call methods
   * on it directly.
   */
  private final Integer actionType;

  private final Integer status;

  private final int pageType;

  private final Long createDuration;

  private final String details;

  private final String params;

  private final CommonParams commonParams;

  private AutoValue_Page(
      @Nullable String eventId,
      String name,
      String identity,
      Integer actionType,
      Integer status,
      int pageType,
      @Nullable Long createDuration,
      @Nullable String details,
      @Nullable String params,
      CommonParams commonParams) {
    this.eventId = eventId;
    this.name = name;
    this.identity = identity;
    this.actionType = actionType;
    this.status = status;
    this.pageType = pageType;
    // May be null, and equals treats two null durations as equal.
    this.createDuration = createDuration;
    this.details = details;
    this.params = params;
    this.commonParams = commonParams;
  }

  @Override
  @Nullable
  public String eventId() {
    return eventId;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String identity() {
    return identity;
  }

  @Override
  public Integer actionType() {
    return actionType;
  }

  @Override
  public Integer status() {
    return status;
  }

  @Override
  public int pageType() {
    return pageType;
  }

  @Override
  @Nullable
  public Long createDuration() {
    return createDuration;
  }

  @Override
  @Nullable
  public String details() {
    return details;
  }

  @Override
  @Nullable
  public String params() {
    return params;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public Page.Builder toBuilder() {
    return new AutoValue_Page.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Page) {
      Page that = (Page) o;
      // actionType and status are compared with equals, which compares the boxed values. Comparing
      // them with == would test references instead, and two equal Integers above 127 are not
      // guaranteed to be the same object.
      return ((this.eventId == null) ? (that.eventId() == null) : this.eventId.equals(that.eventId()))
          && (this.name.equals(that.name()))
          && (this.identity.equals(that.identity()))
          && (this.actionType.equals(that.actionType()))
          && (this.status.equals(that.status()))
          && (this.pageType == that.pageType())
          && ((this.createDuration == null) ? (that.createDuration() == null) : this.createDuration.equals(that.createDuration()))
          && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()))
          && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
          && (this.commonParams.equals(that.commonParams()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (eventId == null) ? 0 : eventId.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= identity.hashCode();
    h *= 1000003;
    h ^= actionType.hashCode();
    h *= 1000003;
    h ^= status.hashCode();
    h *= 1000003;
    // The primitive pageType is XORed in as is; the boxed fields contribute their hashCode, or 0
    // when a nullable one is null.
    h ^= pageType;
    h *= 1000003;
    h ^= (createDuration == null) ? 0 : createDuration.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Page{"
        + "eventId=" + eventId
        + ", " + "name=" + name
        + ", " + "identity=" + identity
        + ", " + "actionType=" + actionType
        + ", " + "status=" + status
        + ", " + "pageType=" + pageType
        + ", " + "createDuration=" + createDuration
        + ", " + "details=" + details
        + ", " + "params=" + params
        + ", " + "commonParams=" + commonParams
        + "}";
  }

  static final class Builder extends Page.Builder {
    private String eventId;
    private String name;
    private String identity;
    private Integer actionType;
    private Integer status;
    /**
     * Boxed so that buildPage can tell an unset pageType (null) from an explicit pageType(0).
     */
    private Integer pageType;
    private Long createDuration;
    private String details;
    private String params;
    private CommonParams commonParams;

    Builder() {
    }

    private Builder(Page source) {
      this.eventId = source.eventId();
      this.name = source.name();
      this.identity = source.identity();
      this.actionType = source.actionType();
      this.status = source.status();
      // The source's int is autoboxed, so a toBuilder copy already counts pageType as set.
      this.pageType = source.pageType();
      this.createDuration = source.createDuration();
      this.details = source.details();
      this.params = source.params();
      this.commonParams = source.commonParams();
    }

    @Override
    public Page.Builder eventId(@Nullable String eventId) {
      this.eventId = eventId;
      return this;
    }

    @Override
    public Page.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    @Override
    public Page.Builder identity(String identity) {
      if (identity == null) {
        throw new NullPointerException("Null identity");
      }
      this.identity = identity;
      return this;
    }

    @Override
    public Page.Builder actionType(Integer actionType) {
      if (actionType == null) {
        throw new NullPointerException("Null actionType");
      }
      this.actionType = actionType;
      return this;
    }

    @Override
    public Page.Builder status(Integer status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }

    @Override
    public Page.Builder pageType(int pageType) {
      this.pageType = pageType;
      return this;
    }

    @Override
    public Page.Builder createDuration(@Nullable Long createDuration) {
      this.createDuration = createDuration;
      return this;
    }

    @Override
    public Page.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    @Override
    public Page.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }

    @Override
    public Page.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    String getIdentity() {
      // Fails loudly when identity is unset, rather than returning null to its caller.
      if (identity == null) {
        throw new IllegalStateException("Property \"identity\" has not been set");
      }
      return identity;
    }

    /**
     * A page given no identity gets a fresh random one, so two shows of the same page are told apart.
     */
    @Override
    String defaultIdentity() {
      // randomUUID gives a 36-character version-4 UUID string, so each call almost surely returns
      // a different identity.
      return java.util.UUID.randomUUID().toString();
    }

    @Override
    Page buildPage() {
      // Collects every missing name before throwing. For example, a builder with only name and
      // commonParams set fails with "Missing required properties: identity actionType status
      // pageType".
      String missing = "";
      if (this.name == null) {
        missing += " name";
      }
      if (this.identity == null) {
        missing += " identity";
      }
      if (this.actionType == null) {
        missing += " actionType";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (this.pageType == null) {
        missing += " pageType";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Page(
          this.eventId,
          this.name,
          this.identity,
          this.actionType,
          this.status,
          this.pageType,
          this.createDuration,
          this.details,
          this.params,
          this.commonParams);
    }
  }
}
