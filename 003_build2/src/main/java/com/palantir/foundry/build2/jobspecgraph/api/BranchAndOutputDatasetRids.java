/*
 * Holds an immutable pairing of one Branch with a set of dataset resource identifiers, read and
 * written as JSON under "datasetRids" and "branch". Instances come only from the nested Builder,
 * which is used directly, through of, or by Jackson as the deserialization target. build hands the
 * builder's set to the private constructor, which checks that both fields are present and wraps
 * the set read-only. The builder works only once, and equals and hashCode share a lazily cached
 * hash so that unequal pairs are rejected quickly.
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes the output datasets of a job.
 */
@Unsafe
@JsonDeserialize(builder = BranchAndOutputDatasetRids.Builder.class)
public final class BranchAndOutputDatasetRids {
    private final Set<ResourceIdentifier> datasetRids;

    private final Branch branch;

    /**
     * Zero means the hash has not been computed yet; a pair whose real hash is 0 is recomputed on
     * every call, which still gives the same answer.
     */
    private int memoizedHashCode;

    private BranchAndOutputDatasetRids(Set<ResourceIdentifier> datasetRids, Branch branch) {
        // Validation runs before any field is stored, so a missing branch throws
        // SafeIllegalArgumentException and no half-built object escapes.
        validateFields(datasetRids, branch);
        // Collections.unmodifiableSet gives a read-only view over the builder's set, not a copy;
        // the builder's build-once guard is what stops that set from being changed afterwards.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branch = branch;
    }

    /**
     * The output datasets of a job.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BranchAndOutputDatasetRids
                        && equalTo((BranchAndOutputDatasetRids) other));
    }

    private boolean equalTo(BranchAndOutputDatasetRids other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; uncached (zero) hashes fall through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // With datasetRids hash a and branch hash b, the result is 31*(31+a)+b = 961+31a+b, in
            // int arithmetic that may wrap.
            h = 31 * h + datasetRids.hashCode();
            h = 31 * h + branch.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Annotated @Unsafe, so this text, which includes the branch, is not marked as safe to
        // log.
        return "BranchAndOutputDatasetRids{"
                + "datasetRids: " + datasetRids
                + ", branch: " + branch
                + "}";
    }

    public static BranchAndOutputDatasetRids of(@Safe Set<ResourceIdentifier> datasetRids, Branch branch) {
        return builder().datasetRids(datasetRids).branch(branch).build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids, Branch branch) {
        // The list is created only when the first missing field is found; for example, a builder
        // given rids but no branch throws with missingFields = [branch].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it appends fieldName to prev, or
     * to a new list sized for this type's two fields.
     */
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty set, so a build without any rids succeeds with an empty set, and only
         * branch can actually be missing.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private Branch branch;

        /**
         * Set by build; once it is true, every mutator and build itself throw, which keeps edits
         * from reaching the set already shared with the built object.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * The rids go through the replacing setter, so any rids added before from are discarded.
         */
        public Builder from(BranchAndOutputDatasetRids other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            branch(other.getBranch());
            return this;
        }

        /**
         * The output datasets of a job.
         */
        @JsonSetter(value = "datasetRids", nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the current set instead of merging into it; Nulls.SKIP makes a JSON null
            // leave the default empty set in place instead of failing.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Adds to the existing set rather than replacing it, so an identifier that is already
            // present is not added a second time.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            // This JSON setter has no null-skip, so an explicit JSON null reaches checkNotNull and
            // throws.
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @CheckReturnValue
        public BranchAndOutputDatasetRids build() {
            checkNotBuilt();
            // The flag is set before construction, so even when validation throws, this builder
            // cannot be used again.
            _buildInvoked = true;
            return new BranchAndOutputDatasetRids(datasetRids, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
