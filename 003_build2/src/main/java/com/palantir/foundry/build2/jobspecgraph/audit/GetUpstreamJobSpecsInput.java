/*
 * Immutable request value naming a branch, a set of dataset resource identifiers, branch
 * fallbacks, and a set of dataset ids to ignore, created only through the nested Builder that
 * Jackson also uses for JSON. The builder collects all four fields; build() passes them to the
 * private constructor, which throws if any is null and wraps both sets read-only. branch and
 * branchFallbacks have no default, so they must be set before build(), while both sets start
 * empty. Each builder builds once, and equality and hashing cover all four fields with the hash
 * cached after first use.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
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
@JsonDeserialize(
        builder = GetUpstreamJobSpecsInput.Builder.class)
public final class GetUpstreamJobSpecsInput {
    private final Branch branch;

    /**
     * Read-only view of the builder's dataset set; the builder blocks all mutation after build(),
     * so it no longer changes.
     */
    private final Set<ResourceIdentifier> datasetRids;

    private final BranchFallbacks branchFallbacks;

    /**
     * Read-only view like datasetRids, holding the ids given through the datasetRidsToIgnore
     * setters.
     */
    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    /**
     * Memoized hash; zero means uncomputed, so an object whose combined hash is exactly zero
     * recomputes it each time.
     */
    private int memoizedHashCode;

    private GetUpstreamJobSpecsInput(
            Branch branch,
            Set<ResourceIdentifier> datasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        // Validation runs before any field is assigned, so a missing value aborts construction
        // with no partly built object.
        validateFields(
                branch,
                datasetRids,
                branchFallbacks,
                datasetRidsToIgnore);
        this.branch = branch;
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetUpstreamJobSpecsInput && equalTo((GetUpstreamJobSpecsInput) other));
    }

    private boolean equalTo(GetUpstreamJobSpecsInput other) {
        // Equal objects always hash alike, so if both cached hashes are present and differ the
        // four field comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Calls equals on each field directly, which relies on validateFields having ruled out
        // nulls in the constructor.
        return branch.equals(other.branch)
                && datasetRids.equals(other.datasetRids)
                && branchFallbacks.equals(other.branchFallbacks)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the four field hashes with multiplier 31 starting from 1; with field hashes
            // b, d, f, i the result is 923521 + 29791b + 961d + 31f + i, wrapping on int overflow,
            // so field order matters.
            result = 1;
            result = 31 * result + branch.hashCode();
            result = 31 * result + datasetRids.hashCode();
            result = 31 * result + branchFallbacks.hashCode();
            result = 31 * result + datasetRidsToIgnore.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetUpstreamJobSpecsInput{"
                + "branch: " + branch
                + ", datasetRids: " + datasetRids
                + ", branchFallbacks: " + branchFallbacks
                + ", datasetRidsToIgnore: " + datasetRidsToIgnore
                + "}";
    }

    /**
     * Checks the fields in declaration order and throws one SafeIllegalArgumentException listing
     * every null one; for example a builder that never set branch or branchFallbacks fails with
     * missingFields [branch, branchFallbacks].
     */
    private static void validateFields(Branch branch,
            Set<ResourceIdentifier> datasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields)
            );
        }
    }

    /**
     * The list is created on the first null field, sized 4 to fit all four checked fields, and
     * otherwise prev is returned as is.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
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
        /**
         * Set by build(); every builder method checks it first, so one builder produces at most
         * one request.
         */
        boolean _buildInvoked;

        /**
         * No default: unless a setter or JSON supplies it, build() throws with branch among the
         * missing fields.
         */
        private Branch branch;

        /**
         * Starts empty, so omitting datasetRids in JSON or sending null yields an empty set rather
         * than a validation failure.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        /**
         * Like branch, left null until set, so build() rejects a builder that never received it.
         */
        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Copies all four fields through their setters; the two set setters replace, rather than
         * extend, any ids already in this builder.
         */
        public Builder from(GetUpstreamJobSpecsInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            datasetRids(other.getDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        /**
         * No Nulls.SKIP here, so a JSON null reaches this setter and fails the null check
         * immediately.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP
        )
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the current set entirely; ids added earlier through the other datasetRids
            // setters are dropped.
            this.datasetRids = ConjureCollections.newSet(
            Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Adds into the existing set; ids already present stay single.
            ConjureCollections.addAll(
            this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds one dataset id; a repeated id leaves the set unchanged.
            this.datasetRids.add(datasetRids);
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null leaves the set unchanged, empty unless filled before.
         */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP
        )
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Assigns a new set, so only the ids of the last call to this setter survive.
            this.datasetRidsToIgnore = ConjureCollections.newSet(
            Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Merges the given ids into those already held, keeping each id once.
            ConjureCollections.addAll(
            this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            // Adds one id to ignore; a duplicate has no effect.
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        @CheckReturnValue
        public GetUpstreamJobSpecsInput build() {
            checkNotBuilt();
            // Flag is raised before the constructor, so a build() that fails validation still
            // leaves the builder spent.
            _buildInvoked = true;
            GetUpstreamJobSpecsInput result = new GetUpstreamJobSpecsInput(
                    this.branch,
                    this.datasetRids,
                    this.branchFallbacks,
                    this.datasetRidsToIgnore);
            return result;
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
