/*
 * Immutable result value holding the set of job spec resource identifiers found upstream,
 * constructed only by its nested Builder, which Jackson also uses for JSON. The builder gathers
 * ids into a mutable set; build() passes that set to the private constructor, which rejects null
 * and stores a read-only wrapper. Because build() marks the builder spent and every builder method
 * checks that mark first, a builder gives one result at most. equals and hashCode use only the
 * set, and the hash is cached after its first computation.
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
        builder = GetUpstreamJobSpecsResult.Builder.class)
public final class GetUpstreamJobSpecsResult {
    /**
     * Unmodifiable view of the builder's set, fixed in content because the builder rejects
     * mutation once build() has run.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    /**
     * Cached hash where zero signals "not yet computed", so a set hashing to exactly zero is
     * rehashed on every call.
     */
    private int memoizedHashCode;

    private GetUpstreamJobSpecsResult(Set<ResourceIdentifier> jobSpecRids) {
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
                || (other instanceof GetUpstreamJobSpecsResult && equalTo((GetUpstreamJobSpecsResult) other));
    }

    private boolean equalTo(GetUpstreamJobSpecsResult other) {
        // Shortcut: equal results always have equal hashes, so two filled caches that differ rule
        // out equality without comparing sets.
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
        return "GetUpstreamJobSpecsResult{"
                + "jobSpecRids: " + jobSpecRids
                + "}";
    }

    /**
     * Routes through the Iterable setter and build(), so passing null fails in the setter with
     * "jobSpecRids cannot be null".
     */
    public static GetUpstreamJobSpecsResult of(
            @Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    /**
     * Throws a single SafeIllegalArgumentException listing null fields as missingFields; via the
     * builder the set starts empty and null setters are refused, so an empty set passes this
     * check.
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
     * Builds the list only when a null field turns up, so a valid object allocates nothing here;
     * otherwise prev passes through untouched.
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
         * Turned on by build(); each builder method checks it first, so a builder cannot build or
         * change after producing its result.
         */
        boolean _buildInvoked;

        /**
         * Begins empty, so JSON lacking jobSpecRids or giving it as null produces a result with an
         * empty set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Replaces this builder's ids with other's, discarding any ids added before.
         */
        public Builder from(GetUpstreamJobSpecsResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * Nulls.SKIP stops Jackson from calling this setter for a JSON null, so the existing set
         * is kept.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP
        )
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces the set wholesale; after two calls only the second call's ids remain.
            this.jobSpecRids = ConjureCollections.newSet(
            Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Extends the current set instead of replacing it; an id already present is kept once.
            ConjureCollections.addAll(
            this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            // Adds one id; if it is already in the set, nothing changes.
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetUpstreamJobSpecsResult build() {
            checkNotBuilt();
            // Set ahead of construction, so even a build() that throws in validation leaves this
            // builder unusable.
            _buildInvoked = true;
            GetUpstreamJobSpecsResult result = new GetUpstreamJobSpecsResult(
                    this.jobSpecRids);
            return result;
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
