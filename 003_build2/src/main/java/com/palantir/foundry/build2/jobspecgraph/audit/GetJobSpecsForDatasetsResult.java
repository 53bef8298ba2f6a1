/*
 * Carries an immutable set of job spec resource identifiers, assembled by a single-use Builder
 * that also serves as Jackson's deserialization builder. Builder methods replace, extend or add to
 * a mutable set, and build() passes it to the private constructor, which rejects null and exposes
 * the set through an unmodifiable view. equals and hashCode look only at that set, caching the
 * hash after first use.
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
@JsonDeserialize(builder = GetJobSpecsForDatasetsResult.Builder.class)
public final class GetJobSpecsForDatasetsResult {
    /**
     * Unmodifiable view; any attempt to change it through the getter's result throws
     * UnsupportedOperationException.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    private GetJobSpecsForDatasetsResult(Set<ResourceIdentifier> jobSpecRids) {
        validateFields(jobSpecRids);
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @Safe
    @JsonProperty("jobSpecRids")
    public Set<ResourceIdentifier> getJobSpecRids() {
        return this.jobSpecRids;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetJobSpecsForDatasetsResult
                        && equalTo((GetJobSpecsForDatasetsResult) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetsResult other) {
        // Both hashes must already be cached and unequal for this shortcut; in every other case
        // Set.equals decides.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    /**
     * Zero marks "not yet computed", so the first hashCode() call fills this in and later calls
     * reuse it.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // By the Set contract this is the sum of element hashes, so two sets with the same
            // elements in any order hash alike.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetsResult{" + "jobSpecRids: " + jobSpecRids + "}";
    }

    /**
     * Goes through the Builder, so null is rejected with "jobSpecRids cannot be null" while an
     * empty set builds normally.
     */
    public static GetJobSpecsForDatasetsResult of(@Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder().jobSpecRids(jobSpecRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        // The list stays null when the set is present; a null set would produce ["jobSpecRids"] in
        // the thrown exception's missingFields argument.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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
         * Starts empty, so a result built without any identifiers holds an empty set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetsResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * Jackson skips a JSON null here, leaving the current set untouched instead of failing.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(
                    jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set instead of replacing it; repeats of an identifier already held
         * add nothing.
         */
        public Builder addAllJobSpecRids(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(
                    jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public GetJobSpecsForDatasetsResult build() {
            checkNotBuilt();
            // Setting the flag before construction keeps the Builder locked even when validation
            // throws.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetsResult(jobSpecRids);
        }

        private void checkNotBuilt() {
            // Every public Builder method calls this first, so once build() has run any further
            // call throws with "Build has already been called".
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
