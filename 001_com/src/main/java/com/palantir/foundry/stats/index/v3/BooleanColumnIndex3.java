/*
 * Holds the null, true and false counts of a boolean column plus cell-length data as an immutable
 * Jackson-serializable value. The counts flow out in two forms: toColumnStats builds the public
 * BooleanColumnStats through StatComputeUtils2, and toComputedColumnIndex renders them as strings
 * in a ComputedBooleanColumnIndexV2. merge combines two indexes field by field with
 * StatMergeUtils2, and asEmpty keeps only the null count and lengths.
 */
package com.palantir.foundry.stats.index.v3;

import com.palantir.foundry.stats.api.BooleanColumnStats;
import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedBooleanColumnIndexV2;
import com.palantir.foundry.stats.api.ComputedColumnIndexV2;
import com.palantir.foundry.stats.index.ColumnIndex;
import com.palantir.foundry.stats.util.StatComputeUtils2;
import com.palantir.foundry.stats.util.StatMergeUtils2;

import java.util.Optional;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonDeserialize(as = ImmutableBooleanColumnIndex3.class)
@JsonSerialize(as = ImmutableBooleanColumnIndex3.class)
public abstract class BooleanColumnIndex3 implements ColumnIndex<BooleanColumnIndex3> {

    /**
     * No row count is stored; the three counts and the length Optionals are the whole state.
     */
    public abstract Long nullCount();

    public abstract Long trueCount();

    public abstract Long falseCount();

    public abstract Optional<Long> maybeTotalLength();

    public abstract Optional<Integer> maybeMaxLength();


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
        // Each count is written with Long.toString, so a trueCount of 42 becomes "42"; cellLength
        // comes from maybeMaxLength and stays empty when that is empty, and the total length is
        // not sent.
        return ComputedColumnIndexV2.booleanColumnIndex(ComputedBooleanColumnIndexV2.builder()
                .nullCount(nullCount().toString())
                .trueCount(trueCount().toString())
                .falseCount(falseCount().toString())
                .cellLength(maybeMaxLength().map(Object::toString))
                .build());
    }

    @Override
    public final BooleanColumnIndex3 merge(BooleanColumnIndex3 other) {
        // Builds a new index from both operands, leaving them unchanged; a new field needs its own
        // line here or it is lost or rejected at build.
        return ImmutableBooleanColumnIndex3.builder()
                .nullCount(StatMergeUtils2.mergeNullCount(nullCount(), other.nullCount()))
                .trueCount(StatMergeUtils2.mergeTrueCount(trueCount(), other.trueCount()))
                .falseCount(StatMergeUtils2.mergeFalseCount(falseCount(), other.falseCount()))
                .maybeTotalLength(StatMergeUtils2.mergeTotalLength(maybeTotalLength(), other.maybeTotalLength()))
                .maybeMaxLength(StatMergeUtils2.mergeMaxLength(maybeMaxLength(), other.maybeMaxLength()))
                .build();
    }

    @Override
    public final EmptyColumnIndex3 asEmpty() {
        // The true and false counts are dropped, leaving only the null count and the two length
        // Optionals.
        return ImmutableEmptyColumnIndex3.builder()
                .nullCount(nullCount())
                .maybeMaxLength(maybeMaxLength())
                .maybeTotalLength(maybeTotalLength())
                .build();
    }
}
