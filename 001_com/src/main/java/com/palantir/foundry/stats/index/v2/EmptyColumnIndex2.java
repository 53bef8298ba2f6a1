/*
 * Represents a column with no typed values, tracked only by its null count and optional length
 * figures, as an immutable Jackson-serialisable value. merge combines these three fields through
 * StatMergeUtils2. toColumnStats reports them as an EMPTY-typed EmptyColumnStats.
 * toComputedColumnIndex gives the string-valued ComputedColumnIndexV2 form, and asEmpty carries
 * the same three fields over to EmptyColumnIndex3.
 */
package com.palantir.foundry.stats.index.v2;

import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedEmptyColumnIndexV2;
import com.palantir.foundry.stats.api.EmptyColumnStats;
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
 * The generated ImmutableEmptyColumnIndex2 needs only nullCount; both length fields may be absent.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableEmptyColumnIndex2.class)
@JsonDeserialize(as = ImmutableEmptyColumnIndex2.class)
public abstract class EmptyColumnIndex2 implements ColumnIndex<EmptyColumnIndex2> {
    public abstract Long nullCount();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

    /**
     * Each of the three stored fields is passed through StatComputeUtils2 unchanged in meaning.
     */
    @Override
    public final ColumnStats toColumnStats() {
        return ColumnStats.emptyColumnStats(EmptyColumnStats.builder()
                .type(ColumnType.EMPTY)
                .nullCount(StatComputeUtils2.computeNullCount(nullCount()))
                .totalLength(StatComputeUtils2.computeTotalLength(maybeTotalLength()))
                .maxLength(StatComputeUtils2.computeMaxLength(maybeMaxLength()))
                .build());
    }

    @JsonIgnore
    public final ComputedColumnIndexV2 toComputedColumnIndex() {
        return ComputedColumnIndexV2.emptyColumnIndex(ComputedEmptyColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .maxLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    /**
     * Builds a new index from the pairwise-merged fields and leaves both inputs untouched.
     */
    @Override
    public final EmptyColumnIndex2 merge(EmptyColumnIndex2 other) {
        return com.palantir.foundry.stats.index.v2.ImmutableEmptyColumnIndex2.builder()
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    /**
     * A field-for-field copy into the v3 empty type, since both hold the same three attributes.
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
