/*
 * Holds an immutable request value: two resource identifiers, a branch with its fallbacks, an
 * optional user and three sets. Jackson reads and writes it as JSON. Instances come only from the
 * nested Builder, and Jackson deserializes through that builder as well. The setters fill mutable
 * fields, and build() passes them to the private constructor, which rejects nulls and wraps the
 * sets as unmodifiable views. Once build() has run, the builder refuses every further call, so the
 * wrapped sets are no longer changed through it. Equality and hashing cover all eight fields, and
 * the hash is cached after its first computation.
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
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetOrStartTransactionsRequest.Builder.class)
public final class GetOrStartTransactionsRequest {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier runRid;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    /**
     * Never null after construction; an absent user is Optional.empty(), which is also the
     * builder's default.
     */
    private final Optional<UserId> userId;

    /**
     * Unmodifiable view over the set the builder held at build time; duplicate elements collapse
     * by their equals.
     */
    private final Set<InputSpec> inputSpecs;

    private final Set<Provenance> provenance;

    private final Set<GetOrStartTransactionRequest> getOrStartTransactionRequests;

    /**
     * Zero means the hash has not been computed yet, so a value whose real hash is 0 recomputes it
     * on every call.
     */
    private int memoizedHashCode;

    private GetOrStartTransactionsRequest(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<UserId> userId,
            Set<InputSpec> inputSpecs,
            Set<Provenance> provenance,
            Set<GetOrStartTransactionRequest> getOrStartTransactionRequests) {
        // Runs before any assignment, so an instance with a null field is never created, and one
        // exception names every missing field at once.
        validateFields(jobRid, runRid, branch, branchFallbacks, userId, inputSpecs, provenance, getOrStartTransactionRequests);
        this.jobRid = jobRid;
        this.runRid = runRid;
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
        this.userId = userId;
        // unmodifiableSet wraps the builder's own set rather than copying it. The contents stay
        // fixed because the builder blocks all mutators after build().
        this.inputSpecs = Collections.unmodifiableSet(inputSpecs);
        this.provenance = Collections.unmodifiableSet(provenance);
        this.getOrStartTransactionRequests = Collections.unmodifiableSet(getOrStartTransactionRequests);
    }

    /**
     * @return the jobRid of type {@link ResourceIdentifier}
     */
    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    /**
     * @return the runRid of type {@link ResourceIdentifier}
     */
    @JsonProperty("runRid")
    @Safe
    public ResourceIdentifier getRunRid() {
        return runRid;
    }

    /**
     * @return the branch of type {@link Branch}
     */
    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    /**
     * @return the branchFallbacks of type {@link BranchFallbacks}
     */
    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("userId")
    public Optional<UserId> getUserId() {
        return userId;
    }

    @JsonProperty("inputSpecs")
    public Set<InputSpec> getInputSpecs() {
        return inputSpecs;
    }

    @JsonProperty("provenance")
    @Deprecated
    public Set<Provenance> getProvenance() {
        return provenance;
    }

    @JsonProperty("getOrStartTransactionRequests")
    public Set<GetOrStartTransactionRequest> getGetOrStartTransactionRequests() {
        return getOrStartTransactionRequests;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The class is final, so instanceof accepts exactly this type; the identity check skips
        // field comparison for the same object.
        return this == obj || (obj instanceof GetOrStartTransactionsRequest && equalTo((GetOrStartTransactionsRequest) obj));
    }

    private boolean equalTo(GetOrStartTransactionsRequest other) {
            // If both hashes are cached and differ, the values cannot be equal, so this returns
            // early. If either is still 0 (not computed), it falls through to the full comparison.
            if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        return jobRid.equals(other.jobRid) && runRid.equals(other.runRid) && branch.equals(other.branch) && branchFallbacks.equals(other.branchFallbacks) && userId.equals(other.userId) && inputSpecs.equals(other.inputSpecs) && provenance.equals(other.provenance) && getOrStartTransactionRequests.equals(other.getOrStartTransactionRequests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and, for each field in declaration order, multiplies by 31 and adds that
            // field's hash, wrapping on int overflow. For example, first two field hashes of 2 and
            // 3 give 31*1+2=33, then 31*33+3=1026.
            int hash = 1;
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + runRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + userId.hashCode();
            hash = 31 * hash + inputSpecs.hashCode();
            hash = 31 * hash + provenance.hashCode();
            hash = 31 * hash + getOrStartTransactionRequests.hashCode();
            result = hash;
            // Cached for later calls and for the shortcut in equalTo; the fields are final, so the
            // value stays valid.
            memoizedHashCode = hash;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including the user and all set contents, which is why this method is
        // marked @Unsafe.
        return "GetOrStartTransactionsRequest{" +"jobRid: " + jobRid + ", " + "runRid: " + runRid + ", " + "branch: " + branch + ", " + "branchFallbacks: " + branchFallbacks + ", " + "userId: " + userId + ", " + "inputSpecs: " + inputSpecs + ", " + "provenance: " + provenance + ", " + "getOrStartTransactionRequests: " + getOrStartTransactionRequests + "}";
    }

    private static void validateFields(
            ResourceIdentifier jobRid,
            ResourceIdentifier runRid,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<UserId> userId,
            Set<InputSpec> inputSpecs,
            Set<Provenance> provenance,
            Set<GetOrStartTransactionRequest> getOrStartTransactionRequests) {
        // Stays null until the first missing field, so no list is allocated on the common path
        // where everything is set.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, runRid, "runRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        // Through the builder, userId and the three sets start non-null and their setters reject
        // null. In practice, only jobRid, runRid, branch and branchFallbacks can be reported here.
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        missingFields = addFieldIfMissing(missingFields, inputSpecs, "inputSpecs");
        missingFields = addFieldIfMissing(missingFields, provenance, "provenance");
        missingFields = addFieldIfMissing(missingFields, getOrStartTransactionRequests, "getOrStartTransactionRequests");
        if (missingFields != null) {
            // The message is constant; the missing names travel as a SafeArg, so logsafe treats
            // them as loggable.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 8 matches the field count, enough to hold every name if all fields are
                // missing.
                missingFields = new ArrayList<String>(8);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * JSON properties without a matching setter are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier runRid;

        private Branch branch;

        private BranchFallbacks branchFallbacks;

        /**
         * These four defaults let a caller or a JSON body omit the user and the sets. The four
         * fields above default to null and must be set before build().
         */
        private Optional<UserId> userId = Optional.empty();

        private Set<InputSpec> inputSpecs = ConjureCollections.newSet();

        private Set<Provenance> provenance = ConjureCollections.newSet();

        private Set<GetOrStartTransactionRequest> getOrStartTransactionRequests = ConjureCollections.newSet();

        /**
         * Set by build(); checkNotBuilt reads it to make the builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so every earlier value in this builder is
         * overwritten, and the sets are replaced rather than merged.
         */
        public Builder from(GetOrStartTransactionsRequest other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            runRid(other.getRunRid());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            userId(other.getUserId());
            inputSpecs(other.getInputSpecs());
            provenance(other.getProvenance());
            getOrStartTransactionRequests(other.getGetOrStartTransactionRequests());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            // This setter has no Nulls.SKIP, so an explicit JSON null for jobRid reaches it and
            // fails here rather than at build().
            Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            this.jobRid = jobRid;
            return this;
        }

        @JsonSetter("runRid")
        public Builder runRid(@Nonnull @Safe ResourceIdentifier runRid) {
            checkNotBuilt();
            Preconditions.checkNotNull(runRid, "runRid cannot be null");
            this.runRid = runRid;
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            Preconditions.checkNotNull(branch, "branch cannot be null");
            this.branch = branch;
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            this.branchFallbacks = branchFallbacks;
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the Optional.empty() default in place instead of
         * calling this setter.
         */
        @JsonSetter(
                value = "userId",
                nulls = Nulls.SKIP)
        public Builder userId(@Nonnull Optional<UserId> userId) {
            checkNotBuilt();
            Preconditions.checkNotNull(userId, "userId cannot be null");
            this.userId = userId;
            return this;
        }

        /**
         * Convenience overload that wraps a present user in Optional.of; Jackson uses only the
         * Optional overload.
         */
        public Builder userId(@Nonnull UserId userId) {
            checkNotBuilt();
            Preconditions.checkNotNull(userId, "userId cannot be null");
            this.userId = Optional.of(userId);
            return this;
        }

        @JsonSetter(
                value = "inputSpecs",
                nulls = Nulls.SKIP)
        public Builder inputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null");
            // Replaces the whole set, discarding anything added before, unlike addAllInputSpecs,
            // which merges.
            this.inputSpecs = ConjureCollections.newSet(inputSpecs);
            return this;
        }

        public Builder addAllInputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null");
            // Merges into the current set, keeping earlier elements; elements already present are
            // not duplicated.
            ConjureCollections.addAll(this.inputSpecs, inputSpecs);
            return this;
        }

        public Builder inputSpecs(InputSpec inputSpecs) {
            checkNotBuilt();
            this.inputSpecs.add(inputSpecs);
            return this;
        }

        /**
         * Deprecated along with the getter, but still read from JSON; a null skips to the empty
         * default.
         */
        @Deprecated
        @JsonSetter(
                value = "provenance",
                nulls = Nulls.SKIP)
        public Builder provenance(@Nonnull Iterable<Provenance> provenance) {
            checkNotBuilt();
            Preconditions.checkNotNull(provenance, "provenance cannot be null");
            this.provenance = ConjureCollections.newSet(provenance);
            return this;
        }

        @Deprecated
        public Builder addAllProvenance(@Nonnull Iterable<Provenance> provenance) {
            checkNotBuilt();
            Preconditions.checkNotNull(provenance, "provenance cannot be null");
            ConjureCollections.addAll(this.provenance, provenance);
            return this;
        }

        @Deprecated
        public Builder provenance(Provenance provenance) {
            checkNotBuilt();
            this.provenance.add(provenance);
            return this;
        }

        @JsonSetter(
                value = "getOrStartTransactionRequests",
                nulls = Nulls.SKIP)
        public Builder getOrStartTransactionRequests(@Nonnull Iterable<GetOrStartTransactionRequest> getOrStartTransactionRequests) {
            checkNotBuilt();
            Preconditions.checkNotNull(getOrStartTransactionRequests, "getOrStartTransactionRequests cannot be null");
            // Replaces the collected requests; use addAllGetOrStartTransactionRequests or the
            // single-element overload to accumulate.
            this.getOrStartTransactionRequests = ConjureCollections.newSet(getOrStartTransactionRequests);
            return this;
        }

        public Builder addAllGetOrStartTransactionRequests(@Nonnull Iterable<GetOrStartTransactionRequest> getOrStartTransactionRequests) {
            checkNotBuilt();
            Preconditions.checkNotNull(getOrStartTransactionRequests, "getOrStartTransactionRequests cannot be null");
            ConjureCollections.addAll(this.getOrStartTransactionRequests, getOrStartTransactionRequests);
            return this;
        }

        public Builder getOrStartTransactionRequests(GetOrStartTransactionRequest getOrStartTransactionRequests) {
            checkNotBuilt();
            this.getOrStartTransactionRequests.add(getOrStartTransactionRequests);
            return this;
        }

        @CheckReturnValue
        public GetOrStartTransactionsRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. If validation throws for missing
            // fields, this builder is still locked, and a retry needs a new builder.
            _buildInvoked = true;
            return new GetOrStartTransactionsRequest(jobRid, runRid, branch, branchFallbacks, userId, inputSpecs, provenance, getOrStartTransactionRequests);
        }

        private void checkNotBuilt() {
            // Every mutator and build() call this first, so any call after a build fails the state
            // check.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
