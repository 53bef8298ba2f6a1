/*
 * Holds the mergeable aggregates gathered for one numeric column and turns them into two outputs:
 * the full ColumnStats and a compact ComputedColumnIndexV2 whose numbers are strings. Partial
 * indexes are combined pairwise with merge, which passes each field through its own
 * StatMergeUtils3 helper and returns another NumericColumnIndex3, so results can be merged again
 * in turn. Immutables generates ImmutableNumericColumnIndex3, and Jackson reads and writes through
 * that generated class. asEmpty reduces an index to the null count and length aggregates that
 * EmptyColumnIndex3 keeps.
 */
package com.palantir.foundry.stats.index.v3;

import com.palantir.conjure.java.lib.Bytes;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Variance;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedNumericColumnIndexV2;
import com.palantir.foundry.stats.api.NumericColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.util.StatComputeUtils3;
import com.palantir.foundry.stats.util.StatMergeUtils3;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The annotations make Immutables generate the concrete class, and Jackson serializes and
 * deserializes through it; new accessors therefore change the stored JSON shape.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableNumericColumnIndex3.class)
@JsonDeserialize(as = ImmutableNumericColumnIndex3.class)
public abstract class NumericColumnIndex3 implements ColumnIndex<NumericColumnIndex3> {

    /**
     * Kept separately from nullCount rather than as a count of non-null rows; the unique count,
     * mean and variance helpers all receive both counts. Non-Optional accessors are required when
     * the generated builder builds.
     */
    public abstract Long rowCount();
    public abstract Long nullCount();
    public abstract UniqueItems uniqueItems();
    public abstract LongFrequentItems frequentItems();
    /**
     * Optional aggregates may be absent. merge and the compute helpers take the Optional as it is,
     * and toComputedColumnIndex leaves sum empty when it is absent.
     */
    public abstract Optional<Sum> maybeSum();
    public abstract Optional<Variance> maybeVariance();
    /**
     * No separate min or max is stored; min, max, median and the distribution output are all read
     * from this one aggregate.
     */
    public abstract Distribution distribution();
    public abstract SampleUniqueItems sampleUniqueItems();
    public abstract Optional<Long> maybeTotalLength();
    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Each output field comes from one StatComputeUtils3 helper fed with the raw aggregates.
     * Nothing is cached, so every call recomputes.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.numericColumnStats(NumericColumnStats.builder()
                .type(ColumnType.NUMBER)
                .nullCount(StatComputeUtils3.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils3.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils3.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils3.computeNumericMinFromDistribution(distribution()))
                .max(StatComputeUtils3.computeNumericMaxFromDistribution(distribution()))
                .median(StatComputeUtils3.computeMedian(distribution()))
                .sum(StatComputeUtils3.computeSum(maybeSum()))
                .mean(StatComputeUtils3.computeMean(maybeSum(), rowCount(), nullCount()))
                .variance(StatComputeUtils3.computeVariance(maybeVariance(), rowCount(), nullCount()))
                .distribution(StatComputeUtils3.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils3.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils3.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils3.computeMaxLength(maybeMaxLength()))
                .build());
    }

    /**
     * Carries only the null count, the unique-items bytes, sum, min, max and the max length under
     * cellLength. Frequent items, variance, median and sample items are left out. An absent sum,
     * min, max or max length becomes an empty Optional rather than a string.
     */
    @JsonIgnore
    public final ComputedColumnIndexV2 toComputedColumnIndex() {
        return ComputedColumnIndexV2.numericColumnIndex(ComputedNumericColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .uniqueCount(Bytes.from(uniqueItems().toByteArray()))
                .sum(maybeSum().map(Sum::getValue).map(Object::toString))
                .min(distribution().getMin().map(Object::toString))
                .max(distribution().getMax().map(Object::toString))
                .cellLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    /**
     * Builds a new index and changes neither input. This instance is passed first and other second
     * to every helper, which matters wherever a helper's result depends on argument order.
     */
    @Override
    public final NumericColumnIndex3 merge(NumericColumnIndex3 other) {
        return ImmutableNumericColumnIndex3.builder()
                .rowCount(StatMergeUtils3.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils3.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils3.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils3.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeSum(StatMergeUtils3.mergeSum(maybeSum(), other.maybeSum()))
                .maybeVariance(StatMergeUtils3.mergeVariance(maybeVariance(), other.maybeVariance()))
                .distribution(StatMergeUtils3.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(StatMergeUtils3.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils3.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils3.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * Drops the row count and every value aggregate, and keeps only the null count and the two
     * length aggregates.
     */
    @Override
    public final EmptyColumnIndex3 asEmpty() {
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }

}
