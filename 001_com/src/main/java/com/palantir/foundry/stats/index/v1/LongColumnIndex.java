/*
 * Holds the mergeable statistics for a long-valued column as an immutable value that Jackson reads
 * and writes through the generated ImmutableLongColumnIndex. Partial indexes are combined with
 * merge, which hands each pair of fields to the matching StatMergeUtils method. toColumnStats
 * turns the stored aggregates into the public NumericColumnStats through StatComputeUtils,
 * deriving the min, max and median from the distribution and the mean and variance from the sums
 * and counts. asEmpty keeps only the fields that an EmptyColumnIndex3 carries.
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
 * Immutables generates the concrete subclass and its builder; every non-Optional attribute must be
 * set before build, while the maybe-prefixed ones may be left absent.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableLongColumnIndex.class)
@JsonDeserialize(as = ImmutableLongColumnIndex.class)
public abstract class LongColumnIndex implements ColumnIndex<LongColumnIndex> {
    /**
     * Counts all rows seen, nulls included. The unique count, mean and variance each receive both
     * this and nullCount, so the two must describe the same set of rows.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * Optional, so an index may carry no sum; computeSum, computeMean and computeVariance all
     * receive the Optional itself.
     */
    public abstract Optional<Sum> maybeSum();

    public abstract Optional<SumOfSquares> maybeSumOfSquares();

    /**
     * The only source for min, max, median and the reported distribution; no separate min or max
     * field is stored.
     */
    public abstract NumericDistribution distribution();

    public abstract SampleUniqueItems sampleUniqueItems();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Each output field is derived on its own from the stored aggregates. For example, the mean
     * receives maybeSum, rowCount and nullCount, and the variance also receives maybeSumOfSquares,
     * so a missing optional can affect only the figures that take it.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.numericColumnStats(NumericColumnStats.builder()
                .type(ColumnType.LONG)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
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

    /**
     * Returns a new instance and leaves both inputs unchanged. Each attribute is combined
     * pairwise, and the Optional fields go to helpers that receive both Optionals, so those
     * helpers decide how an absent side is treated.
     */
    @Override
    public final LongColumnIndex merge(LongColumnIndex other) {
        return com.palantir.foundry.stats.index.v1.ImmutableLongColumnIndex.builder()
                .rowCount(StatMergeUtils.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeSum(StatMergeUtils.mergeSum(maybeSum(), other.maybeSum()))
                .maybeSumOfSquares(StatMergeUtils.mergeSumOfSquares(maybeSumOfSquares(), other.maybeSumOfSquares()))
                .distribution(StatMergeUtils.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(StatMergeUtils.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * Copies only nullCount, maybeMaxLength and maybeTotalLength. rowCount, the distribution, the
     * sums and the item aggregates are dropped.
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
