/*
 * Holds an immutable set of job resource identifiers that Jackson fills through the nested Builder
 * and writes out through getJobRids. Callers fill the builder with the replacing jobRids setter,
 * the merging addAllJobRids or the single-identifier jobRids overload, then call build once. build
 * hands the builder's set to the private constructor, which checks that it is present and wraps it
 * in an unmodifiable view. From then on the builder refuses every call, so the set behind that
 * view is no longer changed through it. The hash is cached in memoizedHashCode, and equals also
 * uses it as a quick mismatch test.
 */
package com.palantir.foundry.build2.runner.audit;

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
@JsonDeserialize(builder = GetJobReportsResult.Builder.class)
public final class GetJobReportsResult {
    private final Set<ResourceIdentifier> jobRids;

    /**
     * Cached hash of jobRids, where zero means not yet computed; a set whose real hash is zero is
     * therefore rehashed on every call.
     */
    private int memoizedHashCode;

    private GetJobReportsResult(Set<ResourceIdentifier> jobRids) {
        validateFields(jobRids);
        // The wrapper is a view over the builder's set, not a copy, and it stays stable only
        // because the builder rejects changes once build has run.
        this.jobRids = Collections.unmodifiableSet(jobRids);
    }

    @JsonProperty("jobRids")
    @Safe
    public Set<ResourceIdentifier> getJobRids() {
        return jobRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetJobReportsResult
                        && equalTo(((GetJobReportsResult) other)));
    }

    private boolean equalTo(GetJobReportsResult other) {
        // Avoid unnecessary equality computations by checking memoized hashes.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            // Reached only when both hashes are already cached and they differ. A zero on either
            // side means a hash was never computed, so the full set comparison below decides.
            return false;
        }
        return this.jobRids.equals(other.jobRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Example: the first call computes the set hash, say 12345, and stores it, and later calls
        // return 12345 without walking the set again.
        if (result == 0) {
            result = this.jobRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetJobReportsResult{" + "jobRids: " + jobRids + "}";
    }

    public static GetJobReportsResult of(@Safe Set<ResourceIdentifier> jobRids) {
        return builder().jobRids(jobRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobRids) {
        // The list of missing names starts null and is created only when a field is absent, so a
        // non-null list after the checks means a required field was null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRids, "jobRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName to prev when fieldValue is null and creates a one-slot list on first use;
     * otherwise it returns prev unchanged, possibly still null.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build and checked by every mutator, which makes each builder single-use: a second
         * build or any setter afterwards fails the checkState precondition.
         */
        boolean _buildInvoked;

        /**
         * Starts as an empty set, so a builder that never receives identifiers builds a result
         * with an empty set instead of failing validation.
         */
        private Set<@Safe ResourceIdentifier> jobRids = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Goes through the replacing setter, so any identifiers already added are discarded, not
         * merged.
         */
        public Builder from(GetJobReportsResult other) {
            checkNotBuilt();
            jobRids(other.getJobRids());
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson ignores a JSON null here and the empty default stays; a direct
         * null argument still fails the null check.
         */
        @JsonSetter(value = "jobRids", nulls = Nulls.SKIP)
        public Builder jobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            this.jobRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        public Builder addAllJobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            // Keeps the earlier entries, unlike the replacing setter; an identifier already
            // present is stored once, because the target is a set.
            ConjureCollections.addAll(
                    this.jobRids, Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        public Builder jobRids(@Safe ResourceIdentifier jobRids) {
            checkNotBuilt();
            this.jobRids.add(jobRids);
            return this;
        }

        @CheckReturnValue
        public GetJobReportsResult build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder cannot be reused even if
            // validation throws.
            _buildInvoked = true;
            return new GetJobReportsResult(jobRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
