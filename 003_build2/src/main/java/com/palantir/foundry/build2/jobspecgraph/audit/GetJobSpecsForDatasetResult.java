/*
 * Immutable result value holding a set of job spec identifiers, created through of(), the nested
 * single-use Builder, or Jackson deserialization via that builder. Builder setters either replace
 * or extend the accumulated set, and build() marks the builder spent before the private
 * constructor validates the set and wraps it read-only. Equality compares the sets, and the hash
 * code is computed on first use and cached for both hashing and early rejection in equality.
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
        builder = GetJobSpecsForDatasetResult.Builder.class)
public final class GetJobSpecsForDatasetResult {
    private final Set<@Safe ResourceIdentifier> jobSpecRids;

    // Cached hash code; 0 means not yet computed.
    private int memoizedHashCode;

    private GetJobSpecsForDatasetResult(Set<@Safe ResourceIdentifier> jobSpecRids) {
        // Only build() calls this constructor, and the builder's set starts empty while its
        // setters refuse null, so this check does not fail through the builder. An empty set
        // passes.
        validateFields(jobSpecRids);
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @JsonProperty("jobSpecRids")
    public Set<@Safe ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof GetJobSpecsForDatasetResult
                        && equalTo((GetJobSpecsForDatasetResult) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetResult other) {
        // Since equal sets hash alike, two cached hashes that differ settle the answer without
        // walking either set. If either hash is 0, the full set comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode
                != other.memoizedHashCode)
        {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The set's hash is the sum of its element hashes, so an empty set yields 0 and is
            // recomputed on every call.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetResult{"
                + "jobSpecRids: " + jobSpecRids
                + "}";
    }

    /**
     * Delegates to the builder, so a null set fails the setter's null check, while an empty set
     * gives a valid result.
     */
    public static GetJobSpecsForDatasetResult of(@Safe Set<@Safe ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        /**
         * Once build() sets this, every setter and build itself fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * Nulls.SKIP leaves the empty default in place when the JSON value is null, so decoding
         * yields an empty set.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces anything added earlier, including single identifiers from the one-argument
            // overload.
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds all the given jobSpecRids to <code>jobSpecRids</code>.
         */
        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            // Adds to the current set; an identifier already present changes nothing.
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetJobSpecsForDatasetResult build() {
            checkNotBuilt();
            // Set before construction, so the builder cannot be reused even if the constructor
            // throws.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetResult(jobSpecRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the value is null, returning null otherwise. Capacity 1 matches
     * the single field.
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
}
