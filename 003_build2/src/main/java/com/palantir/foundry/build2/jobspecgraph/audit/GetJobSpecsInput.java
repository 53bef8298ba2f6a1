/*
 * Immutable value carrying a set of job spec resource identifiers, created only through the nested
 * Builder, which Jackson also uses to read it from JSON. Builder setters fill a mutable set, then
 * build() passes that set to the private constructor, which checks it is non-null and wraps it
 * read-only. Each builder can build once; afterwards every setter and build() fail the
 * checkNotBuilt state check. Equality and hashing use only the set, and the hash is cached in the
 * object after first use.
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
        builder = GetJobSpecsInput.Builder.class)
public final class GetJobSpecsInput {
    /**
     * Read-only view over the builder's set; the builder refuses all further changes once build()
     * has run, so the contents stay fixed.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    /**
     * Cache for hashCode, where zero means not yet computed, so a set whose real hash is zero is
     * rehashed on every call.
     */
    private int memoizedHashCode;

    private GetJobSpecsInput(Set<ResourceIdentifier> jobSpecRids) {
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
                || (other instanceof GetJobSpecsInput && equalTo((GetJobSpecsInput) other));
    }

    private boolean equalTo(GetJobSpecsInput other) {
        // Equal objects must have equal hashes, so when both caches are filled and differ the full
        // set comparison can be skipped.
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
        return "GetJobSpecsInput{"
                + "jobSpecRids: " + jobSpecRids
                + "}";
    }

    /**
     * Shorthand for builder().jobSpecRids(set).build(), so a null argument fails in the setter
     * with "jobSpecRids cannot be null" before build() is reached.
     */
    public static GetJobSpecsInput of(
            @Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    /**
     * Gathers the names of all null required fields and throws a single
     * SafeIllegalArgumentException listing them under the missingFields arg; through the builder
     * the set starts empty and null setters are refused, so an empty set passes.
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
     * Allocates the list only when the first null field is found, so an object with every field
     * set costs no allocation; otherwise prev is returned unchanged.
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
         * Marks this builder as spent; every mutator and build() check it, so one builder yields
         * at most one instance.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so JSON that omits jobSpecRids, or gives it as null, builds an object with
         * an empty set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Replaces this builder's set with the contents of other's set, discarding any ids added
         * to this builder before.
         */
        public Builder from(GetJobSpecsInput other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for an explicit JSON null, leaving the current
         * set as it is.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP
        )
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Assigns a new set rather than merging, so calling this twice keeps only the second
            // iterable's ids.
            this.jobSpecRids = ConjureCollections.newSet(
            Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Merges into the existing set; an id that is already present is still held only once.
            ConjureCollections.addAll(
            this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            // Adds one id; adding an id already present leaves the set unchanged.
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetJobSpecsInput build() {
            checkNotBuilt();
            // Flag is set before the constructor runs, so even when validation throws, this
            // builder cannot be used again.
            _buildInvoked = true;
            GetJobSpecsInput result = new GetJobSpecsInput(
                    this.jobSpecRids);
            return result;
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
