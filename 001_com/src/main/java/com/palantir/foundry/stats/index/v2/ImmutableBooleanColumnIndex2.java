package com.palantir.foundry.stats.index.v2;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

@Generated(
        from = "BooleanColumnIndex2",
        generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableBooleanColumnIndex2 extends BooleanColumnIndex2 {
  private final Long nullCount;
  private final Long trueCount;
  private final Long falseCount;
  private final @Nullable Long maybeTotalLength;
  private final @Nullable Integer maybeMaxLength;

  private ImmutableBooleanColumnIndex2(
      Long nullCount,
      Long trueCount,
      Long falseCount,
      @Nullable Long maybeTotalLength,
      @Nullable Integer maybeMaxLength) {
    this.nullCount = nullCount;
    this.trueCount = trueCount;
    this.falseCount = falseCount;
    this.maybeTotalLength = maybeTotalLength;
    this.maybeMaxLength = maybeMaxLength;
  }

  /**
   * @return The value of the {@code nullCount} attribute
   */
  @JsonProperty("nullCount")
  @Override
  public Long nullCount() {
    return nullCount;
  }

  /**
   * @return The value of the {@code trueCount} attribute
   */
  @JsonProperty("trueCount")
  @Override
  public Long trueCount() {
    return trueCount;
  }

  /**
   * @return The value of the {@code falseCount} attribute
   */
  @JsonProperty("falseCount")
  @Override
  public Long falseCount() {
    return falseCount;
  }

  /**
   * @return The value of the {@code maybeTotalLength} attribute
   */
  @JsonProperty("maybeTotalLength")
  @Override
  public Optional<Long> maybeTotalLength() {
    return Optional.ofNullable(maybeTotalLength);
  }

  /**
   * @return The value of the {@code maybeMaxLength} attribute
   */
  @JsonProperty("maybeMaxLength")
  @Override
  public Optional<Integer> maybeMaxLength() {
    return Optional.ofNullable(maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BooleanColumnIndex2#nullCount() nullCount} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nullCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withNullCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "nullCount");
    if (this.nullCount.equals(newValue)) return this;
    return new ImmutableBooleanColumnIndex2(
        newValue,
        this.trueCount,
        this.falseCount,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BooleanColumnIndex2#trueCount() trueCount} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trueCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withTrueCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "trueCount");
    if (this.trueCount.equals(newValue)) return this;
    return new ImmutableBooleanColumnIndex2(
        this.nullCount,
        newValue,
        this.falseCount,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BooleanColumnIndex2#falseCount() falseCount} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for falseCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withFalseCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "falseCount");
    if (this.falseCount.equals(newValue)) return this;
    return new ImmutableBooleanColumnIndex2(
        this.nullCount,
        this.trueCount,
        newValue,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link BooleanColumnIndex2#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withMaybeTotalLength(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.maybeTotalLength, newValue)) return this;
    return new ImmutableBooleanColumnIndex2(this.nullCount, this.trueCount, this.falseCount, newValue, this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link BooleanColumnIndex2#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withMaybeTotalLength(Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.maybeTotalLength, value)) return this;
    return new ImmutableBooleanColumnIndex2(this.nullCount, this.trueCount, this.falseCount, value, this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link BooleanColumnIndex2#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withMaybeMaxLength(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.maybeMaxLength, newValue)) return this;
    return new ImmutableBooleanColumnIndex2(this.nullCount, this.trueCount, this.falseCount, this.maybeTotalLength, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link BooleanColumnIndex2#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableBooleanColumnIndex2 withMaybeMaxLength(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.maybeMaxLength, value)) return this;
    return new ImmutableBooleanColumnIndex2(this.nullCount, this.trueCount, this.falseCount, this.maybeTotalLength, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableBooleanColumnIndex2} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBooleanColumnIndex2
        && equalTo((ImmutableBooleanColumnIndex2) another);
  }

  private boolean equalTo(ImmutableBooleanColumnIndex2 another) {
    return nullCount.equals(another.nullCount)
        && trueCount.equals(another.trueCount)
        && falseCount.equals(another.falseCount)
        && Objects.equals(maybeTotalLength, another.maybeTotalLength)
        && Objects.equals(maybeMaxLength, another.maybeMaxLength);
  }

  /**
   * Computes a hash code from attributes: {@code nullCount}, {@code trueCount}, {@code falseCount}, {@code maybeTotalLength}, {@code maybeMaxLength}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + nullCount.hashCode();
    h += (h << 5) + trueCount.hashCode();
    h += (h << 5) + falseCount.hashCode();
    h += (h << 5) + Objects.hashCode(maybeTotalLength);
    h += (h << 5) + Objects.hashCode(maybeMaxLength);
    return h;
  }

  /**
   * Prints the immutable value {@code BooleanColumnIndex2} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("BooleanColumnIndex2")
        .omitNullValues()
        .add("nullCount", nullCount)
        .add("trueCount", trueCount)
        .add("falseCount", falseCount)
        .add("maybeTotalLength", maybeTotalLength)
        .add("maybeMaxLength", maybeMaxLength)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "BooleanColumnIndex2", generator = "Immutables")
  static final class Json extends BooleanColumnIndex2 {
    @Nullable Long nullCount;
    @Nullable Long trueCount;
    @Nullable Long falseCount;
    @Nullable Optional<Long> maybeTotalLength = Optional.empty();
    @Nullable Optional<Integer> maybeMaxLength = Optional.empty();
    @JsonProperty("nullCount")
    public void setNullCount(Long nullCount) {
      this.nullCount = nullCount;
    }
    @JsonProperty("trueCount")
    public void setTrueCount(Long trueCount) {
      this.trueCount = trueCount;
    }
    @JsonProperty("falseCount")
    public void setFalseCount(Long falseCount) {
      this.falseCount = falseCount;
    }
    @JsonProperty("maybeTotalLength")
    public void setMaybeTotalLength(Optional<Long> maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
    }
    @JsonProperty("maybeMaxLength")
    public void setMaybeMaxLength(Optional<Integer> maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
    }
    @Override
    public Long nullCount() { throw new UnsupportedOperationException(); }
    @Override
    public Long trueCount() { throw new UnsupportedOperationException(); }
    @Override
    public Long falseCount() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Long> maybeTotalLength() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Integer> maybeMaxLength() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableBooleanColumnIndex2 fromJson(Json json) {
    ImmutableBooleanColumnIndex2.Builder builder = ImmutableBooleanColumnIndex2.builder();
    if (json.nullCount != null) {
      builder.nullCount(json.nullCount);
    }
    if (json.trueCount != null) {
      builder.trueCount(json.trueCount);
    }
    if (json.falseCount != null) {
      builder.falseCount(json.falseCount);
    }
    if (json.maybeTotalLength != null) {
      builder.maybeTotalLength(json.maybeTotalLength);
    }
    if (json.maybeMaxLength != null) {
      builder.maybeMaxLength(json.maybeMaxLength);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link BooleanColumnIndex2} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable BooleanColumnIndex2 instance
   */
  public static ImmutableBooleanColumnIndex2 copyOf(BooleanColumnIndex2 instance) {
    if (instance instanceof ImmutableBooleanColumnIndex2) {
      return (ImmutableBooleanColumnIndex2) instance;
    }
    return ImmutableBooleanColumnIndex2.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableBooleanColumnIndex2 ImmutableBooleanColumnIndex2}.
   * <pre>
   * ImmutableBooleanColumnIndex2.builder()
   *    .nullCount(Long) // required {@link BooleanColumnIndex2#nullCount() nullCount}
   *    .trueCount(Long) // required {@link BooleanColumnIndex2#trueCount() trueCount}
   *    .falseCount(Long) // required {@link BooleanColumnIndex2#falseCount() falseCount}
   *    .maybeTotalLength(long) // optional {@link BooleanColumnIndex2#maybeTotalLength() maybeTotalLength}
   *    .maybeMaxLength(int) // optional {@link BooleanColumnIndex2#maybeMaxLength() maybeMaxLength}
   *    .build();
   * </pre>
   * @return A new ImmutableBooleanColumnIndex2 builder
   */
  public static ImmutableBooleanColumnIndex2.Builder builder() {
    return new ImmutableBooleanColumnIndex2.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableBooleanColumnIndex2 ImmutableBooleanColumnIndex2}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "BooleanColumnIndex2", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_NULL_COUNT = 0x1L;
    private static final long INIT_BIT_TRUE_COUNT = 0x2L;
    private static final long INIT_BIT_FALSE_COUNT = 0x4L;
    private long initBits = 0x7L;

    private @Nullable Long nullCount;
    private @Nullable Long trueCount;
    private @Nullable Long falseCount;
    private @Nullable Long maybeTotalLength;
    private @Nullable Integer maybeMaxLength;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code BooleanColumnIndex2} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(BooleanColumnIndex2 instance) {
      Objects.requireNonNull(instance, "instance");
      nullCount(instance.nullCount());
      trueCount(instance.trueCount());
      falseCount(instance.falseCount());
      Optional<Long> maybeTotalLengthOptional = instance.maybeTotalLength();
      if (maybeTotalLengthOptional.isPresent()) {
        maybeTotalLength(maybeTotalLengthOptional);
      }
      Optional<Integer> maybeMaxLengthOptional = instance.maybeMaxLength();
      if (maybeMaxLengthOptional.isPresent()) {
        maybeMaxLength(maybeMaxLengthOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link BooleanColumnIndex2#nullCount() nullCount} attribute.
     * @param nullCount The value for nullCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("nullCount")
    @CanIgnoreReturnValue
    public final Builder nullCount(Long nullCount) {
      this.nullCount = Objects.requireNonNull(nullCount, "nullCount");
      initBits &= ~INIT_BIT_NULL_COUNT;
      return this;
    }

    /**
     * Initializes the value for the {@link BooleanColumnIndex2#trueCount() trueCount} attribute.
     * @param trueCount The value for trueCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("trueCount")
    @CanIgnoreReturnValue
    public final Builder trueCount(Long trueCount) {
      this.trueCount = Objects.requireNonNull(trueCount, "trueCount");
      initBits &= ~INIT_BIT_TRUE_COUNT;
      return this;
    }

    /**
     * Initializes the value for the {@link BooleanColumnIndex2#falseCount() falseCount} attribute.
     * @param falseCount The value for falseCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("falseCount")
    @CanIgnoreReturnValue
    public final Builder falseCount(Long falseCount) {
      this.falseCount = Objects.requireNonNull(falseCount, "falseCount");
      initBits &= ~INIT_BIT_FALSE_COUNT;
      return this;
    }

    /**
     * Initializes the optional value {@link BooleanColumnIndex2#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder maybeTotalLength(long maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
      return this;
    }

    /**
     * Initializes the optional value {@link BooleanColumnIndex2#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeTotalLength")
    @CanIgnoreReturnValue
    public final Builder maybeTotalLength(Optional<Long> maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link BooleanColumnIndex2#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder maybeMaxLength(int maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
      return this;
    }

    /**
     * Initializes the optional value {@link BooleanColumnIndex2#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeMaxLength")
    @CanIgnoreReturnValue
    public final Builder maybeMaxLength(Optional<Integer> maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableBooleanColumnIndex2 ImmutableBooleanColumnIndex2}.
     * @return An immutable instance of BooleanColumnIndex2
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableBooleanColumnIndex2 build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableBooleanColumnIndex2(
          nullCount,
          trueCount,
          falseCount,
          maybeTotalLength,
          maybeMaxLength);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NULL_COUNT) != 0) attributes.add("nullCount");
      if ((initBits & INIT_BIT_TRUE_COUNT) != 0) attributes.add("trueCount");
      if ((initBits & INIT_BIT_FALSE_COUNT) != 0) attributes.add("falseCount");
      return "Cannot build BooleanColumnIndex2, some of required attributes are not set " + attributes;
    }
  }
}
