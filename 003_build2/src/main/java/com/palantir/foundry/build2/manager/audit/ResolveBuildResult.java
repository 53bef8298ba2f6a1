/*
 * Wraps one set of job spec resource identifiers as an immutable value, created through a
 * single-use Builder that Jackson also uses for JSON. The builder starts with an empty set and its
 * setters reject null, so the constructor's missing-field check does not fire for values made
 * through it. equals and hashCode compare the set, and the hash is cached after first use.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = ResolveBuildResult.Builder.class)
public final class ResolveBuildResult {

    private final Set<ResourceIdentifier> jobSpecRids;

    /**
     * Zero marks the hash as not yet computed; an empty set hashes to 0, so a result with no rids
     * recomputes its hash on every call.
     */
    private int memoizedHashCode;

    private ResolveBuildResult(Set<ResourceIdentifier> jobSpecRids) {
        validateFields(jobSpecRids);
        // The wrap shares the builder's set, which the builder can no longer add to because its
        // mutators fail once build() has run.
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
                || (other instanceof ResolveBuildResult && equalTo((ResolveBuildResult) other));
    }

    private boolean equalTo(ResolveBuildResult other) {
        // Cached hashes that differ prove inequality; if either side is still zero, the sets are
        // compared directly.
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
            // With a single field the hash is just the set's own hash, with no 31-based mixing.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "ResolveBuildResult{jobSpecRids: " + jobSpecRids + "}";
    }

    /**
     * Routes through the builder, so a null set fails at jobSpecRids with its null-check message
     * rather than in validation.
     */
    public static ResolveBuildResult of(@Safe Set<ResourceIdentifier> jobSpecRids) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        // Through the builder the set starts non-null and its setters reject null, so here the
        // list stays null and nothing is thrown.
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity one matches the single validated field.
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
         * The empty default means a result built with no rids, or read from JSON where the
         * property is null or absent, holds an empty set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        /**
         * Flips to true in build(); afterwards every setter and build() fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(ResolveBuildResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces the gathered rids, while addAllJobSpecRids appends to them; equal rids are
            // held once in the set.
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds one rid to the current set.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public ResolveBuildResult build() {
            checkNotBuilt();
            // Marked before construction, so even a build that throws leaves the builder spent.
            _buildInvoked = true;
            return new ResolveBuildResult(jobSpecRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
