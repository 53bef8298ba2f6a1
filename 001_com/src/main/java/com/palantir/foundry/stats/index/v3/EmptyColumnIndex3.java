/*
 * Represents a column with no typed values, storing only a null count and cell-length data as an
 * immutable Jackson-serializable value. It is the target that the other column indexes reduce to
 * through their own asEmpty. toColumnStats yields EmptyColumnStats typed EMPTY, and
 * toComputedColumnIndex gives a compact string form. merge joins two empty indexes with
 * StatMergeUtils2.
 */
package com.palantir.foundry.stats.index.v3;

import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedEmptyColumnIndexV2;
import com.palantir.foundry.stats.api.EmptyColumnStats;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.util.StatComputeUtils2;
import com.palantir.foundry.stats.util.StatMergeUtils2;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonDeserialize(as = ImmutableEmptyColumnIndex3.class)
@JsonSerialize(as = ImmutableEmptyColumnIndex3.class)
public abstract class EmptyColumnIndex3 implements ColumnIndex<EmptyColumnIndex3> {

    /**
     * The only mandatory attribute, so build needs just this.
     */
    public abstract Long nullCount();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();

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
        // Unlike the boolean and date forms, the length goes into a field named maxLength rather
        // than cellLength; the total length is not included.
        return ComputedColumnIndexV2.emptyColumnIndex(ComputedEmptyColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .maxLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    @Override
    public final EmptyColumnIndex3 merge(EmptyColumnIndex3 other) {
        // Returns a new index from both operands' null counts and length Optionals, leaving both
        // unchanged.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // Already in empty form, and the value cannot change, so returning the same instance
        // serves instead of a copy.
        return this;
    }
}
