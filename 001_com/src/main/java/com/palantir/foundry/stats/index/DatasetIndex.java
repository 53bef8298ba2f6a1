/*
 * Holds a dataset's index as an immutable value: per-column indexes keyed by name, a required row
 * count, and an optional size and merge version. JSON binding goes through ImmutableDatasetIndex.
 * toDatasetStats converts the value to API statistics, and merge combines two indexes column by
 * column.
 */
package com.palantir.foundry.stats.index;

import com.palantir.foundry.stats.api.ColumnStats;
import com.palantir.foundry.stats.api.DatasetStats;
import com.palantir.foundry.stats.util.StatComputeUtils;
import com.palantir.foundry.stats.util.StatMergeUtils;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Value.Immutable
@JsonSerialize(as = ImmutableDatasetIndex.class)
@JsonDeserialize(as = ImmutableDatasetIndex.class)
public interface DatasetIndex {
    static final int MERGE_VERSION = 4;

    Map<String, ColumnIndex> columns();

    Long rowCount();

    Optional<Long> maybeSizeInBytes();

    Optional<Integer> maybeMergeVersion();

    @JsonIgnore
    default DatasetStats toDatasetStats() {
        return DatasetStats.builder()
                .rowCount(StatComputeUtils.computeRowCount(rowCount()))
                .sizeInBytes(StatComputeUtils.computeSizeInBytes(maybeSizeInBytes()))
                .columns(columns().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().toColumnStats())))
                .build();
    }

    default DatasetIndex merge(DatasetIndex other) {
        // Entries from both maps are streamed together. A key present on only one side passes
        // through unchanged, and the lambda runs only for keys present on both sides; for example,
        // {a, b} merged with {b} keeps a and merges b.
        Map<String, ColumnIndex> mergedColumns = Stream.of(columns(), other.columns())
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (left, right) -> {
                    if (left.getClass().equals(right.getClass())) {
                        return left.merge(right);
                    }
                    // For mismatched classes, such as a boolean index against a string index for
                    // the same column, both sides collapse to EmptyColumnIndex3 before merging.
                    return left.asEmpty().merge(right.asEmpty());
                }));
        // The merge version comes only from this index: if it has none, the result records 1,
        // whatever the other index holds.
        return ImmutableDatasetIndex.builder()
                .rowCount(StatMergeUtils.mergeRowCount(rowCount(), other.rowCount()))
                .maybeSizeInBytes(StatMergeUtils.mergeSizeInBytes(maybeSizeInBytes(), other.maybeSizeInBytes()))
                .maybeMergeVersion(getMergeVersion())
                .columns(mergedColumns)
                .build();
    }

    @JsonIgnore
    default int getMergeVersion() {
        // An absent version is read as 1.
        return maybeMergeVersion().orElse(1);
    }
}
