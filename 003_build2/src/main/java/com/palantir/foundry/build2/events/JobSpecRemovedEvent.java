/*
 * Immutable value that records the removal of a job spec, holding the job spec identifier, its
 * branch and the set of output dataset identifiers, all required. Instances come from Builder,
 * which Jackson also uses for deserialization. Each builder setter rejects null, and build() hands
 * the collected values to the private constructor. The constructor's validation then reports every
 * field that was never set. A builder can build only once, and equals and hashCode compare all
 * three fields, with the hash cached after its first computation.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Deserialized through Builder, so JSON input passes the same null checks and field validation as
 * code that calls builder().
 */
@Unsafe
@JsonDeserialize(builder = JobSpecRemovedEvent.Builder.class)
public final class JobSpecRemovedEvent {
    private final ResourceIdentifier jobSpecRid;

    private final Branch branch;

    private final Set<ResourceIdentifier> outputDatasetRids;

    /**
     * Cached result of hashCode(); 0 means not yet computed, so a field combination whose real
     * hash is 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    private JobSpecRemovedEvent(
            ResourceIdentifier jobSpecRid, Branch branch, Set<ResourceIdentifier> outputDatasetRids) {
        validateFields(jobSpecRid, branch, outputDatasetRids);
        this.jobSpecRid = jobSpecRid;
        this.branch = branch;
        // Wrapping makes the getter's set read-only for callers; the builder that supplied the set
        // refuses any further change once build() has run.
        this.outputDatasetRids = Collections.unmodifiableSet(outputDatasetRids);
    }

    @JsonProperty("jobSpecRid")
    @Safe
    public ResourceIdentifier getJobSpecRid() {
        return jobSpecRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("outputDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getOutputDatasetRids() {
        return outputDatasetRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobSpecRemovedEvent && equalTo((JobSpecRemovedEvent) other));
    }

    private boolean equalTo(JobSpecRemovedEvent other) {
        // Only when both hashes are already cached and differ can the objects be declared unequal
        // without comparing fields; an uncached side (0) falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRid.equals(other.jobSpecRid)
                && branch.equals(other.branch)
                && outputDatasetRids.equals(other.outputDatasetRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With field hashes a, b, c this yields 31*(31*(31+a)+b)+c; for example a=1, b=2, c=3
            // gives 31*(31*32+2)+3 = 31*994+3 = 30817.
            hash = 31 * hash + jobSpecRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + outputDatasetRids.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "JobSpecRemovedEvent{"
                + "jobSpecRid: " + jobSpecRid
                + ", branch: " + branch
                + ", outputDatasetRids: " + outputDatasetRids
                + "}";
    }

    /**
     * Goes through the builder so the same null checks and required-field validation apply; the
     * given set replaces the builder's starting one.
     */
    public static JobSpecRemovedEvent of(
            @Safe ResourceIdentifier jobSpecRid, Branch branch, @Safe Set<ResourceIdentifier> outputDatasetRids) {
        return builder()
                .jobSpecRid(jobSpecRid)
                .branch(branch)
                .outputDatasetRids(outputDatasetRids)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier jobSpecRid, Branch branch, Set<ResourceIdentifier> outputDatasetRids) {
        // Collects every null field before throwing, so one exception names all of them; for
        // example, null branch and outputDatasetRids give missingFields [branch,
        // outputDatasetRids].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, outputDatasetRids, "outputDatasetRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Created only on the first missing field, so when everything is present no list
                // is allocated and null is returned.
                missingFields = new ArrayList<>(3);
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
        private @Safe ResourceIdentifier jobSpecRid;

        private Branch branch;

        /**
         * Starts as a fresh set, so a builder that never sets outputDatasetRids builds an event
         * with an empty set instead of failing validation.
         */
        private Set<@Safe ResourceIdentifier> outputDatasetRids = ConjureCollections.newSet();

        /**
         * Set by build(); every mutator and build() itself check it, which makes each builder
         * single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all three fields through the public setters, so their null checks and the
         * built-state check still run.
         */
        public Builder from(JobSpecRemovedEvent other) {
            checkNotBuilt();
            jobSpecRid(other.getJobSpecRid());
            branch(other.getBranch());
            outputDatasetRids(other.getOutputDatasetRids());
            return this;
        }

        @JsonSetter("jobSpecRid")
        public Builder jobSpecRid(@Nonnull @Safe ResourceIdentifier jobSpecRid) {
            checkNotBuilt();
            this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this key does not invoke the setter, leaving the
         * current set in place.
         */
        @JsonSetter(
                value = "outputDatasetRids",
                nulls = Nulls.SKIP)
        public Builder outputDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> outputDatasetRids) {
            checkNotBuilt();
            // Replaces any earlier elements rather than adding to them; addAllOutputDatasetRids
            // and the single-element overload add instead.
            this.outputDatasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(outputDatasetRids, "outputDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllOutputDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> outputDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.outputDatasetRids,
                    Preconditions.checkNotNull(outputDatasetRids, "outputDatasetRids cannot be null"));
            return this;
        }

        /**
         * Adds one identifier to whatever set is currently held, so it can be combined with the
         * Iterable setter or addAllOutputDatasetRids in either order.
         */
        public Builder outputDatasetRids(@Safe ResourceIdentifier outputDatasetRids) {
            checkNotBuilt();
            this.outputDatasetRids.add(outputDatasetRids);
            return this;
        }

        @CheckReturnValue
        public JobSpecRemovedEvent build() {
            checkNotBuilt();
            // Flagged before construction, so the builder is spent even if the constructor's
            // validation then throws.
            _buildInvoked = true;
            return new JobSpecRemovedEvent(jobSpecRid, branch, outputDatasetRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
