package com.palantir.foundry.stats.index.v1;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;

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

/**
 * Immutable implementation of {@link DoubleColumnIndex}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDoubleColumnIndex.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "DoubleColumnIndex", generator = "Immutables")
@Immutable
public final class ImmutableDoubleColumnIndex extends DoubleColumnIndex {
  private final Long rowCount;
  private final Long nullCount;
  private final UniqueItems uniqueItems;
  private final FrequentItems frequentItems;
  private final @Nullable Sum maybeSum;
  private final @Nullable SumOfSquares maybeSumOfSquares;
  private final NumericDistribution distribution;
  private final SampleUniqueItems sampleUniqueItems;
  private final @Nullable Long maybeTotalLength;
  private final @Nullable Integer maybeMaxLength;

  private ImmutableDoubleColumnIndex(
      Long rowCount,
      Long nullCount,
      UniqueItems uniqueItems,
      FrequentItems frequentItems,
      @Nullable Sum maybeSum,
      @Nullable SumOfSquares maybeSumOfSquares,
      NumericDistribution distribution,
      SampleUniqueItems sampleUniqueItems,
      @Nullable Long maybeTotalLength,
      @Nullable Integer maybeMaxLength) {
    this.rowCount = rowCount;
    this.nullCount = nullCount;
    this.uniqueItems = uniqueItems;
    this.frequentItems = frequentItems;
    this.maybeSum = maybeSum;
    this.maybeSumOfSquares = maybeSumOfSquares;
    this.distribution = distribution;
    this.sampleUniqueItems = sampleUniqueItems;
    this.maybeTotalLength = maybeTotalLength;
    this.maybeMaxLength = maybeMaxLength;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("rowCount")
  @Override
  public Long rowCount() {
    return rowCount;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("nullCount")
  @Override
  public Long nullCount() {
    return nullCount;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("uniqueItems")
  @Override
  public UniqueItems uniqueItems() {
    return uniqueItems;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("frequentItems")
  @Override
  public FrequentItems frequentItems() {
    return frequentItems;
  }

  @JsonProperty("maybeSum")
  @Override
  public Optional<Sum> maybeSum() {
    return Optional.ofNullable(maybeSum);
  }

  @JsonProperty("maybeSumOfSquares")
  @Override
  public Optional<SumOfSquares> maybeSumOfSquares() {
    return Optional.ofNullable(maybeSumOfSquares);
  }

  /**
   * @return The computed value
   */
  @JsonProperty("distribution")
  @Override
  public NumericDistribution distribution() {
    return distribution;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("sampleUniqueItems")
  @Override
  public SampleUniqueItems sampleUniqueItems() {
    return sampleUniqueItems;
  }

  /**
   * @return The computed value
   */
  @JsonProperty("maybeTotalLength")
  @Override
  public Optional<Long> maybeTotalLength() {
    return Optional.ofNullable(maybeTotalLength);
  }

  /**
   * @return The computed value
   */
  @JsonProperty("maybeMaxLength")
  @Override
  public Optional<Integer> maybeMaxLength() {
    return Optional.ofNullable(maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#rowCount() rowCount} attribute.
   * @param value A new value for rowCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withRowCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "rowCount");
    if (this.rowCount.equals(newValue)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        newValue,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#nullCount() nullCount} attribute.
   * @param value A new value for nullCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withNullCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "nullCount");
    if (this.nullCount.equals(newValue)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        newValue,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#uniqueItems() uniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for uniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withUniqueItems(UniqueItems value) {
    if (this.uniqueItems == value) {
      return this;
    }
    UniqueItems newValue = Objects.requireNonNull(value, "uniqueItems");
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        newValue,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#frequentItems() frequentItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for frequentItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withFrequentItems(FrequentItems value) {
    if (this.frequentItems == value) {
      return this;
    }
    FrequentItems newValue = Objects.requireNonNull(value, "frequentItems");
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        newValue,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link DoubleColumnIndex#maybeSum() maybeSum} attribute.
   * @param value The value for maybeSum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeSum(Sum value) {
    Sum newValue = Objects.requireNonNull(value, "maybeSum");
    if (this.maybeSum == newValue) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        newValue,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DoubleColumnIndex#maybeSum() maybeSum} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional of maybeSum to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeSum(Optional<? extends Sum> optional) {
    @Nullable Sum value = optional.orElse(null);
    if (this.maybeSum == value) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        value,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link DoubleColumnIndex#maybeSumOfSquares() maybeSumOfSquares} attribute.
   * @param value The value for maybeSumOfSquares
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeSumOfSquares(SumOfSquares value) {
    SumOfSquares newValue = Objects.requireNonNull(value, "maybeSumOfSquares");
    if (this.maybeSumOfSquares == newValue) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        newValue,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DoubleColumnIndex#maybeSumOfSquares() maybeSumOfSquares} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional of maybeSumOfSquares to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeSumOfSquares(Optional<? extends SumOfSquares> optional) {
    @Nullable SumOfSquares value = optional.orElse(null);
    if (this.maybeSumOfSquares == value) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        value,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#distribution() distribution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for distribution
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withDistribution(NumericDistribution value) {
    if (this.distribution == value) {
      return this;
    }
    NumericDistribution newValue = Objects.requireNonNull(value, "distribution");
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        newValue,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DoubleColumnIndex#sampleUniqueItems() sampleUniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sampleUniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDoubleColumnIndex withSampleUniqueItems(SampleUniqueItems value) {
    if (this.sampleUniqueItems == value) {
      return this;
    }
    SampleUniqueItems newValue = Objects.requireNonNull(value, "sampleUniqueItems");
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        newValue,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link DoubleColumnIndex#maybeTotalLength() maybeTotalLength} attribute.
   * @param value The value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeTotalLength(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.maybeTotalLength, newValue)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        newValue,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DoubleColumnIndex#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional of maybeTotalLength to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeTotalLength(Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.maybeTotalLength, value)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        value,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link DoubleColumnIndex#maybeMaxLength() maybeMaxLength} attribute.
   * @param value The value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeMaxLength(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.maybeMaxLength, newValue)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DoubleColumnIndex#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional An optional of maybeMaxLength to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDoubleColumnIndex withMaybeMaxLength(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.maybeMaxLength, value)) {
      return this;
    }
    return new ImmutableDoubleColumnIndex(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeSumOfSquares,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDoubleColumnIndex} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableDoubleColumnIndex
        && equalTo((ImmutableDoubleColumnIndex) another);
  }

  private boolean equalTo(ImmutableDoubleColumnIndex another) {
    return rowCount.equals(another.rowCount)
        && nullCount.equals(another.nullCount)
        && uniqueItems.equals(another.uniqueItems)
        && frequentItems.equals(another.frequentItems)
        && Objects.equals(maybeSum, another.maybeSum)
        && Objects.equals(maybeSumOfSquares, another.maybeSumOfSquares)
        && distribution.equals(another.distribution)
        && sampleUniqueItems.equals(another.sampleUniqueItems)
        && Objects.equals(maybeTotalLength, another.maybeTotalLength)
        && Objects.equals(maybeMaxLength, another.maybeMaxLength);
  }

  /**
   * Computes a hash code from attributes: {@code rowCount}, {@code nullCount}, {@code uniqueItems}, {@code frequentItems}, {@code maybeSum}, {@code maybeSumOfSquares}, {@code distribution}, {@code sampleUniqueItems}, {@code maybeTotalLength}, {@code maybeMaxLength}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + rowCount.hashCode();
    h += (h << 5) + nullCount.hashCode();
    h += (h << 5) + uniqueItems.hashCode();
    h += (h << 5) + frequentItems.hashCode();
    h += (h << 5) + Objects.hashCode(maybeSum);
    h += (h << 5) + Objects.hashCode(maybeSumOfSquares);
    h += (h << 5) + distribution.hashCode();
    h += (h << 5) + sampleUniqueItems.hashCode();
    h += (h << 5) + Objects.hashCode(maybeTotalLength);
    h += (h << 5) + Objects.hashCode(maybeMaxLength);
    return h;
  }

  /**
   * Prints the immutable value {@code DoubleColumnIndex} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("DoubleColumnIndex")
        .omitNullValues()
        .add("rowCount", rowCount)
        .add("nullCount", nullCount)
        .add("uniqueItems", uniqueItems)
        .add("frequentItems", frequentItems)
        .add("maybeSum", maybeSum)
        .add("maybeSumOfSquares", maybeSumOfSquares)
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
  @Generated(from = "DoubleColumnIndex", generator = "Immutables")
  static final class Json extends DoubleColumnIndex {
    @Nullable Long rowCount;
    @Nullable Long nullCount;
    @Nullable UniqueItems uniqueItems;
    @Nullable FrequentItems frequentItems;
    @Nullable Optional<Sum> maybeSum = Optional.empty();
    @Nullable Optional<SumOfSquares> maybeSumOfSquares = Optional.empty();
    @Nullable NumericDistribution distribution;
    @Nullable SampleUniqueItems sampleUniqueItems;
    @Nullable Optional<Long> maybeTotalLength = Optional.empty();
    @Nullable Optional<Integer> maybeMaxLength = Optional.empty();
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
    @JsonProperty("maybeSum")
    public void setMaybeSum(Optional<Sum> maybeSum) {
      this.maybeSum = maybeSum;
    }
    @JsonProperty("maybeSumOfSquares")
    public void setMaybeSumOfSquares(Optional<SumOfSquares> maybeSumOfSquares) {
      this.maybeSumOfSquares = maybeSumOfSquares;
    }
    @JsonProperty("distribution")
    public void setDistribution(NumericDistribution distribution) {
      this.distribution = distribution;
    }
    @JsonProperty("sampleUniqueItems")
    public void setSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
      this.sampleUniqueItems = sampleUniqueItems;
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
    public Long rowCount() { throw new UnsupportedOperationException(); }
    @Override
    public Long nullCount() { throw new UnsupportedOperationException(); }
    @Override
    public UniqueItems uniqueItems() { throw new UnsupportedOperationException(); }
    @Override
    public FrequentItems frequentItems() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Sum> maybeSum() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<SumOfSquares> maybeSumOfSquares() { throw new UnsupportedOperationException(); }
    @Override
    public NumericDistribution distribution() { throw new UnsupportedOperationException(); }
    @Override
    public SampleUniqueItems sampleUniqueItems() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Long> maybeTotalLength() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Integer> maybeMaxLength() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDoubleColumnIndex fromJson(Json json) {
    ImmutableDoubleColumnIndex.Builder builder = ImmutableDoubleColumnIndex.builder();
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
    if (json.maybeSum != null) {
      builder.maybeSum(json.maybeSum);
    }
    if (json.maybeSumOfSquares != null) {
      builder.maybeSumOfSquares(json.maybeSumOfSquares);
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
   * Creates an immutable copy of a {@link DoubleColumnIndex} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DoubleColumnIndex instance
   */
  public static ImmutableDoubleColumnIndex copyOf(DoubleColumnIndex instance) {
    if (instance instanceof ImmutableDoubleColumnIndex) {
      return (ImmutableDoubleColumnIndex) instance;
    }
    return ImmutableDoubleColumnIndex.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDoubleColumnIndex ImmutableDoubleColumnIndex}.
   * <pre>
   * ImmutableDoubleColumnIndex.builder()
   *    .rowCount(Long) // required {@link DoubleColumnIndex#rowCount() rowCount}
   *    .nullCount(Long) // required {@link DoubleColumnIndex#nullCount() nullCount}
   *    .uniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems) // required {@link DoubleColumnIndex#uniqueItems() uniqueItems}
   *    .frequentItems(com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems) // required {@link DoubleColumnIndex#frequentItems() frequentItems}
   *    .maybeSum(com.palantir.foundry.stats.aggregation.aggregates.v1.Sum) // optional {@link DoubleColumnIndex#maybeSum() maybeSum}
   *    .maybeSumOfSquares(com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares) // optional {@link DoubleColumnIndex#maybeSumOfSquares() maybeSumOfSquares}
   *    .distribution(com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution) // required {@link DoubleColumnIndex#distribution() distribution}
   *    .sampleUniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems) // required {@link DoubleColumnIndex#sampleUniqueItems() sampleUniqueItems}
   *    .maybeTotalLength(long) // optional {@link DoubleColumnIndex#maybeTotalLength() maybeTotalLength}
   *    .maybeMaxLength(int) // optional {@link DoubleColumnIndex#maybeMaxLength() maybeMaxLength}
   *    .build();
   * </pre>
   * @return A new ImmutableDoubleColumnIndex builder
   */
  public static ImmutableDoubleColumnIndex.Builder builder() {
    return new ImmutableDoubleColumnIndex.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDoubleColumnIndex ImmutableDoubleColumnIndex}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DoubleColumnIndex", generator = "Immutables")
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
    private @Nullable Sum maybeSum;
    private @Nullable SumOfSquares maybeSumOfSquares;
    private @Nullable NumericDistribution distribution;
    private @Nullable SampleUniqueItems sampleUniqueItems;
    private @Nullable Long maybeTotalLength;
    private @Nullable Integer maybeMaxLength;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DoubleColumnIndex} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(DoubleColumnIndex instance) {
      Objects.requireNonNull(instance, "instance");
      rowCount(instance.rowCount());
      nullCount(instance.nullCount());
      uniqueItems(instance.uniqueItems());
      frequentItems(instance.frequentItems());
      Optional<Sum> maybeSumOptional = instance.maybeSum();
      if (maybeSumOptional.isPresent()) {
        maybeSum(maybeSumOptional);
      }
      Optional<SumOfSquares> maybeSumOfSquaresOptional = instance.maybeSumOfSquares();
      if (maybeSumOfSquaresOptional.isPresent()) {
        maybeSumOfSquares(maybeSumOfSquaresOptional);
      }
      distribution(instance.distribution());
      sampleUniqueItems(instance.sampleUniqueItems());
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
     * Initializes the value for the {@link DoubleColumnIndex#rowCount() rowCount} attribute.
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
     * Initializes the value for the {@link DoubleColumnIndex#nullCount() nullCount} attribute.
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
     * Initializes the value for the {@link DoubleColumnIndex#uniqueItems() uniqueItems} attribute.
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
     * Initializes the value for the {@link DoubleColumnIndex#frequentItems() frequentItems} attribute.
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
     * Initializes the optional value {@link DoubleColumnIndex#maybeSum() maybeSum} to maybeSum.
     * @param maybeSum The value for maybeSum
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeSum(Sum maybeSum) {
      this.maybeSum = Objects.requireNonNull(maybeSum, "maybeSum");
      return this;
    }

    /**
     * Initializes the optional value {@link DoubleColumnIndex#maybeSum() maybeSum} to maybeSum.
     * @param maybeSum The value for maybeSum
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeSum")
    @CanIgnoreReturnValue 
    public final Builder maybeSum(Optional<? extends Sum> maybeSum) {
      this.maybeSum = maybeSum.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link DoubleColumnIndex#maybeSumOfSquares() maybeSumOfSquares} to maybeSumOfSquares.
     * @param maybeSumOfSquares The value for maybeSumOfSquares
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeSumOfSquares(SumOfSquares maybeSumOfSquares) {
      this.maybeSumOfSquares = Objects.requireNonNull(maybeSumOfSquares, "maybeSumOfSquares");
      return this;
    }

    /**
     * Initializes the optional value {@link DoubleColumnIndex#maybeSumOfSquares() maybeSumOfSquares} to maybeSumOfSquares.
     * @param maybeSumOfSquares The value for maybeSumOfSquares
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeSumOfSquares")
    @CanIgnoreReturnValue 
    public final Builder maybeSumOfSquares(Optional<? extends SumOfSquares> maybeSumOfSquares) {
      this.maybeSumOfSquares = maybeSumOfSquares.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link DoubleColumnIndex#distribution() distribution} attribute.
     * @param distribution The value for distribution 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("distribution")
    @CanIgnoreReturnValue 
    public final Builder distribution(NumericDistribution distribution) {
      this.distribution = Objects.requireNonNull(distribution, "distribution");
      initBits &= ~INIT_BIT_DISTRIBUTION;
      return this;
    }

    /**
     * Initializes the value for the {@link DoubleColumnIndex#sampleUniqueItems() sampleUniqueItems} attribute.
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
     * Initializes the optional value {@link DoubleColumnIndex#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeTotalLength(long maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
      return this;
    }

    /**
     * Initializes the optional value {@link DoubleColumnIndex#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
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
     * Initializes the optional value {@link DoubleColumnIndex#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeMaxLength(int maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
      return this;
    }

    /**
     * Initializes the optional value {@link DoubleColumnIndex#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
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
     * Builds a new {@link ImmutableDoubleColumnIndex ImmutableDoubleColumnIndex}.
     * @return An immutable instance of DoubleColumnIndex
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDoubleColumnIndex build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDoubleColumnIndex(
          rowCount,
          nullCount,
          uniqueItems,
          frequentItems,
          maybeSum,
          maybeSumOfSquares,
          distribution,
          sampleUniqueItems,
          maybeTotalLength,
          maybeMaxLength);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ROW_COUNT) != 0) attributes.add("rowCount");
      if ((initBits & INIT_BIT_NULL_COUNT) != 0) attributes.add("nullCount");
      if ((initBits & INIT_BIT_UNIQUE_ITEMS) != 0) attributes.add("uniqueItems");
      if ((initBits & INIT_BIT_FREQUENT_ITEMS) != 0) attributes.add("frequentItems");
      if ((initBits & INIT_BIT_DISTRIBUTION) != 0) attributes.add("distribution");
      if ((initBits & INIT_BIT_SAMPLE_UNIQUE_ITEMS) != 0) attributes.add("sampleUniqueItems");
      return "Cannot build DoubleColumnIndex, some of required attributes are not set " + attributes;
    }
  }
}
