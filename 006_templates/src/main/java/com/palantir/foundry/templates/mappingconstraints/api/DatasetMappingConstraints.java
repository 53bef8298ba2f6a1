/*
 * Immutable, JSON-mapped constraints for a dataset mapping: a set of expected DatasetColumn values
 * plus an optional schema string, marked Unsafe for logging. Instances come from of or from the
 * mutable Builder, which Jackson also uses to deserialize. The builder starts with an empty set
 * and an empty schema, takes columns by replacing, bulk appending or adding one at a time, and can
 * build only once. Equality and hashing cover both fields, with the hash cached after first use.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.templates.api.DatasetColumn;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DatasetMappingConstraints.Builder.class)
public final class DatasetMappingConstraints {
    private final Set<DatasetColumn> expectedColumns;

    private final Optional<String> schema;

    private DatasetMappingConstraints(Set<DatasetColumn> expectedColumns, Optional<String> schema) {
        validateFields(expectedColumns, schema);
        // A view, not a copy: the builder cannot change the set afterwards because every builder
        // method calls checkNotBuilt, which fails once build has run.
        this.expectedColumns = Collections.unmodifiableSet(expectedColumns);
        this.schema = schema;
    }

    @JsonProperty("expectedColumns")
    public Set<DatasetColumn> getExpectedColumns() {
        return expectedColumns;
    }

    @JsonProperty("schema")
    @Unsafe
    public Optional<String> getSchema() {
        return schema;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetMappingConstraints && equalTo((DatasetMappingConstraints) other));
    }

    private int memoizedHashCode;

    private boolean equalTo(DatasetMappingConstraints other) {
        // Differing cached hashes settle inequality early; otherwise the fields are compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so the same columns added in a different order compare
        // equal; Optional equality compares the contained strings.
        return expectedColumns.equals(other.expectedColumns) && schema.equals(other.schema);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // A set's hash sums its element hashes and so is also order-independent; with the set
            // hashing to 5 and the schema to 7 the result is (31 + 5) * 31 + 7 = 1123.
            hash = hash * 31 + expectedColumns.hashCode();
            hash = hash * 31 + schema.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetMappingConstraints" + "{" + "expectedColumns: " + expectedColumns + ", " + "schema: "
                + schema + "}";
    }

    /**
     * Optional.of throws NullPointerException on a null schema, so this factory can only produce a
     * present schema; the builder is needed to leave it empty.
     */
    public static DatasetMappingConstraints of(Set<DatasetColumn> expectedColumns, @Unsafe String schema) {
        return builder()
                .expectedColumns(expectedColumns)
                .schema(Optional.of(schema))
                .build();
    }

    private static void validateFields(Set<DatasetColumn> expectedColumns, Optional<String> schema) {
        // Because the builder starts from defaults and its setters reject null, a builder given
        // nothing passes this check and yields an empty set and an empty schema.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedColumns, "expectedColumns");
        missingFields = addFieldIfMissing(missingFields, schema, "schema");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        private Set<DatasetColumn> expectedColumns = ConjureCollections.newSet();

        private Optional<@Unsafe String> schema = Optional.empty();

        private Builder() {}

        public Builder from(DatasetMappingConstraints other) {
            checkNotBuilt();
            expectedColumns(other.getExpectedColumns());
            schema(other.getSchema());
            return this;
        }

        /**
         * A JSON null skips this setter, keeping the current set instead of tripping the null
         * check.
         */
        @JsonSetter(
                value = "expectedColumns",
                nulls = Nulls.SKIP
        )
        public Builder expectedColumns(@Nonnull Iterable<DatasetColumn> expectedColumns) {
            checkNotBuilt();
            // Replaces whatever was collected so far, including columns added one at a time.
            this.expectedColumns = ConjureCollections.newSet(
                    Preconditions.checkNotNull(expectedColumns, "expectedColumns cannot be null"));
            return this;
        }

        public Builder addAllExpectedColumns(@Nonnull Iterable<DatasetColumn> expectedColumns) {
            checkNotBuilt();
            // Appends to the current set, so earlier columns are kept and repeated ones collapse.
            ConjureCollections.addAll(
                    this.expectedColumns, Preconditions.checkNotNull(expectedColumns, "expectedColumns cannot be null"));
            return this;
        }

        public Builder expectedColumns(DatasetColumn expectedColumns) {
            checkNotBuilt();
            this.expectedColumns.add(expectedColumns);
            return this;
        }

        /**
         * A JSON null leaves schema at its current value, Optional.empty unless already set.
         */
        @JsonSetter(
                value = "schema",
                nulls = Nulls.SKIP
        )
        public Builder schema(@Nonnull Optional<@Unsafe String> schema) {
            checkNotBuilt();
            this.schema = Preconditions.checkNotNull(schema, "schema cannot be null");
            return this;
        }

        public Builder schema(@Nonnull @Unsafe String schema) {
            checkNotBuilt();
            this.schema = Optional.of(Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        @CheckReturnValue
        public DatasetMappingConstraints build() {
            checkNotBuilt();
            // The flag is set before construction, so this builder rejects further use even if
            // construction throws.
            _buildInvoked = true;
            return new DatasetMappingConstraints(expectedColumns, schema);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
