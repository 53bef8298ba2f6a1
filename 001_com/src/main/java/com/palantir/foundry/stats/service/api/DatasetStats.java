/*
 * Holds statistics for a whole dataset: a required row count, an optional size in bytes and a map
 * of per-column stats keyed by name. Instances are made only through the Builder, whether
 * directly, through of, or by Jackson, which fills the builder property by property and then calls
 * build. build hands the builder's fields to the private constructor, which rejects nulls in one
 * pass and copies the column map, so the result cannot change afterwards.
 */
package com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@SuppressWarnings({"checkstyle:all"})
@JsonDeserialize(builder = DatasetStats.Builder.class)
public final class DatasetStats {
    private final Value rowCount;

    private final Optional<Value> sizeInBytes;

    private final Map<String, ColumnStats> columns;

    // Zero means the hash has not been computed yet; hashCode fills it on first use, and a hash
    // that really is zero is recomputed on every call.
    private int memoizedHashCode;

    private DatasetStats(Value rowCount, Optional<Value> sizeInBytes, Map<String, ColumnStats> columns) {
        validateFields(rowCount, sizeInBytes, columns);
        this.rowCount = rowCount;
        this.sizeInBytes = sizeInBytes;
        // Copying into a fresh LinkedHashMap keeps the caller's iteration order and detaches the
        // instance from the builder's map, so later builder edits do not leak in; the wrapper
        // blocks writes through getColumns.
        this.columns = Collections.unmodifiableMap(new LinkedHashMap<>(columns));
    }

    @JsonProperty("rowCount")
    public Value getRowCount() {
        return rowCount;
    }

    // An empty Optional is left out of the JSON output instead of being written as null.
    @JsonProperty("sizeInBytes")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getSizeInBytes() {
        return sizeInBytes;
    }

    @JsonProperty("columns")
    public Map<String, ColumnStats> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object other) {
        return (this == other)
                || ((other instanceof DatasetStats)
                && equalTo((DatasetStats) other));
    }

    private boolean equalTo(DatasetStats other) {
        return rowCount.equals(other.rowCount)
                && sizeInBytes.equals(other.sizeInBytes)
                && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(rowCount, sizeInBytes, columns);
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DatasetStats{"
                + "rowCount: " + rowCount
                + ", sizeInBytes: " + sizeInBytes
                + ", columns: " + columns
                + '}';
    }

    // Shortcut for when the size is known; a null sizeInBytes fails in Optional.of with a
    // NullPointerException before the builder sees it.
    public static DatasetStats of(
            Value rowCount,
            Value sizeInBytes,
            Map<String, ColumnStats> columns) {
        return builder()
                .rowCount(rowCount)
                .sizeInBytes(Optional.of(sizeInBytes))
                .columns(columns)
                .build();
    }

    // Collects every null field before throwing, so one exception names them all. Through the
    // builder only rowCount can still be null, because the other two start as an empty Optional
    // and an empty map: builder().build() throws with missingFields [rowCount].
    private static void validateFields(Value rowCount, Optional<Value> sizeInBytes,
            Map<String, ColumnStats> columns) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rowCount, "rowCount");
        missingFields = addFieldIfMissing(missingFields, sizeInBytes, "sizeInBytes");
        missingFields = addFieldIfMissing(missingFields, columns, "columns");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    // Allocates the list only when the first missing field is found, so the all-present path
    // returns null and creates nothing.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    // Unknown JSON properties are ignored, so payloads carrying extra fields still deserialize.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private Value rowCount;

        private Optional<Value> sizeInBytes = Optional.empty();

        private Map<String, ColumnStats> columns = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(DatasetStats other) {
            rowCount(other.getRowCount());
            sizeInBytes(other.getSizeInBytes());
            columns(other.getColumns());
            return this;
        }

        @JsonSetter("rowCount")
        public Builder rowCount(@Nonnull Value rowCount) {
            this.rowCount = Preconditions.checkNotNull(rowCount, "rowCount cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP an explicit JSON null leaves the empty default in place instead of
         * reaching this setter.
         */
        @JsonSetter(value = "sizeInBytes", nulls = Nulls.SKIP)
        public Builder sizeInBytes(@Nonnull Optional<Value> sizeInBytes) {
            this.sizeInBytes = Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null");
            return this;
        }

        public Builder sizeInBytes(@Nonnull Value sizeInBytes) {
            this.sizeInBytes =
                    Optional.of(Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null"));
            return this;
        }

        @JsonSetter(value = "columns", nulls = Nulls.SKIP)
        public Builder columns(@Nonnull Map<String, ColumnStats> columns) {
            // Clearing makes this a replace, while putAllColumns merges and overwrites matching
            // keys. The null check runs after the clear, so a null argument throws with the
            // earlier entries already removed.
            this.columns.clear();
            this.columns.putAll(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder putAllColumns(@Nonnull Map<String, ColumnStats> columns) {
            this.columns.putAll(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry; neither key nor value is checked for null here.
         */
        public Builder columns(String key, ColumnStats value) {
            this.columns.put(key, value);
            return this;
        }

        public DatasetStats build() {
            return new DatasetStats(rowCount, sizeInBytes, columns);
        }
    }
}
