/*
 * Holds statistics for a whole dataset: a required rowCount, an optional sizeInBytes and a map
 * from column name to ColumnStats. Jackson deserializes it through Builder, which collects columns
 * in an insertion-ordered map. The private constructor validates the three fields, then stores a
 * read-only copy of that map, so later changes to the builder or to a caller's map do not reach a
 * built instance. of() is a shortcut for when sizeInBytes is known.
 */
package com.palantir.foundry.stats.api;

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

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = DatasetStats.Builder.class)
public final class DatasetStats {
    private final Value rowCount;

    private final Optional<Value> sizeInBytes;

    private final Map<String, ColumnStats> columns;

    /**
     * Volatile, so a hash cached by one thread is visible to others; 0 still means not yet
     * computed.
     */
    private volatile int memoizedHashCode;

    private DatasetStats(Value rowCount, Optional<Value> sizeInBytes, Map<String, ColumnStats> columns) {
        validateFields(rowCount, sizeInBytes, columns);
        this.rowCount = rowCount;
        this.sizeInBytes = sizeInBytes;
        // Copies into a LinkedHashMap to keep the incoming key order, then wraps the copy
        // read-only. getColumns hands out this same view, so callers cannot modify it.
        this.columns = Collections.unmodifiableMap(new LinkedHashMap<>(columns));
    }

    @JsonProperty("rowCount")
    public Value getRowCount() {
        return rowCount;
    }

    @JsonProperty("sizeInBytes")
    public Optional<Value> getSizeInBytes() {
        return sizeInBytes;
    }

    @JsonProperty("columns")
    public Map<String, ColumnStats> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof DatasetStats && equalTo((DatasetStats) other));
    }

    private boolean equalTo(DatasetStats other) {
        // Map.equals ignores order, so instances whose columns were added in different orders
        // still compare equal.
        return rowCount.equals(other.rowCount)
                && sizeInBytes.equals(other.sizeInBytes)
                && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(rowCount, sizeInBytes, columns);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DatasetStats{" + "rowCount: " + rowCount + ", sizeInBytes: " + sizeInBytes + ", columns: " + columns + '}';
    }

    /**
     * Optional.of throws on a null sizeInBytes, so the builder is the route when the size is
     * unknown.
     */
    public static DatasetStats of(Value rowCount, Value sizeInBytes, Map<String, ColumnStats> columns) {
        return builder().rowCount(rowCount).sizeInBytes(Optional.of(sizeInBytes)).columns(columns).build();
    }

    private static void validateFields(
            Value rowCount,
            Optional<Value> sizeInBytes,
            Map<String, ColumnStats> columns) {
        // Builder defaults sizeInBytes to empty and columns to an empty map, so through Builder
        // only rowCount can be reported missing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rowCount, "rowCount");
        missingFields = addFieldIfMissing(missingFields, sizeInBytes, "sizeInBytes");
        missingFields = addFieldIfMissing(missingFields, columns, "columns");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private Value rowCount;

        private Optional<Value> sizeInBytes = Optional.empty();

        /**
         * Starts empty, so a DatasetStats with no columns builds without error.
         */
        private Map<String, ColumnStats> columns = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder from(DatasetStats other) {
            rowCount(other.getRowCount());
            sizeInBytes(other.getSizeInBytes());
            columns(other.getColumns());
            return this;
        }

        @JsonSetter("rowCount")
        public Builder rowCount(Value rowCount) {
            this.rowCount = Preconditions.checkNotNull(rowCount, "rowCount cannot be null");
            return this;
        }

        @JsonSetter(value = "sizeInBytes", nulls = Nulls.SKIP)
        public Builder sizeInBytes(Optional<Value> sizeInBytes) {
            this.sizeInBytes = Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null");
            return this;
        }

        public Builder sizeInBytes(Value sizeInBytes) {
            this.sizeInBytes = Optional.of(Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null"));
            return this;
        }

        /**
         * Replaces all columns. clear runs before the null check, so a null argument throws after
         * the existing entries are gone. A JSON null is skipped and leaves the map as it was.
         */
        @JsonSetter(value = "columns", nulls = Nulls.SKIP)
        public Builder columns(Map<String, ColumnStats> columns) {
            this.columns.clear();
            this.columns.putAll(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        /**
         * Merges into the current columns; a duplicate name takes the new value but keeps its
         * original position.
         */
        public Builder putAllColumns(Map<String, ColumnStats> columns) {
            this.columns.putAll(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        /**
         * Adds or replaces one column; key and value are stored as given.
         */
        public Builder columns(String key, ColumnStats value) {
            this.columns.put(key, value);
            return this;
        }

        /**
         * The constructor copies columns, so changing this builder after build() does not affect
         * the result.
         */
        public DatasetStats build() {
            return new DatasetStats(rowCount, sizeInBytes, columns);
        }
    }
}
