/*
 * Holds an immutable request that names a job and a run by resource identifier, a branch and a
 * user, plus two sets of resolved input specs and a set of per-transaction update requests, and
 * maps it to and from JSON through Jackson. Instances are made only through the nested Builder:
 * callers or Jackson set fields on it, then build() passes them to the private constructor, which
 * rejects any null field and wraps each set as read-only. Equality compares all seven fields. The
 * hash code is computed once and cached in a mutable field that both hashCode() and equalTo()
 * read. A builder yields one instance, since every setter and build() fail after build() has run.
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
@JsonDeserialize(builder = UpdateTransactionsRequest.Builder.class)
public final class UpdateTransactionsRequest {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier runRid;

    private final Branch branch;

    private final UserId userId;

    /**
     * Being sets, the two input collections collapse equal InputSpec values into one entry, by
     * InputSpec's equals, however many times they are added through the builder.
     */
    private final Set<InputSpec> latestResolvedInputs;

    private final Set<InputSpec> earlierResolvedInputs;

    private final Set<UpdateTransactionRequest> updateTransactionRequests;

    private UpdateTransactionsRequest(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            UserId userId,
            Set<InputSpec> latestResolvedInputs,
            Set<InputSpec> earlierResolvedInputs,
            Set<UpdateTransactionRequest> updateTransactionRequests) {
        // Validation runs before any assignment, so an object with a missing field is never
        // created. All missing names are reported together in one exception instead of stopping at
        // the first.
        validateFields(
                jobRid,
                runRid,
                branch,
                userId,
                latestResolvedInputs,
                earlierResolvedInputs,
                updateTransactionRequests);
        this.jobRid = jobRid;
        this.runRid = runRid;
        this.branch = branch;
        this.userId = userId;
        // Wraps the builder's sets in read-only views. Because build() locks the builder, its add
        // methods can no longer reach these sets afterwards.
        this.latestResolvedInputs = Collections.unmodifiableSet(latestResolvedInputs);
        this.earlierResolvedInputs = Collections.unmodifiableSet(earlierResolvedInputs);
        this.updateTransactionRequests = Collections.unmodifiableSet(updateTransactionRequests);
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

    @JsonProperty("userId")
    public UserId getUserId() {
        return this.userId;
    }

    /**
     * Returns the read-only view, so calling add or remove on the result throws
     * UnsupportedOperationException.
     */
    @JsonProperty("latestResolvedInputs")
    public Set<InputSpec> getLatestResolvedInputs() {
        return this.latestResolvedInputs;
    }

    @JsonProperty("earlierResolvedInputs")
    public Set<InputSpec> getEarlierResolvedInputs() {
        return this.earlierResolvedInputs;
    }

    @JsonProperty("updateTransactionRequests")
    public Set<UpdateTransactionRequest> getUpdateTransactionRequests() {
        return this.updateTransactionRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof UpdateTransactionsRequest && equalTo((UpdateTransactionsRequest) other));
    }

    /**
     * Uses the cached hashes as a quick reject: when both sides have already computed a nonzero
     * hash and the hashes differ, the objects cannot be equal, so the field comparison is skipped.
     * If either hash is still 0, meaning not yet computed, the full comparison runs.
     */
    private boolean equalTo(UpdateTransactionsRequest other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares fields in declaration order and stops at the first mismatch. The set
        // comparisons ignore element order.
        return jobRid.equals(other.jobRid)
                && runRid.equals(other.runRid)
                && branch.equals(other.branch)
                && userId.equals(other.userId)
                && latestResolvedInputs.equals(other.latestResolvedInputs)
                && earlierResolvedInputs.equals(other.earlierResolvedInputs)
                && updateTransactionRequests.equals(other.updateTransactionRequests);
    }

    /**
     * Cached hash, where 0 means not yet computed. It is written lazily by hashCode(), so a hash
     * that really comes out as 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        // Reads the cache once into a local so that the zero test and the returned value see the
        // same number.
        int _result = memoizedHashCode;
        if (_result == 0) {
            // Uses a 31-multiplier fold that starts at 1: each step multiplies the running value
            // by 31 and adds the next field's hash, so field order matters and int overflow simply
            // wraps. For example, with only two fields hashing to 2 and 3, the result is
            // 31*(31*1+2)+3 = 1026.
            int _hashCode = 1;
            _hashCode = 31 * _hashCode + jobRid.hashCode();
            _hashCode = 31 * _hashCode + runRid.hashCode();
            _hashCode = 31 * _hashCode + branch.hashCode();
            _hashCode = 31 * _hashCode + userId.hashCode();
            _hashCode = 31 * _hashCode + latestResolvedInputs.hashCode();
            _hashCode = 31 * _hashCode + earlierResolvedInputs.hashCode();
            _hashCode = 31 * _hashCode + updateTransactionRequests.hashCode();
            _result = _hashCode;
            memoizedHashCode = _result;
        }
        return _result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field through its own toString, including the sets and the fields that
        // carry no @Safe marker.
        return "UpdateTransactionsRequest{"
                + "jobRid: " + jobRid
                + ", runRid: " + runRid
                + ", branch: " + branch
                + ", userId: " + userId
                + ", latestResolvedInputs: " + latestResolvedInputs
                + ", earlierResolvedInputs: " + earlierResolvedInputs
                + ", updateTransactionRequests: " + updateTransactionRequests
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            UserId userId,
            Set<InputSpec> latestResolvedInputs,
            Set<InputSpec> earlierResolvedInputs,
            Set<UpdateTransactionRequest> updateTransactionRequests) {
        // Starts as null, so no list is allocated when every field is present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, runRid, "runRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        missingFields = addFieldIfMissing(missingFields, latestResolvedInputs, "latestResolvedInputs");
        missingFields = addFieldIfMissing(missingFields, earlierResolvedInputs, "earlierResolvedInputs");
        missingFields = addFieldIfMissing(missingFields, updateTransactionRequests, "updateTransactionRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. On the first missing value it creates a
     * list sized for all seven fields, and each missing name is appended in the order checked. For
     * example, with runRid and userId null the result is [runRid, userId].
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(7);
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
        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier runRid;

        private Branch branch;

        private UserId userId;

        /**
         * The collection fields start as empty sets, so a request that never sets them builds with
         * empty sets. Only the four single-value fields are effectively required.
         */
        private Set<InputSpec> latestResolvedInputs = ConjureCollections.newSet();

        private Set<InputSpec> earlierResolvedInputs = ConjureCollections.newSet();

        private Set<UpdateTransactionRequest> updateTransactionRequests = ConjureCollections.newSet();

        /**
         * Set by build() and checked by every mutator. This makes the builder single-use, so a
         * built instance never shares a set that the builder could still change.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field of other through the public setters, so the same null checks and set
         * handling apply as for direct calls, and any values set earlier are replaced.
         */
        public Builder from(UpdateTransactionsRequest other) {
            checkNotBuilt();
            this.jobRid(other.getJobRid());
            this.runRid(other.getRunRid());
            this.branch(other.getBranch());
            this.userId(other.getUserId());
            this.latestResolvedInputs(other.getLatestResolvedInputs());
            this.earlierResolvedInputs(other.getEarlierResolvedInputs());
            this.updateTransactionRequests(other.getUpdateTransactionRequests());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            // Rejects null right away with an exception that names the field, so the error
            // surfaces at this call instead of later in build().
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("runRid")
        public Builder runRid(@Nonnull @Safe ResourceIdentifier runRid) {
            checkNotBuilt();
            this.runRid = Preconditions.checkNotNull(runRid, "runRid cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("userId")
        public Builder userId(@Nonnull UserId userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * With nulls set to SKIP, Jackson does not call this setter for a JSON null, which leaves
         * the current set (empty by default) instead of tripping the null check.
         */
        @JsonSetter(value = "latestResolvedInputs", nulls = Nulls.SKIP)
        public Builder latestResolvedInputs(@Nonnull Iterable<InputSpec> latestResolvedInputs) {
            checkNotBuilt();
            this.latestResolvedInputs =
                    ConjureCollections.newSet(Preconditions.checkNotNull(latestResolvedInputs, "latestResolvedInputs cannot be null"));
            return this;
        }

        /**
         * Appends to the existing set instead of replacing it, so it can follow earlier replace or
         * single-element calls.
         */
        public Builder addAllLatestResolvedInputs(@Nonnull Iterable<InputSpec> latestResolvedInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.latestResolvedInputs, Preconditions.checkNotNull(latestResolvedInputs, "latestResolvedInputs cannot be null"));
            return this;
        }

        /**
         * Adds one spec to the current set. Adding a spec equal to one already present leaves the
         * set unchanged.
         */
        public Builder latestResolvedInputs(InputSpec latestResolvedInputs) {
            checkNotBuilt();
            this.latestResolvedInputs.add(latestResolvedInputs);
            return this;
        }

        /**
         * Follows the same replace, append and single-add pattern as latestResolvedInputs, with
         * the same JSON null skipping.
         */
        @JsonSetter(value = "earlierResolvedInputs", nulls = Nulls.SKIP)
        public Builder earlierResolvedInputs(@Nonnull Iterable<InputSpec> earlierResolvedInputs) {
            checkNotBuilt();
            this.earlierResolvedInputs =
                    ConjureCollections.newSet(Preconditions.checkNotNull(earlierResolvedInputs, "earlierResolvedInputs cannot be null"));
            return this;
        }

        public Builder addAllEarlierResolvedInputs(@Nonnull Iterable<InputSpec> earlierResolvedInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.earlierResolvedInputs, Preconditions.checkNotNull(earlierResolvedInputs, "earlierResolvedInputs cannot be null"));
            return this;
        }

        public Builder earlierResolvedInputs(InputSpec earlierResolvedInputs) {
            checkNotBuilt();
            this.earlierResolvedInputs.add(earlierResolvedInputs);
            return this;
        }

        /**
         * Follows the same replace, append and single-add pattern, applied to the per-transaction
         * update requests.
         */
        @JsonSetter(value = "updateTransactionRequests", nulls = Nulls.SKIP)
        public Builder updateTransactionRequests(@Nonnull Iterable<UpdateTransactionRequest> updateTransactionRequests) {
            checkNotBuilt();
            this.updateTransactionRequests =
                    ConjureCollections.newSet(Preconditions.checkNotNull(updateTransactionRequests, "updateTransactionRequests cannot be null"));
            return this;
        }

        public Builder addAllUpdateTransactionRequests(@Nonnull Iterable<UpdateTransactionRequest> updateTransactionRequests) {
            checkNotBuilt();
            ConjureCollections.addAll(this.updateTransactionRequests, Preconditions.checkNotNull(updateTransactionRequests, "updateTransactionRequests cannot be null"));
            return this;
        }

        public Builder updateTransactionRequests(UpdateTransactionRequest updateTransactionRequests) {
            checkNotBuilt();
            this.updateTransactionRequests.add(updateTransactionRequests);
            return this;
        }

        /**
         * The flag is set before construction, so even when the constructor throws for missing
         * fields this builder stays spent and a new one is needed.
         */
        @CheckReturnValue
        public UpdateTransactionsRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new UpdateTransactionsRequest(
                    jobRid, runRid, branch, userId, latestResolvedInputs, earlierResolvedInputs, updateTransactionRequests);
        }

        /**
         * Throws a state exception once build() has run, which guards every setter and build()
         * itself.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
