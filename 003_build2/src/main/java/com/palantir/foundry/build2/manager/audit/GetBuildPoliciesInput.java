/*
 * Immutable request value that holds a set of dataset resource identifiers, built through the
 * nested Builder either by hand or by Jackson during JSON deserialization. The builder collects
 * identifiers into its own mutable set, and build() passes that same set to the private
 * constructor. The constructor checks that the set is present and wraps it in a read-only view.
 * Because that view is backed by the builder's set, the builder rejects every call after build().
 * Equality and hashing depend only on the set, and the hash is cached after its first use.
 */
package com.palantir.foundry.build2.manager.audit;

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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = GetBuildPoliciesInput.Builder.class)
public final class GetBuildPoliciesInput {
    private final Set<ResourceIdentifier> datasetRids;

    /**
     * Caches the set's hash, where zero means not yet computed; a set whose real hash is zero is
     * therefore rehashed on every call.
     */
    private int memoizedHashCode;

    private GetBuildPoliciesInput(Set<ResourceIdentifier> datasetRids) {
        validateFields(datasetRids);
        // Wraps rather than copies, so the instance stays unchanged only while nothing adds to the
        // builder's set again, which checkNotBuilt enforces.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
    }

    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetBuildPoliciesInput && equalTo((GetBuildPoliciesInput) other));
    }

    private boolean equalTo(GetBuildPoliciesInput other) {
        // Equal objects always have equal hashes, so two cached hashes that differ prove
        // inequality without walking the sets; equal hashes still fall through to the full
        // comparison.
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
    @Safe
    public String toString() {
        return "GetBuildPoliciesInput{datasetRids: " + datasetRids + "}";
    }

    public static GetBuildPoliciesInput of(@Safe Set<ResourceIdentifier> datasetRids) {
        return builder().datasetRids(datasetRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids) {
        List<String> missingFields = null;
        // Gathers the names of null fields into a list that is created lazily; a non-null list
        // means something required is absent, and the exception reports every missing name at
        // once.
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so building without ever setting identifiers yields an instance with an
         * empty set rather than a validation failure.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBuildPoliciesInput other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property leaves the current set in place, and
         * unknown properties are ignored by the class-level annotation.
         */
        @JsonSetter(value = "datasetRids", nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the whole set, whereas addAllDatasetRids merges into the existing one;
            // either way, duplicate identifiers collapse to one entry under set semantics.
            this.datasetRids = ConjureCollections.<@Safe ResourceIdentifier>newSet(
                    Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.<@Safe ResourceIdentifier>addAll(
                    this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        @CheckReturnValue
        public GetBuildPoliciesInput build() {
            checkNotBuilt();
            // Flagged before constructing, so a second build() or any later setter fails the
            // checkState precondition instead of changing a set that a built instance already
            // exposes.
            _buildInvoked = true;
            return new GetBuildPoliciesInput(datasetRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
