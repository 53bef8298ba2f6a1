/*
 * Immutable request that holds only a set of JobSpec resource identifiers, read from and written
 * to JSON through Jackson using the nested Builder. The builder starts with an empty set and
 * rejects null collections. As a result, the constructor's required-field check passes for every
 * instance built by the builder, including one with no identifiers. The instance's set is an
 * unmodifiable view over the builder's set, and build() seals the builder so it cannot change that
 * set later. Equality and hashing depend only on the set.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
@JsonDeserialize(builder = GetJobSpecsRequest.Builder.class)
public final class GetJobSpecsRequest {
    private final Set<ResourceIdentifier> jobSpecRids;

    private GetJobSpecsRequest(Set<ResourceIdentifier> jobSpecRids) {
        this.validateFields(jobSpecRids);
        // The set is wrapped rather than copied, so it stays shared with the builder. The
        // builder's checkNotBuilt guard is what keeps it unchanged after build().
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    /**
     * Holds the cached hashCode(); 0 means not yet computed, so a hash that really is 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other  || (other instanceof GetJobSpecsRequest && equalTo((GetJobSpecsRequest) other));
    }

    private boolean equalTo(GetJobSpecsRequest other) {
        // short circuit
        if ((this.memoizedHashCode != 0 && other.memoizedHashCode != 0) && (this.memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }

        return jobSpecRids.equals(other.jobSpecRids);
    }

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // With only one field, the hash is just the set's own hash, the sum of its element
            // hashes, with no 31-multiplier fold.
            h = jobSpecRids.hashCode();
            memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Safe
    public String toString() {
        return "GetJobSpecsRequest{"
                +"jobSpecRids: " + this.jobSpecRids
                +"}";
    }

    public static GetJobSpecsRequest of(
            @Safe Set<ResourceIdentifier> jobSpecRids) {
        // Goes through the builder, so a null set fails in the setter's null check before
        // validation.
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;

        // Only a null set can be reported here, and the builder never leaves the set null.
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity is 1 because only one field can be missing.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts empty, so building without adding any identifier gives an empty set rather than a
         * validation error.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecsRequest other) {
            checkNotBuilt();
            // jobSpecRids(Iterable) replaces the set, so from() discards any identifiers that were
            // added to this builder earlier.
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        @JsonSetter(value = "jobSpecRids", nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces the whole set. With Nulls.SKIP, a JSON null leaves the current set, which
            // is empty by default, in place.
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Adds to the current set, and duplicates collapse, so adding [a, b] to {a} yields {a,
            // b}.
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            // Adds one identifier, so repeated calls accumulate into the same set.
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetJobSpecsRequest build() {
            checkNotBuilt();
            // The builder is marked as built before the constructor runs, so it cannot be reused
            // even if construction throws.
            _buildInvoked = true;
            return new GetJobSpecsRequest(jobSpecRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
