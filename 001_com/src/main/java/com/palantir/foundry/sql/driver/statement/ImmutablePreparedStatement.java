package com.palantir.foundry.sql.driver.statement;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.StatementId;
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

@ParametersAreNonnullByDefault
@Generated(from = "PreparedStatement", generator = "Immutables")
@SuppressWarnings({"all"})
@CheckReturnValue
@Immutable
public final class ImmutablePreparedStatement implements PreparedStatement {
  private final SessionId sessionId;
  private final StatementId statementId;
  private final transient DeferredTracer trace;
  private final transient Instant prepareTime;

  private ImmutablePreparedStatement(SessionId sessionId, StatementId statementId) {
    this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
    this.statementId = Objects.requireNonNull(statementId, "statementId");
    this.trace = initShim.trace();
    this.prepareTime = initShim.prepareTime();
    this.initShim = null;
  }

  private ImmutablePreparedStatement(
      ImmutablePreparedStatement original,
      SessionId sessionId,
      StatementId statementId) {
    this.sessionId = sessionId;
    this.statementId = statementId;
    this.trace = initShim.trace();
    this.prepareTime = initShim.prepareTime();
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "PreparedStatement", generator = "Immutables")
  private final class InitShim {
    private byte traceBuildStage = STAGE_UNINITIALIZED;
    private DeferredTracer trace;

    DeferredTracer trace() {
      if (traceBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (traceBuildStage == STAGE_UNINITIALIZED) {
        traceBuildStage = STAGE_INITIALIZING;
        this.trace = Objects.requireNonNull(traceInitialize(), "trace");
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
        this.prepareTime = Objects.requireNonNull(prepareTimeInitialize(), "prepareTime");
        prepareTimeBuildStage = STAGE_INITIALIZED;
      }
      return this.prepareTime;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (traceBuildStage == STAGE_INITIALIZING) attributes.add("trace");
      if (prepareTimeBuildStage == STAGE_INITIALIZING) attributes.add("prepareTime");
      return "Cannot build PreparedStatement, attribute initializers form cycle " + attributes;
    }
  }

  private DeferredTracer traceInitialize() {
    return PreparedStatement.super.trace();
  }

  private Instant prepareTimeInitialize() {
    return PreparedStatement.super.prepareTime();
  }

  /**
   * Returns ID of session the statement belongs to.
   */
  @Override
  public SessionId sessionId() {
    return sessionId;
  }

  /**
   * Returns statement ID.
   */
  @Override
  public StatementId statementId() {
    return statementId;
  }

  /**
   * local object allowing to trace the statement
   */
  @Override
  public DeferredTracer trace() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.trace()
        : this.trace;
  }

  /**
   * when the statement was prepared by the client
   */
  @Override
  public Instant prepareTime() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.prepareTime()
        : this.prepareTime;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PreparedStatement#sessionId() sessionId} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sessionId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePreparedStatement withSessionId(SessionId value) {
    if (this.sessionId == value) return this;
    SessionId newValue = Objects.requireNonNull(value, "sessionId");
    return new ImmutablePreparedStatement(this, newValue, this.statementId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PreparedStatement#statementId() statementId} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for statementId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePreparedStatement withStatementId(StatementId value) {
    if (this.statementId == value) return this;
    StatementId newValue = Objects.requireNonNull(value, "statementId");
    return new ImmutablePreparedStatement(this, this.sessionId, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePreparedStatement} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePreparedStatement
        && equalTo((ImmutablePreparedStatement) another);
  }

  private boolean equalTo(ImmutablePreparedStatement another) {
    return sessionId.equals(another.sessionId)
        && statementId.equals(another.statementId)
        && trace.equals(another.trace)
        && prepareTime.equals(another.prepareTime);
  }

  /**
   * Computes a hash code from attributes: {@code sessionId}, {@code statementId}, {@code trace}, {@code prepareTime}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sessionId.hashCode();
    h += (h << 5) + statementId.hashCode();
    h += (h << 5) + trace.hashCode();
    h += (h << 5) + prepareTime.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PreparedStatement} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("PreparedStatement")
        .omitNullValues()
        .add("sessionId", sessionId)
        .add("statementId", statementId)
        .add("trace", trace)
        .add("prepareTime", prepareTime)
        .toString();
  }

  /**
   * Construct a new immutable {@code PreparedStatement} instance.
   * @param sessionId The value for the {@code sessionId} attribute
   * @param statementId The value for the {@code statementId} attribute
   * @return An immutable PreparedStatement instance
   */
  public static ImmutablePreparedStatement of(SessionId sessionId, StatementId statementId) {
    return new ImmutablePreparedStatement(sessionId, statementId);
  }

  /**
   * Creates an immutable copy of a {@link PreparedStatement} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PreparedStatement instance
   */
  public static ImmutablePreparedStatement copyOf(PreparedStatement instance) {
    if (instance instanceof ImmutablePreparedStatement) {
      return (ImmutablePreparedStatement) instance;
    }
    return ImmutablePreparedStatement.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePreparedStatement ImmutablePreparedStatement}.
   * <pre>
   * ImmutablePreparedStatement.builder()
   *    .sessionId(com.palantir.foundry.sql.api.SessionId) // required {@link PreparedStatement#sessionId() sessionId}
   *    .statementId(com.palantir.foundry.sql.api.StatementId) // required {@link PreparedStatement#statementId() statementId}
   *    .build();
   * </pre>
   * @return A new ImmutablePreparedStatement builder
   */
  public static ImmutablePreparedStatement.Builder builder() {
    return new ImmutablePreparedStatement.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePreparedStatement ImmutablePreparedStatement}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PreparedStatement", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SESSION_ID = 0x1L;
    private static final long INIT_BIT_STATEMENT_ID = 0x2L;
    private long initBits = 0x3L;

    private @Nullable SessionId sessionId;
    private @Nullable StatementId statementId;

    private Builder() {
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
      sessionId(instance.sessionId());
      statementId(instance.statementId());
      return this;
    }

    /**
     * Initializes the value for the {@link PreparedStatement#sessionId() sessionId} attribute.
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
     * Initializes the value for the {@link PreparedStatement#statementId() statementId} attribute.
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
     * Builds a new {@link ImmutablePreparedStatement ImmutablePreparedStatement}.
     * @return An immutable instance of PreparedStatement
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePreparedStatement build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePreparedStatement(null, sessionId, statementId);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SESSION_ID) != 0) attributes.add("sessionId");
      if ((initBits & INIT_BIT_STATEMENT_ID) != 0) attributes.add("statementId");
      return "Cannot build PreparedStatement, some of required attributes are not set " + attributes;
    }
  }
}
