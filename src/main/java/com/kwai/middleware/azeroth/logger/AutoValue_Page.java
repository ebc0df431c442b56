/*
 * Holds one immutable page record with four required values (eventId, commonParams, name,
 * identity) and six optional ones that may be null. The nested Builder collects values through
 * chained setters, and each setter for a required value rejects null at once. autoBuild then
 * checks that every required value was set before calling the private constructor. toBuilder seeds
 * a new Builder from an existing Page, so a changed copy can be built while the original stays as
 * it is. equals and hashCode use all ten values, treating two nulls as equal and hashing a null as
 * 0.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

final class AutoValue_Page extends Page {

  private final String eventId;

  private final CommonParams commonParams;

  private final String name;

  private final String identity;

  private final String params;

  private final String details;

  private final String actionType;

  private final String status;

  private final String pageType;

  /**
   * Boxed so that an unset duration stays null rather than becoming 0; equals and hashCode treat
   * it like the other optional values.
   */
  private final Long createDuration;

  @Override
  @Nullable
  public String actionType() {
    return actionType;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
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
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Page, not only this class, by comparing through the other object's accessors.
    // The four required values skip the null check because autoBuild guarantees them, and each
    // optional value matches when both sides are null.
    if (o instanceof Page) {
      Page that = (Page) o;
      return (this.eventId.equals(that.eventId()))
           && (this.commonParams.equals(that.commonParams()))
           && (this.name.equals(that.name()))
           && (this.identity.equals(that.identity()))
           && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
           && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()))
           && ((this.actionType == null) ? (that.actionType() == null) : this.actionType.equals(that.actionType()))
           && ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
           && ((this.pageType == null) ? (that.pageType() == null) : this.pageType.equals(that.pageType()))
           && ((this.createDuration == null) ? (that.createDuration() == null) : this.createDuration.equals(that.createDuration()));
    }
    return false;
  }

  @Override
  public String eventId() {
    return eventId;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one value's hash, in declaration order, and int
    // overflow wraps silently. For example, after the first step h is 1 * 1000003 = 1000003, which
    // is then XORed with the hash of eventId. Reordering the values would change every hash.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= identity.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    h *= 1000003;
    h ^= (actionType == null) ? 0 : actionType.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 1000003;
    h ^= (pageType == null) ? 0 : pageType.hashCode();
    h *= 1000003;
    h ^= (createDuration == null) ? 0 : createDuration.hashCode();
    return h;
  }

  @Override
  public String identity() {
    return identity;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  @Nullable
  public String pageType() {
    return pageType;
  }

  @Override
  @Nullable
  public String params() {
    return params;
  }

  @Override
  @Nullable
  public String status() {
    return status;
  }

  @Override
  public Page.Builder toBuilder() {
    // The new Builder starts from this Page's values, and later setter calls on it replace only
    // the builder's own fields, so this Page keeps its values.
    return new AutoValue_Page.Builder(this);
  }

  @Override
  public String toString() {
    return "Page{"
        + "eventId=" + eventId + ", "
        + "commonParams=" + commonParams + ", "
        + "name=" + name + ", "
        + "identity=" + identity + ", "
        + "params=" + params + ", "
        + "details=" + details + ", "
        + "actionType=" + actionType + ", "
        + "status=" + status + ", "
        + "pageType=" + pageType + ", "
        + "createDuration=" + createDuration
        + "}";
  }

  /**
   * Private, so instances come only from Builder.autoBuild, which has already checked the required
   * values; the arguments are stored as given.
   */
  private AutoValue_Page(
      String eventId,
      CommonParams commonParams,
      String name,
      String identity,
      @Nullable String params,
      @Nullable String details,
      @Nullable String actionType,
      @Nullable String status,
      @Nullable String pageType,
      @Nullable Long createDuration) {
    this.eventId = eventId;
    this.commonParams = commonParams;
    this.name = name;
    this.identity = identity;
    this.params = params;
    this.details = details;
    this.actionType = actionType;
    this.status = status;
    this.pageType = pageType;
    this.createDuration = createDuration;
  }

  /**
   * Every field starts null. A required value left null is reported by autoBuild, while an
   * optional one stays null in the built Page.
   */
  static final class Builder extends Page.Builder {
    private String eventId;
    private CommonParams commonParams;
    private String name;
    private String identity;
    private String params;
    private String details;
    private String actionType;
    private String status;
    private String pageType;
    private Long createDuration;
    Builder() {
    }
    /**
     * Reached only through toBuilder; copies every value, including nulls for optional ones.
     */
    private Builder(Page source) {
      this.eventId = source.eventId();
      this.commonParams = source.commonParams();
      this.name = source.name();
      this.identity = source.identity();
      this.params = source.params();
      this.details = source.details();
      this.actionType = source.actionType();
      this.status = source.status();
      this.pageType = source.pageType();
      this.createDuration = source.createDuration();
    }
    @Override
    public Page.Builder actionType(@Nullable String actionType) {
      this.actionType = actionType;
      return this;
    }
    @Override
    Page autoBuild() {
      // Appends a space-prefixed name for each unset required value, so with name and identity
      // unset the message reads "Missing required properties: name identity". Optional values are
      // never checked.
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.identity == null) {
        missing += " identity";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Page(
          this.eventId,
          this.commonParams,
          this.name,
          this.identity,
          this.params,
          this.details,
          this.actionType,
          this.status,
          this.pageType,
          this.createDuration);
    }
    @Override
    public Page.Builder commonParams(CommonParams commonParams) {
      // A null required value fails here with NullPointerException, while a required value that
      // was never set fails later in autoBuild with IllegalStateException.
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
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
    public Page.Builder eventId(String eventId) {
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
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
    public Page.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public Page.Builder pageType(@Nullable String pageType) {
      this.pageType = pageType;
      return this;
    }
    @Override
    public Page.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }
    @Override
    public Page.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    /**
     * Lets code read a value already put on the builder, and throws IllegalStateException instead
     * of returning null when identity was never set; name() below works the same way.
     */
    @Override
    String identity() {
      if (identity == null) {
        throw new IllegalStateException("Property \"identity\" has not been set");
      }
      return identity;
    }
    @Override
    String name() {
      if (name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return name;
    }
  }

}
