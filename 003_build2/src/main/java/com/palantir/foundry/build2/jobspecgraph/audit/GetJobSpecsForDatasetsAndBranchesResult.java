/*
 * Holds an immutable set of resource identifiers, built only through a single-use Builder that is
 * also Jackson's deserialization entry point. Builder calls set, extend or add to a mutable set
 * that build() hands to the private constructor, which checks it for null and exposes it through a
 * read-only wrapper. equals and hashCode depend only on that set, and the hash is cached after its
 * first computation.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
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

@Safe
@JsonDeserialize(builder = GetJobSpecsForDatasetsAndBranchesResult.Builder.class)
public final class GetJobSpecsForDatasetsAndBranchesResult {
    private final Set<ResourceIdentifier> jobSpecRidsForDatasets;

    private GetJobSpecsForDatasetsAndBranchesResult(Set<ResourceIdentifier> jobSpecRidsForDatasets) {
        validateFields(jobSpecRidsForDatasets);
        // Wraps rather than duplicates the Builder's set; the Builder's lock after build() is what
        // keeps this view from changing underneath.
        this.jobSpecRidsForDatasets = Collections.unmodifiableSet(jobSpecRidsForDatasets);
    }

    @Safe
    @JsonProperty("jobSpecRidsForDatasets")
    public Set<ResourceIdentifier> getJobSpecRidsForDatasets() {
        return this.jobSpecRidsForDatasets;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetJobSpecsForDatasetsAndBranchesResult
                        && equalTo((GetJobSpecsForDatasetsAndBranchesResult) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetsAndBranchesResult other) {
        // Cached hashes that are both set and differ prove inequality at once; otherwise
        // Set.equals on the two sets decides.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRidsForDatasets.equals(other.jobSpecRidsForDatasets);
    }

    /**
     * Zero is the "not computed" marker, so this field is written on the first hashCode() call and
     * reused afterwards, unless the set's hash itself is zero.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = jobSpecRidsForDatasets.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetsAndBranchesResult{" + "jobSpecRidsForDatasets: " + jobSpecRidsForDatasets + "}";
    }

    /**
     * A null set fails the Builder's non-null check with "jobSpecRidsForDatasets cannot be null";
     * an empty set is accepted.
     */
    public static GetJobSpecsForDatasetsAndBranchesResult of(@Safe Set<ResourceIdentifier> jobSpecRidsForDatasets) {
        return builder().jobSpecRidsForDatasets(jobSpecRidsForDatasets).build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRidsForDatasets) {
        // With one field this list is either null, meaning nothing is missing, or
        // ["jobSpecRidsForDatasets"], which is reported in the thrown exception.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRidsForDatasets, "jobSpecRidsForDatasets");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String name) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(name);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @SuppressWarnings("all")
        boolean _buildInvoked;

        /**
         * Empty by default, so JSON without this property, or a Builder never given it, yields an
         * empty result set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRidsForDatasets = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetsAndBranchesResult other) {
            checkNotBuilt();
            // Goes through the replacing setter, which discards whatever this Builder held before.
            jobSpecRidsForDatasets(other.getJobSpecRidsForDatasets());
            return this;
        }

        /**
         * A JSON null is skipped, leaving the current set as is; when the property is an array its
         * elements arrive through this method.
         */
        @JsonSetter(
                value = "jobSpecRidsForDatasets",
                nulls = Nulls.SKIP)
        public Builder jobSpecRidsForDatasets(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRidsForDatasets) {
            checkNotBuilt();
            this.jobSpecRidsForDatasets = ConjureCollections.newSet(Preconditions.checkNotNull(
                    jobSpecRidsForDatasets, "jobSpecRidsForDatasets cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it; repeated identifiers collapse into
         * one entry.
         */
        public Builder addAllJobSpecRidsForDatasets(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRidsForDatasets) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRidsForDatasets, Preconditions.checkNotNull(
                    jobSpecRidsForDatasets, "jobSpecRidsForDatasets cannot be null"));
            return this;
        }

        /**
         * Single-element overload; calling it again keeps earlier elements.
         */
        public Builder jobSpecRidsForDatasets(@Safe ResourceIdentifier jobSpecRidsForDatasets) {
            checkNotBuilt();
            this.jobSpecRidsForDatasets.add(jobSpecRidsForDatasets);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public GetJobSpecsForDatasetsAndBranchesResult build() {
            checkNotBuilt();
            // Locking before construction means a build that fails validation still leaves this
            // Builder unusable.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetsAndBranchesResult(jobSpecRidsForDatasets);
        }

        private void checkNotBuilt() {
            // All mutators and build() call this first; after build() it throws an illegal-state
            // exception with "Build has already been called".
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
