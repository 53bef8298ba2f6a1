package com.palantir.foundry.stats.index.v1;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch;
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

@ParametersAreNonnullByDefault
@Generated(
        from = "StringColumnIndex",
        generator = "Immutables")
@CheckReturnValue
@Immutable
public final class ImmutableStringColumnIndex extends StringColumnIndex {
    private final Long rowCount;
    private final Long nullCount;
    private final UniqueItems uniqueItems;
    private final FrequentItems frequentItems;
    private final @Nullable String maybeMin;
    private final @Nullable String maybeMax;
    private final SampleUniqueItems sampleUniqueItems;
    private final ThetaSketch thetaSketch;
    private final @Nullable Long maybeTotalLength;
    private final @Nullable Integer maybeMaxLength;

    private ImmutableStringColumnIndex(
            Long rowCount,
            Long nullCount,
            UniqueItems uniqueItems,
            FrequentItems frequentItems,
            @Nullable String maybeMin,
            @Nullable String maybeMax,
            SampleUniqueItems sampleUniqueItems,
            ThetaSketch thetaSketch,
            @Nullable Long maybeTotalLength,
            @Nullable Integer maybeMaxLength) {
        this.rowCount = rowCount;
        this.nullCount = nullCount;
        this.uniqueItems = uniqueItems;
        this.frequentItems = frequentItems;
        this.maybeMin = maybeMin;
        this.maybeMax = maybeMax;
        this.sampleUniqueItems = sampleUniqueItems;
        this.thetaSketch = thetaSketch;
        this.maybeTotalLength = maybeTotalLength;
        this.maybeMaxLength = maybeMaxLength;
    }

    /**
     * The rowCount of this StringColumnIndex.
     */
    @JsonProperty("rowCount")
    @Override
    public Long rowCount() {
        return rowCount;
    }

    /**
     * The nullCount of this StringColumnIndex.
     */
    @JsonProperty("nullCount")
    @Override
    public Long nullCount() {
        return nullCount;
    }

    /**
     * The uniqueItems of this StringColumnIndex.
     */
    @JsonProperty("uniqueItems")
    @Override
    public UniqueItems uniqueItems() {
        return uniqueItems;
    }

    /**
     * The frequentItems of this StringColumnIndex.
     */
    @JsonProperty("frequentItems")
    @Override
    public FrequentItems frequentItems() {
        return frequentItems;
    }

    /**
     * The maybeMin of this StringColumnIndex.
     */
    @JsonProperty("maybeMin")
    @Override
    public Optional<String> maybeMin() {
        return Optional.ofNullable(maybeMin);
    }

    /**
     * The maybeMax of this StringColumnIndex.
     */
    @JsonProperty("maybeMax")
    @Override
    public Optional<String> maybeMax() {
        return Optional.ofNullable(maybeMax);
    }

    /**
     * The sampleUniqueItems of this StringColumnIndex.
     */
    @JsonProperty("sampleUniqueItems")
    @Override
    public SampleUniqueItems sampleUniqueItems() {
        return sampleUniqueItems;
    }

    /**
     * The thetaSketch of this StringColumnIndex.
     */
    @JsonProperty("thetaSketch")
    @Override
    public ThetaSketch thetaSketch() {
        return thetaSketch;
    }

    /**
     * The maybeTotalLength of this StringColumnIndex.
     */
    @JsonProperty("maybeTotalLength")
    @Override
    public Optional<Long> maybeTotalLength() {
        return Optional.ofNullable(maybeTotalLength);
    }

    /**
     * The maybeMaxLength of this StringColumnIndex.
     */
    @JsonProperty("maybeMaxLength")
    @Override
    public Optional<Integer> maybeMaxLength() {
        return Optional.ofNullable(maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#rowCount() rowCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for rowCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withRowCount(Long value) {
        Long newValue = Objects.requireNonNull(value, "rowCount");
        if (this.rowCount.equals(newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                newValue,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#nullCount() nullCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for nullCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withNullCount(Long value) {
        Long newValue = Objects.requireNonNull(value, "nullCount");
        if (this.nullCount.equals(newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                newValue,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#uniqueItems() uniqueItems} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for uniqueItems
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withUniqueItems(UniqueItems value) {
        if (this.uniqueItems == value) {
            return this;
        }
        UniqueItems newValue = Objects.requireNonNull(value, "uniqueItems");
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                newValue,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#frequentItems() frequentItems} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for frequentItems
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withFrequentItems(FrequentItems value) {
        if (this.frequentItems == value) {
            return this;
        }
        FrequentItems newValue = Objects.requireNonNull(value, "frequentItems");
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                newValue,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link StringColumnIndex#maybeMin() maybeMin} attribute.
     * @param value The value for maybeMin
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMin(String value) {
        String newValue = Objects.requireNonNull(value, "maybeMin");
        if (Objects.equals(this.maybeMin, newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                newValue,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link StringColumnIndex#maybeMin() maybeMin} attribute.
     * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maybeMin
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMin(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.maybeMin, value)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                value,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link StringColumnIndex#maybeMax() maybeMax} attribute.
     * @param value The value for maybeMax
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMax(String value) {
        String newValue = Objects.requireNonNull(value, "maybeMax");
        if (Objects.equals(this.maybeMax, newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                newValue,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link StringColumnIndex#maybeMax() maybeMax} attribute.
     * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maybeMax
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMax(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.maybeMax, value)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                value,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#sampleUniqueItems() sampleUniqueItems} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sampleUniqueItems
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withSampleUniqueItems(SampleUniqueItems value) {
        if (this.sampleUniqueItems == value) {
            return this;
        }
        SampleUniqueItems newValue = Objects.requireNonNull(value, "sampleUniqueItems");
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                newValue,
                this.thetaSketch,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link StringColumnIndex#thetaSketch() thetaSketch} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for thetaSketch
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStringColumnIndex withThetaSketch(ThetaSketch value) {
        if (this.thetaSketch == value) {
            return this;
        }
        ThetaSketch newValue = Objects.requireNonNull(value, "thetaSketch");
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                newValue,
                this.maybeTotalLength,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link StringColumnIndex#maybeTotalLength() maybeTotalLength} attribute.
     * @param value The value for maybeTotalLength
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeTotalLength(long value) {
        Long newValue = value;
        if (Objects.equals(this.maybeTotalLength, newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                newValue,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link StringColumnIndex#maybeTotalLength() maybeTotalLength} attribute.
     * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maybeTotalLength
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeTotalLength(Optional<Long> optional) {
        Long value = optional.orElse(null);
        if (Objects.equals(this.maybeTotalLength, value)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                value,
                this.maybeMaxLength);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link StringColumnIndex#maybeMaxLength() maybeMaxLength} attribute.
     * @param value The value for maybeMaxLength
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMaxLength(int value) {
        Integer newValue = value;
        if (Objects.equals(this.maybeMaxLength, newValue)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link StringColumnIndex#maybeMaxLength() maybeMaxLength} attribute.
     * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maybeMaxLength
     * @return A modified copy of {@code this} object
     */
    public final ImmutableStringColumnIndex withMaybeMaxLength(Optional<Integer> optional) {
        Integer value = optional.orElse(null);
        if (Objects.equals(this.maybeMaxLength, value)) {
            return this;
        }
        return new ImmutableStringColumnIndex(
                this.rowCount,
                this.nullCount,
                this.uniqueItems,
                this.frequentItems,
                this.maybeMin,
                this.maybeMax,
                this.sampleUniqueItems,
                this.thetaSketch,
                this.maybeTotalLength,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableStringColumnIndex} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ImmutableStringColumnIndex
                && equalTo((ImmutableStringColumnIndex) another);
    }

    private boolean equalTo(ImmutableStringColumnIndex another) {
        return rowCount.equals(another.rowCount)
                && nullCount.equals(another.nullCount)
                && uniqueItems.equals(another.uniqueItems)
                && frequentItems.equals(another.frequentItems)
                && Objects.equals(maybeMin, another.maybeMin)
                && Objects.equals(maybeMax, another.maybeMax)
                && sampleUniqueItems.equals(another.sampleUniqueItems)
                && thetaSketch.equals(another.thetaSketch)
                && Objects.equals(maybeTotalLength, another.maybeTotalLength)
                && Objects.equals(maybeMaxLength, another.maybeMaxLength);
    }

    /**
     * Computes a hash code from attributes: {@code rowCount}, {@code nullCount}, {@code uniqueItems}, {@code frequentItems}, {@code maybeMin}, {@code maybeMax}, {@code sampleUniqueItems}, {@code thetaSketch}, {@code maybeTotalLength}, {@code maybeMaxLength}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + rowCount.hashCode();
        h += (h << 5) + nullCount.hashCode();
        h += (h << 5) + uniqueItems.hashCode();
        h += (h << 5) + frequentItems.hashCode();
        h += (h << 5) + Objects.hashCode(maybeMin);
        h += (h << 5) + Objects.hashCode(maybeMax);
        h += (h << 5) + sampleUniqueItems.hashCode();
        h += (h << 5) + thetaSketch.hashCode();
        h += (h << 5) + Objects.hashCode(maybeTotalLength);
        h += (h << 5) + Objects.hashCode(maybeMaxLength);
        return h;
    }

    /**
     * Prints the immutable value {@code StringColumnIndex} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("StringColumnIndex")
                .omitNullValues()
                .add("rowCount", rowCount)
                .add("nullCount", nullCount)
                .add("uniqueItems", uniqueItems)
                .add("frequentItems", frequentItems)
                .add("maybeMin", maybeMin)
                .add("maybeMax", maybeMax)
                .add("sampleUniqueItems", sampleUniqueItems)
                .add("thetaSketch", thetaSketch)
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
    @Generated(
            from = "StringColumnIndex",
            generator = "Immutables")
    static final
    class Json extends StringColumnIndex {
        @Nullable Long rowCount;
        @Nullable Long nullCount;
        @Nullable UniqueItems uniqueItems;
        @Nullable FrequentItems frequentItems;
        @Nullable Optional<String> maybeMin = Optional.empty();
        @Nullable Optional<String> maybeMax = Optional.empty();
        @Nullable SampleUniqueItems sampleUniqueItems;
        @Nullable ThetaSketch thetaSketch;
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
        @JsonProperty("maybeMin")
        public void setMaybeMin(Optional<String> maybeMin) {
            this.maybeMin = maybeMin;
        }
        @JsonProperty("maybeMax")
        public void setMaybeMax(Optional<String> maybeMax) {
            this.maybeMax = maybeMax;
        }
        @JsonProperty("sampleUniqueItems")
        public void setSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
            this.sampleUniqueItems = sampleUniqueItems;
        }
        @JsonProperty("thetaSketch")
        public void setThetaSketch(ThetaSketch thetaSketch) {
            this.thetaSketch = thetaSketch;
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
        public Optional<String> maybeMin() { throw new UnsupportedOperationException(); }
        @Override
        public Optional<String> maybeMax() { throw new UnsupportedOperationException(); }
        @Override
        public SampleUniqueItems sampleUniqueItems() { throw new UnsupportedOperationException(); }
        @Override
        public ThetaSketch thetaSketch() { throw new UnsupportedOperationException(); }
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
    static ImmutableStringColumnIndex fromJson(Json json) {
        Builder builder = ImmutableStringColumnIndex.builder();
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
        if (json.maybeMin != null) {
            builder.maybeMin(json.maybeMin);
        }
        if (json.maybeMax != null) {
            builder.maybeMax(json.maybeMax);
        }
        if (json.sampleUniqueItems != null) {
            builder.sampleUniqueItems(json.sampleUniqueItems);
        }
        if (json.thetaSketch != null) {
            builder.thetaSketch(json.thetaSketch);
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
     * Creates an immutable copy of a {@link StringColumnIndex} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable StringColumnIndex instance
     */
    public static ImmutableStringColumnIndex copyOf(StringColumnIndex instance) {
        if (instance instanceof ImmutableStringColumnIndex) {
            return (ImmutableStringColumnIndex) instance;
        }
        return ImmutableStringColumnIndex.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableStringColumnIndex ImmutableStringColumnIndex}.
     * <pre>
     * ImmutableStringColumnIndex.builder()
     *    .rowCount(Long) // required {@link StringColumnIndex#rowCount() rowCount}
     *    .nullCount(Long) // required {@link StringColumnIndex#nullCount() nullCount}
     *    .uniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems) // required {@link StringColumnIndex#uniqueItems() uniqueItems}
     *    .frequentItems(com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems) // required {@link StringColumnIndex#frequentItems() frequentItems}
     *    .maybeMin(String) // optional {@link StringColumnIndex#maybeMin() maybeMin}
     *    .maybeMax(String) // optional {@link StringColumnIndex#maybeMax() maybeMax}
     *    .sampleUniqueItems(com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems) // required {@link StringColumnIndex#sampleUniqueItems() sampleUniqueItems}
     *    .thetaSketch(com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch) // required {@link StringColumnIndex#thetaSketch() thetaSketch}
     *    .maybeTotalLength(long) // optional {@link StringColumnIndex#maybeTotalLength() maybeTotalLength}
     *    .maybeMaxLength(int) // optional {@link StringColumnIndex#maybeMaxLength() maybeMaxLength}
     *    .build();
     * </pre>
     * @return A new ImmutableStringColumnIndex builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link ImmutableStringColumnIndex ImmutableStringColumnIndex}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(
            from = "StringColumnIndex",
            generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_ROW_COUNT = 0x1L;
        private static final long INIT_BIT_NULL_COUNT = 0x2L;
        private static final long INIT_BIT_UNIQUE_ITEMS = 0x4L;
        private static final long INIT_BIT_FREQUENT_ITEMS = 0x8L;
        private static final long INIT_BIT_SAMPLE_UNIQUE_ITEMS = 0x10L;
        private static final long INIT_BIT_THETA_SKETCH = 0x20L;
        private long initBits = 0x3fL;

        private @Nullable Long rowCount;
        private @Nullable Long nullCount;
        private @Nullable UniqueItems uniqueItems;
        private @Nullable FrequentItems frequentItems;
        private @Nullable String maybeMin;
        private @Nullable String maybeMax;
        private @Nullable SampleUniqueItems sampleUniqueItems;
        private @Nullable ThetaSketch thetaSketch;
        private @Nullable Long maybeTotalLength;
        private @Nullable Integer maybeMaxLength;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code StringColumnIndex} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(StringColumnIndex instance) {
            Objects.requireNonNull(instance, "instance");
            rowCount(instance.rowCount());
            nullCount(instance.nullCount());
            uniqueItems(instance.uniqueItems());
            frequentItems(instance.frequentItems());
            Optional<String> maybeMinOptional = instance.maybeMin();
            if (maybeMinOptional.isPresent()) {
                maybeMin(maybeMinOptional);
            }
            Optional<String> maybeMaxOptional = instance.maybeMax();
            if (maybeMaxOptional.isPresent()) {
                maybeMax(maybeMaxOptional);
            }
            sampleUniqueItems(instance.sampleUniqueItems());
            thetaSketch(instance.thetaSketch());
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
         * Initializes the value for the {@link StringColumnIndex#rowCount() rowCount} attribute.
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
         * Initializes the value for the {@link StringColumnIndex#nullCount() nullCount} attribute.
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
         * Initializes the value for the {@link StringColumnIndex#uniqueItems() uniqueItems} attribute.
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
         * Initializes the value for the {@link StringColumnIndex#frequentItems() frequentItems} attribute.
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
         * Initializes the optional value {@link StringColumnIndex#maybeMin() maybeMin} to maybeMin.
         * @param maybeMin The value for maybeMin
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder maybeMin(String maybeMin) {
            this.maybeMin = Objects.requireNonNull(maybeMin, "maybeMin");
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeMin() maybeMin} to maybeMin.
         * @param maybeMin The Optional of String to set
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("maybeMin")
        @CanIgnoreReturnValue 
        public final Builder maybeMin(Optional<String> maybeMin) {
            this.maybeMin = maybeMin.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeMax() maybeMax} to maybeMax.
         * @param maybeMax The value for maybeMax
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder maybeMax(String maybeMax) {
            this.maybeMax = Objects.requireNonNull(maybeMax, "maybeMax");
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeMax() maybeMax} to maybeMax.
         * @param maybeMax The Optional of String to set
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("maybeMax")
        @CanIgnoreReturnValue 
        public final Builder maybeMax(Optional<String> maybeMax) {
            this.maybeMax = maybeMax.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link StringColumnIndex#sampleUniqueItems() sampleUniqueItems} attribute.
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
         * Initializes the value for the {@link StringColumnIndex#thetaSketch() thetaSketch} attribute.
         * @param thetaSketch The value for thetaSketch 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("thetaSketch")
        @CanIgnoreReturnValue 
        public final Builder thetaSketch(ThetaSketch thetaSketch) {
            this.thetaSketch = Objects.requireNonNull(thetaSketch, "thetaSketch");
            initBits &= ~INIT_BIT_THETA_SKETCH;
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
         * @param maybeTotalLength The value for maybeTotalLength
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder maybeTotalLength(long maybeTotalLength) {
            this.maybeTotalLength = maybeTotalLength;
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeTotalLength() maybeTotalLength} to maybeTotalLength.
         * @param maybeTotalLength The Optional of Long to set
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("maybeTotalLength")
        @CanIgnoreReturnValue 
        public final Builder maybeTotalLength(Optional<Long> maybeTotalLength) {
            this.maybeTotalLength = maybeTotalLength.orElse(null);
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
         * @param maybeMaxLength The value for maybeMaxLength
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder maybeMaxLength(int maybeMaxLength) {
            this.maybeMaxLength = maybeMaxLength;
            return this;
        }

        /**
         * Initializes the optional value {@link StringColumnIndex#maybeMaxLength() maybeMaxLength} to maybeMaxLength.
         * @param maybeMaxLength The Optional of Integer to set
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("maybeMaxLength")
        @CanIgnoreReturnValue 
        public final Builder maybeMaxLength(Optional<Integer> maybeMaxLength) {
            this.maybeMaxLength = maybeMaxLength.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableStringColumnIndex ImmutableStringColumnIndex}.
         * @return An immutable instance of StringColumnIndex
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableStringColumnIndex build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableStringColumnIndex(
                    rowCount,
                    nullCount,
                    uniqueItems,
                    frequentItems,
                    maybeMin,
                    maybeMax,
                    sampleUniqueItems,
                    thetaSketch,
                    maybeTotalLength,
                    maybeMaxLength);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_ROW_COUNT) != 0) {
                attributes.add("rowCount");
            }
            if ((initBits & INIT_BIT_NULL_COUNT) != 0) {
                attributes.add("nullCount");
            }
            if ((initBits & INIT_BIT_UNIQUE_ITEMS) != 0) {
                attributes.add("uniqueItems");
            }
            if ((initBits & INIT_BIT_FREQUENT_ITEMS) != 0) {
                attributes.add("frequentItems");
            }
            if ((initBits & INIT_BIT_SAMPLE_UNIQUE_ITEMS) != 0) {
                attributes.add("sampleUniqueItems");
            }
            if ((initBits & INIT_BIT_THETA_SKETCH) != 0) {
                attributes.add("thetaSketch");
            }
            return "Cannot build StringColumnIndex, some of required attributes are not set " + attributes;
        }
    }
}
