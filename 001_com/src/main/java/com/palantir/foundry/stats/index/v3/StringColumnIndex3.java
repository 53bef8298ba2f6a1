/*
 * Holds the mergeable aggregates for one string column and derives from them the full
 * StringColumnStats and a compact ComputedStringColumnIndexV2 with string-typed numbers. Unlike
 * the numeric index, it stores min and max directly as strings and merges them by comparison. It
 * also keeps a theta sketch that merge combines but neither conversion reads. The compact form
 * adds an average length computed from total length and non-null rows. Immutables and Jackson work
 * through the generated ImmutableStringColumnIndex3.
 */
package com.palantir.foundry.stats.index.v3;

import com.palantir.conjure.java.lib.Bytes;
import com.palantir.foundry.stats.aggregation.aggregates.v3.GenericFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedStringColumnIndexV2;
import com.palantir.foundry.stats.api.StringColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.util.StatComputeUtils3;
import com.palantir.foundry.stats.util.StatMergeUtils3;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonSerialize(as = ImmutableStringColumnIndex3.class)
@JsonDeserialize(as = ImmutableStringColumnIndex3.class)
public abstract class StringColumnIndex3 implements ColumnIndex<StringColumnIndex3> {

    /**
     * rowCount includes null rows: getAvgLength subtracts nullCount from it to get the non-null
     * count.
     */
    public abstract Long rowCount();
    public abstract Long nullCount();
    public abstract UniqueItems uniqueItems();
    public abstract GenericFrequentItems frequentItems();
    /**
     * Absent when no value was seen. merge keeps the smaller of two present values and the larger
     * for maybeMax, using the strings' natural ordering.
     */
    public abstract Optional<String> maybeMin();
    public abstract Optional<String> maybeMax();
    public abstract SampleUniqueItems sampleUniqueItems();
    /**
     * Only merge touches this sketch; neither conversion method in this class reads it.
     */
    public abstract ThetaSketch thetaSketch();
    public abstract Optional<Long> maybeTotalLength();
    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Builds string stats from the aggregates through StatComputeUtils3. No median, sum, mean or
     * distribution is produced for strings.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.stringColumnStats(StringColumnStats.builder()
                .type(ColumnType.STRING)
                .nullCount(StatComputeUtils3.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils3.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils3.computeFrequentItems(frequentItems()))
                .min(StatComputeUtils3.computeMinFromString(maybeMin()))
                .max(StatComputeUtils3.computeMaxFromString(maybeMax()))
                .sampleUniqueItems(StatComputeUtils3.computeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils3.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils3.computeMaxLength(maybeMaxLength()))
                .build());
    }

    /**
     * Sends the null count, the unique-items bytes, the max length and the derived average length.
     * Min, max and frequent items are not included.
     */
    @JsonIgnore
    public final ComputedColumnIndexV2 toComputedColumnIndex() {
        return ComputedColumnIndexV2.stringColumnIndex(ComputedStringColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .uniqueCount(Bytes.from(uniqueItems().toByteArray()))
                .maxLength(maybeMaxLength().map(Object::toString))
                .avgLength(getAvgLength())
                .build());
    }

    /**
     * Average length per non-null row as a string, using integer division. Example: totalLength
     * 10, rowCount 5, nullCount 2 gives seenCount 3 and 10 / 3 = 3, so "3".
     */
    private Optional<String> getAvgLength() {
        long seenCount = rowCount() - nullCount();
        // With no non-null rows, meaning every row is null or there are none, the division would
        // throw, so the result is empty instead.
        if (seenCount == 0) {
            return Optional.empty();
        }

        // Also empty when no total length was recorded. long division truncates toward zero.
        return maybeTotalLength()
                .map(totalLength -> totalLength / seenCount)
                .map(Object::toString);
    }

    /**
     * Returns a new index and leaves both inputs unchanged. Each field uses its own
     * StatMergeUtils3 helper, and min and max go through the comparable variants.
     */
    @Override
    public final StringColumnIndex3 merge(StringColumnIndex3 other) {
        return ImmutableStringColumnIndex3.builder()
                .rowCount(StatMergeUtils3.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils3.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils3.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils3.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .maybeMin(StatMergeUtils3.mergeComparableMin(maybeMin(), other.maybeMin()))
                .maybeMax(StatMergeUtils3.mergeComparableMax(maybeMax(), other.maybeMax()))
                .sampleUniqueItems(StatMergeUtils3.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .thetaSketch(StatMergeUtils3.mergeThetaSketch(thetaSketch(), other.thetaSketch()))
                .maybeTotalLength(StatMergeUtils3.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils3.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * Keeps only the null count and the length aggregates. Row count, min, max, the sketch and the
     * other value aggregates are dropped.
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
