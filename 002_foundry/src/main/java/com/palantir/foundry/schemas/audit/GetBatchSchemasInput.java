/*
 * Holds a request for schemas of several dataset inputs: an optional boolean flag and a set of
 * GetBatchSchemasInputComponent entries, read from and written to JSON by Jackson. Jackson and
 * callers both fill a Builder, whose build() passes its fields to the private constructor. That
 * constructor checks for null fields and wraps the builder's own set as read-only. After build()
 * the builder refuses every further call, so the wrapped set cannot change through it. Equality
 * and hashing cover both fields, and the hash is cached after first use.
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
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetBatchSchemasInput.Builder.class)
public final class GetBatchSchemasInput {
    private final Optional<Boolean> filterResults;

    private final java. util. Set<GetBatchSchemasInputComponent> schemaInputs;

    private GetBatchSchemasInput(
            Optional<Boolean> filterResults,
            java. util. Set<GetBatchSchemasInputComponent> schemaInputs) {
        validateFields(filterResults, schemaInputs);
        this.filterResults = filterResults;
        // The read-only view wraps the builder's set itself, which is why Builder.checkNotBuilt
        // must block adds once build() has run.
        this.schemaInputs = java.util.Collections.unmodifiableSet(schemaInputs);
    }

    @JsonProperty("filterResults")
    @Safe
    public Optional<Boolean> getFilterResults() {
        return filterResults;
    }

    @JsonProperty("schemaInputs")
    public java. util. Set<GetBatchSchemasInputComponent> getSchemaInputs() {
        return schemaInputs;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBatchSchemasInput && equalTo((GetBatchSchemasInput) other));
    }

    private boolean equalTo(GetBatchSchemasInput other) {
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; a zero hash means not yet computed and gives no shortcut.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return filterResults.equals(other.filterResults) && schemaInputs.equals(other.schemaInputs);
    }

    @java.lang.Override
    public int hashCode() {
        // Zero marks "not computed", so an instance whose real hash is zero recomputes it on every
        // call. With field hashes h1 and h2 the result is 31 * (31 + h1) + h2, that is 961 + 31*h1
        // + h2.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + filterResults.hashCode();
            hash = 31 * hash + schemaInputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    private int memoizedHashCode;

    @java.lang.Override
    @Unsafe
    public String toString() {
        return "GetBatchSchemasInput{" + "filterResults: " + filterResults + ", " + "schemaInputs: " + schemaInputs
                + "}";
    }

    /**
     * This shortcut always wraps the flag with Optional.of, so an instance built here never has an
     * empty filterResults.
     */
    public static GetBatchSchemasInput of(
            @Safe boolean filterResults,
            java. util. Set<GetBatchSchemasInputComponent> schemaInputs) {
        return builder()
                .filterResults(Optional.of(filterResults))
                .schemaInputs(schemaInputs)
                .build();
    }

    private static void validateFields(Optional<Boolean> filterResults,
            java. util. Set<GetBatchSchemasInputComponent> schemaInputs) {
        // Every null field is gathered first so that one exception lists them all; if both are
        // null, missingFields is [filterResults, schemaInputs].
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, filterResults, "filterResults");
        missingFields = addFieldIfMissing(missingFields, schemaInputs, "schemaInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue,
            String fieldName) {
        java.util.List<String> missingFields = prev;
        // The list is created only on the first missing field, so the all-present case allocates
        // nothing and hands back the null it received.
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(2);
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
         * Defaults to empty, so leaving the flag unset, or sending a JSON null that Nulls.SKIP
         * ignores, still builds.
         */
        private Optional<@Safe Boolean> filterResults = Optional.empty();

        private java. util. Set<GetBatchSchemasInputComponent> schemaInputs = ConjureCollections.newSet();

        /**
         * Set by build(); every mutator checks it first, so one builder yields at most one
         * instance.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Goes through the public setters, so their null checks and the built-state check apply to
         * the copied values too.
         */
        public Builder from(GetBatchSchemasInput other) {
            checkNotBuilt();
            filterResults(other.getFilterResults());
            schemaInputs(other.getSchemaInputs());
            return this;
        }

        @JsonSetter(
                value = "filterResults",
                nulls = Nulls.SKIP)
        public Builder filterResults(@Nonnull Optional<@Safe Boolean> filterResults) {
            checkNotBuilt();
            this.filterResults = Preconditions.checkNotNull(filterResults, "filterResults cannot be null");
            return this;
        }

        public Builder filterResults(@Safe boolean filterResults) {
            checkNotBuilt();
            this.filterResults = Optional.of(filterResults);
            return this;
        }

        @JsonSetter(
                value = "schemaInputs",
                nulls = Nulls.SKIP)
        public Builder schemaInputs(@Nonnull Iterable<GetBatchSchemasInputComponent> schemaInputs) {
            checkNotBuilt();
            // Replaces whatever the builder held, whereas addAllSchemaInputs appends to it.
            this.schemaInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(schemaInputs, "schemaInputs cannot be null"));
            return this;
        }

        public Builder addAllSchemaInputs(@Nonnull Iterable<GetBatchSchemasInputComponent> schemaInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schemaInputs,
                    Preconditions.checkNotNull(schemaInputs, "schemaInputs cannot be null"));
            return this;
        }

        /**
         * Appends one component; one equal to an entry already present leaves the set unchanged.
         */
        public Builder schemaInputs(GetBatchSchemasInputComponent schemaInputs) {
            checkNotBuilt();
            this.schemaInputs.add(schemaInputs);
            return this;
        }

        @CheckReturnValue
        public GetBatchSchemasInput build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder stays closed even if validation
            // throws.
            _buildInvoked = true;
            return new GetBatchSchemasInput(filterResults, schemaInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
