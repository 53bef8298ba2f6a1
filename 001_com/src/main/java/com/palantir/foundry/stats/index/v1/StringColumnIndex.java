/*
 * Holds the mergeable statistics for a string column as an immutable, Jackson-serialisable value.
 * merge builds a new index by passing each field pair to StatMergeUtils, including the min and max
 * strings, which are stored directly rather than derived from a distribution. toColumnStats
 * reports a STRING-typed StringColumnStats through StatComputeUtils. asEmpty reduces the index to
 * its null count and length fields for an EmptyColumnIndex3.
 */
package com.palantir.foundry.stats.index.v1;

import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.StringColumnStats;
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
 * The generated ImmutableStringColumnIndex is the type used both for building and for Jackson
 * round trips, so every non-Optional attribute must be present in the serialised form.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableStringColumnIndex.class)
@JsonDeserialize(as = ImmutableStringColumnIndex.class)
public abstract class StringColumnIndex implements ColumnIndex<StringColumnIndex> {
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * The minimum and maximum are kept as Optional strings, so an index may have neither;
     * toColumnStats passes each Optional to computeMinFromString or computeMaxFromString.
     */
    public abstract Optional<String> maybeMin();

    public abstract Optional<String> maybeMax();

    public abstract SampleUniqueItems sampleUniqueItems();

    /**
     * Combined with the other side's sketch through mergeThetaSketch during merge.
     */
    public abstract ThetaSketch thetaSketch();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    /**
     * The unique count is computed from uniqueItems, rowCount, nullCount and sampleUniqueItems
     * together. The min and max come from the stored Optionals, not from any distribution.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.stringColumnStats(StringColumnStats.builder()
                .type(ColumnType.STRING)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils.computeMinFromString(maybeMin()))
                .max(StatComputeUtils.computeMaxFromString(maybeMax()))
                .sampleUniqueItems(StatComputeUtils.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils.computeMaxLength(maybeMaxLength()))
                .build());
    }

    /**
     * Produces a new immutable index and modifies neither input. The min and max are combined by
     * the comparable-min and comparable-max helpers, which receive both Optionals.
     */
    @Override
    public final StringColumnIndex merge(StringColumnIndex other) {
        return com.palantir.foundry.stats.index.v1.ImmutableStringColumnIndex.builder()
                .rowCount(StatMergeUtils.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeMin(StatMergeUtils.mergeComparableMin(maybeMin(), other.maybeMin()))
                .maybeMax(StatMergeUtils.mergeComparableMax(maybeMax(), other.maybeMax()))
                .sampleUniqueItems(StatMergeUtils.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .thetaSketch(StatMergeUtils.mergeThetaSketch(thetaSketch(), other.thetaSketch()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * Only nullCount and the two length Optionals survive; all the value aggregates, including the
     * sketch, are left out.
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
