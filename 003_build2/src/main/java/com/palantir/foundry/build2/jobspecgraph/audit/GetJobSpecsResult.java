/*
 * Immutable value holding the set of job spec resource identifiers returned as a result, built
 * only through its nested Builder, which Jackson also uses for JSON input. The builder accumulates
 * ids in a mutable set, and build() hands that set to the private constructor, which validates it
 * and exposes it through a read-only wrapper. A builder is single-use: once build() runs,
 * checkNotBuilt makes each later call throw. equals and hashCode depend only on the set, with the
 * hash memoized on first request.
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
        builder = GetJobSpecsResult.Builder.class)
public final class GetJobSpecsResult {
    /**
     * Unmodifiable wrapper over the set the builder filled; since the builder rejects every
     * mutation after build(), the content cannot change.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    /**
     * Holds the computed hash; zero stands for "not computed", so a genuine hash of zero is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private GetJobSpecsResult(Set<ResourceIdentifier> jobSpecRids) {
        validateFields(jobSpecRids);
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetJobSpecsResult && equalTo((GetJobSpecsResult) other));
    }

    private boolean equalTo(GetJobSpecsResult other) {
        // Fast rejection: two equal results always share a hash, so differing cached hashes prove
        // inequality without walking the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetJobSpecsResult{"
                + "jobSpecRids: " + jobSpecRids
                + "}";
    }

    /**
     * Goes through the Iterable setter and then build(); a null set is rejected there with
     * "jobSpecRids cannot be null".
     */
    public static GetJobSpecsResult of(
            @Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    /**
     * Throws one SafeIllegalArgumentException naming every null field in missingFields; the
     * builder's set is never null, since it begins empty and null is refused, so an empty set is
     * accepted.
     */
    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields)
            );
        }
    }

    /**
     * Creates the list lazily on the first null field, so the usual all-present case allocates
     * nothing; otherwise returns prev as received.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * True after build(); each builder method checks it first, limiting a builder to a single
         * result.
         */
        boolean _buildInvoked;

        /**
         * Initialized empty, so a JSON body missing jobSpecRids or sending null yields a result
         * with no ids.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Overwrites this builder's set with other's ids; anything added before is lost.
         */
        public Builder from(GetJobSpecsResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null, so the set keeps its
         * prior content.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP
        )
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces the whole set; two calls in a row leave only the ids from the second.
            this.jobSpecRids = ConjureCollections.newSet(
            Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Adds to, rather than replaces, the current ids; duplicates collapse because the
            // target is a set.
            ConjureCollections.addAll(
            this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            // Appends a single id; an id already present is not stored twice.
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetJobSpecsResult build() {
            checkNotBuilt();
            // Marked before construction, so a build() that throws during validation still leaves
            // the builder unusable.
            _buildInvoked = true;
            GetJobSpecsResult result = new GetJobSpecsResult(
                    this.jobSpecRids);
            return result;
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
