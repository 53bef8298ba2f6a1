/*
 * Immutable request holding a set of components, each naming a dataset, a branch and an end
 * transaction, built through a single-use Builder that Jackson also uses for JSON. The builder
 * starts with an empty set: schemaInputs(Iterable) replaces it, addAllSchemaInputs extends it, and
 * the single-item schemaInputs adds to it. build() hands that set to the constructor, which
 * exposes it only through an unmodifiable view. Equality compares the sets, and the set's hash is
 * cached after first use.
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

@JsonDeserialize(builder = GetSchemaVersionsInput.Builder.class)
@Unsafe
public final class GetSchemaVersionsInput {
    private final Set<GetSchemaVersionsInputComponent> schemaInputs;

    private int memoizedHashCode;

    private GetSchemaVersionsInput(Set<GetSchemaVersionsInputComponent> schemaInputs) {
        validateFields(schemaInputs);
        // Wraps the builder's own set; because build() closes the builder, no later add through
        // the builder can reach this view.
        this.schemaInputs = Collections.unmodifiableSet(schemaInputs);
    }

    @JsonProperty("schemaInputs")
    public Set<GetSchemaVersionsInputComponent> getSchemaInputs() {
        return schemaInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemaVersionsInput
                && equalTo((GetSchemaVersionsInput) other));
    }

    private boolean equalTo(GetSchemaVersionsInput other) {
        // Skips the set comparison when both cached hashes exist and differ, since that comparison
        // costs a lookup per element.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return schemaInputs.equals(other.schemaInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Under the Set contract this is the sum of the element hashes. An empty set hashes to
            // 0, so for it the cache never fills and the sum is redone on each call, which is
            // cheap because there are no elements.
            result = schemaInputs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetSchemaVersionsInput{"
                + "schemaInputs: " + schemaInputs + "}";
    }

    public static GetSchemaVersionsInput of(Set<GetSchemaVersionsInputComponent> schemaInputs) {
        return builder()
                .schemaInputs(schemaInputs)
                .build();
    }

    private static void validateFields(Set<GetSchemaVersionsInputComponent> schemaInputs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schemaInputs, "schemaInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty rather than null, so input with no schemaInputs property builds an instance
         * with an empty set instead of failing validation.
         */
        private Set<GetSchemaVersionsInputComponent> schemaInputs = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetSchemaVersionsInput other) {
            checkNotBuilt();
            schemaInputs(other.getSchemaInputs());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, which leaves the current set,
         * empty by default, in place.
         */
        @JsonSetter(value = "schemaInputs", nulls = Nulls.SKIP)
        public Builder schemaInputs(@Nonnull Iterable<GetSchemaVersionsInputComponent> schemaInputs) {
            checkNotBuilt();
            // Replaces rather than merges, so calling this after addAllSchemaInputs discards what
            // was added.
            this.schemaInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(schemaInputs, "schemaInputs cannot be null"));
            return this;
        }

        public Builder addAllSchemaInputs(@Nonnull Iterable<GetSchemaVersionsInputComponent> schemaInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schemaInputs,
                    Preconditions.checkNotNull(schemaInputs, "schemaInputs cannot be null"));
            return this;
        }

        public Builder schemaInputs(GetSchemaVersionsInputComponent schemaInputs) {
            checkNotBuilt();
            // Set semantics drop duplicates: adding two components with equal datasetRid, branchId
            // and endTransactionRid leaves one entry.
            this.schemaInputs.add(schemaInputs);
            return this;
        }

        @CheckReturnValue
        public GetSchemaVersionsInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new GetSchemaVersionsInput(schemaInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
