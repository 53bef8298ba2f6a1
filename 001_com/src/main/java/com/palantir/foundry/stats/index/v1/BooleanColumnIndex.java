/*
 * Holds the counts gathered for a boolean column and turns them into the public
 * BooleanColumnStats. merge combines two indexes attribute by attribute through StatMergeUtils
 * into a new immutable value, so partial results can be folded into one. asEmpty keeps only the
 * null count and the two length values, copied into an EmptyColumnIndex3.
 */
package com.palantir.foundry.stats.index.v1;

import com.palantir.foundry.stats.api.BooleanColumnStats;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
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
 * Jackson reads and writes the generated immutable subclass, so the JSON property names follow the
 * abstract accessor names below. Renaming an accessor changes the stored format.
 */
@JsonSerialize(as = ImmutableBooleanColumnIndex.class)
@JsonDeserialize(as = ImmutableBooleanColumnIndex.class)
@Value.Immutable
public abstract class BooleanColumnIndex implements ColumnIndex<BooleanColumnIndex> {

    /**
     * The three counts are required attributes. The generated builder fails on build when one is
     * unset, and it rejects null.
     */
    public abstract Long nullCount();

    public abstract Long trueCount();

    public abstract Long falseCount();

    /**
     * The length attributes are optional and default to empty when they are not set on the
     * builder.
     */
    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // Each value passes through its own StatComputeUtils helper. The column type is fixed to
        // BOOLEAN rather than read from the data.
        return ColumnStats.booleanColumnStats(BooleanColumnStats.builder()
                .type(ColumnType.BOOLEAN)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .trueCount(StatComputeUtils.computeTrueCount(trueCount()))
                .falseCount(StatComputeUtils.computeFalseCount(falseCount()))
                .totalLength(StatComputeUtils.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final BooleanColumnIndex merge(BooleanColumnIndex other) {
        // Builds a new instance, leaving both this and other unchanged. Every attribute, required
        // or optional, is merged here, so none is left unset when build runs.
        return ImmutableBooleanColumnIndex.builder()
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .trueCount(StatMergeUtils.mergeTrueCount(trueCount(), other.trueCount()))
                .falseCount(StatMergeUtils.mergeFalseCount(falseCount(), other.falseCount()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // The true and false counts are dropped; only the null count and the length values carry
        // over.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
