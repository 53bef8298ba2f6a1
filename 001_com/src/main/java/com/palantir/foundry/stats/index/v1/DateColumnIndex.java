/*
 * Keeps the aggregates collected for a date column and renders them as DateColumnStats: row and
 * null counts, unique-item and frequent-item aggregates, a date distribution and a sample of
 * unique items. merge folds two indexes attribute by attribute through StatMergeUtils into a new
 * immutable value. toColumnStats derives the public figures from those aggregates. Min and max are
 * not stored separately; they are read from the distribution. The unique count combines the
 * unique-item aggregate with the row, null and sample values. asEmpty reduces the index to its
 * null count and lengths.
 */
package com.palantir.foundry.stats.index.v1;

import com.palantir.foundry.stats.aggregation.aggregates.v1.DateDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.DateColumnStats;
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
@JsonSerialize(as = ImmutableDateColumnIndex.class)
@JsonDeserialize(as = ImmutableDateColumnIndex.class)
@Value.Immutable
public abstract class DateColumnIndex implements ColumnIndex<DateColumnIndex> {

    /**
     * rowCount is read only by the unique-count computation in toColumnStats and by merge. It is
     * never published on its own.
     */
    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    public abstract FrequentItems frequentItems();

    public abstract DateDistribution distribution();

    /**
     * The sample feeds both the published sample items and the unique-count computation.
     */
    public abstract SampleUniqueItems sampleUniqueItems();

    /**
     * Optional attributes default to empty when not set. The other attributes are required, and
     * build fails without them.
     */
    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // Min, max and the published distribution are all taken from the same DateDistribution
        // aggregate. The column type is fixed to DATE.
        return ColumnStats.dateColumnStats(DateColumnStats.builder()
                .type(ColumnType.DATE)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils.computeUniqueCount(uniqueItems(), rowCount(), nullCount(),
                        sampleUniqueItems()))
                .frequentItems(StatComputeUtils.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils.computeMinFromDistribution(distribution()))
                .max(StatComputeUtils.computeMaxFromDistribution(distribution()))
                .distribution(StatComputeUtils.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final DateColumnIndex merge(DateColumnIndex other) {
        // Returns a new instance, leaving this and other unchanged. Each aggregate type has its
        // own merge helper, and all eight attributes are set so that build succeeds.
        return ImmutableDateColumnIndex.builder()
                .rowCount(StatMergeUtils.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .distribution(StatMergeUtils.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(
                        StatMergeUtils.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Only the null count and length values survive. rowCount and every aggregate are dropped.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
