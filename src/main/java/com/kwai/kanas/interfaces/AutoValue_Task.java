/*
 * Immutable value for a logged Task event, together with the builder that makes it. A Builder
 * collects the fields. Its setters reject null for eventId, action and commonParams straight away.
 * buildTask then checks that every required field has been set and passes them all to the private
 * constructor. toBuilder goes the other way, copying a finished value into a fresh Builder so a
 * changed copy can be built while the original stays as it was. equals and hashCode both cover all
 * ten fields, so two Tasks with the same values are interchangeable as map keys.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * Immutable value for Task, written by hand in the form AutoValue generates (its processor
 * refuses this class's builder getters). Required fields are never null once built.
 */
final class AutoValue_Task extends Task {

  private final String eventId;

  private final String action;

  private final int type;

  private final int status;

  private final int operationType;

  private final int operationDirection;

  private final String params;

  private final String details;

  private final CommonParams commonParams;

  private final String sessionId;

  private AutoValue_Task(
      String eventId,
      String action,
      int type,
      int status,
      int operationType,
      int operationDirection,
      @Nullable String params,
      @Nullable String details,
      CommonParams commonParams,
      @Nullable String sessionId) {
    // The constructor does no null checks of its own. It relies on buildTask, the only caller,
    // having already refused any missing required field.
    this.eventId = eventId;
    this.action = action;
    this.type = type;
    this.status = status;
    this.operationType = operationType;
    this.operationDirection = operationDirection;
    this.params = params;
    this.details = details;
    this.commonParams = commonParams;
    this.sessionId = sessionId;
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
  public int type() {
    return type;
  }

  @Override
  public int status() {
    return status;
  }

  @Override
  public int operationType() {
    return operationType;
  }

  @Override
  public int operationDirection() {
    return operationDirection;
  }

  @Override
  @Nullable
  public String params() {
    return params;
  }

  @Override
  @Nullable
  public String details() {
    return details;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  @Nullable
  public String sessionId() {
    return sessionId;
  }

  @Override
  public Task.Builder toBuilder() {
    // The new Builder starts from this value's fields. Since every field here is final, later
    // setter calls on the builder never change this instance; they only affect what the next build
    // returns.
    return new AutoValue_Task.Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check is against Task rather than this class, so any Task whose accessors return the
    // same values counts as equal.
    if (o instanceof Task) {
      Task that = (Task) o;
      // eventId, action and commonParams are dereferenced without a null check because the builder
      // guarantees they are non-null. The three nullable fields are compared null-safely instead.
      return (this.eventId.equals(that.eventId()))
          && (this.action.equals(that.action()))
          && (this.type == that.type())
          && (this.status == that.status())
          && (this.operationType == that.operationType())
          && (this.operationDirection == that.operationDirection())
          && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
          && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()))
          && (this.commonParams.equals(that.commonParams()))
          && ((this.sessionId == null) ? (that.sessionId() == null) : this.sessionId.equals(that.sessionId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field, in declaration order. The
    // first step turns 1 into 1000003 before eventId's hash is mixed in. Overflow simply wraps in
    // int arithmetic. Null optional fields contribute 0, so they still hash the same way as equal
    // values.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= action.hashCode();
    h *= 1000003;
    h ^= type;
    h *= 1000003;
    h ^= status;
    h *= 1000003;
    h ^= operationType;
    h *= 1000003;
    h ^= operationDirection;
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= (sessionId == null) ? 0 : sessionId.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // Unset optional fields print as "null".
    return "Task{"
        + "eventId=" + eventId
        + ", " + "action=" + action
        + ", " + "type=" + type
        + ", " + "status=" + status
        + ", " + "operationType=" + operationType
        + ", " + "operationDirection=" + operationDirection
        + ", " + "params=" + params
        + ", " + "details=" + details
        + ", " + "commonParams=" + commonParams
        + ", " + "sessionId=" + sessionId
        + "}";
  }

  static final class Builder extends Task.Builder {
    private String eventId;
    private String action;
    /**
     * The int fields are boxed here so that null can mean "never set". A primitive would default
     * to 0, and buildTask could not tell a missing value from a real 0.
     */
    private Integer type;
    private Integer status;
    private Integer operationType;
    private Integer operationDirection;
    private String params;
    private String details;
    private CommonParams commonParams;
    private String sessionId;

    Builder() {
    }

    /**
     * Copying from a built Task autoboxes every int, so a builder made this way has all required
     * fields set already.
     */
    private Builder(Task source) {
      this.eventId = source.eventId();
      this.action = source.action();
      this.type = source.type();
      this.status = source.status();
      this.operationType = source.operationType();
      this.operationDirection = source.operationDirection();
      this.params = source.params();
      this.details = source.details();
      this.commonParams = source.commonParams();
      this.sessionId = source.sessionId();
    }

    @Override
    public Task.Builder eventId(String eventId) {
      // A null required string is rejected at the setter, so the failure points to the bad call
      // instead of surfacing later at build time.
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
      return this;
    }

    @Override
    public Task.Builder action(String action) {
      if (action == null) {
        throw new NullPointerException("Null action");
      }
      this.action = action;
      return this;
    }

    @Override
    public Task.Builder type(int type) {
      // The parameter is a primitive int, so any call marks this field as set, even with 0.
      this.type = type;
      return this;
    }

    @Override
    public Task.Builder status(int status) {
      this.status = status;
      return this;
    }

    @Override
    public Task.Builder operationType(int operationType) {
      this.operationType = operationType;
      return this;
    }

    @Override
    public Task.Builder operationDirection(int operationDirection) {
      this.operationDirection = operationDirection;
      return this;
    }

    @Override
    public Task.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }

    @Override
    public Task.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    @Override
    public Task.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public Task.Builder sessionId(@Nullable String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    @Override
    CommonParams getCommonParams() {
      if (commonParams == null) {
        throw new IllegalStateException("Property \"commonParams\" has not been set");
      }
      return commonParams;
    }

    @Override
    Task buildTask() {
      // Each missing name is added with a leading space. For example, if only eventId and
      // commonParams are unset, the exception reads "Missing required properties: eventId
      // commonParams". Every missing field is therefore reported at once.
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.action == null) {
        missing += " action";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (this.operationType == null) {
        missing += " operationType";
      }
      if (this.operationDirection == null) {
        missing += " operationDirection";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Task(
          this.eventId,
          this.action,
          this.type,
          this.status,
          this.operationType,
          this.operationDirection,
          this.params,
          this.details,
          this.commonParams,
          this.sessionId);
    }
  }
}
