/*
 * Holds the full answer to a schema-versions lookup as an immutable set of
 * GetSchemaVersionsResultComponent entries. Instances come only from Builder, which is reached
 * through builder(), of, or Jackson deserialization. The builder collects entries into a mutable
 * set. build() checks that the set is non-null and wraps it in an unmodifiable view. After that
 * the builder refuses every further call, so nothing can change the set through it. The hash code
 * is computed lazily, cached, and reused in equals as a quick way to spot inequality.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({
    "checkstyle:DesignForExtension",
    "CheckReturnValue",
    "OptionalUsedAsFieldOrParameterType",
    "VisibilityModifier"
})
@Unsafe
@JsonDeserialize(builder = GetSchemaVersionsResult.Builder.class)
public final class GetSchemaVersionsResult {
    // This is a read-only view over the builder's set, so callers of getSchemaResults cannot add
    // or remove entries; equal components count only once.
    private final Set<GetSchemaVersionsResultComponent> schemaResults;

    // Zero means the hash has not been computed yet. A set whose real hash is 0 is therefore
    // recomputed on every call. Racing threads can at worst compute it twice, because an int write
    // is atomic.
    private int memoizedHashCode;

    private GetSchemaVersionsResult(Set<GetSchemaVersionsResultComponent> schemaResults) {
        validateFields(schemaResults);
        // unmodifiableSet wraps the builder's set without copying it. This is sound because the
        // builder is locked before this constructor runs, so the builder cannot mutate the set
        // afterwards.
        this.schemaResults = Collections.unmodifiableSet(schemaResults);
    }

    @JsonProperty("schemaResults")
    public Set<GetSchemaVersionsResultComponent> getSchemaResults() {
        return schemaResults;
    }

    @Override
    @SuppressWarnings("checkstyle:HiddenField")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetSchemaVersionsResult && equalTo((GetSchemaVersionsResult) other));
    }

    private boolean equalTo(GetSchemaVersionsResult other) {
        // If both hashes are cached and they differ, the objects cannot be equal, so the
        // element-by-element set comparison is skipped. Equal or uncached hashes still fall
        // through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return schemaResults.equals(other.schemaResults);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = schemaResults.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetSchemaVersionsResult{schemaResults: " + schemaResults + "}";
    }

    public static GetSchemaVersionsResult of(Set<GetSchemaVersionsResultComponent> schemaResults) {
        return builder().schemaResults(schemaResults).build();
    }

    private static void validateFields(Set<GetSchemaVersionsResultComponent> schemaResults) {
        List<String> missingFields = null;
        // Only null counts as missing, so an empty set passes. In practice the builder starts with
        // an empty set and rejects null, so this check does not fire when building through the
        // builder.
        missingFields = addFieldIfMissing(missingFields, schemaResults, "schemaResults");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // The list is allocated only when the first missing field is found. A null return therefore
    // means every required field is present.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * This flag is set by the first build(). Every later call to a setter, from, or build
         * fails the checkNotBuilt state check.
         */
        boolean _buildInvoked;

        private Set<GetSchemaVersionsResultComponent> schemaResults = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetSchemaVersionsResult other) {
            checkNotBuilt();
            schemaResults(other.getSchemaResults());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for schemaResults does not call this setter, so the builder
         * keeps its initial empty set. An absent property has the same result.
         */
        @JsonSetter(value = "schemaResults", nulls = Nulls.SKIP)
        public Builder schemaResults(@Nonnull Iterable<GetSchemaVersionsResultComponent> schemaResults) {
            checkNotBuilt();
            // This replaces the whole set, whereas addAllSchemaResults appends to it. Calling
            // schemaResults after adding single entries discards those entries.
            this.schemaResults = ConjureCollections.newSet(Preconditions.checkNotNull(
                    schemaResults,
                            "schemaResults cannot be null"));
            return this;
        }

        public Builder addAllSchemaResults(@Nonnull Iterable<GetSchemaVersionsResultComponent> schemaResults) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schemaResults, Preconditions.checkNotNull(
                    schemaResults,
                            "schemaResults cannot be null"));
            return this;
        }

        /**
         * This adds one component. An entry equal to one already present leaves the set's size
         * unchanged.
         */
        public Builder schemaResults(GetSchemaVersionsResultComponent schemaResults) {
            checkNotBuilt();
            this.schemaResults.add(schemaResults);
            return this;
        }

        @CheckReturnValue
        public GetSchemaVersionsResult build() {
            checkNotBuilt();
            // The flag is raised before construction. If validation then throws, the builder still
            // counts as built and cannot be retried.
            _buildInvoked = true;
            return new GetSchemaVersionsResult(schemaResults);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
