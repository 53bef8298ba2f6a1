/*
 * Holds the aggregates gathered for a column of doubles and turns them into NumericColumnStats
 * typed as DOUBLE. Besides counts, unique and frequent item aggregates and a sample, it keeps a
 * numeric distribution and an optional sum and sum of squares. toColumnStats reads min, max and
 * median from the distribution. It derives mean and variance from the sum values together with the
 * row and null counts. merge combines two indexes attribute by attribute through StatMergeUtils
 * into a new immutable value, and asEmpty keeps only the null count and lengths.
 */
package com.palantir.foundry.stats.index.v1;

import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.NumericColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.util.StatComputeUtils;
import com.palantir.foundry.stats.util.StatMergeUtils;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Jackson uses the generated immutable subclass, so the JSON property names follow the accessor
 * names below. Renaming one changes the stored format.
 */
@JsonSerialize(as = ImmutableDoubleColumnIndex.class)
@JsonDeserialize(as = ImmutableDoubleColumnIndex.class)
@Value.Immutable
public abstract class DoubleColumnIndex implements ColumnIndex<DoubleColumnIndex> {

    /**
     * rowCount is read by the unique count, the mean and the variance in toColumnStats. It is not
     * published on its own.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * The sum and sum of squares are optional, so the builder may omit them. They are handed on as
     * Optionals, empty or not, to the sum, mean and variance helpers.
     */
    public abstract Optional<Sum> maybeSum();

    public abstract Optional<SumOfSquares> maybeSumOfSquares();

    /**
     * The distribution is required. It is the source for min, max, median and the published
     * distribution.
     */
    public abstract NumericDistribution distribution();

    public abstract SampleUniqueItems sampleUniqueItems();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // Variance is the only figure that reads both optional sums. Mean reads the sum with the
        // same row and null counts.
        return ColumnStats.numericColumnStats(NumericColumnStats.builder()
                .type(ColumnType.DOUBLE)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils.computeUniqueCount(uniqueItems(), rowCount(), nullCount(),
                        sampleUniqueItems()))
                .frequentItems(StatComputeUtils.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils.computeMinFromDistribution(distribution()))
                .max(StatComputeUtils.computeMaxFromDistribution(distribution()))
                .median(StatComputeUtils.computeMedian(distribution()))
                .sum(StatComputeUtils.computeSum(maybeSum()))
                .mean(StatComputeUtils.computeMean(maybeSum(), rowCount(), nullCount()))
                .variance(StatComputeUtils.computeVariance(maybeSum(), maybeSumOfSquares(), rowCount(), nullCount()))
                .distribution(StatComputeUtils.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final DoubleColumnIndex merge(DoubleColumnIndex other) {
        // Builds a new instance from pairwise merges, leaving this and other unchanged. The
        // optional sums go through their own helpers, which receive both Optionals as they are.
        return ImmutableDoubleColumnIndex.builder()
                .rowCount(StatMergeUtils.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeSum(StatMergeUtils.mergeSum(maybeSum(), other.maybeSum()))
                .maybeSumOfSquares(StatMergeUtils.mergeSumOfSquares(maybeSumOfSquares(), other.maybeSumOfSquares()))
                .distribution(StatMergeUtils.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(
                        StatMergeUtils.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Only the null count and length values carry over. The counts of rows, the sums, the
        // distribution and the item aggregates are all dropped.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
