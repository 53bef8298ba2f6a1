/*
 * Carries the catalog, schema and table names plus a list of fallback branches that identify one
 * resource whose columns are to be loaded, as an immutable value that Jackson reads and writes
 * through the property names on its getters and setters. Instances come only from Builder.build(),
 * which hands the builder's fields to the private constructor. That constructor checks every field
 * at once and rejects the object if any is null. After build() the builder is sealed, so the list
 * it passed on cannot be changed through it. equals and hashCode compare all four fields, and the
 * hash is cached after its first computation.
 */
package com.palantir.foundry.sql.api;

import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * GetColumnsRequest is a request to load the columns of a single Foundry resource.
 */
@Unsafe
@JsonDeserialize(
        builder = GetColumnsRequest.Builder.class)
public final class GetColumnsRequest {
    private final String catalogName;

    private final String schemaName;

    private final String tableName;

    /**
     * Wrapped read-only in the constructor; the builder starts it as an empty list, so a request
     * built without branches carries an empty list, not null.
     */
    private final List<Branch> fallbackBranchIds;

    /**
     * Zero means not yet computed; hashCode() fills it on first use. If the real hash happens to
     * be 0 it is recomputed on every call, which gives the same result each time.
     */
    private int memoizedHashCode;

    private GetColumnsRequest(
            String catalogName,
            String schemaName,
            String tableName,
            List<Branch> fallbackBranchIds) {
        // Runs before any assignment, so a request with a missing name is never created; all null
        // fields are reported together, e.g. unset schemaName and tableName give missingFields
        // [schemaName, tableName].
        validateFields(
                catalogName,
                schemaName,
                tableName,
                fallbackBranchIds);
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        // The read-only view stops callers of getFallbackBranchIds from adding or removing
        // entries; the builder holding the underlying list refuses every call after build().
        this.fallbackBranchIds = Collections.unmodifiableList(fallbackBranchIds);
    }

    /**
     * represents the catalog containing the resource.
     */
    @Unsafe
    @JsonProperty("catalogName")
    public String getCatalogName() {
        return catalogName;
    }

    /**
     * represents the schema containing the resource.
     */
    @Unsafe
    @JsonProperty("schemaName")
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * represents the name of the resource itself.
     */
    @Unsafe
    @JsonProperty("tableName")
    public String getTableName() {
        return tableName;
    }

    @JsonProperty("fallbackBranchIds")
    public List<Branch> getFallbackBranchIds() {
        return fallbackBranchIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetColumnsRequest && equalTo((GetColumnsRequest) other));
    }

    /**
     * The hash shortcut applies only when both sides have already cached a hash; a zero on either
     * side falls through to the field-by-field comparison.
     */
    private boolean equalTo(GetColumnsRequest other) {
        // differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return catalogName.equals(other.catalogName)
                && schemaName.equals(other.schemaName)
                && tableName.equals(other.tableName)
                && fallbackBranchIds.equals(other.fallbackBranchIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Folds the four field hashes with multiplier 31 starting from 1, in declaration order,
        // wrapping on int overflow; with field hashes a, b, c, d the result is 31^4 + 31^3·a +
        // 31^2·b + 31·c + d modulo 2^32.
        if (result == 0) {
            int hash = 1;
            hash = (31 * hash) + catalogName.hashCode();
            hash = (31 * hash) + schemaName.hashCode();
            hash = (31 * hash) + tableName.hashCode();
            hash = (31 * hash) + fallbackBranchIds.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes the @Unsafe name values, which is why the method itself carries @Unsafe.
        return "GetColumnsRequest{"
                + "catalogName: " + catalogName
                + ", schemaName: " + schemaName
                + ", tableName: " + tableName
                + ", fallbackBranchIds: " + fallbackBranchIds
                + "}";
    }

    private static void validateFields(
            String catalogName,
            String schemaName,
            String tableName,
            List<Branch> fallbackBranchIds) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        missingFields = addFieldIfMissing(missingFields, schemaName, "schemaName");
        missingFields = addFieldIfMissing(missingFields, tableName, "tableName");
        missingFields = addFieldIfMissing(missingFields, fallbackBranchIds, "fallbackBranchIds");
        if (missingFields != null) {
            // Only field names go into the SafeArg, never their values, so the logged argument
            // holds no resource names.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, so when every field is present nothing is created and
     * validateFields can test the result for null; capacity 4 fits every field of this type.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable, single-use assembler: every setter and build() first calls checkNotBuilt, so any
     * call after build() fails with an illegal-state error.
     */
    public static final class Builder {
        @Unsafe
        private String catalogName;

        @Unsafe
        private String schemaName;

        @Unsafe
        private String tableName;

        private List<Branch> fallbackBranchIds = new ArrayList<>();

        /**
         * Flag behind the single-use rule; once true, checkNotBuilt rejects every further call.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Goes through the public setters, so the same null checks apply and the branch list is
         * replaced rather than appended to.
         */
        public Builder from(GetColumnsRequest other) {
            checkNotBuilt();
            catalogName(other.getCatalogName());
            schemaName(other.getSchemaName());
            tableName(other.getTableName());
            fallbackBranchIds(other.getFallbackBranchIds());
            return this;
        }

        @JsonSetter(
                value = "catalogName")
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            checkNotBuilt();
            // Rejects null at call time; leaving the name unset instead is caught only later, by
            // the constructor's validation during build().
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        @JsonSetter(
                value = "schemaName")
        public Builder schemaName(@Nonnull @Unsafe String schemaName) {
            checkNotBuilt();
            this.schemaName = Preconditions.checkNotNull(schemaName, "schemaName cannot be null");
            return this;
        }

        @JsonSetter(
                value = "tableName")
        public Builder tableName(@Nonnull @Unsafe String tableName) {
            checkNotBuilt();
            this.tableName = Preconditions.checkNotNull(tableName, "tableName cannot be null");
            return this;
        }

        /**
         * From JSON, an explicit null leaves the default empty list in place, and a null element
         * inside the array fails deserialization.
         */
        @JsonSetter(
                value = "fallbackBranchIds",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL)
        public Builder fallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            // Replaces any branches added earlier, unlike addAllFallbackBranchIds, which appends
            // to the current list.
            this.fallbackBranchIds = ConjureCollections.newArrayList(Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        public Builder addAllFallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            ConjureCollections.addAll(this.fallbackBranchIds, Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        /**
         * Appends one branch to whatever the list already holds.
         */
        public Builder fallbackBranchIds(Branch fallbackBranchIds) {
            checkNotBuilt();
            this.fallbackBranchIds.add(fallbackBranchIds);
            return this;
        }

        public GetColumnsRequest build() {
            checkNotBuilt();
            // Set before construction, so even if the constructor throws on a missing field this
            // builder cannot be used again.
            _buildInvoked = true;
            return new GetColumnsRequest(
                    catalogName,
                    schemaName,
                    tableName,
                    fallbackBranchIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
