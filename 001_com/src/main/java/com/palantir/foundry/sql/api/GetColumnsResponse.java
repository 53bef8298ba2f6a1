/*
 * Holds the column schemas of one resource as an immutable value that Jackson maps through the
 * "columns" property. The builder collects schemas, and build() seals it and passes the list to
 * the private constructor, which rejects a null list and wraps it read-only. of() is a shortcut
 * for builder().columns(...).build(). Equality and the cached hash depend only on the list.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * GetColumnsResponse maintains the columns of a single Foundry resource.
 */
@JsonDeserialize(
        builder = GetColumnsResponse.Builder.class)
public final class GetColumnsResponse {
    private final List<FoundryFieldSchema> columns;

    /**
     * Zero means not yet computed; a list whose real hash is 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private GetColumnsResponse(List<FoundryFieldSchema> columns) {
        validateFields(columns);
        this.columns = Collections.unmodifiableList(columns);
    }

    @JsonProperty("columns")
    public List<FoundryFieldSchema> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetColumnsResponse && equalTo((GetColumnsResponse) other));
    }

    private boolean equalTo(GetColumnsResponse other) {
        // differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the list's own hash directly because it is the only field; an empty list hashes
            // to 1.
            result = columns.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "GetColumnsResponse{" + "columns: " + columns + "}";
    }

    public static GetColumnsResponse of(List<FoundryFieldSchema> columns) {
        // Shares the builder's null checks: a null argument fails inside columns() before build is
        // reached.
        return builder().columns(columns).build();
    }

    private static void validateFields(List<FoundryFieldSchema> columns) {
        List<String> missingFields = null;
        // The builder's list starts empty and its replacing setter rejects null, so objects made
        // through Builder always pass this check.
        missingFields = addFieldIfMissing(missingFields, columns, "columns");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private List<FoundryFieldSchema> columns = new ArrayList<>();

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(GetColumnsResponse other) {
            checkNotBuilt();
            columns(other.getColumns());
            return this;
        }

        @JsonSetter(
                value = "columns",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL)
        public Builder columns(@Nonnull Iterable<? extends FoundryFieldSchema> columns) {
            checkNotBuilt();
            // Replaces earlier entries, whereas addAllColumns and the single-item overload append.
            this.columns = ConjureCollections.newArrayList(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder addAllColumns(@Nonnull Iterable<? extends FoundryFieldSchema> columns) {
            checkNotBuilt();
            ConjureCollections.addAll(this.columns, Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder columns(FoundryFieldSchema columns) {
            checkNotBuilt();
            this.columns.add(columns);
            return this;
        }

        public GetColumnsResponse build() {
            checkNotBuilt();
            // Set before construction, so the builder stays sealed even if the constructor throws.
            _buildInvoked = true;
            return new GetColumnsResponse(columns);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
