/*
 * Carries the response to a batch schema request: a set of GetBatchSchemasResultComponent entries,
 * read from and written to JSON by Jackson. The Builder collects the entries, and build() passes
 * its set to the private constructor, which wraps that same set as read-only. Because the builder
 * refuses every call after build(), the result's contents cannot change through it. Equality and
 * hashing use the set alone, and the hash is cached.
 */
package com.palantir.foundry.schemas.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetBatchSchemasResult.Builder.class)
public final class GetBatchSchemasResult {
    private final java. util. Set<GetBatchSchemasResultComponent> schemaResults;

    private GetBatchSchemasResult(java. util. Set<GetBatchSchemasResultComponent> schemaResults) {
        validateFields(schemaResults);
        // This is a view over the builder's set rather than a separate one, so any change after
        // build would show through; checkNotBuilt prevents that.
        this.schemaResults = java.util.Collections.unmodifiableSet(schemaResults);
    }

    @JsonProperty("schemaResults")
    public java. util. Set<GetBatchSchemasResultComponent> getSchemaResults() {
        return schemaResults;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBatchSchemasResult && equalTo((GetBatchSchemasResult) other));
    }

    private boolean equalTo(GetBatchSchemasResult other) {
        // Only hashes that are both cached and unequal prove inequality; otherwise the sets are
        // compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return schemaResults.equals(other.schemaResults);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The set's own hash is used directly. An empty set hashes to 0, so for an empty
            // result the zero "not computed" marker stays and the hash is recomputed on every
            // call.
            result = schemaResults.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    private int memoizedHashCode;

    @java.lang.Override
    @Unsafe
    public String toString() {
        return "GetBatchSchemasResult{" + "schemaResults: " + schemaResults + "}";
    }

    /**
     * Goes through the Builder, so a null argument fails in schemaResults(Iterable) before
     * validation runs.
     */
    public static GetBatchSchemasResult of(java. util. Set<GetBatchSchemasResultComponent> schemaResults) {
        return builder()
                .schemaResults(schemaResults)
                .build();
    }

    private static void validateFields(java. util. Set<GetBatchSchemasResultComponent> schemaResults) {
        java.util.List<String> missingFields = null;
        // Throws with missingFields [schemaResults] when the set is null.
        missingFields = addFieldIfMissing(missingFields, schemaResults, "schemaResults");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue,
            String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity one, since this type checks a single field.
                missingFields = new java.util.ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so a result with no entries is valid.
         */
        private java. util. Set<GetBatchSchemasResultComponent> schemaResults = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(GetBatchSchemasResult other) {
            checkNotBuilt();
            schemaResults(other.getSchemaResults());
            return this;
        }

        @JsonSetter(
                value = "schemaResults",
                nulls = Nulls.SKIP)
        public Builder schemaResults(@Nonnull Iterable<GetBatchSchemasResultComponent> schemaResults) {
            checkNotBuilt();
            // Replaces the current entries; addAllSchemaResults appends instead, and the
            // single-entry overload adds one.
            this.schemaResults = ConjureCollections.newSet(
                    Preconditions.checkNotNull(schemaResults, "schemaResults cannot be null"));
            return this;
        }

        public Builder addAllSchemaResults(@Nonnull Iterable<GetBatchSchemasResultComponent> schemaResults) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schemaResults,
                    Preconditions.checkNotNull(schemaResults, "schemaResults cannot be null"));
            return this;
        }

        public Builder schemaResults(GetBatchSchemasResultComponent schemaResults) {
            checkNotBuilt();
            // Set semantics apply: an entry equal to one already present leaves the set unchanged.
            this.schemaResults.add(schemaResults);
            return this;
        }

        @CheckReturnValue
        public GetBatchSchemasResult build() {
            checkNotBuilt();
            // Marked before construction, so the builder stays closed even if the constructor
            // throws.
            _buildInvoked = true;
            return new GetBatchSchemasResult(schemaResults);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
