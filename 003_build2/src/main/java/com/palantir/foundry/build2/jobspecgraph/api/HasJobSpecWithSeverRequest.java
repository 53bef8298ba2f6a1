/*
 * Holds an immutable request that pairs a set of dataset identifiers with an optional branch.
 * Instances come from the nested Builder or the of() shortcut, and Jackson deserializes through
 * the same Builder. build() locks the builder and hands its values to the private constructor,
 * which checks for nulls and wraps the set read-only. Equality covers both fields, and the hash is
 * cached after its first computation.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = HasJobSpecWithSeverRequest.Builder.class)
public final class HasJobSpecWithSeverRequest {
    private final Set<ResourceIdentifier> datasetRids;

    private final Optional<Branch> branch;

    /**
     * Zero means not yet computed; hashCode fills it, and equalTo uses it to reject pairs with
     * differing cached hashes before comparing fields.
     */
    private int memoizedHashCode;

    private HasJobSpecWithSeverRequest(Set<ResourceIdentifier> datasetRids, Optional<Branch> branch) {
        validateFields(datasetRids, branch);
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branch = branch;
    }

    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branch")
    public Optional<Branch> getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof HasJobSpecWithSeverRequest && equalTo((HasJobSpecWithSeverRequest) other));
    }

    private boolean equalTo(HasJobSpecWithSeverRequest other) {
        // A mismatch between two already-cached hashes proves inequality; a zero on either side
        // falls through to the field comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the two field hashes as (31 + setHash) * 31 + branchHash. Optional.equals
            // makes an empty branch unequal to any present one.
            int hash = 1;
            hash = 31 * hash + datasetRids.hashCode();
            hash = 31 * hash + branch.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "HasJobSpecWithSeverRequest{" + "datasetRids: " + datasetRids + ", branch: " + branch + "}";
    }

    /**
     * Wraps the branch with Optional.of, so a null branch throws NullPointerException here instead
     * of meaning no branch; callers who want an empty branch use the builder.
     */
    public static HasJobSpecWithSeverRequest of(@Safe Set<ResourceIdentifier> datasetRids, Branch branch) {
        return builder().datasetRids(datasetRids).branch(Optional.of(branch)).build();
    }

    /**
     * The builder starts both fields non-null and its setters reject null, so unset fields come
     * through as an empty set and an empty Optional rather than being reported missing.
     */
    private static void validateFields(Set<ResourceIdentifier> datasetRids, Optional<Branch> branch) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        /**
         * Defaults to empty, so omitting the branch in JSON or in builder calls yields a request
         * without one rather than an error.
         */
        private Optional<Branch> branch = Optional.empty();

        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Overwrites both fields through the replacing setters and, like every other mutator, must
         * run before build().
         */
        public Builder from(HasJobSpecWithSeverRequest other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            branch(other.getBranch());
            return this;
        }

        /**
         * The datasets' rids
         * <p>
         * If datasetRids is not set, defaults to an empty set.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP
        )
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces rather than merges, so earlier adds are dropped. Jackson skips a JSON null,
            // which leaves the current set in place.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null")); return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null")); return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * The branch
         * <p>
         * If branch is not set, defaults to an empty Optional.
         */
        @JsonSetter(
                value = "branch",
                nulls = Nulls.SKIP
        )
        public Builder branch(@Nonnull Optional<Branch> branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null"); return this;
        }

        /**
         * Both branch setters replace the current value; this one rejects null before wrapping,
         * with the same message as the Optional form.
         */
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Optional.of(Preconditions.checkNotNull(branch, "branch cannot be null"));
            return this;
        }

        @CheckReturnValue
        public HasJobSpecWithSeverRequest build() {
            checkNotBuilt();
            // The builder is locked before construction, so a builder whose build() throws cannot
            // be reused.
            _buildInvoked = true;
            return new HasJobSpecWithSeverRequest(datasetRids, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
