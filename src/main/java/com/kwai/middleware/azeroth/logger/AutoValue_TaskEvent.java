/*
 * Holds one immutable task event in which eventId, commonParams and action are required, while
 * params, type, status, operationType, operationDirection, sessionId and details may be null.
 * Values are set on the nested Builder, whose setters for required values throw
 * NullPointerException on null. autoBuild reports any required value never set before calling the
 * private constructor. toBuilder copies an existing event into a new Builder so a changed copy can
 * be made. equals and hashCode cover all ten values, treating nulls as equal and hashing them as
 * 0.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

final class AutoValue_TaskEvent extends TaskEvent {

  private final String eventId;

  private final CommonParams commonParams;

  private final String action;

  private final String params;

  private final String type;

  private final String status;

  private final String operationType;

  private final String operationDirection;

  private final String sessionId;

  private final String details;

  @Override
  public String action() {
    return action;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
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
    if (o instanceof TaskEvent) {
      TaskEvent that = (TaskEvent) o;
      // Compares against any TaskEvent through its accessors. The three required values skip the
      // null check because autoBuild guarantees them, and each of the seven optional ones matches
      // when both sides are null.
      return (this.eventId.equals(that.eventId()))
           && (this.commonParams.equals(that.commonParams()))
           && (this.action.equals(that.action()))
           && ((this.params == null) ? (that.params() == null) : this.params.equals(that.params()))
           && ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
           && ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
           && ((this.operationType == null) ? (that.operationType() == null) : this.operationType.equals(that.operationType()))
           && ((this.operationDirection == null) ? (that.operationDirection() == null) : this.operationDirection.equals(that.operationDirection()))
           && ((this.sessionId == null) ? (that.sessionId() == null) : this.sessionId.equals(that.sessionId()))
           && ((this.details == null) ? (that.details() == null) : this.details.equals(that.details()));
    }
    return false;
  }

  @Override
  public String eventId() {
    return eventId;
  }

  @Override
  public int hashCode() {
    // Folds the ten values in declaration order: multiply by 1000003, then XOR in the value's
    // hash, or 0 for null. For example, an event whose optional values are all null usually hashes
    // differently from one where only status is set, because the hash of status enters the XOR at
    // its step.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= action.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= (type == null) ? 0 : type.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 1000003;
    h ^= (operationType == null) ? 0 : operationType.hashCode();
    h *= 1000003;
    h ^= (operationDirection == null) ? 0 : operationDirection.hashCode();
    h *= 1000003;
    h ^= (sessionId == null) ? 0 : sessionId.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    return h;
  }

  @Override
  @Nullable
  public String operationDirection() {
    return operationDirection;
  }

  @Override
  @Nullable
  public String operationType() {
    return operationType;
  }

  @Override
  @Nullable
  public String params() {
    return params;
  }

  @Override
  @Nullable
  public String sessionId() {
    return sessionId;
  }

  @Override
  @Nullable
  public String status() {
    return status;
  }

  @Override
  public TaskEvent.Builder toBuilder() {
    // Passes this event so the new Builder starts with all ten values, nulls included.
    return new AutoValue_TaskEvent.Builder(this);
  }

  @Override
  public String toString() {
    return "TaskEvent{"
        + "eventId=" + eventId + ", "
        + "commonParams=" + commonParams + ", "
        + "action=" + action + ", "
        + "params=" + params + ", "
        + "type=" + type + ", "
        + "status=" + status + ", "
        + "operationType=" + operationType + ", "
        + "operationDirection=" + operationDirection + ", "
        + "sessionId=" + sessionId + ", "
        + "details=" + details
        + "}";
  }

  @Override
  @Nullable
  public String type() {
    return type;
  }

  /**
   * Private, so instances come only from Builder.autoBuild after its required-value check; each
   * argument is stored unchanged.
   */
  private AutoValue_TaskEvent(
      String eventId,
      CommonParams commonParams,
      String action,
      @Nullable String params,
      @Nullable String type,
      @Nullable String status,
      @Nullable String operationType,
      @Nullable String operationDirection,
      @Nullable String sessionId,
      @Nullable String details) {
    this.eventId = eventId;
    this.commonParams = commonParams;
    this.action = action;
    this.params = params;
    this.type = type;
    this.status = status;
    this.operationType = operationType;
    this.operationDirection = operationDirection;
    this.sessionId = sessionId;
    this.details = details;
  }

  /**
   * Fields start null. Only eventId, commonParams and action must be set before autoBuild, and the
   * rest may be left unset.
   */
  static final class Builder extends TaskEvent.Builder {
    private String eventId;
    private CommonParams commonParams;
    private String action;
    private String params;
    private String type;
    private String status;
    private String operationType;
    private String operationDirection;
    private String sessionId;
    private String details;
    Builder() {
    }
    private Builder(TaskEvent source) {
      this.eventId = source.eventId();
      this.commonParams = source.commonParams();
      this.action = source.action();
      this.params = source.params();
      this.type = source.type();
      this.status = source.status();
      this.operationType = source.operationType();
      this.operationDirection = source.operationDirection();
      this.sessionId = source.sessionId();
      this.details = source.details();
    }
    @Override
    public TaskEvent.Builder action(String action) {
      if (action == null) {
        throw new NullPointerException("Null action");
      }
      this.action = action;
      return this;
    }
    @Override
    TaskEvent autoBuild() {
      // Only the three required values are checked; with only eventId set, the message is "Missing
      // required properties: commonParams action".
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.action == null) {
        missing += " action";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TaskEvent(
          this.eventId,
          this.commonParams,
          this.action,
          this.params,
          this.type,
          this.status,
          this.operationType,
          this.operationDirection,
          this.sessionId,
          this.details);
    }
    @Override
    public TaskEvent.Builder commonParams(CommonParams commonParams) {
      // Rejecting null here reports the mistake at the call that made it rather than at build
      // time.
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }
    @Override
    public TaskEvent.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }
    @Override
    public TaskEvent.Builder eventId(String eventId) {
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
      return this;
    }
    @Override
    public TaskEvent.Builder operationDirection(String operationDirection) {
      this.operationDirection = operationDirection;
      return this;
    }
    @Override
    public TaskEvent.Builder operationType(String operationType) {
      this.operationType = operationType;
      return this;
    }
    @Override
    public TaskEvent.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }
    @Override
    public TaskEvent.Builder sessionId(@Nullable String sessionId) {
      this.sessionId = sessionId;
      return this;
    }
    @Override
    public TaskEvent.Builder status(String status) {
      this.status = status;
      return this;
    }
    @Override
    public TaskEvent.Builder type(String type) {
      this.type = type;
      return this;
    }
  }

}
