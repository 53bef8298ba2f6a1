/*
 * Holds one immutable audit record of a job handed to a worker: build, job and job spec
 * identifiers, worker and job types, input and output identifier sets, branch, an optional token
 * and a user. Instances come only from the nested single-use Builder, which Jackson also uses to
 * read JSON. build passes the collected fields to the constructor, which rejects the record if any
 * field is null and names every missing one in a single exception. Equality and hashing cover all
 * ten fields, with the hash computed lazily and cached.
 */
package com.palantir.foundry.build2.job.audit;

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
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SubmittedToWorkerEntry.Builder.class)
public final class SubmittedToWorkerEntry {
    private final ResourceIdentifier buildRid;

    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier jobSpecRid;

    private final String workerType;

    private final String jobType;

    private final Set<ResourceIdentifier> inputRids;

    private final Set<ResourceIdentifier> outputRids;

    private final String branch;

    private final Optional<String> tokenId;

    private final String userId;

    /**
     * Zero means not yet computed; hashCode fills it on first use and equalTo reads it as a
     * shortcut.
     */
    private int memoizedHashCode;

    private SubmittedToWorkerEntry(
            ResourceIdentifier buildRid,
            ResourceIdentifier jobRid,
            ResourceIdentifier jobSpecRid,
            String workerType,
            String jobType,
            Set<ResourceIdentifier> inputRids,
            Set<ResourceIdentifier> outputRids,
            String branch,
            Optional<String> tokenId,
            String userId) {
        // Validation runs before any assignment, so a record with a null field is never
        // constructed.
        validateFields(buildRid, jobRid, jobSpecRid, workerType, jobType, inputRids, outputRids, branch, tokenId, userId);
        this.buildRid = buildRid;
        this.jobRid = jobRid;
        this.jobSpecRid = jobSpecRid;
        this.workerType = workerType;
        this.jobType = jobType;
        // Wraps the builder's own set as read-only; the builder cannot alter it afterwards because
        // all of its mutators throw once build has run.
        this.inputRids = Collections.unmodifiableSet(inputRids);
        this.outputRids = Collections.unmodifiableSet(outputRids);
        this.branch = branch;
        this.tokenId = tokenId;
        this.userId = userId;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("jobSpecRid")
    @Safe
    public ResourceIdentifier getJobSpecRid() {
        return jobSpecRid;
    }

    @JsonProperty("workerType")
    @Safe
    public String getWorkerType() {
        return workerType;
    }

    @JsonProperty("jobType")
    @Safe
    public String getJobType() {
        return jobType;
    }

    @JsonProperty("inputRids")
    @Safe
    public Set<ResourceIdentifier> getInputRids() {
        return inputRids;
    }

    @JsonProperty("outputRids")
    @Safe
    public Set<ResourceIdentifier> getOutputRids() {
        return outputRids;
    }

    @JsonProperty("branch")
    @Unsafe
    public String getBranch() {
        return branch;
    }

    @JsonProperty("tokenId")
    @Safe
    public Optional<String> getTokenId() {
        return tokenId;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof SubmittedToWorkerEntry && equalTo((SubmittedToWorkerEntry) other));
    }

    private boolean equalTo(SubmittedToWorkerEntry other) {
        // When both hashes are already cached and differ, the records cannot be equal, so the
        // field-by-field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid) && jobRid.equals(other.jobRid) && jobSpecRid.equals(other.jobSpecRid)
                && workerType.equals(other.workerType) && jobType.equals(other.jobType)
                && inputRids.equals(other.inputRids) && outputRids.equals(other.outputRids)
                && branch.equals(other.branch) && tokenId.equals(other.tokenId) && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        // A hash that happens to compute to 0 cannot be told apart from "not cached" and is
        // recomputed on every call.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds fields in a fixed order with multiplier 31: after this step hash is 31 +
            // buildRid's hash, and each later step multiplies the running value by 31 before
            // adding the next field's hash.
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + jobSpecRid.hashCode();
            hash = 31 * hash + workerType.hashCode();
            hash = 31 * hash + jobType.hashCode();
            hash = 31 * hash + inputRids.hashCode();
            hash = 31 * hash + outputRids.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + tokenId.hashCode();
            hash = 31 * hash + userId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Marked unsafe because the output includes the branch, the one field whose getter is
        // marked unsafe.
        return "SubmittedToWorkerEntry{"
                + "buildRid: " + buildRid
                + ", jobRid: " + jobRid
                + ", jobSpecRid: " + jobSpecRid
                + ", workerType: " + workerType
                + ", jobType: " + jobType
                + ", inputRids: " + inputRids
                + ", outputRids: " + outputRids
                + ", branch: " + branch
                + ", tokenId: " + tokenId
                + ", userId: " + userId
                + "}";
    }

    private static void validateFields(ResourceIdentifier buildRid, ResourceIdentifier jobRid, ResourceIdentifier jobSpecRid, String workerType, String jobType, Set<ResourceIdentifier> inputRids, Set<ResourceIdentifier> outputRids, String branch, Optional<String> tokenId, String userId) {
        // Stays null while every field is present, so the common path allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        missingFields = addFieldIfMissing(missingFields, workerType, "workerType");
        missingFields = addFieldIfMissing(missingFields, jobType, "jobType");
        missingFields = addFieldIfMissing(missingFields, inputRids, "inputRids");
        missingFields = addFieldIfMissing(missingFields, outputRids, "outputRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, tokenId, "tokenId");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        // With buildRid and userId unset, for example, the exception carries missingFields
        // ["buildRid", "userId"].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 10 matches the ten fields checked.
                missingFields = new ArrayList<>(10);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use builder that also backs JSON deserialization; unknown JSON properties are dropped
     * instead of failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private ResourceIdentifier buildRid;

        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier jobSpecRid;

        @Safe
        private String workerType;

        @Safe
        private String jobType;

        /**
         * Starts empty, so leaving inputRids unset still passes validation; the same holds for
         * outputRids and tokenId, which makes these three the only fields a caller may omit.
         */
        private Set<@Safe ResourceIdentifier> inputRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> outputRids = ConjureCollections.newSet();

        @Unsafe
        private String branch;

        private Optional<@Safe String> tokenId = Optional.empty();

        @Safe
        private String userId;

        /**
         * Set by build; every mutator and build itself check it first, so one builder yields at
         * most one record.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so each set is copied into a fresh set and the call
         * fails on a builder that has already built.
         */
        public Builder from(SubmittedToWorkerEntry other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            jobRid(other.getJobRid());
            jobSpecRid(other.getJobSpecRid());
            workerType(other.getWorkerType());
            jobType(other.getJobType());
            inputRids(other.getInputRids());
            outputRids(other.getOutputRids());
            branch(other.getBranch());
            tokenId(other.getTokenId());
            userId(other.getUserId());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("jobSpecRid")
        public Builder jobSpecRid(@Nonnull @Safe ResourceIdentifier jobSpecRid) {
            checkNotBuilt();
            this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
            return this;
        }

        @JsonSetter("workerType")
        public Builder workerType(@Nonnull @Safe String workerType) {
            checkNotBuilt();
            this.workerType = Preconditions.checkNotNull(workerType, "workerType cannot be null");
            return this;
        }

        @JsonSetter("jobType")
        public Builder jobType(@Nonnull @Safe String jobType) {
            checkNotBuilt();
            this.jobType = Preconditions.checkNotNull(jobType, "jobType cannot be null");
            return this;
        }

        /**
         * Replaces any earlier contents; Nulls.SKIP means a JSON null leaves the empty default in
         * place instead of reaching the null check.
         */
        @JsonSetter(value = "inputRids", nulls = Nulls.SKIP)
        public Builder inputRids(@Nonnull Iterable<@Safe ResourceIdentifier> inputRids) {
            checkNotBuilt();
            this.inputRids = ConjureCollections.newSet(Preconditions.checkNotNull(inputRids, "inputRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current set rather than replacing it; elements already present are not
         * added twice.
         */
        public Builder addAllInputRids(@Nonnull Iterable<@Safe ResourceIdentifier> inputRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.inputRids, Preconditions.checkNotNull(inputRids, "inputRids cannot be null"));
            return this;
        }

        /**
         * Adds one element to the current set; adding A here and then calling
         * inputRids(List.of(B)) leaves only B, because the iterable overload replaces.
         */
        public Builder inputRids(@Safe ResourceIdentifier inputRids) {
            checkNotBuilt();
            this.inputRids.add(inputRids);
            return this;
        }

        @JsonSetter(value = "outputRids", nulls = Nulls.SKIP)
        public Builder outputRids(@Nonnull Iterable<@Safe ResourceIdentifier> outputRids) {
            checkNotBuilt();
            this.outputRids = ConjureCollections.newSet(Preconditions.checkNotNull(outputRids, "outputRids cannot be null"));
            return this;
        }

        public Builder addAllOutputRids(@Nonnull Iterable<@Safe ResourceIdentifier> outputRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.outputRids, Preconditions.checkNotNull(outputRids, "outputRids cannot be null"));
            return this;
        }

        public Builder outputRids(@Safe ResourceIdentifier outputRids) {
            checkNotBuilt();
            this.outputRids.add(outputRids);
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull @Unsafe String branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * A JSON null is skipped, keeping Optional.empty.
         */
        @JsonSetter(value = "tokenId", nulls = Nulls.SKIP)
        public Builder tokenId(@Nonnull Optional<@Safe String> tokenId) {
            checkNotBuilt();
            this.tokenId = Preconditions.checkNotNull(tokenId, "tokenId cannot be null");
            return this;
        }

        /**
         * Wraps a plain string; a null argument throws here rather than becoming an empty
         * Optional.
         */
        public Builder tokenId(@Nonnull @Safe String tokenId) {
            checkNotBuilt();
            this.tokenId = Optional.of(Preconditions.checkNotNull(tokenId, "tokenId cannot be null"));
            return this;
        }

        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @CheckReturnValue
        public SubmittedToWorkerEntry build() {
            // A second build call throws here, so one builder cannot produce two records sharing
            // the same sets.
            checkNotBuilt();
            _buildInvoked = true;
            return new SubmittedToWorkerEntry(buildRid, jobRid, jobSpecRid, workerType, jobType, inputRids, outputRids, branch, tokenId, userId);
        }

        private void checkNotBuilt() {
            // Throws an illegal-state exception once build has run.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
