/*
 * Describes an immutable request that names the job resource identifiers to analyze and the report
 * decorations to compute, readable and writable as JSON through Jackson. The nested builder is the
 * only way to create one: it begins with two empty sets, its setters replace or extend them, and
 * build() hands both to the private constructor, which checks for nulls and exposes them
 * read-only. After build() every builder method throws, which keeps the wrapped sets fixed.
 * Equality compares the two sets, and the hash code is calculated lazily and remembered.
 */
package com.palantir.foundry.build2.runner.api;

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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = DecoratedJobReportRequest.Builder.class)
public final class DecoratedJobReportRequest {
    /**
     * Read-only view of the builder's set; non-null after construction.
     */
    private final Set<ResourceIdentifier> jobRids;

    private final Set<ReportDecoration> decorations;

    /**
     * Holds the hash once computed; 0 stands for not computed, so a genuine hash of 0 is
     * recalculated each time.
     */
    private int memoizedHashCode;

    /**
     * Checks for null fields first, so the error names the field, then wraps both sets read-only
     * without rebuilding them.
     */
    private DecoratedJobReportRequest(Set<ResourceIdentifier> jobRids, Set<ReportDecoration> decorations) {
        validateFields(jobRids, decorations);
        this.jobRids = Collections.unmodifiableSet(jobRids);
        this.decorations = Collections.unmodifiableSet(decorations);
    }

    /**
     * The list of jobs to be analyzed.
     */
    @JsonProperty("jobRids")
    @Safe
    public Set<ResourceIdentifier> getJobRids() {
        return jobRids;
    }

    /**
     * What decorations to compute.
     */
    @JsonProperty("decorations")
    public Set<ReportDecoration> getDecorations() {
        return decorations;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DecoratedJobReportRequest && equalTo((DecoratedJobReportRequest) other));
    }

    @SuppressWarnings("ReferenceEquality")
    private boolean equalTo(DecoratedJobReportRequest other) {
        // Two cached, differing hashes prove inequality, letting this return before comparing the
        // sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRids.equals(other.jobRids) && decorations.equals(other.decorations);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Example: jobRids hash 5 and an empty decorations set, whose hash is 0, give 31*1+5 = 36,
        // then 31*36+0 = 1116.
        if (result == 0) {
            result = 1;
            result = 31 * result + jobRids.hashCode();
            result = 31 * result + decorations.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DecoratedJobReportRequest{" + "jobRids: " + jobRids + ", decorations: " + decorations + "}";
    }

    /**
     * Uses the builder so the same null checks and validation apply as for JSON input.
     */
    public static DecoratedJobReportRequest of(
            @Safe Set<ResourceIdentifier> jobRids, Set<ReportDecoration> decorations) {
        return builder().jobRids(jobRids).decorations(decorations).build();
    }

    /**
     * Lists every missing field in one exception rather than stopping at the first.
     */
    private static void validateFields(Set<ResourceIdentifier> jobRids, Set<ReportDecoration> decorations) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRids, "jobRids");
        missingFields = addFieldIfMissing(missingFields, decorations, "decorations");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when a field is missing and otherwise passes prev through, so a null
     * result means all fields are present.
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
         * Empty by default, so omitting jobRids from JSON yields an empty set rather than a
         * validation error.
         */
        private Set<@Safe ResourceIdentifier> jobRids = ConjureCollections.newSet();
        private Set<ReportDecoration> decorations = ConjureCollections.newSet();

        /**
         * Once true, checkNotBuilt rejects every further call on this builder.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites both sets with those of other instead of merging them.
         */
        public Builder from(DecoratedJobReportRequest other) {
            checkNotBuilt();
            jobRids(other.getJobRids());
            decorations(other.getDecorations());
            return this;
        }

        /**
         * The list of jobs to be analyzed.
         */
        @JsonSetter(
                value = "jobRids",
                nulls = Nulls.SKIP)
        public Builder jobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            // Replaces the current set; a JSON null is skipped under Nulls.SKIP and leaves it as
            // is, while a direct null argument throws.
            checkNotBuilt();
            this.jobRids =
                    ConjureCollections.newSet(Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements to {@code jobRids} set.
         */
        public Builder addAllJobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            // Merges into the existing set; duplicates collapse into one element.
            checkNotBuilt();
            ConjureCollections.addAll(this.jobRids, Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        /**
         * The list of jobs to be analyzed.
         */
        public Builder jobRids(@Safe ResourceIdentifier jobRids) {
            // Adds one rid to the set; a rid already present changes nothing.
            checkNotBuilt();
            this.jobRids.add(jobRids);
            return this;
        }

        /**
         * What decorations to compute.
         */
        @JsonSetter(
                value = "decorations",
                nulls = Nulls.SKIP)
        public Builder decorations(@Nonnull Iterable<ReportDecoration> decorations) {
            // Replaces the decorations set; a JSON null is skipped and the previous set is kept.
            checkNotBuilt();
            this.decorations = ConjureCollections.newSet(
                    Preconditions.checkNotNull(decorations, "decorations cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements to {@code decorations} set.
         */
        public Builder addAllDecorations(@Nonnull Iterable<ReportDecoration> decorations) {
            // Adds to the decorations already collected instead of replacing them.
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.decorations, Preconditions.checkNotNull(decorations, "decorations cannot be null"));
            return this;
        }

        /**
         * What decorations to compute.
         */
        public Builder decorations(ReportDecoration decorations) {
            checkNotBuilt();
            this.decorations.add(decorations);
            return this;
        }

        @CheckReturnValue
        public DecoratedJobReportRequest build() {
            checkNotBuilt();
            // Marked before construction, so a build that fails validation still closes the
            // builder.
            _buildInvoked = true;
            return new DecoratedJobReportRequest(jobRids, decorations);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
