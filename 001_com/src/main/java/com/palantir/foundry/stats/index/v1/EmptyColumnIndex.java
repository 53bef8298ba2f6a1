/*
 * Holds the only statistics kept for a column typed EMPTY: a null count and an optional total and
 * maximum length. toColumnStats publishes them as EmptyColumnStats. merge combines two such
 * indexes through StatMergeUtils into a new immutable value. asEmpty copies the same three values
 * into an EmptyColumnIndex3.
 */
package com.palantir.foundry.stats.index.v1;

import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.EmptyColumnStats;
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
 * names below.
 */
@JsonSerialize(as = ImmutableEmptyColumnIndex.class)
@JsonDeserialize(as = ImmutableEmptyColumnIndex.class)
@Value.Immutable
public abstract class EmptyColumnIndex implements ColumnIndex<EmptyColumnIndex> {

    /**
     * nullCount is required; build fails when it is unset. The length values default to empty.
     */
    public abstract Long nullCount();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    @Override
    public final ColumnStats toColumnStats() {
        // The type is fixed to EMPTY, and each value passes through its StatComputeUtils helper.
        return ColumnStats.emptyColumnStats(EmptyColumnStats.builder()
                .type(ColumnType.EMPTY)
                .nullCount(StatComputeUtils.computeNullCount(nullCount()))
                .totalLength(StatComputeUtils.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @Override
    public final EmptyColumnIndex merge(EmptyColumnIndex other) {
        // Returns a new instance and leaves this and other unchanged. All three attributes are
        // merged pairwise.
        return ImmutableEmptyColumnIndex.builder()
                .nullCount(StatMergeUtils.mergeNullCount(nullCount(), other.nullCount()))
                .maybeTotalLength(StatMergeUtils.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Nothing is lost in this conversion: all three attributes are copied unchanged.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
