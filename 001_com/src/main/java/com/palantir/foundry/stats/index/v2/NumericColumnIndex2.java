/*
 * Holds the mergeable aggregates for one numeric column as an immutable value, which Jackson reads
 * and writes through the generated ImmutableNumericColumnIndex2. Partial indexes are combined
 * pairwise with merge, each field joined by its own StatMergeUtils2 routine. The finished index is
 * turned into public NumericColumnStats by toColumnStats, where each statistic is computed by a
 * StatComputeUtils2 routine from one or more stored fields. asEmpty narrows the index to an
 * EmptyColumnIndex3 that keeps only the null count and the two length fields.
 */
package com.palantir.foundry.stats.index.v2;

import com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Variance;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.NumericColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.util.StatComputeUtils2;
import com.palantir.foundry.stats.util.StatMergeUtils2;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The generated Immutable subclass supplies storage and a builder; its build requires every
 * non-Optional attribute, while Optional attributes default to empty.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableNumericColumnIndex2.class)
@JsonSerialize(as = ImmutableNumericColumnIndex2.class)
public abstract class NumericColumnIndex2 implements ColumnIndex<NumericColumnIndex2> {

    /**
     * Passed together with nullCount into the unique-count, mean and variance computations, so
     * both counts must describe the same set of rows.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * Sum and variance may be absent; the Optional goes into computeSum, computeMean,
     * computeVariance and the merge routines as it is, whether present or not.
     */
    public abstract Optional<Sum> maybeSum();

    public abstract Optional<Variance> maybeVariance();

    /**
     * Only source of min, max and median as well as the reported distribution; unlike the string
     * index, no separate min or max is stored.
     */
    public abstract Distribution distribution();

    public abstract SampleUniqueItems sampleUniqueItems();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // The builder calls do not depend on one another, and the type is always NUMBER whatever
        // the stored data holds.
        return ColumnStats.numericColumnStats(NumericColumnStats.builder()
                .type(ColumnType.NUMBER)
                .nullCount(StatComputeUtils2.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils2.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils2.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils2.computeNumericMinFromDistribution(distribution()))
                .max(StatComputeUtils2.computeNumericMaxFromDistribution(distribution()))
                .median(StatComputeUtils2.computeMedian(distribution()))
                .sum(StatComputeUtils2.computeSum(maybeSum()))
                .mean(StatComputeUtils2.computeMean(maybeSum(), rowCount(), nullCount()))
                .variance(StatComputeUtils2.computeVariance(maybeVariance(), rowCount(), nullCount()))
                .distribution(StatComputeUtils2.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils2.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils2.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils2.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final NumericColumnIndex2 merge(NumericColumnIndex2 other) {
        // Returns a new index and leaves this and other unchanged; a field added to the class
        // needs its own line here, or build fails for a mandatory field and an Optional one comes
        // out empty.
        return ImmutableNumericColumnIndex2.builder()
                .rowCount(StatMergeUtils2.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils2.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils2.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeSum(StatMergeUtils2.mergeSum(maybeSum(), other.maybeSum()))
                .maybeVariance(StatMergeUtils2.mergeVariance(maybeVariance(), other.maybeVariance()))
                .distribution(StatMergeUtils2.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(StatMergeUtils2.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Everything except the null count and the two length Optionals is dropped, so unique,
        // frequent, sum, variance and distribution data cannot be rebuilt from the result.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
