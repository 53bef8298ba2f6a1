package com.palantir.foundry.sql.driver.statement;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.StatementId;
import com.palantir.foundry.sql.api.StatementStatus;
import com.palantir.tracing.DeferredTracer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.google.common.base.MoreObjects;

/**
 * Immutable implementation of {@link RunningStatement}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableRunningStatement.builder()}.
 */
@Generated(from = "RunningStatement", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableRunningStatement implements RunningStatement {
  private final SessionId sessionId;
  private final StatementId statementId;
  private final transient DeferredTracer trace;
  private final transient Instant prepareTime;
  private final StatementStatus initialStatus;

  private ImmutableRunningStatement(
      SessionId sessionId,
      StatementId statementId,
      StatementStatus initialStatus) {
    this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
    this.statementId = Objects.requireNonNull(statementId, "statementId");
    this.initialStatus = Objects.requireNonNull(initialStatus, "initialStatus");
    this.trace = initShim.trace();
    this.prepareTime = initShim.prepareTime();
    this.initShim = null;
  }

  private ImmutableRunningStatement(
      ImmutableRunningStatement original,
      SessionId sessionId,
      StatementId statementId,
      StatementStatus initialStatus) {
    this.sessionId = sessionId;
    this.statementId = statementId;
    this.initialStatus = initialStatus;
    this.trace = initShim.trace();
    this.prepareTime = initShim.prepareTime();
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "RunningStatement", generator = "Immutables")
  private final class InitShim {
    private byte traceBuildStage = STAGE_UNINITIALIZED;
    private DeferredTracer trace;

    DeferredTracer trace() {
      if (traceBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (traceBuildStage == STAGE_UNINITIALIZED) {
        traceBuildStage = STAGE_INITIALIZING;
        this.trace = Objects.requireNonNull(ImmutableRunningStatement.this.traceInitialize(), "trace");
        traceBuildStage = STAGE_INITIALIZED;
      }
      return this.trace;
    }

    private byte prepareTimeBuildStage = STAGE_UNINITIALIZED;
    private Instant prepareTime;

    Instant prepareTime() {
      if (prepareTimeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (prepareTimeBuildStage == STAGE_UNINITIALIZED) {
        prepareTimeBuildStage = STAGE_INITIALIZING;
        this.prepareTime = Objects.requireNonNull(ImmutableRunningStatement.this.prepareTimeInitialize(), "prepareTime");
        prepareTimeBuildStage = STAGE_INITIALIZED;
      }
      return this.prepareTime;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (traceBuildStage == STAGE_INITIALIZING) attributes.add("trace");
      if (prepareTimeBuildStage == STAGE_INITIALIZING) attributes.add("prepareTime");
      return "Cannot build RunningStatement, attribute initializers form cycle " + attributes;
    }
  }

  private DeferredTracer traceInitialize() {
    return RunningStatement.super.trace();
  }

  private Instant prepareTimeInitialize() {
    return RunningStatement.super.prepareTime();
  }

  /**
   * @return The value of the {@code sessionId} attribute
   */
  @Override
  public SessionId sessionId() {
    return sessionId;
  }

  /**
   * @return The value of the {@code statementId} attribute
   */
  @Override
  public StatementId statementId() {
    return statementId;
  }

  /**
   * @return The value of the {@code trace} attribute
   */
  @Override
  public DeferredTracer trace() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.trace()
        : this.trace;
  }

  /**
   * @return The value of the {@code prepareTime} attribute
   */
  @Override
  public Instant prepareTime() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.prepareTime()
        : this.prepareTime;
  }

  /**
   * @return The value of the {@code initialStatus} attribute
   */
  @Override
  public StatementStatus initialStatus() {
    return initialStatus;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#sessionId() sessionId} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sessionId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRunningStatement withSessionId(SessionId value) {
    if (this.sessionId == value) return this;
    SessionId newValue = Objects.requireNonNull(value, "sessionId");
    return new ImmutableRunningStatement(this, newValue, this.statementId, this.initialStatus);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#statementId() statementId} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for statementId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRunningStatement withStatementId(StatementId value) {
    if (this.statementId == value) return this;
    StatementId newValue = Objects.requireNonNull(value, "statementId");
    return new ImmutableRunningStatement(this, this.sessionId, newValue, this.initialStatus);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#initialStatus() initialStatus} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for initialStatus
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRunningStatement withInitialStatus(StatementStatus value) {
    if (this.initialStatus == value) return this;
    StatementStatus newValue = Objects.requireNonNull(value, "initialStatus");
    return new ImmutableRunningStatement(this, this.sessionId, this.statementId, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRunningStatement} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRunningStatement
        && equalTo((ImmutableRunningStatement) another);
  }

  private boolean equalTo(ImmutableRunningStatement another) {
    return sessionId.equals(another.sessionId)
        && statementId.equals(another.statementId)
        && trace.equals(another.trace)
        && prepareTime.equals(another.prepareTime)
        && initialStatus.equals(another.initialStatus);
  }

  /**
   * Computes a hash code from attributes: {@code sessionId}, {@code statementId}, {@code trace}, {@code prepareTime}, {@code initialStatus}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sessionId.hashCode();
    h += (h << 5) + statementId.hashCode();
    h += (h << 5) + trace.hashCode();
    h += (h << 5) + prepareTime.hashCode();
    h += (h << 5) + initialStatus.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RunningStatement} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("RunningStatement")
        .omitNullValues()
        .add("sessionId", sessionId)
        .add("statementId", statementId)
        .add("trace", trace)
        .add("prepareTime", prepareTime)
        .add("initialStatus", initialStatus)
        .toString();
  }

  /**
   * Construct a new immutable {@code ImmutableRunningStatement} instance.
   * @param sessionId The value for the {@code sessionId} attribute
   * @param statementId The value for the {@code statementId} attribute
   * @param initialStatus The value for the {@code initialStatus} attribute
   * @return An immutable ImmutableRunningStatement instance
   */
  public static ImmutableRunningStatement of(SessionId sessionId, StatementId statementId, StatementStatus initialStatus) {
    return new ImmutableRunningStatement(sessionId, statementId, initialStatus);
  }

  /**
   * Creates an immutable copy of a {@link RunningStatement} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RunningStatement instance
   */
  public static ImmutableRunningStatement copyOf(RunningStatement instance) {
    if (instance instanceof ImmutableRunningStatement) {
      return (ImmutableRunningStatement) instance;
    }
    return ImmutableRunningStatement.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRunningStatement ImmutableRunningStatement}.
   * <pre>
   * ImmutableRunningStatement.builder()
   *    .sessionId(com.palantir.foundry.sql.api.SessionId) // required {@link RunningStatement#sessionId() sessionId}
   *    .statementId(com.palantir.foundry.sql.api.StatementId) // required {@link RunningStatement#statementId() statementId}
   *    .initialStatus(com.palantir.foundry.sql.api.StatementStatus) // required {@link RunningStatement#initialStatus() initialStatus}
   *    .build();
   * </pre>
   * @return A new ImmutableRunningStatement builder
   */
  public static ImmutableRunningStatement.Builder builder() {
    return new ImmutableRunningStatement.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRunningStatement ImmutableRunningStatement}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "RunningStatement", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SESSION_ID = 0x1L;
    private static final long INIT_BIT_STATEMENT_ID = 0x2L;
    private static final long INIT_BIT_INITIAL_STATUS = 0x4L;
    private long initBits = 0x7L;

    private @Nullable SessionId sessionId;
    private @Nullable StatementId statementId;
    private @Nullable StatementStatus initialStatus;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RunningStatement} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(RunningStatement instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code PreparedStatement} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(PreparedStatement instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      if (object instanceof RunningStatement) {
        RunningStatement instance = (RunningStatement) object;
        initialStatus(instance.initialStatus());
      }
      if (object instanceof PreparedStatement) {
        PreparedStatement instance = (PreparedStatement) object;
        statementId(instance.statementId());
        sessionId(instance.sessionId());
      }
    }

    /**
     * Initializes the value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#sessionId() sessionId} attribute.
     * @param sessionId The value for sessionId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder sessionId(SessionId sessionId) {
      this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
      initBits &= ~INIT_BIT_SESSION_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#statementId() statementId} attribute.
     * @param statementId The value for statementId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder statementId(StatementId statementId) {
      this.statementId = Objects.requireNonNull(statementId, "statementId");
      initBits &= ~INIT_BIT_STATEMENT_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link com.palantir.foundry.sql.driver.statement.RunningStatement#initialStatus() initialStatus} attribute.
     * @param initialStatus The value for initialStatus 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder initialStatus(StatementStatus initialStatus) {
      this.initialStatus = Objects.requireNonNull(initialStatus, "initialStatus");
      initBits &= ~INIT_BIT_INITIAL_STATUS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRunningStatement ImmutableRunningStatement}.
     * @return An immutable instance of RunningStatement
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableRunningStatement build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableRunningStatement(null, sessionId, statementId, initialStatus);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SESSION_ID) != 0) attributes.add("sessionId");
      if ((initBits & INIT_BIT_STATEMENT_ID) != 0) attributes.add("statementId");
      if ((initBits & INIT_BIT_INITIAL_STATUS) != 0) attributes.add("initialStatus");
      return "Cannot build RunningStatement, some of required attributes are not set " + attributes;
    }
  }
}
