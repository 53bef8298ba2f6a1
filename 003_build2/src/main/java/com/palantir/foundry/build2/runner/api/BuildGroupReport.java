/*
 * Immutable value holding a build-group identifier, a set of build identifiers, a branch and
 * branch fallbacks, with JSON mapping through Jackson annotations. The nested Builder gathers the
 * values, and its build-identifier set can be replaced, appended to in bulk, or grown one element
 * at a time. build() passes everything to the private constructor, which rejects null fields and
 * wraps the set in an unmodifiable view. Equality covers all four fields, and hashCode() caches
 * its result for later calls and for the equality shortcut.
 */
package com.palantir.foundry.build2.runner.api;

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
@JsonDeserialize(builder = BuildGroupReport.Builder.class)
public final class BuildGroupReport {
    private final ResourceIdentifier buildGroupRid;
    private final Set<ResourceIdentifier> buildRids;
    private final Branch branch;
    private final BranchFallbacks branchFallbacks;
    /**
     * Cached hash, where 0 means not yet computed; a true hash of 0 is recomputed each time. The
     * field is not volatile, but any racing computations store the same value.
     */
    private int memoizedHashCode;

    private BuildGroupReport(ResourceIdentifier buildGroupRid, Set<ResourceIdentifier> buildRids, Branch branch,
            BranchFallbacks branchFallbacks) {
        // Null checks run before any assignment, so construction either succeeds completely or
        // throws.
        validateFields(buildGroupRid, buildRids, branch, branchFallbacks);
        this.buildGroupRid = buildGroupRid;
        // This is a view over the builder's own set rather than a copy. The builder can no longer
        // change that set, because every mutator fails once build() has run.
        this.buildRids = Collections.unmodifiableSet(buildRids);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("buildRids")
    @Safe
    public Set<ResourceIdentifier> getBuildRids() {
        // The returned set is the unmodifiable view, so callers get UnsupportedOperationException
        // on add or remove.
        return buildRids;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof BuildGroupReport && equalTo((BuildGroupReport) other);
    }

    private boolean equalTo(BuildGroupReport other) {
        // Differing cached hash codes mean the instances cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores element order, so reports whose build identifiers were added in
        // different orders compare equal when the other fields also match.
        return buildGroupRid.equals(other.buildGroupRid) && buildRids.equals(other.buildRids)
                && branch.equals(other.branch) && branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds four field hashes with multiplier 31. For field hashes 1, 2, 3 and 4 the
            // result is (((32*31+2)*31+3)*31+4) = 955331.
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + buildRids.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Marked @Unsafe like the class, because the text includes branch and branchFallbacks,
        // which carry no @Safe marking, unlike the two identifier fields.
        return "BuildGroupReport{buildGroupRid: " + buildGroupRid + ", buildRids: " + buildRids + ", branch: " + branch
                + ", branchFallbacks: " + branchFallbacks + "}";
    }

    private static void validateFields(ResourceIdentifier buildGroupRid, Set<ResourceIdentifier> buildRids,
            Branch branch, BranchFallbacks branchFallbacks) {
        // Built lazily and returned through each call, so the list exists only if something is
        // missing. Several missing fields are named in one exception, for example [buildGroupRid,
        // branch].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, buildRids, "buildRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Flips to true in build(). Every mutator and build() check it, so the builder is
         * single-use and its set is frozen once the report exists.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier buildGroupRid;
        /**
         * Starts as an empty set, so a builder that never receives build identifiers produces a
         * report with an empty set instead of failing validation for buildRids.
         */
        private Set<@Safe ResourceIdentifier> buildRids = ConjureCollections.newSet();
        private Branch branch;
        private BranchFallbacks branchFallbacks;

        private Builder() {}

        /**
         * Reuses the public setters, so copying applies the same checks. The source's set goes
         * through the replacing buildRids(Iterable), not the appending variant.
         */
        public Builder from(BuildGroupReport other) {
            checkNotBuilt();
            buildGroupRid(other.getBuildGroupRid());
            buildRids(other.getBuildRids());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for an explicit JSON null, leaving the empty
         * default in place instead of hitting the null check. A JSON array present in the input
         * replaces whatever the builder held.
         */
        @JsonSetter(value = "buildRids", nulls = Nulls.SKIP)
        public Builder buildRids(@Nonnull Iterable<@Safe ResourceIdentifier> buildRids) {
            checkNotBuilt();
            this.buildRids = ConjureCollections.newSet(Preconditions.checkNotNull(buildRids, "buildRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it. Starting from {a},
         * addAllBuildRids([b]) leaves {a, b}, while buildRids([b]) leaves {b}; duplicates collapse
         * because the target is a set.
         */
        public Builder addAllBuildRids(@Nonnull Iterable<@Safe ResourceIdentifier> buildRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.buildRids, Preconditions.checkNotNull(buildRids, "buildRids cannot be null"));
            return this;
        }

        /**
         * Despite sharing its name with the bulk setter, this overload adds one identifier to the
         * current set instead of replacing it.
         */
        public Builder buildRids(@Safe ResourceIdentifier buildRids) {
            checkNotBuilt();
            this.buildRids.add(buildRids);
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @CheckReturnValue
        public BuildGroupReport build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Fields that were never set reach the constructor as null and fail validation there;
            // buildRids is the exception, since it is never null.
            return new BuildGroupReport(buildGroupRid, buildRids, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
