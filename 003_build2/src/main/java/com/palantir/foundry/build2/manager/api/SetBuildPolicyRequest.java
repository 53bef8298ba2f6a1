/*
 * Holds an immutable request that pairs a dataset identifier, an optional branch and a build
 * policy, and maps it to and from JSON through Jackson. Jackson is pointed at the nested Builder
 * by the class annotation, and callers use that Builder either directly or through of. The private
 * constructor rejects any null field before assigning, so a built request always has all three
 * values. Each builder yields at most one instance: build marks it spent, and every setter checks
 * that mark first. Equality and hashing cover all three fields, and the hash is computed lazily
 * and then cached.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request object to set the build policy for a given dataset.
 */
@Unsafe
@JsonDeserialize(builder = SetBuildPolicyRequest.Builder.class)
public final class SetBuildPolicyRequest {
    private final ResourceIdentifier datasetRid;

    private final Optional<Branch> branch;

    private final BuildPolicy buildPolicy;

    /**
     * Caches hashCode, where 0 means not yet computed; an object whose real hash is 0 is therefore
     * rehashed on every call.
     */
    private int memoizedHashCode;

    private SetBuildPolicyRequest(ResourceIdentifier datasetRid, Optional<Branch> branch, BuildPolicy buildPolicy) {
        // Runs before any assignment, so a request with a null field is never created, and every
        // null field is reported together rather than only the first.
        validateFields(datasetRid, branch, buildPolicy);
        this.datasetRid = datasetRid;
        this.branch = branch;
        this.buildPolicy = buildPolicy;
    }

    /**
     * The ResourceIdentifier of the dataset that the policy will be set for.
     */
    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    /**
     * The Branch that the policy will apply to.
     */
    @JsonProperty("branch")
    public Optional<Branch> getBranch() {
        return branch;
    }

    /**
     * The BuildPolicy to set.
     */
    @JsonProperty("buildPolicy")
    public BuildPolicy getBuildPolicy() {
        return buildPolicy;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof SetBuildPolicyRequest && equalTo((SetBuildPolicyRequest) other));
    }

    private boolean equalTo(SetBuildPolicyRequest other) {
        // Two cached hashes that differ prove inequality without comparing fields; if either side
        // has not been hashed yet, the fields decide.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branch.equals(other.branch)
                && buildPolicy.equals(other.buildPolicy);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds each field in with multiplier 31, so fields hashing to a, b
            // and c give 31*(31*(31+a)+b)+c, wrapping on int overflow.
            result = 1;
            result = 31 * result + datasetRid.hashCode();
            result = 31 * result + branch.hashCode();
            result = 31 * result + buildPolicy.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public java.lang.String toString() {
        // Prints every field value in full, including the whole branch Optional.
        return "SetBuildPolicyRequest{datasetRid: " + datasetRid + ", branch: " + branch + ", buildPolicy: "
                + buildPolicy + "}";
    }

    public static SetBuildPolicyRequest of(@Safe ResourceIdentifier datasetRid, Branch branch, BuildPolicy buildPolicy) {
        // Optional.of throws NullPointerException for a null branch, so this factory needs a real
        // branch; use the builder to leave the branch empty.
        return builder()
                .datasetRid(datasetRid)
                .branch(Optional.of(branch))
                .buildPolicy(buildPolicy)
                .build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, Optional<Branch> branch, BuildPolicy buildPolicy) {
        // Stays null until a missing field is found, so the usual case, with all fields present,
        // allocates nothing.
        List<java.lang.String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, buildPolicy, "buildPolicy");
        if (missingFields != null) {
            // For builder().buildPolicy(p).build(), the exception carries missingFields
            // [datasetRid].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<java.lang.String> addFieldIfMissing(List<java.lang.String> prev, Object fieldValue, String fieldName) {
        List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 3 matches the number of fields that can be missing.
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
        private @Safe ResourceIdentifier datasetRid;

        /**
         * Defaults to empty, so a branch that is never set or is absent from JSON yields
         * Optional.empty and does not fail validation; only datasetRid and buildPolicy must be
         * supplied.
         */
        private Optional<Branch> branch = Optional.empty();

        private BuildPolicy buildPolicy;

        private Builder() {}

        public Builder from(SetBuildPolicyRequest other) {
            // Copies each field of other through the public setters, which keeps their null
            // checks; a later setter call overwrites what was copied.
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branch(other.getBranch());
            buildPolicy(other.getBuildPolicy());
            return this;
        }

        /**
         * The ResourceIdentifier of the dataset that the policy will be set for.
         */
        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * The Branch that the policy will apply to.
         */
        @JsonSetter(
                value = "branch",
                nulls = Nulls.SKIP)
        public Builder branch(@Nonnull Optional<Branch> branch) {
            checkNotBuilt();
            // With Nulls.SKIP, Jackson skips a JSON null here, so the field keeps its current
            // value instead of reaching this null check.
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * The Branch that the policy will apply to.
         */
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            // Wraps a plain Branch in an Optional, so callers need not build the Optional
            // themselves.
            this.branch = Optional.of(Preconditions.checkNotNull(branch, "branch cannot be null"));
            return this;
        }

        /**
         * The BuildPolicy to set.
         */
        @JsonSetter("buildPolicy")
        public Builder buildPolicy(@Nonnull BuildPolicy buildPolicy) {
            checkNotBuilt();
            this.buildPolicy = Preconditions.checkNotNull(buildPolicy, "buildPolicy cannot be null");
            return this;
        }

        @CheckReturnValue
        public SetBuildPolicyRequest build() {
            checkNotBuilt();
            // Set before the constructor runs, so even if validation throws, this builder stays
            // spent and any further call fails the state check.
            _buildInvoked = true;
            return new SetBuildPolicyRequest(datasetRid, branch, buildPolicy);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
