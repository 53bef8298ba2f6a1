package com.palantir.foundry.stats.index.v2;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;

import java.util.ArrayList;
import java.util.Objects;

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
    from = "DateColumnIndex2",
    generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class ImmutableDateColumnIndex2 extends DateColumnIndex2 {
  private final Long rowCount;
  private final Long nullCount;
  private final UniqueItems uniqueItems;
  private final FrequentItems frequentItems;
  private final Distribution distribution;
  private final SampleUniqueItems sampleUniqueItems;
  private final @Nullable Long maybeTotalLength;
  private final @Nullable Integer maybeMaxLength;

  private ImmutableDateColumnIndex2(
      Long rowCount,
      Long nullCount,
      UniqueItems uniqueItems,
      FrequentItems frequentItems,
      Distribution distribution,
      SampleUniqueItems sampleUniqueItems,
      @Nullable Long maybeTotalLength,
      @Nullable Integer maybeMaxLength) {
    this.rowCount = rowCount;
    this.nullCount = nullCount;
    this.uniqueItems = uniqueItems;
    this.frequentItems = frequentItems;
    this.distribution = distribution;
    this.sampleUniqueItems = sampleUniqueItems;
    this.maybeTotalLength = maybeTotalLength;
    this.maybeMaxLength = maybeMaxLength;
  }

  /**
   * @return The value of the {@code rowCount} attribute
   */
  @JsonProperty("rowCount")
  @Override
  public Long rowCount() {
    return rowCount;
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
   * @return The value of the {@code uniqueItems} attribute
   */
  @JsonProperty("uniqueItems")
  @Override
  public UniqueItems uniqueItems() {
    return uniqueItems;
  }

  /**
   * @return The value of the {@code frequentItems} attribute
   */
  @JsonProperty("frequentItems")
  @Override
  public FrequentItems frequentItems() {
    return frequentItems;
  }

  /**
   * @return The value of the {@code distribution} attribute
   */
  @JsonProperty("distribution")
  @Override
  public Distribution distribution() {
    return distribution;
  }

  /**
   * @return The value of the {@code sampleUniqueItems} attribute
   */
  @JsonProperty("sampleUniqueItems")
  @Override
  public SampleUniqueItems sampleUniqueItems() {
    return sampleUniqueItems;
  }

  /**
   * @return The value of the {@code maybeTotalLength} attribute
   */
  @JsonProperty("maybeTotalLength")
  @Override
  public java.util.Optional<Long> maybeTotalLength() {
    return java.util.Optional.ofNullable(maybeTotalLength);
  }

  /**
   * @return The value of the {@code maybeMaxLength} attribute
   */
  @JsonProperty("maybeMaxLength")
  @Override
  public java.util.Optional<Integer> maybeMaxLength() {
    return java.util.Optional.ofNullable(maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#rowCount() rowCount} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rowCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withRowCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "rowCount");
    if (this.rowCount.equals(newValue)) return this;
    return new ImmutableDateColumnIndex2(
        newValue,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#nullCount() nullCount} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nullCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withNullCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "nullCount");
    if (this.nullCount.equals(newValue)) return this;
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        newValue,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#uniqueItems() uniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for uniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withUniqueItems(UniqueItems value) {
    if (this.uniqueItems == value) return this;
    UniqueItems newValue = Objects.requireNonNull(value, "uniqueItems");
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        newValue,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#frequentItems() frequentItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for frequentItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withFrequentItems(FrequentItems value) {
    if (this.frequentItems == value) return this;
    FrequentItems newValue = Objects.requireNonNull(value, "frequentItems");
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        newValue,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#distribution() distribution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for distribution
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withDistribution(Distribution value) {
    if (this.distribution == value) return this;
    Distribution newValue = Objects.requireNonNull(value, "distribution");
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        newValue,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DateColumnIndex2#sampleUniqueItems() sampleUniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sampleUniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDateColumnIndex2 withSampleUniqueItems(SampleUniqueItems value) {
    if (this.sampleUniqueItems == value) return this;
    SampleUniqueItems newValue = Objects.requireNonNull(value, "sampleUniqueItems");
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        newValue,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DateColumnIndex2#maybeTotalLength() maybeTotalLength} attribute.
   * @param value The value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDateColumnIndex2 withMaybeTotalLength(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.maybeTotalLength, newValue)) return this;
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        newValue,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link DateColumnIndex2#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDateColumnIndex2 withMaybeTotalLength(java.util.Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.maybeTotalLength, value)) return this;
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        value,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DateColumnIndex2#maybeMaxLength() maybeMaxLength} attribute.
   * @param value The value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDateColumnIndex2 withMaybeMaxLength(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.maybeMaxLength, newValue)) return this;
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        newValue);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link DateColumnIndex2#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDateColumnIndex2 withMaybeMaxLength(java.util.Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.maybeMaxLength, value)) return this;
    return new ImmutableDateColumnIndex2(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDateColumnIndex2} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDateColumnIndex2
        && equalTo((ImmutableDateColumnIndex2) another);
  }

  private boolean equalTo(ImmutableDateColumnIndex2 another) {
    return rowCount.equals(another.rowCount)
        && nullCount.equals(another.nullCount)
        && uniqueItems.equals(another.uniqueItems)
        && frequentItems.equals(another.frequentItems)
        && distribution.equals(another.distribution)
        && sampleUniqueItems.equals(another.sampleUniqueItems)
        && Objects.equals(maybeTotalLength, another.maybeTotalLength)
        && Objects.equals(maybeMaxLength, another.maybeMaxLength);
  }

  /**
   * Computes a hash code from attributes: {@code rowCount}, {@code nullCount}, {@code uniqueItems}, {@code frequentItems}, {@code distribution}, {@code sampleUniqueItems}, {@code maybeTotalLength}, {@code maybeMaxLength}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + rowCount.hashCode();
    h += (h << 5) + nullCount.hashCode();
    h += (h << 5) + uniqueItems.hashCode();
    h += (h << 5) + frequentItems.hashCode();
    h += (h << 5) + distribution.hashCode();
    h += (h << 5) + sampleUniqueItems.hashCode();
    h += (h << 5) + Objects.hashCode(maybeTotalLength);
    h += (h << 5) + Objects.hashCode(maybeMaxLength);
    return h;
  }

  /**
   * Prints the immutable value {@code DateColumnIndex2} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("DateColumnIndex2")
        .omitNullValues()
        .add("rowCount", rowCount)
        .add("nullCount", nullCount)
        .add("uniqueItems", uniqueItems)
        .add("frequentItems", frequentItems)
        .add("distribution", distribution)
        .add("sampleUniqueItems", sampleUniqueItems)
        .add("maybeTotalLength", maybeTotalLength)
        .add("maybeMaxLength", maybeMaxLength)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DateColumnIndex2", generator = "Immutables")
  static final class Json extends DateColumnIndex2 {
    @Nullable Long rowCount;
    @Nullable Long nullCount;
    @Nullable UniqueItems uniqueItems;
    @Nullable FrequentItems frequentItems;
    @Nullable Distribution distribution;
    @Nullable SampleUniqueItems sampleUniqueItems;
    @Nullable java.util.Optional<Long> maybeTotalLength = java.util.Optional.empty();
    @Nullable java.util.Optional<Integer> maybeMaxLength = java.util.Optional.empty();

    @JsonProperty("rowCount")
    public void setRowCount(Long rowCount) {
      this.rowCount = rowCount;
    }

    @JsonProperty("nullCount")
    public void setNullCount(Long nullCount) {
      this.nullCount = nullCount;
    }

    @JsonProperty("uniqueItems")
    public void setUniqueItems(UniqueItems uniqueItems) {
      this.uniqueItems = uniqueItems;
    }

    @JsonProperty("frequentItems")
    public void setFrequentItems(FrequentItems frequentItems) {
      this.frequentItems = frequentItems;
    }

    @JsonProperty("distribution")
    public void setDistribution(Distribution distribution) {
      this.distribution = distribution;
    }

    @JsonProperty("sampleUniqueItems")
    public void setSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
      this.sampleUniqueItems = sampleUniqueItems;
    }

    @JsonProperty("maybeTotalLength")
    public void setMaybeTotalLength(java.util.Optional<Long> maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
    }

    @JsonProperty("maybeMaxLength")
    public void setMaybeMaxLength(java.util.Optional<Integer> maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
    }

    @Override
    public Long rowCount() { throw new UnsupportedOperationException(); }

    @Override
    public Long nullCount() { throw new UnsupportedOperationException(); }

    @Override
    public UniqueItems uniqueItems() { throw new UnsupportedOperationException(); }

    @Override
    public FrequentItems frequentItems() { throw new UnsupportedOperationException(); }

    @Override
    public Distribution distribution() { throw new UnsupportedOperationException(); }

    @Override
    public SampleUniqueItems sampleUniqueItems() { throw new UnsupportedOperationException(); }

    @Override
    public java.util.Optional<Long> maybeTotalLength() { throw new UnsupportedOperationException(); }

    @Override
    public java.util.Optional<Integer> maybeMaxLength() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDateColumnIndex2 fromJson(Json json) {
    Builder builder = ImmutableDateColumnIndex2.builder();
    if (json.rowCount != null) {
      builder.rowCount(json.rowCount);
    }
    if (json.nullCount != null) {
      builder.nullCount(json.nullCount);
    }
    if (json.uniqueItems != null) {
      builder.uniqueItems(json.uniqueItems);
    }
    if (json.frequentItems != null) {
      builder.frequentItems(json.frequentItems);
    }
    if (json.distribution != null) {
      builder.distribution(json.distribution);
    }
    if (json.sampleUniqueItems != null) {
      builder.sampleUniqueItems(json.sampleUniqueItems);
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
   * Creates an immutable copy of a {@link DateColumnIndex2} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DateColumnIndex2 instance
   */
  public static ImmutableDateColumnIndex2 copyOf(DateColumnIndex2 instance) {
    if (instance instanceof ImmutableDateColumnIndex2) {
      return (ImmutableDateColumnIndex2) instance;
    }
    return ImmutableDateColumnIndex2.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDateColumnIndex2 ImmutableDateColumnIndex2}.
   * <pre>
   * ImmutableDateColumnIndex2.builder()
   *    .rowCount(Long) // required {@link DateColumnIndex2#rowCount() rowCount}
   *    .nullCount(Long) // required {@link DateColumnIndex2#nullCount() nullCount}
   *    .uniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems) // required {@link DateColumnIndex2#uniqueItems() uniqueItems}
   *    .frequentItems(com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems) // required {@link DateColumnIndex2#frequentItems() frequentItems}
   *    .distribution(com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution) // required {@link DateColumnIndex2#distribution() distribution}
   *    .sampleUniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems) // required {@link DateColumnIndex2#sampleUniqueItems() sampleUniqueItems}
   *    .maybeTotalLength(long) // optional {@link DateColumnIndex2#maybeTotalLength() maybeTotalLength}
   *    .maybeMaxLength(int) // optional {@link DateColumnIndex2#maybeMaxLength() maybeMaxLength}
   *    .build();
   * </pre>
   * @return A new ImmutableDateColumnIndex2 builder
   */
  public static ImmutableDateColumnIndex2.Builder builder() {
    return new ImmutableDateColumnIndex2.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDateColumnIndex2 ImmutableDateColumnIndex2}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DateColumnIndex2", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ROW_COUNT = 0x1L;
    private static final long INIT_BIT_NULL_COUNT = 0x2L;
    private static final long INIT_BIT_UNIQUE_ITEMS = 0x4L;
    private static final long INIT_BIT_FREQUENT_ITEMS = 0x8L;
    private static final long INIT_BIT_DISTRIBUTION = 0x10L;
    private static final long INIT_BIT_SAMPLE_UNIQUE_ITEMS = 0x20L;
    private long initBits = 0x3fL;

    private @Nullable Long rowCount;
    private @Nullable Long nullCount;
    private @Nullable UniqueItems uniqueItems;
    private @Nullable FrequentItems frequentItems;
    private @Nullable Distribution distribution;
    private @Nullable SampleUniqueItems sampleUniqueItems;
    private @Nullable Long maybeTotalLength;
    private @Nullable Integer maybeMaxLength;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DateColumnIndex2} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(DateColumnIndex2 instance) {
      Objects.requireNonNull(instance, "instance");
      rowCount(instance.rowCount());
      nullCount(instance.nullCount());
      uniqueItems(instance.uniqueItems());
      frequentItems(instance.frequentItems());
      distribution(instance.distribution());
      sampleUniqueItems(instance.sampleUniqueItems());
      java.util.Optional<Long> maybeTotalLengthOptional = instance.maybeTotalLength();
      if (maybeTotalLengthOptional.isPresent()) {
        maybeTotalLength(maybeTotalLengthOptional);
      }
      java.util.Optional<Integer> maybeMaxLengthOptional = instance.maybeMaxLength();
      if (maybeMaxLengthOptional.isPresent()) {
        maybeMaxLength(maybeMaxLengthOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnIndex2#rowCount() rowCount} attribute.
     * @param rowCount The value for rowCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("rowCount")
    @CanIgnoreReturnValue 
    public final Builder rowCount(Long rowCount) {
      this.rowCount = Objects.requireNonNull(rowCount, "rowCount");
      initBits &= ~INIT_BIT_ROW_COUNT;
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnIndex2#nullCount() nullCount} attribute.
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
     * Initializes the value for the {@link DateColumnIndex2#uniqueItems() uniqueItems} attribute.
     * @param uniqueItems The value for uniqueItems 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("uniqueItems")
    @CanIgnoreReturnValue 
    public final Builder uniqueItems(UniqueItems uniqueItems) {
      this.uniqueItems = Objects.requireNonNull(uniqueItems, "uniqueItems");
      initBits &= ~INIT_BIT_UNIQUE_ITEMS;
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnIndex2#frequentItems() frequentItems} attribute.
     * @param frequentItems The value for frequentItems 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("frequentItems")
    @CanIgnoreReturnValue 
    public final Builder frequentItems(FrequentItems frequentItems) {
      this.frequentItems = Objects.requireNonNull(frequentItems, "frequentItems");
      initBits &= ~INIT_BIT_FREQUENT_ITEMS;
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnIndex2#distribution() distribution} attribute.
     * @param distribution The value for distribution 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("distribution")
    @CanIgnoreReturnValue 
    public final Builder distribution(Distribution distribution) {
      this.distribution = Objects.requireNonNull(distribution, "distribution");
      initBits &= ~INIT_BIT_DISTRIBUTION;
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnIndex2#sampleUniqueItems() sampleUniqueItems} attribute.
     * @param sampleUniqueItems The value for sampleUniqueItems 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sampleUniqueItems")
    @CanIgnoreReturnValue 
    public final Builder sampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
      this.sampleUniqueItems = Objects.requireNonNull(sampleUniqueItems, "sampleUniqueItems");
      initBits &= ~INIT_BIT_SAMPLE_UNIQUE_ITEMS;
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnIndex2#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeTotalLength(long maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnIndex2#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeTotalLength")
    @CanIgnoreReturnValue 
    public final Builder maybeTotalLength(java.util.Optional<Long> maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnIndex2#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeMaxLength(int maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnIndex2#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeMaxLength")
    @CanIgnoreReturnValue 
    public final Builder maybeMaxLength(java.util.Optional<Integer> maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableDateColumnIndex2 ImmutableDateColumnIndex2}.
     * @return An immutable instance of DateColumnIndex2
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDateColumnIndex2 build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDateColumnIndex2(
          rowCount,
          nullCount,
          uniqueItems,
          frequentItems,
          distribution,
          sampleUniqueItems,
          maybeTotalLength,
          maybeMaxLength);
    }

    private String formatRequiredAttributesMessage() {
      java.util.List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ROW_COUNT) != 0) attributes.add("rowCount");
      if ((initBits & INIT_BIT_NULL_COUNT) != 0) attributes.add("nullCount");
      if ((initBits & INIT_BIT_UNIQUE_ITEMS) != 0) attributes.add("uniqueItems");
      if ((initBits & INIT_BIT_FREQUENT_ITEMS) != 0) attributes.add("frequentItems");
      if ((initBits & INIT_BIT_DISTRIBUTION) != 0) attributes.add("distribution");
      if ((initBits & INIT_BIT_SAMPLE_UNIQUE_ITEMS) != 0) attributes.add("sampleUniqueItems");
      return "Cannot build DateColumnIndex2, some of required attributes are not set " + attributes;
    }
  }
}
