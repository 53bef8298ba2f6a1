/*
 * Holds dataset-wide statistics (a row count, an optional byte size and a map of per-column stats)
 * as an immutable value that Jackson reads through the nested Builder and writes through the
 * annotated getters. Instances come from Builder.build(), which hands the builder's fields to the
 * private constructor. The constructor rejects null fields, naming every missing one at once, and
 * then wraps the column map read-only. That wrapped map is the builder's own, so the builder locks
 * itself after build() and its setters can no longer alter a built object. The hash code is
 * computed lazily and cached, and equality uses the cache to reject mismatches early.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Various aggregate information about a dataset
 */
@JsonDeserialize(builder = DatasetStats.Builder.class)
public final class DatasetStats {
    private final Value rowCount;

    private final Optional<Value> sizeInBytes;

    private final Map<String, ColumnStats> columns;

    /**
     * Cached result of hashCode(); 0 means not yet computed, so an object whose real hash is 0 is
     * simply recomputed on each call.
     */
    private int memoizedHashCode;

    private DatasetStats(
            Value rowCount,
            Optional<Value> sizeInBytes,
            Map<String, ColumnStats> columns) {
        validateFields(
                rowCount,
                sizeInBytes,
                columns);
        this.rowCount = rowCount;
        this.sizeInBytes = sizeInBytes;
        // Wraps rather than copies the map passed in, which is the builder's own LinkedHashMap;
        // the builder's post-build lock is what stops its methods from changing this view.
        this.columns = Collections.unmodifiableMap(columns);
    }

    /**
     * Number of rows in the dataset
     */
    @JsonProperty("rowCount")
    public Value getRowCount() {
        return rowCount;
    }

    /**
     * Total number of bytes in the dataset
     */
    @JsonProperty("sizeInBytes")
    public Optional<Value> getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * Per-column statistics, keyed by the column's name in the dataset
     */
    @JsonProperty("columns")
    public Map<String, ColumnStats> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof DatasetStats
                        && equalTo((DatasetStats) other);
    }

    private boolean equalTo(DatasetStats other) {
        // don't match if we're unequal on specified hash codes
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rowCount.equals(other.rowCount)
                && sizeInBytes.equals(other.sizeInBytes)
                && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A 31-multiplier fold over the fields in declaration order; field hashes 1, 2 and 3
            // would give 31*1+1=32, then 31*32+2=994, then 31*994+3=30817.
            int hash = 1;
            hash = 31 * hash + rowCount.hashCode();
            hash = 31 * hash + sizeInBytes.hashCode();
            hash = 31 * hash + columns.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DatasetStats{"
                + "rowCount: " + rowCount + ", "
                + "sizeInBytes: " + sizeInBytes + ", "
                + "columns: " + columns
        + "}";
    }

    /**
     * Shortcut for when the byte size is known; Optional.of throws on a null sizeInBytes, and a
     * null rowCount or columns is rejected by the builder setters before build() runs.
     */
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

    private static void validateFields(
            Value rowCount,
            Optional<Value> sizeInBytes,
            Map<String, ColumnStats> columns) {
        // The list stays null until the first missing field, so a valid object allocates nothing;
        // if rowCount and columns were both null the exception would carry [rowCount, columns] in
        // that order.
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
                // Capacity 3 matches the number of fields checked, which is the most that can be
                // missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Has no default, so build() fails with rowCount listed as missing unless a setter or JSON
         * set it; the other two fields start as empty values instead.
         */
        private Value rowCount;

        private Optional<Value> sizeInBytes = Optional.empty();

        private Map<String, ColumnStats> columns = new LinkedHashMap<>();

        /**
         * Set by build(); once true, every setter and any second build() fail in checkNotBuilt().
         */
        boolean _buildInvoked;

        private Builder() { }

        /**
         * Goes through the public setters, so each value re-checks the lock and the non-null rule,
         * and columns(Map) puts the source's read-only map into a fresh LinkedHashMap so later put
         * calls on this builder work.
         */
        public Builder from(DatasetStats other) {
            checkNotBuilt();
            rowCount(other.getRowCount());
            sizeInBytes(other.getSizeInBytes());
            columns(other.getColumns());
            return this;
        }

        /**
         * Number of rows in the dataset
         * <p>
         * '''required'''
         */
        @JsonSetter(
                value = "rowCount"
        )
        public Builder rowCount(@Nonnull Value rowCount) {
            checkNotBuilt();
            this.rowCount = Preconditions.checkNotNull(rowCount, "rowCount cannot be null");
            return this;
        }

        /**
         * Total number of bytes in the dataset
         * <p>
         * '''required, but may be null'''
         */
        @JsonSetter(
                value = "sizeInBytes",
                nulls = Nulls.SKIP
        )
        public Builder sizeInBytes(@Nonnull Optional<Value> sizeInBytes) {
            // With Nulls.SKIP a JSON null never reaches this setter, so sizeInBytes keeps its
            // Optional.empty() default; a Java caller passing null gets an exception instead.
            checkNotBuilt();
            this.sizeInBytes = Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null");
            return this;
        }

        public Builder sizeInBytes(@Nonnull Value sizeInBytes) {
            checkNotBuilt();
            // Always stores a present Optional, so the only way back to an empty size is the
            // Optional overload with Optional.empty().
            this.sizeInBytes = Optional.of(Preconditions.checkNotNull(sizeInBytes, "sizeInBytes cannot be null"));
            return this;
        }

        /**
         * Per-column statistics, keyed by the column's name in the dataset
         * <p>
         * '''required, but may be empty'''
         */
        @JsonSetter(
                value = "columns",
                nulls = Nulls.SKIP
        )
        public Builder columns(@Nonnull Map<String, ColumnStats> columns) {
            checkNotBuilt();
            // Replaces the whole map with a fresh insertion-ordered copy, so later changes to the
            // caller's map do not reach this builder.
            this.columns = new LinkedHashMap<>(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder putAllColumns(@Nonnull Map<String, ColumnStats> columns) {
            checkNotBuilt();
            // Merges into the current map: an incoming key that is already present overwrites the
            // old ColumnStats, and all other entries are kept.
            this.columns.putAll(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder columns(String key, ColumnStats value) {
            checkNotBuilt();
            // Adds or replaces one entry; a replaced key keeps its original position in the
            // LinkedHashMap's iteration order.
            this.columns.put(key, value);
            return this;
        }

        public DatasetStats build() {
            checkNotBuilt();
            // The lock is set before the constructor runs, so this builder cannot be reused even
            // if validation throws.
            _buildInvoked = true;
            return new DatasetStats(
                    rowCount,
                    sizeInBytes,
                    columns);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
