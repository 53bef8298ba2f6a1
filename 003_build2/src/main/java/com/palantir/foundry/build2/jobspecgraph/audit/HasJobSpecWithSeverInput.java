/*
 * Immutable holder of a set of dataset resource identifiers, created through a single-use Builder
 * that Jackson also uses to read JSON. The builder gathers identifiers into its own set, and build
 * passes that set to the private constructor, which rejects null and wraps it read-only. Equality
 * and hashing depend only on the set, with the hash cached after first use.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
    builder = HasJobSpecWithSeverInput.Builder.class)
@com.palantir.logsafe.Safe
public final class HasJobSpecWithSeverInput {
    private final Set<ResourceIdentifier> datasetRids;
    /**
     * Cached hash of datasetRids, where zero means not yet computed; a set whose real hash is zero
     * is rehashed on every call.
     */
    private int memoizedHashCode;

    private HasJobSpecWithSeverInput(Set<ResourceIdentifier> datasetRids) {
        validateFields(datasetRids);
        // The wrapper is a view over the builder's set, so callers cannot modify it, and the
        // builder's post-build lock keeps it from changing.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
    }

    @JsonProperty("datasetRids")
    @com.palantir.logsafe.Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof HasJobSpecWithSeverInput && equalTo((HasJobSpecWithSeverInput) other));
    }

    private boolean equalTo(HasJobSpecWithSeverInput other) {
        // Differing cached hashes prove inequality only when both are already computed; otherwise
        // the full set comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = datasetRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @com.palantir.logsafe.Safe
    public String toString() {
        return "HasJobSpecWithSeverInput{" + "datasetRids: " + datasetRids + "}";
    }

    public static HasJobSpecWithSeverInput of(@com.palantir.logsafe.Safe Set<ResourceIdentifier> datasetRids) {
        return builder().datasetRids(datasetRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                "Some required fields have not been set",
                com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on the first miss, so null
     * means nothing missing; a null set turns null into ["datasetRids"].
     */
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
         * Set by build; once true, checkNotBuilt makes every later mutator call or a second build
         * fail.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so a builder given no identifiers, or JSON that omits the field, builds
         * with an empty set.
         */
        private Set<@com.palantir.logsafe.Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(HasJobSpecWithSeverInput other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null never reaches this setter and the current set stays in
         * place.
         */
        @JsonSetter(
            value = "datasetRids",
            nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the whole set rather than merging: after datasetRids(a), calling this with
            // [b] leaves only {b}.
            this.datasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRids,
                    Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@com.palantir.logsafe.Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds one identifier to the current set; datasetRids(a) twice then datasetRids(b)
            // gives {a, b}, since a set keeps no duplicates.
            this.datasetRids.add(datasetRids);
            return this;
        }

        @CheckReturnValue
        public HasJobSpecWithSeverInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new HasJobSpecWithSeverInput(datasetRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
