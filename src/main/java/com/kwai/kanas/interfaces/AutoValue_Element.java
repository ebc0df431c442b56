/*
 * Stores an Element's five properties in final fields and gives them value semantics. equals and
 * hashCode compare all five, and treat the nullable details and params as equal when both are
 * null. The nested Builder gathers properties through setters that reject null for the required
 * ones. buildElement then checks that eventId, action and commonParams were all set before it
 * calls the private constructor. toBuilder copies an instance back into a Builder, so an altered
 * copy can be built without touching the original.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * Immutable value for Element, written by hand in the form AutoValue generates (its processor
 * refuses this class's builder getters). Required fields are never null once built.
 */
final class AutoValue_Element extends Element {

  private final String eventId;

  private final String action;

  private final String details;

  private final String params;

  private final CommonParams commonParams;

  /**
   * Private: only buildElement calls it, and only after the required-property check, which is what
   * keeps eventId, action and commonParams non-null here.
   */
  private AutoValue_Element(
      String eventId,
      String action,
      @Nullable String details,
      @Nullable String params,
      CommonParams commonParams) {
    this.eventId = eventId;
    this.action = action;
    this.details = details;
    this.params = params;
    this.commonParams = commonParams;
  }

  @Override
  public String eventId() {
    return eventId;
  }

  @Override
  public String action() {
    return action;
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
  public Element.Builder toBuilder() {
    return new AutoValue_Element.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against the abstract Element rather than this class, so any Element
    // implementation carrying the same values counts as equal.
    if (o instanceof Element) {
      Element that = (Element) o;
      return (this.eventId.equals(that.eventId()))
          && (this.action.equals(that.action()))
          && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()))
          && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
          && (this.commonParams.equals(that.commonParams()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field's hash, with a null nullable
    // field contributing 0. This keeps hashCode consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= action.hashCode();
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
    return "Element{"
        + "eventId=" + eventId
        + ", " + "action=" + action
        + ", " + "details=" + details
        + ", " + "params=" + params
        + ", " + "commonParams=" + commonParams
        + "}";
  }

  static final class Builder extends Element.Builder {
    private String eventId;
    private String action;
    private String details;
    private String params;
    private CommonParams commonParams;

    Builder() {
    }

    /**
     * The copy holds the same references, so the built copy and the source share their
     * commonParams object.
     */
    private Builder(Element source) {
      this.eventId = source.eventId();
      this.action = source.action();
      this.details = source.details();
      this.params = source.params();
      this.commonParams = source.commonParams();
    }

    @Override
    public Element.Builder eventId(String eventId) {
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
      return this;
    }

    @Override
    public Element.Builder action(String action) {
      if (action == null) {
        throw new NullPointerException("Null action");
      }
      this.action = action;
      return this;
    }

    @Override
    public Element.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    @Override
    public Element.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }

    @Override
    public Element.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    CommonParams getCommonParams() {
      // Overrides the Element.Builder getter. Reading before the value is set fails with
      // IllegalStateException instead of returning null.
      if (commonParams == null) {
        throw new IllegalStateException("Property \"commonParams\" has not been set");
      }
      return commonParams;
    }

    @Override
    Element buildElement() {
      // All missing names are collected before failing. For example, with eventId and commonParams
      // unset, the message reads "Missing required properties: eventId commonParams".
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.action == null) {
        missing += " action";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Element(
          this.eventId,
          this.action,
          this.details,
          this.params,
          this.commonParams);
    }
  }
}
