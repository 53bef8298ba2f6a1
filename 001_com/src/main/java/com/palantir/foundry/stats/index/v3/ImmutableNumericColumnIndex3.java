package com.palantir.foundry.stats.index.v3;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Variance;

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

@Generated(from = "NumericColumnIndex3", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
public final class ImmutableNumericColumnIndex3 extends NumericColumnIndex3 {
  private final Long rowCount;
  private final Long nullCount;
  private final UniqueItems uniqueItems;
  private final LongFrequentItems frequentItems;
  @Nullable
  private final Sum maybeSum;
  @Nullable
  private final Variance maybeVariance;
  private final Distribution distribution;
  private final SampleUniqueItems sampleUniqueItems;
  @Nullable
  private final Long maybeTotalLength;
  @Nullable
  private final Integer maybeMaxLength;

  private ImmutableNumericColumnIndex3(
      Long rowCount,
      Long nullCount,
      UniqueItems uniqueItems,
      LongFrequentItems frequentItems,
      @Nullable Sum maybeSum,
      @Nullable Variance maybeVariance,
      Distribution distribution,
      SampleUniqueItems sampleUniqueItems,
      @Nullable Long maybeTotalLength,
      @Nullable Integer maybeMaxLength) {
    this.rowCount = rowCount;
    this.nullCount = nullCount;
    this.uniqueItems = uniqueItems;
    this.frequentItems = frequentItems;
    this.maybeSum = maybeSum;
    this.maybeVariance = maybeVariance;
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
  public LongFrequentItems frequentItems() {
    return frequentItems;
  }

  /**
   * @return The value of the {@code maybeSum} attribute
   */
  @JsonProperty("maybeSum")
  @Override
  public Optional<Sum> maybeSum() {
    return Optional.ofNullable(maybeSum);
  }

  /**
   * @return The value of the {@code maybeVariance} attribute
   */
  @JsonProperty("maybeVariance")
  @Override
  public Optional<Variance> maybeVariance() {
    return Optional.ofNullable(maybeVariance);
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
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#rowCount() rowCount} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rowCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withRowCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "rowCount");
    if (this.rowCount.equals(newValue)) return this;
    return new ImmutableNumericColumnIndex3(
        newValue,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#nullCount() nullCount} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nullCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withNullCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "nullCount");
    if (this.nullCount.equals(newValue)) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        newValue,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#uniqueItems() uniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for uniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withUniqueItems(UniqueItems value) {
    if (this.uniqueItems == value) return this;
    UniqueItems newValue = Objects.requireNonNull(value, "uniqueItems");
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        newValue,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#frequentItems() frequentItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for frequentItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withFrequentItems(LongFrequentItems value) {
    if (this.frequentItems == value) return this;
    LongFrequentItems newValue = Objects.requireNonNull(value, "frequentItems");
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        newValue,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link NumericColumnIndex3#maybeSum() maybeSum} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for maybeSum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeSum(Sum value) {
    Sum newValue = Objects.requireNonNull(value, "maybeSum");
    if (this.maybeSum == newValue) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        newValue,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link NumericColumnIndex3#maybeSum() maybeSum} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeSum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeSum(Optional<? extends Sum> optional) {
    Sum value = optional.orElse(null);
    if (this.maybeSum == value) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        value,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link NumericColumnIndex3#maybeVariance() maybeVariance} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for maybeVariance
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeVariance(Variance value) {
    Variance newValue = Objects.requireNonNull(value, "maybeVariance");
    if (this.maybeVariance == newValue) return this;
    return new ImmutableNumericColumnIndex3(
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
   * Copy the current immutable object by setting an optional value for the {@link NumericColumnIndex3#maybeVariance() maybeVariance} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeVariance
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeVariance(Optional<? extends Variance> optional) {
    Variance value = optional.orElse(null);
    if (this.maybeVariance == value) return this;
    return new ImmutableNumericColumnIndex3(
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
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#distribution() distribution} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for distribution
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withDistribution(Distribution value) {
    if (this.distribution == value) return this;
    Distribution newValue = Objects.requireNonNull(value, "distribution");
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        newValue,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link NumericColumnIndex3#sampleUniqueItems() sampleUniqueItems} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sampleUniqueItems
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withSampleUniqueItems(SampleUniqueItems value) {
    if (this.sampleUniqueItems == value) return this;
    SampleUniqueItems newValue = Objects.requireNonNull(value, "sampleUniqueItems");
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        newValue,
        this.maybeTotalLength,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object with present optional value for the {@link NumericColumnIndex3#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value the present value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeTotalLength(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.maybeTotalLength, newValue)) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        newValue,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link NumericColumnIndex3#maybeTotalLength() maybeTotalLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeTotalLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeTotalLength(Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.maybeTotalLength, value)) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        value,
        this.maybeMaxLength);
  }

  /**
   * Copy the current immutable object with present optional value for the {@link NumericColumnIndex3#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value the present value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeMaxLength(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.maybeMaxLength, newValue)) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        newValue);
  }

  /**
   * Copy the current immutable object with an optional value for the {@link NumericColumnIndex3#maybeMaxLength() maybeMaxLength} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeMaxLength
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNumericColumnIndex3 withMaybeMaxLength(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.maybeMaxLength, value)) return this;
    return new ImmutableNumericColumnIndex3(
        this.rowCount,
        this.nullCount,
        this.uniqueItems,
        this.frequentItems,
        this.maybeSum,
        this.maybeVariance,
        this.distribution,
        this.sampleUniqueItems,
        this.maybeTotalLength,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNumericColumnIndex3} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNumericColumnIndex3
        && equalTo((ImmutableNumericColumnIndex3) another);
  }

  private boolean equalTo(ImmutableNumericColumnIndex3 another) {
    return rowCount.equals(another.rowCount)
        && nullCount.equals(another.nullCount)
        && uniqueItems.equals(another.uniqueItems)
        && frequentItems.equals(another.frequentItems)
        && Objects.equals(maybeSum, another.maybeSum)
        && Objects.equals(maybeVariance, another.maybeVariance)
        && distribution.equals(another.distribution)
        && sampleUniqueItems.equals(another.sampleUniqueItems)
        && Objects.equals(maybeTotalLength, another.maybeTotalLength)
        && Objects.equals(maybeMaxLength, another.maybeMaxLength);
  }

  /**
   * Computes a hash code from attributes: {@code rowCount}, {@code nullCount}, {@code uniqueItems}, {@code frequentItems}, {@code maybeSum}, {@code maybeVariance}, {@code distribution}, {@code sampleUniqueItems}, {@code maybeTotalLength}, {@code maybeMaxLength}.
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
    h += (h << 5) + Objects.hashCode(maybeVariance);
    h += (h << 5) + distribution.hashCode();
    h += (h << 5) + sampleUniqueItems.hashCode();
    h += (h << 5) + Objects.hashCode(maybeTotalLength);
    h += (h << 5) + Objects.hashCode(maybeMaxLength);
    return h;
  }

  /**
   * Prints the immutable value {@code NumericColumnIndex3} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("NumericColumnIndex3")
        .omitNullValues()
        .add("rowCount", rowCount)
        .add("nullCount", nullCount)
        .add("uniqueItems", uniqueItems)
        .add("frequentItems", frequentItems)
        .add("maybeSum", maybeSum)
        .add("maybeVariance", maybeVariance)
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
  @JsonDeserialize
  @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @Generated(from = "NumericColumnIndex3", generator = "Immutables")
  @Deprecated
  static final class Json extends NumericColumnIndex3 {
    @Nullable Long rowCount;
    @Nullable Long nullCount;
    @Nullable UniqueItems uniqueItems;
    @Nullable LongFrequentItems frequentItems;
    @Nullable Optional<Sum> maybeSum = Optional.empty();
    @Nullable Optional<Variance> maybeVariance = Optional.empty();
    @Nullable Distribution distribution;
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
    public void setFrequentItems(LongFrequentItems frequentItems) {
      this.frequentItems = frequentItems;
    }

    @JsonProperty("maybeSum")
    public void setMaybeSum(Optional<Sum> maybeSum) {
      this.maybeSum = maybeSum;
    }

    @JsonProperty("maybeVariance")
    public void setMaybeVariance(Optional<Variance> maybeVariance) {
      this.maybeVariance = maybeVariance;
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
    public LongFrequentItems frequentItems() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Sum> maybeSum() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Variance> maybeVariance() { throw new UnsupportedOperationException(); }

    @Override
    public Distribution distribution() { throw new UnsupportedOperationException(); }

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
  static ImmutableNumericColumnIndex3 fromJson(Json json) {
    ImmutableNumericColumnIndex3.Builder builder = ImmutableNumericColumnIndex3.builder();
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
    if (json.maybeVariance != null) {
      builder.maybeVariance(json.maybeVariance);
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
   * Creates an immutable copy of a {@link NumericColumnIndex3} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable NumericColumnIndex3 instance
   */
  public static ImmutableNumericColumnIndex3 copyOf(NumericColumnIndex3 instance) {
    if (instance instanceof ImmutableNumericColumnIndex3) {
      return (ImmutableNumericColumnIndex3) instance;
    }
    return ImmutableNumericColumnIndex3.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNumericColumnIndex3 ImmutableNumericColumnIndex3}.
   * <pre>
   * ImmutableNumericColumnIndex3.builder()
   *    .rowCount(Long) // required {@link NumericColumnIndex3#rowCount() rowCount}
   *    .nullCount(Long) // required {@link NumericColumnIndex3#nullCount() nullCount}
   *    .uniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems) // required {@link NumericColumnIndex3#uniqueItems() uniqueItems}
   *    .frequentItems(com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems) // required {@link NumericColumnIndex3#frequentItems() frequentItems}
   *    .maybeSum(com.palantir.foundry.stats.aggregation.aggregates.v3.Sum) // optional {@link NumericColumnIndex3#maybeSum() maybeSum}
   *    .maybeVariance(com.palantir.foundry.stats.aggregation.aggregates.v3.Variance) // optional {@link NumericColumnIndex3#maybeVariance() maybeVariance}
   *    .distribution(com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution) // required {@link NumericColumnIndex3#distribution() distribution}
   *    .sampleUniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems) // required {@link NumericColumnIndex3#sampleUniqueItems() sampleUniqueItems}
   *    .maybeTotalLength(long) // optional {@link NumericColumnIndex3#maybeTotalLength() maybeTotalLength}
   *    .maybeMaxLength(int) // optional {@link NumericColumnIndex3#maybeMaxLength() maybeMaxLength}
   *    .build();
   * </pre>
   * @return A new ImmutableNumericColumnIndex3 builder
   */
  public static ImmutableNumericColumnIndex3.Builder builder() {
    return new ImmutableNumericColumnIndex3.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNumericColumnIndex3 ImmutableNumericColumnIndex3}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "NumericColumnIndex3", generator = "Immutables")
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
    private @Nullable LongFrequentItems frequentItems;
    private @Nullable Sum maybeSum;
    private @Nullable Variance maybeVariance;
    private @Nullable Distribution distribution;
    private @Nullable SampleUniqueItems sampleUniqueItems;
    private @Nullable Long maybeTotalLength;
    private @Nullable Integer maybeMaxLength;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.foundry.stats.index.v3.NumericColumnIndex3} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(NumericColumnIndex3 instance) {
      Objects.requireNonNull(instance, "instance");
      rowCount(instance.rowCount());
      nullCount(instance.nullCount());
      uniqueItems(instance.uniqueItems());
      frequentItems(instance.frequentItems());
      Optional<Sum> maybeSumOptional = instance.maybeSum();
      if (maybeSumOptional.isPresent()) {
        maybeSum(maybeSumOptional);
      }
      Optional<Variance> maybeVarianceOptional = instance.maybeVariance();
      if (maybeVarianceOptional.isPresent()) {
        maybeVariance(maybeVarianceOptional);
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
     * Initializes the value for the {@link NumericColumnIndex3#rowCount() rowCount} attribute.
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
     * Initializes the value for the {@link NumericColumnIndex3#nullCount() nullCount} attribute.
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
     * Initializes the value for the {@link NumericColumnIndex3#uniqueItems() uniqueItems} attribute.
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
     * Initializes the value for the {@link NumericColumnIndex3#frequentItems() frequentItems} attribute.
     * @param frequentItems The value for frequentItems 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("frequentItems")
    @CanIgnoreReturnValue 
    public final Builder frequentItems(LongFrequentItems frequentItems) {
      this.frequentItems = Objects.requireNonNull(frequentItems, "frequentItems");
      initBits &= ~INIT_BIT_FREQUENT_ITEMS;
      return this;
    }

    /**
     * Initializes the optional value {@link NumericColumnIndex3#maybeSum() maybeSum} to maybeSum.
     * @param maybeSum The value for maybeSum
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeSum(Sum maybeSum) {
      this.maybeSum = Objects.requireNonNull(maybeSum, "maybeSum");
      return this;
    }

    /**
     * Initializes the optional value {@link NumericColumnIndex3#maybeSum() maybeSum} to maybeSum.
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
     * Initializes the optional value {@link NumericColumnIndex3#maybeVariance() maybeVariance} to maybeVariance.
     * @param maybeVariance The value for maybeVariance
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeVariance(Variance maybeVariance) {
      this.maybeVariance = Objects.requireNonNull(maybeVariance, "maybeVariance");
      return this;
    }

    /**
     * Initializes the optional value {@link NumericColumnIndex3#maybeVariance() maybeVariance} to maybeVariance.
     * @param maybeVariance The value for maybeVariance
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeVariance")
    @CanIgnoreReturnValue 
    public final Builder maybeVariance(Optional<? extends Variance> maybeVariance) {
      this.maybeVariance = maybeVariance.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link NumericColumnIndex3#distribution() distribution} attribute.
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
     * Initializes the value for the {@link NumericColumnIndex3#sampleUniqueItems() sampleUniqueItems} attribute.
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
     * Initializes the optional value {@link NumericColumnIndex3#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
     * @param maybeTotalLength The value for maybeTotalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeTotalLength(long maybeTotalLength) {
      this.maybeTotalLength = maybeTotalLength;
      return this;
    }

    /**
     * Initializes the optional value {@link NumericColumnIndex3#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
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
     * Initializes the optional value {@link NumericColumnIndex3#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
     * @param maybeMaxLength The value for maybeMaxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeMaxLength(int maybeMaxLength) {
      this.maybeMaxLength = maybeMaxLength;
      return this;
    }

    /**
     * Initializes the optional value {@link NumericColumnIndex3#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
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
     * Builds a new {@link ImmutableNumericColumnIndex3 ImmutableNumericColumnIndex3}.
     * @return An immutable instance of NumericColumnIndex3
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableNumericColumnIndex3 build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableNumericColumnIndex3(
          rowCount,
          nullCount,
          uniqueItems,
          frequentItems,
          maybeSum,
          maybeVariance,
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
      return "Cannot build NumericColumnIndex3, some of required attributes are not set " + attributes;
    }
  }
}
