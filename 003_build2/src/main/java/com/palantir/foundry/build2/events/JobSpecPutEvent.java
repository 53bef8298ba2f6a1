/*
 * Immutable value type that describes a job spec that was created or updated: its identifier, its
 * branch and the set of datasets it outputs. Jackson writes it out and reads it back through
 * Builder. Builder collects output dataset identifiers in a mutable set that starts empty and can
 * be replaced, extended in bulk or grown one element at a time. build() passes that set to the
 * private constructor, which checks for nulls and wraps it in an unmodifiable view. Once built,
 * the builder refuses every further call, so nothing reachable through it can alter the set behind
 * the event's view.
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

/** An event emitted when a JobSpec is created or updated. */
@SuppressWarnings({"all", "PMD"})
@Unsafe
@JsonDeserialize(builder = JobSpecPutEvent.Builder.class)
public final class JobSpecPutEvent {
    private final ResourceIdentifier jobSpecRid;

    private final Branch branch;

    private final Set<ResourceIdentifier> outputDatasetRids;

    // Zero means the hash is not yet cached. A true hash of 0 is recomputed on each call.
    private int memoizedHashCode;

    private JobSpecPutEvent(
            ResourceIdentifier jobSpecRid, Branch branch, Set<ResourceIdentifier> outputDatasetRids) {
        // The set counts as missing only when it is null. An empty set passes, so an event may
        // list no output datasets.
        validateFields(jobSpecRid, branch, outputDatasetRids);
        this.jobSpecRid = jobSpecRid;
        this.branch = branch;
        // Collections.unmodifiableSet returns a read-only view over the builder's set rather than
        // a copy. The getter hands out that view, so any attempt to change it throws
        // UnsupportedOperationException.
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

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof JobSpecPutEvent && equalTo((JobSpecPutEvent) other));
    }

    private boolean equalTo(JobSpecPutEvent other) {
        // Differing nonzero cached hashes prove the events unequal, so the field and set
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so two events listing the same datasets in different orders
        // are equal.
        return jobSpecRid.equals(other.jobSpecRid)
                && branch.equals(other.branch)
                && outputDatasetRids.equals(other.outputDatasetRids);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + jobSpecRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            // Set.hashCode is the sum of the element hashes, so the same identifiers in any
            // iteration order give the same event hash.
            hash = 31 * hash + outputDatasetRids.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Unsafe
    public String toString() {
        // The output includes branch, whose getter has no @Safe marking, and the whole set of
        // output identifiers.
        return "JobSpecPutEvent{"
                + "jobSpecRid: " + jobSpecRid
                + ", branch: " + branch
                + ", outputDatasetRids: " + outputDatasetRids
                + "}";
    }

    // The set argument goes through the Iterable setter, so it replaces the builder's default
    // empty set rather than being added to it.
    public static JobSpecPutEvent of(
            @Safe ResourceIdentifier jobSpecRid, Branch branch, @Safe Set<ResourceIdentifier> outputDatasetRids) {
        return builder()
                .jobSpecRid(jobSpecRid)
                .branch(branch)
                .outputDatasetRids(outputDatasetRids)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier jobSpecRid, Branch branch, Set<ResourceIdentifier> outputDatasetRids) {
        // Example: a builder given only outputDatasetRids throws with missingFields [jobSpecRid,
        // branch].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, outputDatasetRids, "outputDatasetRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Adds the name only for a null value, creating a list sized for the three fields the first
    // time.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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
         * Starts as an empty set, so a builder that never receives output datasets builds an event
         * with no output datasets instead of failing validation.
         */
        private Set<@Safe ResourceIdentifier> outputDatasetRids = ConjureCollections.newSet();

        /**
         * Becomes true in build(). All setters and adders check it, which also freezes the set
         * that the built event wraps.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(JobSpecPutEvent other) {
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
         * Nulls.SKIP makes Jackson ignore a JSON null for this property. The current set, empty by
         * default, is kept instead of this setter being called with null, which would throw.
         */
        @JsonSetter(value = "outputDatasetRids", nulls = Nulls.SKIP)
        public Builder outputDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> outputDatasetRids) {
            checkNotBuilt();
            // Replaces whatever was collected so far. Example: adding r1, then calling this with
            // [r2, r3], leaves {r2, r3}.
            this.outputDatasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(outputDatasetRids, "outputDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllOutputDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> outputDatasetRids) {
            checkNotBuilt();
            // Appends to the current set instead of replacing it. Identifiers already present are
            // not duplicated, because the target is a Set.
            ConjureCollections.addAll(
                    this.outputDatasetRids, Preconditions.checkNotNull(outputDatasetRids, "outputDatasetRids cannot be null"));
            return this;
        }

        /**
         * A single-element overload that shares the name of the replacing setter but adds one
         * identifier to the collected set. Calling it with r1 and then r2 leaves {r1, r2}.
         */
        public Builder outputDatasetRids(@Safe ResourceIdentifier outputDatasetRids) {
            checkNotBuilt();
            this.outputDatasetRids.add(outputDatasetRids);
            return this;
        }

        /**
         * @return a new JobSpecPutEvent built from the parameters previously set
         * @throws IllegalStateException if build has already been called on this Builder
         */
        @CheckReturnValue
        public JobSpecPutEvent build() {
            checkNotBuilt();
            // Set before the constructor runs, so the builder is spent even if validation throws,
            // and its set can no longer change through the builder.
            _buildInvoked = true;
            return new JobSpecPutEvent(jobSpecRid, branch, outputDatasetRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
