/*
 * Defines the shared contract for per-column index values. Jackson reads and writes them by their
 * "type" property, whose name selects one of the registered implementations across three
 * generations. Each index can produce column statistics and merge with another index of its own
 * self-type T. It can also collapse to an EmptyColumnIndex3, so that indexes of unlike types can
 * still be combined. DatasetIndex uses these together: it merges same-class pairs directly and
 * converts both sides with asEmpty otherwise.
 */
package com.palantir.foundry.stats.index;

import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.index.v1.ImmutableBooleanColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableDateColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableDoubleColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableEmptyColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableLongColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableStringColumnIndex;
import com.palantir.foundry.stats.index.v2.ImmutableBooleanColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableDateColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableEmptyColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableNumericColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableStringColumnIndex2;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableBooleanColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableDateColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableNumericColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableStringColumnIndex3;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The names here are the values stored in the "type" property, so renaming one stops JSON written
 * under the old name from resolving to a class. The first generation keeps DOUBLE and LONG apart,
 * while the suffixed generations use a single NUMBER name for numeric columns.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = ImmutableEmptyColumnIndex.class, name = "EMPTY"),
        @JsonSubTypes.Type(value = ImmutableBooleanColumnIndex.class, name = "BOOLEAN"),
        @JsonSubTypes.Type(value = ImmutableStringColumnIndex.class, name = "STRING"),
        @JsonSubTypes.Type(value = ImmutableDoubleColumnIndex.class, name = "DOUBLE"),
        @JsonSubTypes.Type(value = ImmutableLongColumnIndex.class, name = "LONG"),
        @JsonSubTypes.Type(value = ImmutableDateColumnIndex.class, name = "DATE"),
        @JsonSubTypes.Type(value = ImmutableEmptyColumnIndex2.class, name = "EMPTY2"),
        @JsonSubTypes.Type(value = ImmutableBooleanColumnIndex2.class, name = "BOOLEAN2"),
        @JsonSubTypes.Type(value = ImmutableStringColumnIndex2.class, name = "STRING2"),
        @JsonSubTypes.Type(value = ImmutableNumericColumnIndex2.class, name = "NUMBER2"),
        @JsonSubTypes.Type(value = ImmutableDateColumnIndex2.class, name = "DATE2"),
        @JsonSubTypes.Type(value = ImmutableEmptyColumnIndex3.class, name = "EMPTY3"),
        @JsonSubTypes.Type(value = ImmutableBooleanColumnIndex3.class, name = "BOOLEAN3"),
        @JsonSubTypes.Type(value = ImmutableStringColumnIndex3.class, name = "STRING3"),
        @JsonSubTypes.Type(value = ImmutableNumericColumnIndex3.class, name = "NUMBER3"),
        @JsonSubTypes.Type(value = ImmutableDateColumnIndex3.class, name = "DATE3"),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public interface ColumnIndex<T extends ColumnIndex> {
    // DatasetIndex.toDatasetStats calls this once per column to build its column statistics map.
    ColumnStats toColumnStats();

    // T is the implementation's own type, so the argument must be the same concrete class. Callers
    // that hold raw ColumnIndex values lose that compile-time check, which is why DatasetIndex
    // compares runtime classes before calling.
    T merge(T other);

    // Converts this index to an EmptyColumnIndex3, so that indexes of different types can be merged
    EmptyColumnIndex3 asEmpty();
}
