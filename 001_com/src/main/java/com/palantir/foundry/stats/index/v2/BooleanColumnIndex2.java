/*
 * Holds boolean column statistics as plain counts of null, true and false values, plus optional
 * length figures, in an immutable Jackson-serialisable value. merge adds up two partial indexes
 * field by field through StatMergeUtils2. toColumnStats produces the BOOLEAN-typed public stats.
 * toComputedColumnIndex renders the counts as strings for the ComputedColumnIndexV2 form, and
 * asEmpty keeps only the null count and lengths.
 */
package com.palantir.foundry.stats.index.v2;

import com.palantir.foundry.stats.api.BooleanColumnStats;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedBooleanColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.util.StatComputeUtils2;
import com.palantir.foundry.stats.util.StatMergeUtils2;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Immutables supplies ImmutableBooleanColumnIndex2; the three counts are required when building,
 * and the two length fields may be absent.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableBooleanColumnIndex2.class)
@JsonDeserialize(as = ImmutableBooleanColumnIndex2.class)
public abstract class BooleanColumnIndex2 implements ColumnIndex<BooleanColumnIndex2> {
    public abstract Long nullCount();

    /**
     * trueCount and falseCount are stored separately, with no row total; merge combines each with
     * its own helper.
     */
    public abstract Long trueCount();

    public abstract Long falseCount();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Copies each count and length through StatComputeUtils2 with no cross-field derivation.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.booleanColumnStats(BooleanColumnStats.builder()
                .type(ColumnType.BOOLEAN)
                .nullCount(StatComputeUtils2.computeNullCount(nullCount()))
                .trueCount(StatComputeUtils2.computeTrueCount(trueCount()))
                .falseCount(StatComputeUtils2.computeFalseCount(falseCount()))
                .totalLength(StatComputeUtils2.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils2.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @JsonIgnore
    public final ComputedColumnIndexV2 toComputedColumnIndex() {
        return ComputedColumnIndexV2.booleanColumnIndex(ComputedBooleanColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .trueCount(trueCount().toString())
                .falseCount(falseCount().toString())
                .cellLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    /**
     * Returns a new index; the inputs stay unchanged because both are immutable.
     */
    @Override
    public final BooleanColumnIndex2 merge(BooleanColumnIndex2 other) {
        return com.palantir.foundry.stats.index.v2.ImmutableBooleanColumnIndex2.builder()
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .trueCount(StatMergeUtils2.mergeTrueCount(trueCount(), other.trueCount()))
                .falseCount(StatMergeUtils2.mergeFalseCount(falseCount(), other.falseCount()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * The true and false counts are discarded; only nullCount and the length Optionals are copied.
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
