/*
 * Holds date column statistics as an immutable value built from the v2 aggregate types and
 * serialised through the generated ImmutableDateColumnIndex2. merge combines two partial indexes
 * field by field with StatMergeUtils2. toColumnStats turns the result into a DATE-typed
 * DateColumnStats, using the date-time variants of the compute helpers for frequent items, min,
 * max and sample items. asEmpty reduces the index to the fields an EmptyColumnIndex3 holds.
 */
package com.palantir.foundry.stats.index.v2;

import com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.DateColumnStats;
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
 * Immutables requires every non-Optional attribute, including all four aggregates, to be set
 * before build or present when deserialised.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableDateColumnIndex2.class)
@JsonDeserialize(as = ImmutableDateColumnIndex2.class)
public abstract class DateColumnIndex2 implements ColumnIndex<DateColumnIndex2> {
    /**
     * Counts all rows, nulls included; together with nullCount it feeds the unique-count
     * computation.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    /**
     * A v2 Distribution that supplies the min, the max and the reported distribution; no separate
     * min or max field is stored.
     */
    public abstract Distribution distribution();

    public abstract SampleUniqueItems sampleUniqueItems();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Frequent items, min, max and sample unique items go through the DateTime-named helpers. The
     * distribution itself and the counts use the generic helpers, as the other column types do.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.dateColumnStats(DateColumnStats.builder()
                .type(ColumnType.DATE)
                .nullCount(StatComputeUtils2.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils2.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils2.computeDateTimeFrequentItems(frequentItems()))
                .min(StatComputeUtils2.computeDateTimeMinFromDistribution(distribution()))
                .max(StatComputeUtils2.computeDateTimeMaxFromDistribution(distribution()))
                .distribution(StatComputeUtils2.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils2.computeDateTimeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils2.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils2.computeMaxLength(maybeMaxLength()))
                .build());
    }

    /**
     * Each attribute is merged with its own StatMergeUtils2 helper into a fresh immutable index;
     * the field set matches the declared attributes one for one.
     */
    @Override
    public final DateColumnIndex2 merge(DateColumnIndex2 other) {
        return com.palantir.foundry.stats.index.v2.ImmutableDateColumnIndex2.builder()
                .rowCount(StatMergeUtils2.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils2.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils2.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .distribution(StatMergeUtils2.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(StatMergeUtils2.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * Keeps nullCount and the two length Optionals; rowCount and every date aggregate are dropped.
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
