/*
 * Holds an immutable set of resource identifiers sent as a removal request, and creates instances
 * only through the nested builder, which Jackson also uses to read JSON. Builder methods gather
 * identifiers into one set, and build() hands that set to the private constructor. The constructor
 * rejects a null set and wraps the set read-only. Equality compares the sets but can answer early
 * from cached hash codes. A builder builds once, after which its setters and build() all fail.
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
@JsonDeserialize(builder = RemoveJobSpecsRequest.Builder.class)
public final class RemoveJobSpecsRequest {
    /**
     * Read-only view over the set the builder collected; an empty set is allowed and duplicates
     * collapse.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    /**
     * Zero means not yet computed, so a set whose real hash is 0 is rehashed on every call.
     */
    private int memoizedHashCode;

    private RemoveJobSpecsRequest(Set<ResourceIdentifier> jobSpecRids) {
        // Validation runs before wrapping, so a null set fails here with the field name listed.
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
                || (other instanceof RemoveJobSpecsRequest
                        && equalTo((RemoveJobSpecsRequest) other));
    }

    private boolean equalTo(RemoveJobSpecsRequest other) {
        // Equal sets always have equal hashes, so two cached hashes that differ prove the sets
        // differ and skip the element-by-element comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A set's hash is the sum of its element hashes, so iteration order does not change
            // it.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "RemoveJobSpecsRequest{jobSpecRids: " + jobSpecRids + "}";
    }

    /**
     * Goes through the builder, so a null argument fails there with the "cannot be null" message
     * before validation runs.
     */
    public static RemoveJobSpecsRequest of(@Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder().jobSpecRids(jobSpecRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        // Stays null unless some field is missing, so the usual path allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        // Only null counts as missing, and an empty set passes; a null set gives the list
        // ["jobSpecRids"].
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so JSON with the property absent or null yields an empty set rather than a
         * validation error.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces, rather than merges with, anything already added to this builder.
         */
        public Builder from(RemoveJobSpecsRequest other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Reassigns the field and drops earlier additions; adding A and then calling this with
            // {B} leaves {B}.
            this.jobSpecRids =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Merges into the current set; identifiers already present stay once.
            ConjureCollections.addAll(
                    this.jobSpecRids,
                    Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public RemoveJobSpecsRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so if validation throws, this builder
            // is still spent and cannot retry.
            _buildInvoked = true;
            return new RemoveJobSpecsRequest(jobSpecRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
