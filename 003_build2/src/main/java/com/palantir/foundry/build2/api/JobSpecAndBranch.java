/*
 * Pairs a required JobSpec with a required Branch as one immutable value that Jackson reads
 * through the nested Builder and writes as 'jobSpec' and 'branch'. The setters reject nulls
 * immediately, and the constructor then reports any field that was never set, listing both names
 * when both are absent. The hash code combines the two field hashes and is cached after first use,
 * which lets equalTo reject unequal pairs cheaply before comparing fields.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = JobSpecAndBranch.Builder.class)
public final class JobSpecAndBranch {
    private final JobSpec jobSpec;

    private final Branch branch;

    /**
     * Cache for hashCode; 0 stands for not yet computed.
     */
    private int memoizedHashCode;

    private JobSpecAndBranch(
            JobSpec jobSpec, 
            Branch branch) {
        validateFields(jobSpec, branch);
        this.jobSpec = jobSpec;
        this.branch = branch;
    }

    @JsonProperty("jobSpec")
    public JobSpec getJobSpec() {
        return jobSpec;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobSpecAndBranch
                        && equalTo((JobSpecAndBranch) other));
    }

    private boolean equalTo(JobSpecAndBranch other) {
        // A mismatch between two known cached hashes already proves the pairs differ, since equal
        // pairs hash alike; otherwise both fields are compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpec.equals(other.jobSpec)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example: with jobSpec hashing to 2 and branch to 5, hash goes from 1 to
            // 31*1+2=33, then to 31*33+5=1028; larger values wrap on int overflow, which is
            // harmless for hashing.
            int hash = 1;
            hash = 31 * hash + jobSpec.hashCode();
            hash = 31 * hash + branch.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "JobSpecAndBranch{"
                + "jobSpec: " + jobSpec
                + ", branch: " + branch
                + "}";
    }

    public static JobSpecAndBranch of(
            JobSpec jobSpec, 
            Branch branch) {
        return builder()
                .jobSpec(jobSpec)
                .branch(branch)
                .build();
    }

    private static void validateFields(
            JobSpec jobSpec, 
            Branch branch) {
        // Checks fields in declaration order, so a builder with neither field set throws with
        // missingFields [jobSpec, branch].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpec, "jobSpec");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 fits the worst case of both fields missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link JobSpecAndBranch JobSpecAndBranch}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link JobSpecAndBranch JobSpecAndBranch}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private JobSpec jobSpec;

        private Branch branch;

        private Builder() {}

        public Builder from(JobSpecAndBranch other) {
            checkNotBuilt();
            // Copies both fields through the checking setters; the order does not matter because
            // each call sets an independent field.
            jobSpec(other.getJobSpec());
            branch(other.getBranch());
            return this;
        }

        @JsonSetter("jobSpec")
        public Builder jobSpec(@Nonnull JobSpec jobSpec) {
            checkNotBuilt();
            this.jobSpec = Preconditions.checkNotNull(jobSpec, "jobSpec cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobSpecAndBranch build() {
            checkNotBuilt();
            // Marked built before validation, so a failed build still leaves the builder unusable.
            _buildInvoked = true;
            // The constructor runs validateFields, so a missing jobSpec or branch surfaces here,
            // not at setter time.
            return new JobSpecAndBranch(
                    jobSpec, 
                    branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
