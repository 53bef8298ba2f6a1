/*
 * Holds an immutable result that pairs a set of JobSpecAndBranch values with a set of project
 * resource identifiers. Values are assembled through the nested Builder, the of factory, or
 * Jackson deserialization, and all three routes go through the Builder's setters. build() hands
 * the Builder's two collections to the private constructor, which throws if either is null and
 * then exposes each through a read-only wrapper. Because the Builder locks itself after build(),
 * those collections cannot be changed through it later. equals and the lazily cached hashCode both
 * depend on the two sets.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.JobSpecAndBranch;
import com.palantir.logsafe.Arg;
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
        builder = ResolveBuildResponse2.Builder.class
)
public final class ResolveBuildResponse2 {
    /**
     * Holds the hash once computed; 0 marks it as not yet computed, so a true hash of 0 is
     * computed again on each call.
     */
    private int memoizedHashCode;
    private final Set<JobSpecAndBranch> jobSpecsWithBranch;
    private final Set<@Safe ResourceIdentifier> projectRids;

    private ResolveBuildResponse2(Set<JobSpecAndBranch> jobSpecsWithBranch, Set<@Safe ResourceIdentifier> projectRids) {
        validateFields(jobSpecsWithBranch, projectRids);
        // The read-only wrappers sit over the builder's collections themselves; immutability rests
        // on the builder refusing mutators once built.
        this.jobSpecsWithBranch = Collections.unmodifiableSet(jobSpecsWithBranch);
        this.projectRids = Collections.unmodifiableSet(projectRids);
    }

    @JsonProperty("jobSpecsWithBranch")
    public Set<JobSpecAndBranch> getJobSpecsWithBranch() {
        return this.jobSpecsWithBranch;
    }

    @JsonProperty("projectRids")
    @Safe
    public Set<@Safe ResourceIdentifier> getProjectRids() {
        return this.projectRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ResolveBuildResponse2 && this.equalTo((ResolveBuildResponse2) other);
    }

    private boolean equalTo(ResolveBuildResponse2 other) {
        // A false result is returned early only when both sides have cached, unequal hashes;
        // otherwise both sets are compared by their own equals.
        return this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode ? false : this.jobSpecsWithBranch.equals(other.jobSpecsWithBranch) && this.projectRids.equals(other.projectRids);
    }

    @Override
    public int hashCode() {
        int h = this.memoizedHashCode;
        if (h == 0) {
            // Starts at 1 and folds each set hash with multiplier 31; for example, set hashes 5
            // and 7 give (31 + 5) * 31 + 7 = 1123.
            h = 1;
            h = 31 * h + this.jobSpecsWithBranch.hashCode();
            h = 31 * h + this.projectRids.hashCode();
            this.memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveBuildResponse2{jobSpecsWithBranch: " + this.jobSpecsWithBranch + ", projectRids: " + this.projectRids + "}";
    }

    public static ResolveBuildResponse2 of(Set<JobSpecAndBranch> jobSpecsWithBranch, @Safe Set<@Safe ResourceIdentifier> projectRids) {
        // Goes through the builder, so a null argument fails in the setter's null check rather
        // than in validateFields.
        return builder().jobSpecsWithBranch(jobSpecsWithBranch).projectRids(projectRids).build();
    }

    private static void validateFields(Set<JobSpecAndBranch> jobSpecsWithBranch, Set<@Safe ResourceIdentifier> projectRids) {
        // Left null unless a field is missing, so a valid response creates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecsWithBranch, "jobSpecsWithBranch");
        missingFields = addFieldIfMissing(missingFields, projectRids, "projectRids");
        if (missingFields != null) {
            // The thrown exception lists each null field by name, for example [projectRids] when
            // only that set was null.
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            // Created on the first missing field with room for both, then reused for the second.
            missingFields = prev != null ? prev : new ArrayList(2);
            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static ResolveBuildResponse2.Builder builder() {
        return new ResolveBuildResponse2.Builder();
    }

    /**
     * One-shot builder that doubles as the Jackson deserialization target; JSON properties it does
     * not recognise are ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts as an empty set, so a response can be built without adding any entries.
         */
        private Set<JobSpecAndBranch> jobSpecsWithBranch = ConjureCollections.newSet();
        private Set<@Safe ResourceIdentifier> projectRids = ConjureCollections.newSet();
        /**
         * Flipped to true by build(); afterward, checkNotBuilt rejects every setter, add and
         * repeat build().
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Copies both sets from an existing response via the setters; it must be called before
         * build(), and subsequent setter calls overwrite what it copied.
         */
        public ResolveBuildResponse2.Builder from(ResolveBuildResponse2 other) {
            this.checkNotBuilt();
            this.jobSpecsWithBranch(other.getJobSpecsWithBranch());
            this.projectRids(other.getProjectRids());
            return this;
        }

        /**
         * Nulls.SKIP leaves the empty default when the JSON value is null, instead of reaching
         * checkNotNull.
         */
        @JsonSetter(
                value = "jobSpecsWithBranch",
                nulls = Nulls.SKIP
        )
        public ResolveBuildResponse2.Builder jobSpecsWithBranch(@Nonnull Iterable<JobSpecAndBranch> jobSpecsWithBranch) {
            this.checkNotBuilt();
            // Overwrites the whole set, dropping entries added earlier by addAll or single adds.
            this.jobSpecsWithBranch = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecsWithBranch, "jobSpecsWithBranch cannot be null"));
            return this;
        }

        public ResolveBuildResponse2.Builder addAllJobSpecsWithBranch(@Nonnull Iterable<JobSpecAndBranch> jobSpecsWithBranch) {
            this.checkNotBuilt();
            // Adds to what is already collected; an entry equal to an existing one leaves the set
            // unchanged.
            ConjureCollections.addAll(this.jobSpecsWithBranch, Preconditions.checkNotNull(jobSpecsWithBranch, "jobSpecsWithBranch cannot be null"));
            return this;
        }

        public ResolveBuildResponse2.Builder jobSpecsWithBranch(JobSpecAndBranch jobSpecsWithBranch) {
            this.checkNotBuilt();
            // Adds a single entry to the current set without checking it for null.
            this.jobSpecsWithBranch.add(jobSpecsWithBranch);
            return this;
        }

        @JsonSetter(
                value = "projectRids",
                nulls = Nulls.SKIP
        )
        public ResolveBuildResponse2.Builder projectRids(@Nonnull Iterable<@Safe ResourceIdentifier> projectRids) {
            this.checkNotBuilt();
            // Overwrites all identifiers collected so far; use addAllProjectRids to append
            // instead.
            this.projectRids = ConjureCollections.newSet(Preconditions.checkNotNull(projectRids, "projectRids cannot be null"));
            return this;
        }

        public ResolveBuildResponse2.Builder addAllProjectRids(@Nonnull Iterable<@Safe ResourceIdentifier> projectRids) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.projectRids, Preconditions.checkNotNull(projectRids, "projectRids cannot be null"));
            return this;
        }

        public ResolveBuildResponse2.Builder projectRids(@Safe ResourceIdentifier projectRids) {
            this.checkNotBuilt();
            this.projectRids.add(projectRids);
            return this;
        }

        @CheckReturnValue
        public ResolveBuildResponse2 build() {
            // Checked first, so calling build() twice throws instead of creating a second response
            // that shares these collections.
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new ResolveBuildResponse2(this.jobSpecsWithBranch, this.projectRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
