/*
 * Groups the requests for closing several transactions under one job run and branch: a job
 * identifier, a run identifier, a branch and a set of CloseTransactionRequest values, all
 * required. Construction follows the same pattern as the single request: a one-shot Builder, also
 * used by Jackson, gathers fields, and build passes them to the constructor, which reports every
 * null field in one exception and wraps the set as read-only. The set relies on
 * CloseTransactionRequest equality, so an identical request added twice is kept once. The class is
 * marked unsafe for logging, while the two identifiers are marked safe.
 */
package com.palantir.foundry.build2.api;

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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = CloseTransactionsRequest.Builder.class)
public final class CloseTransactionsRequest {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier runRid;

    private final Branch branch;

    /**
     * Read-only view over the builder's set; entries are deduplicated by
     * CloseTransactionRequest.equals.
     */
    private final Set<CloseTransactionRequest> closeTransactionRequests;

    /**
     * Cached hash; zero means not yet computed, and a real hash of zero is recomputed each time.
     */
    private int memoizedHashCode;

    private CloseTransactionsRequest(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            Set<CloseTransactionRequest> closeTransactionRequests) {
        validateFields(jobRid, runRid, branch, closeTransactionRequests);
        this.jobRid = jobRid;
        this.runRid = runRid;
        this.branch = branch;
        this.closeTransactionRequests = Collections.unmodifiableSet(closeTransactionRequests);
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return this.jobRid;
    }

    @JsonProperty("runRid")
    @Safe
    public ResourceIdentifier getRunRid() {
        return this.runRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return this.branch;
    }

    @JsonProperty("closeTransactionRequests")
    public Set<CloseTransactionRequest> getCloseTransactionRequests() {
        return this.closeTransactionRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof CloseTransactionsRequest
                && equalTo((CloseTransactionsRequest) other);
    }

    private boolean equalTo(CloseTransactionsRequest other) {
        // When both cached hashes exist and differ, the four field comparisons are skipped.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return this.jobRid.equals(other.jobRid)
                && this.runRid.equals(other.runRid)
                && this.branch.equals(other.branch)
                && this.closeTransactionRequests.equals(other.closeTransactionRequests);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // With field hashes j, r, b and c this gives 923521 + 29791j + 961r + 31b + c, folding
            // by 31 from a start of 1.
            int hash = 1;
            hash = 31 * hash + this.jobRid.hashCode();
            hash = 31 * hash + this.runRid.hashCode();
            hash = 31 * hash + this.branch.hashCode();
            hash = 31 * hash + this.closeTransactionRequests.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "CloseTransactionsRequest{jobRid: " + jobRid + ", runRid: " + runRid + ", branch: " + branch + ", closeTransactionRequests: " + closeTransactionRequests + "}";
    }

    private static void validateFields(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            Set<CloseTransactionRequest> closeTransactionRequests) {
        // Checks all four fields before throwing, so a builder given only a branch reports jobRid
        // and runRid together in one exception.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, runRid, "runRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields =
                addFieldIfMissing(
                        missingFields, closeTransactionRequests, "closeTransactionRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the four fields that could be missing, and created only once a field
                // is found missing.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier runRid;

        private Branch branch;

        /**
         * Starts as an empty set, so leaving the field out in code or JSON gives a request with no
         * entries rather than a validation error.
         */
        private Set<CloseTransactionRequest> closeTransactionRequests =
                ConjureCollections.newSet();

        private Builder() {}

        /**
         * Copies every field of an existing request; the set is rebuilt as a new set by
         * closeTransactionRequests.
         */
        public Builder from(CloseTransactionsRequest other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            runRid(other.getRunRid());
            branch(other.getBranch());
            closeTransactionRequests(other.getCloseTransactionRequests());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid =
                    Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("runRid")
        public Builder runRid(@Nonnull @Safe ResourceIdentifier runRid) {
            checkNotBuilt();
            this.runRid =
                    Preconditions.checkNotNull(runRid, "runRid cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch =
                    Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Replaces the current set with a new set filled from the iterable; a JSON null is skipped
         * and keeps the current set.
         */
        @JsonSetter(value = "closeTransactionRequests", nulls = Nulls.SKIP)
        public Builder closeTransactionRequests(
                @Nonnull Iterable<CloseTransactionRequest> closeTransactionRequests) {
            checkNotBuilt();
            this.closeTransactionRequests =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(
                                    closeTransactionRequests,
                                    "closeTransactionRequests cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set rather than replacing it; entries equal to ones already present
         * change nothing.
         */
        public Builder addAllCloseTransactionRequests(
                @Nonnull Iterable<CloseTransactionRequest> closeTransactionRequests) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.closeTransactionRequests,
                    Preconditions.checkNotNull(
                            closeTransactionRequests, "closeTransactionRequests cannot be null"));
            return this;
        }

        /**
         * Adds one request to the set; an equal request already present leaves the set unchanged.
         */
        public Builder closeTransactionRequests(
                CloseTransactionRequest closeTransactionRequests) {
            checkNotBuilt();
            this.closeTransactionRequests.add(closeTransactionRequests);
            return this;
        }

        @CheckReturnValue
        public CloseTransactionsRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so after a failed validation this builder is
            // still unusable and a new one is needed.
            _buildInvoked = true;
            return new CloseTransactionsRequest(
                    jobRid, runRid, branch, closeTransactionRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
