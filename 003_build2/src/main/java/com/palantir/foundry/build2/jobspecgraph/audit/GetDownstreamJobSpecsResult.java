/*
 * Immutable result value holding a set of job spec identifiers, created through of(), the nested
 * single-use Builder, or Jackson deserialization via that builder. The builder accumulates the
 * set, and build() marks the builder spent before the private constructor validates the set and
 * wraps it read-only. Equality compares the sets, short-circuited when both sides already have
 * differing cached hash codes.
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
        builder = GetDownstreamJobSpecsResult.Builder.class)
public final class GetDownstreamJobSpecsResult {
    private final Set<@Safe ResourceIdentifier> jobSpecRids;

    // Cached hash code; 0 means not yet computed.
    private int memoizedHashCode;

    private GetDownstreamJobSpecsResult(Set<ResourceIdentifier> jobSpecRids) {
        // Only build() reaches this constructor, and the builder's set starts empty while its
        // setters refuse null, so this check does not fail through the builder. An empty set is a
        // valid result.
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
                || (other instanceof GetDownstreamJobSpecsResult
                        && equalTo((GetDownstreamJobSpecsResult) other));
    }

    private boolean equalTo(GetDownstreamJobSpecsResult other) {
        // Equal sets have equal hashes, so two differing cached hashes prove inequality without
        // comparing the sets element by element.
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
            // Under the Set contract this is the sum of the element hashes. An empty set therefore
            // hashes to 0 and is recomputed on every call.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "GetDownstreamJobSpecsResult{"
                + "jobSpecRids: " + jobSpecRids
                + "}";
    }

    /**
     * Goes through the builder, so a null set is rejected by the setter's null check and an empty
     * set yields a valid empty result.
     */
    public static GetDownstreamJobSpecsResult of(@Safe Set<@Safe ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        /**
         * Set once build() runs; every later call on this builder fails the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetDownstreamJobSpecsResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * A JSON null for jobSpecRids is skipped, leaving the empty default, so the value decodes
         * to an empty set instead of failing.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds all the given jobSpecRids to <code>jobSpecRids</code>.
         */
        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Appends to the current set instead of replacing it; identifiers already present
            // collapse into one entry.
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetDownstreamJobSpecsResult build() {
            checkNotBuilt();
            // Set before the constructor runs, so the builder stays spent even if construction
            // throws.
            _buildInvoked = true;
            return new GetDownstreamJobSpecsResult(jobSpecRids);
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
     * The list is allocated only when the value is null, and null is returned when the field is
     * present. Capacity 1 matches the single field.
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
