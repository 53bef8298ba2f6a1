package com.palantir.tracing.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link OpenSpan}.
 *
 * <p>Use the builder to create immutable instances:
 * {@code new OpenSpan.Builder()}.
 */
@Generated(from = "OpenSpan", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
final class ImmutableOpenSpan extends OpenSpan {

  private final String operation;
  private final long startTimeMicroSeconds;
  private final long startClockNanoSeconds;
  private final @Nullable String parentSpanId;
  private final @Nullable String originatingSpanId;
  private final String spanId;
  private final SpanType type;

  private ImmutableOpenSpan(
      String operation,
      long startTimeMicroSeconds,
      long startClockNanoSeconds,
      Optional<String> parentSpanId,
      Optional<String> originatingSpanId,
      String spanId,
      SpanType type) {
    this.operation = Objects.requireNonNull(operation, "operation");
    this.startTimeMicroSeconds = startTimeMicroSeconds;
    this.startClockNanoSeconds = startClockNanoSeconds;
    this.parentSpanId = parentSpanId.orElse(null);
    this.originatingSpanId = originatingSpanId.orElse(null);
    this.spanId = Objects.requireNonNull(spanId, "spanId");
    this.type = Objects.requireNonNull(type, "type");
  }

  private ImmutableOpenSpan(
      ImmutableOpenSpan original,
      String operation,
      long startTimeMicroSeconds,
      long startClockNanoSeconds,
      @Nullable String parentSpanId,
      @Nullable String originatingSpanId,
      String spanId,
      SpanType type) {
    this.operation = operation;
    this.startTimeMicroSeconds = startTimeMicroSeconds;
    this.startClockNanoSeconds = startClockNanoSeconds;
    this.parentSpanId = parentSpanId;
    this.originatingSpanId = originatingSpanId;
    this.spanId = spanId;
    this.type = type;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOperation() {
    return operation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getStartTimeMicroSeconds() {
    return startTimeMicroSeconds;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getStartClockNanoSeconds() {
    return startClockNanoSeconds;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<String> getParentSpanId() {
    return Optional.ofNullable(parentSpanId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<String> getOriginatingSpanId() {
    return Optional.ofNullable(originatingSpanId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSpanId() {
    return spanId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SpanType type() {
    return type;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OpenSpan#getOperation() operation} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for operation
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOpenSpan withOperation(String value) {
    String newValue = Objects.requireNonNull(value, "operation");
    if (this.operation.equals(newValue)) return this;
    return new ImmutableOpenSpan(this, newValue, this.startTimeMicroSeconds, this.startClockNanoSeconds, this.parentSpanId, this.originatingSpanId, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OpenSpan#getStartTimeMicroSeconds() startTimeMicroSeconds} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for startTimeMicroSeconds
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOpenSpan withStartTimeMicroSeconds(long value) {
    if (this.startTimeMicroSeconds == value) return this;
    return new ImmutableOpenSpan(this, this.operation, value, this.startClockNanoSeconds, this.parentSpanId, this.originatingSpanId, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OpenSpan#getStartClockNanoSeconds() startClockNanoSeconds} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for startClockNanoSeconds
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOpenSpan withStartClockNanoSeconds(long value) {
    if (this.startClockNanoSeconds == value) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, value, this.parentSpanId, this.originatingSpanId, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link OpenSpan#getParentSpanId() parentSpanId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for parentSpanId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOpenSpan withParentSpanId(String value) {
    String newValue = Objects.requireNonNull(value, "parentSpanId");
    if (Objects.equals(this.parentSpanId, newValue)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, newValue, this.originatingSpanId, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link OpenSpan#getParentSpanId() parentSpanId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for parentSpanId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOpenSpan withParentSpanId(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.parentSpanId, value)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, value, this.originatingSpanId, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link OpenSpan#getOriginatingSpanId() originatingSpanId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for originatingSpanId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOpenSpan withOriginatingSpanId(String value) {
    String newValue = Objects.requireNonNull(value, "originatingSpanId");
    if (Objects.equals(this.originatingSpanId, newValue)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, this.parentSpanId, newValue, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link OpenSpan#getOriginatingSpanId() originatingSpanId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for originatingSpanId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOpenSpan withOriginatingSpanId(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.originatingSpanId, value)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, this.parentSpanId, value, this.spanId, this.type);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OpenSpan#getSpanId() spanId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for spanId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOpenSpan withSpanId(String value) {
    String newValue = Objects.requireNonNull(value, "spanId");
    if (this.spanId.equals(newValue)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, this.parentSpanId, this.originatingSpanId, newValue, this.type);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OpenSpan#type() type} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOpenSpan withType(SpanType value) {
    if (this.type == value) return this;
    SpanType newValue = Objects.requireNonNull(value, "type");
    if (this.type.equals(newValue)) return this;
    return new ImmutableOpenSpan(this, this.operation, this.startTimeMicroSeconds, this.startClockNanoSeconds, this.parentSpanId, this.originatingSpanId, this.spanId, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOpenSpan} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOpenSpan
        && equalTo((ImmutableOpenSpan) another);
  }

  private boolean equalTo(ImmutableOpenSpan another) {
    return operation.equals(another.operation)
        && startTimeMicroSeconds == another.startTimeMicroSeconds
        && startClockNanoSeconds == another.startClockNanoSeconds
        && Objects.equals(parentSpanId, another.parentSpanId)
        && Objects.equals(originatingSpanId, another.originatingSpanId)
        && spanId.equals(another.spanId)
        && type.equals(another.type);
  }

  /**
   * Computes a hash code from attributes: {@code operation}, {@code startTimeMicroSeconds}, {@code startClockNanoSeconds}, {@code parentSpanId}, {@code originatingSpanId}, {@code spanId}, {@code type}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + operation.hashCode();
    h += (h << 5) + Long.hashCode(startTimeMicroSeconds);
    h += (h << 5) + Long.hashCode(startClockNanoSeconds);
    h += (h << 5) + Objects.hashCode(parentSpanId);
    h += (h << 5) + Objects.hashCode(originatingSpanId);
    h += (h << 5) + spanId.hashCode();
    h += (h << 5) + type.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code OpenSpan} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("OpenSpan{");
    builder.append("operation=").append(operation);
    builder.append(", ");
    builder.append("startTimeMicroSeconds=").append(startTimeMicroSeconds);
    builder.append(", ");
    builder.append("startClockNanoSeconds=").append(startClockNanoSeconds);
    if (parentSpanId != null) {
      builder.append(", ");
      builder.append("parentSpanId=").append(parentSpanId);
    }
    if (originatingSpanId != null) {
      builder.append(", ");
      builder.append("originatingSpanId=").append(originatingSpanId);
    }
    builder.append(", ");
    builder.append("spanId=").append(spanId);
    builder.append(", ");
    builder.append("type=").append(type);
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code OpenSpan} instance.
   * @param operation The value for the {@code operation} attribute
   * @param startTimeMicroSeconds The value for the {@code startTimeMicroSeconds} attribute
   * @param startClockNanoSeconds The value for the {@code startClockNanoSeconds} attribute
   * @param parentSpanId The value for the {@code parentSpanId} attribute
   * @param originatingSpanId The value for the {@code originatingSpanId} attribute
   * @param spanId The value for the {@code spanId} attribute
   * @param type The value for the {@code type} attribute
   * @return An immutable OpenSpan instance
   */
  public static ImmutableOpenSpan of(String operation, long startTimeMicroSeconds, long startClockNanoSeconds, Optional<String> parentSpanId, Optional<String> originatingSpanId, String spanId, SpanType type) {
    return new ImmutableOpenSpan(operation, startTimeMicroSeconds, startClockNanoSeconds, parentSpanId, originatingSpanId, spanId, type);
  }

  /**
   * Creates an immutable copy of a {@link OpenSpan} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OpenSpan instance
   */
  public static ImmutableOpenSpan copyOf(OpenSpan instance) {
    if (instance instanceof ImmutableOpenSpan) {
      return (ImmutableOpenSpan) instance;
    }
    return new OpenSpan.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableOpenSpan ImmutableOpenSpan}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "OpenSpan", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_OPERATION = 0x1L;
    private static final long INIT_BIT_START_TIME_MICRO_SECONDS = 0x2L;
    private static final long INIT_BIT_START_CLOCK_NANO_SECONDS = 0x4L;
    private static final long INIT_BIT_SPAN_ID = 0x8L;
    private static final long INIT_BIT_TYPE = 0x10L;
    private long initBits = 0x1fL;

    private @Nullable String operation;
    private long startTimeMicroSeconds;
    private long startClockNanoSeconds;
    private @Nullable String parentSpanId;
    private @Nullable String originatingSpanId;
    private @Nullable String spanId;
    private @Nullable SpanType type;

    /**
     * Only {@link OpenSpan.Builder} may be instantiated.
     */
    public Builder() {
      if (!(this instanceof OpenSpan.Builder)) {
        throw new UnsupportedOperationException("Use: new OpenSpan.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code OpenSpan} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder from(OpenSpan instance) {
      Objects.requireNonNull(instance, "instance");
      operation(instance.getOperation());
      startTimeMicroSeconds(instance.getStartTimeMicroSeconds());
      startClockNanoSeconds(instance.getStartClockNanoSeconds());
      Optional<String> parentSpanIdOptional = instance.getParentSpanId();
      if (parentSpanIdOptional.isPresent()) {
        parentSpanId(parentSpanIdOptional);
      }
      Optional<String> originatingSpanIdOptional = instance.getOriginatingSpanId();
      if (originatingSpanIdOptional.isPresent()) {
        originatingSpanId(originatingSpanIdOptional);
      }
      spanId(instance.getSpanId());
      type(instance.type());
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the value for the {@link OpenSpan#getOperation() operation} attribute.
     * @param operation The value for operation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder operation(String operation) {
      this.operation = Objects.requireNonNull(operation, "operation");
      initBits &= ~INIT_BIT_OPERATION;
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the value for the {@link OpenSpan#getStartTimeMicroSeconds() startTimeMicroSeconds} attribute.
     * @param startTimeMicroSeconds The value for startTimeMicroSeconds 
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder startTimeMicroSeconds(long startTimeMicroSeconds) {
      this.startTimeMicroSeconds = startTimeMicroSeconds;
      initBits &= ~INIT_BIT_START_TIME_MICRO_SECONDS;
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the value for the {@link OpenSpan#getStartClockNanoSeconds() startClockNanoSeconds} attribute.
     * @param startClockNanoSeconds The value for startClockNanoSeconds 
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder startClockNanoSeconds(long startClockNanoSeconds) {
      this.startClockNanoSeconds = startClockNanoSeconds;
      initBits &= ~INIT_BIT_START_CLOCK_NANO_SECONDS;
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the optional value {@link OpenSpan#getParentSpanId() parentSpanId} to parentSpanId.
     * @param parentSpanId The value for parentSpanId
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder parentSpanId(String parentSpanId) {
      this.parentSpanId = Objects.requireNonNull(parentSpanId, "parentSpanId");
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the optional value {@link OpenSpan#getParentSpanId() parentSpanId} to parentSpanId.
     * @param parentSpanId The value for parentSpanId
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder parentSpanId(Optional<String> parentSpanId) {
      this.parentSpanId = parentSpanId.orElse(null);
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the optional value {@link OpenSpan#getOriginatingSpanId() originatingSpanId} to originatingSpanId.
     * @param originatingSpanId The value for originatingSpanId
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder originatingSpanId(String originatingSpanId) {
      this.originatingSpanId = Objects.requireNonNull(originatingSpanId, "originatingSpanId");
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the optional value {@link OpenSpan#getOriginatingSpanId() originatingSpanId} to originatingSpanId.
     * @param originatingSpanId The value for originatingSpanId
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder originatingSpanId(Optional<String> originatingSpanId) {
      this.originatingSpanId = originatingSpanId.orElse(null);
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the value for the {@link OpenSpan#getSpanId() spanId} attribute.
     * @param spanId The value for spanId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder spanId(String spanId) {
      this.spanId = Objects.requireNonNull(spanId, "spanId");
      initBits &= ~INIT_BIT_SPAN_ID;
      return (OpenSpan.Builder) this;
    }

    /**
     * Initializes the value for the {@link OpenSpan#type() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    public final OpenSpan.Builder type(SpanType type) {
      this.type = Objects.requireNonNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return (OpenSpan.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableOpenSpan ImmutableOpenSpan}.
     * @return An immutable instance of OpenSpan
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOpenSpan build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOpenSpan(null, operation, startTimeMicroSeconds, startClockNanoSeconds, parentSpanId, originatingSpanId, spanId, type);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_OPERATION) != 0) attributes.add("operation");
      if ((initBits & INIT_BIT_START_TIME_MICRO_SECONDS) != 0) attributes.add("startTimeMicroSeconds");
      if ((initBits & INIT_BIT_START_CLOCK_NANO_SECONDS) != 0) attributes.add("startClockNanoSeconds");
      if ((initBits & INIT_BIT_SPAN_ID) != 0) attributes.add("spanId");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      return "Cannot build OpenSpan, some of required attributes are not set " + attributes;
    }
  }
}
