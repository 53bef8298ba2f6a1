/*
 * Holds the mergeable aggregates for one date column as an immutable value, using the v3 aggregate
 * types and the StatComputeUtils3 and StatMergeUtils3 routines. merge combines partial indexes
 * field by field. toColumnStats derives the public DateColumnStats with the DateTime variants of
 * the compute routines. toComputedColumnIndex builds a compact form whose min and max are ISO text
 * produced from the distribution's millisecond bounds. asEmpty reduces the index to an
 * EmptyColumnIndex3 holding the null count and lengths.
 */
package com.palantir.foundry.stats.index.v3;

import com.palantir.conjure.java.lib.Bytes;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedDateColumnIndexV2;
import com.palantir.foundry.stats.api.DateColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.util.StatComputeUtils3;
import com.palantir.foundry.stats.util.StatMergeUtils3;

import java.util.Optional;

import org.immutables.value.Value;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonDeserialize(as = ImmutableDateColumnIndex3.class)
@JsonSerialize(as = ImmutableDateColumnIndex3.class)
public abstract class DateColumnIndex3 implements ColumnIndex<DateColumnIndex3> {

    public abstract Long rowCount();

    public abstract Long nullCount();

    public abstract UniqueItems uniqueItems();

    /**
     * Frequent dates are counted as long values and are turned into date-time results only by
     * computeDateTimeFrequentItems.
     */
    public abstract LongFrequentItems frequentItems();

    /**
     * Holds date values as Double milliseconds; min and max for both output forms are read from
     * here rather than stored separately.
     */
    public abstract Distribution distribution();

    public abstract SampleUniqueItems sampleUniqueItems();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // The type is always DATE, and min, max, frequent and sample items use the DateTime
        // variants so that raw numbers are converted to dates.
        return ColumnStats.dateColumnStats(DateColumnStats.builder()
                .type(ColumnType.DATE)
                .nullCount(StatComputeUtils3.computeNullCount(nullCount()))
                .uniqueCount(StatComputeUtils3.computeUniqueCount(uniqueItems(), rowCount(), nullCount(), sampleUniqueItems()))
                .frequentItems(StatComputeUtils3.computeDateTimeFrequentItems(frequentItems()))
                .min(StatComputeUtils3.computeDateTimeMinFromDistribution(distribution()))
                .max(StatComputeUtils3.computeDateTimeMaxFromDistribution(distribution()))
                .distribution(StatComputeUtils3.computeDistribution(distribution()))
                .sampleUniqueItems(StatComputeUtils3.computeDateTimeSampleUniqueItems(sampleUniqueItems()))
                .totalLength(StatComputeUtils3.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils3.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @JsonIgnore
    public final ComputedColumnIndexV2 toComputedColumnIndex() {
        // nullCount is rendered as decimal text, and cellLength takes maybeMaxLength, staying
        // empty when it is empty; the total length is not sent.
        return ComputedColumnIndexV2.dateColumnIndex(ComputedDateColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .uniqueCount(Bytes.from(uniqueItems().toByteArray()))
                .min(distribution().getMin().map(this::dateTimeStringFromMillis))
                .max(distribution().getMax().map(this::dateTimeStringFromMillis))
                .cellLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    /**
     * longValue drops any fraction, so 1.5 ms becomes 1 ms, and UTC rendering yields
     * "1970-01-01T00:00:00.001Z".
     */
    private String dateTimeStringFromMillis(Double millis) {
        return new DateTime(millis.longValue(), DateTimeZone.UTC).toString();
    }

    @Override
    public final DateColumnIndex3 merge(DateColumnIndex3 other) {
        // Returns a new index from both operands; each field must appear here, since build rejects
        // a missing mandatory field and leaves a missing Optional empty.
        return ImmutableDateColumnIndex3.builder()
                .rowCount(StatMergeUtils3.mergeRowCount(rowCount(), other.rowCount()))
                .nullCount(StatMergeUtils3.mergeNullCount(nullCount(), other.nullCount()))
                .uniqueItems(StatMergeUtils3.mergeUniqueItems(uniqueItems(), other.uniqueItems()))
                .frequentItems(StatMergeUtils3.mergeFrequentItems(frequentItems(), other.frequentItems()))
                .distribution(StatMergeUtils3.mergeDistribution(distribution(), other.distribution()))
                .sampleUniqueItems(StatMergeUtils3.mergeSampleUniqueItems(sampleUniqueItems(), other.sampleUniqueItems()))
                .maybeTotalLength(StatMergeUtils3.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils3.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // The unique, frequent, distribution and sample data is dropped, keeping only the null
        // count and the two length Optionals.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
