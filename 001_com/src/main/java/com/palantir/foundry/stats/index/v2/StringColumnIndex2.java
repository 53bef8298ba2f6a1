/*
 * Holds the mergeable aggregates for one string column as an immutable value, which Jackson reads
 * and writes through the generated ImmutableStringColumnIndex2. merge combines two partial indexes
 * field by field with StatMergeUtils2. toColumnStats derives the public StringColumnStats through
 * StatComputeUtils2, typed as STRING. asEmpty keeps only the null count and lengths, as an
 * EmptyColumnIndex3.
 */
package com.palantir.foundry.stats.index.v2;

import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.StringColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.util.StatComputeUtils2;
import com.palantir.foundry.stats.util.StatMergeUtils2;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonDeserialize(as = ImmutableStringColumnIndex2.class)
@JsonSerialize(as = ImmutableStringColumnIndex2.class)
public abstract class StringColumnIndex2 implements ColumnIndex<StringColumnIndex2> {

    /**
     * Paired with nullCount and sampleUniqueItems when the unique count is computed, so all three
     * must come from the same rows.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * Min and max are kept as Optional strings rather than read from a distribution, and they are
     * merged by the comparable min and max routines; either side may be empty.
     */
    public abstract Optional<String> maybeMin();

    public abstract Optional<String> maybeMax();

    public abstract SampleUniqueItems sampleUniqueItems();

    /**
     * Mandatory like the other non-Optional aggregates, so build fails unless each index and each
     * merge supplies a sketch.
     */
    public abstract ThetaSketch thetaSketch();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // Each statistic is read from its stored field independently, so the order of the builder
        // calls has no effect.
        return ColumnStats.stringColumnStats(StringColumnStats.builder()
                .type(ColumnType.STRING)
                .nullCount(StatComputeUtils2.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils2.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils2.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils2.computeMinFromString(maybeMin()))
                .max(StatComputeUtils2.computeMaxFromString(maybeMax()))
                .sampleUniqueItems(StatComputeUtils2.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils2.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils2.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final StringColumnIndex2 merge(StringColumnIndex2 other) {
        // Produces a fresh index from both operands without altering either; each field needs its
        // own merge line, or build rejects a missing mandatory field and leaves a missing Optional
        // empty.
        return ImmutableStringColumnIndex2.builder()
                .rowCount(StatMergeUtils2.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils2.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils2.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeMin(StatMergeUtils2.mergeComparableMin(maybeMin(), other.maybeMin()))
                .maybeMax(StatMergeUtils2.mergeComparableMax(maybeMax(), other.maybeMax()))
                .sampleUniqueItems(StatMergeUtils2.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .thetaSketch(StatMergeUtils2.mergeThetaSketch(thetaSketch(), other.thetaSketch()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Discards the unique, frequent, min, max, sample and sketch data, keeping only the null
        // count and the two length Optionals.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
