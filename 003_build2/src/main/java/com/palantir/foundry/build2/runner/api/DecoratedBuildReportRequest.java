/*
 * Holds an immutable request naming the build resource identifiers to analyze and the report
 * decorations to compute, and maps it to and from JSON through Jackson. Every instance is made by
 * the nested builder: both sets start empty, setters replace or extend them, and build() passes
 * them to the private constructor, which rejects nulls and wraps each set read-only. Once build()
 * has run, every builder method throws, so the sets the instance wraps can no longer be changed
 * through that builder. Equality compares both sets, and the hash code is computed on first use
 * and cached.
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
@JsonDeserialize(builder = DecoratedBuildReportRequest.Builder.class)
public final class DecoratedBuildReportRequest {
    /**
     * Read-only view over the set the builder collected; never null once the constructor returns.
     */
    private final Set<ResourceIdentifier> buildRids;

    private final Set<ReportDecoration> decorations;

    /**
     * Cached hash, where 0 means not yet computed; a hash that really comes out as 0 is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    /**
     * Validation runs before wrapping so a null set is reported by field name; the sets are
     * wrapped rather than rebuilt, and the builder that supplies them refuses further changes
     * after build().
     */
    private DecoratedBuildReportRequest(Set<ResourceIdentifier> buildRids, Set<ReportDecoration> decorations) {
        validateFields(buildRids, decorations);
        this.buildRids = Collections.unmodifiableSet(buildRids);
        this.decorations = Collections.unmodifiableSet(decorations);
    }

    /**
     * The list of builds to be analyzed.
     */
    @JsonProperty("buildRids")
    @Safe
    public Set<ResourceIdentifier> getBuildRids() {
        return buildRids;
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
                || (other instanceof DecoratedBuildReportRequest && equalTo((DecoratedBuildReportRequest) other));
    }

    @SuppressWarnings("ReferenceEquality")
    private boolean equalTo(DecoratedBuildReportRequest other) {
        // When both hashes are cached and differ, the objects cannot be equal because equal
        // objects must hash alike, so the set comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRids.equals(other.buildRids) && decorations.equals(other.decorations);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Example: buildRids hash 2 and decorations hash 3 give 31*1+2 = 33, then 31*33+3 = 1026,
        // which is stored for later calls.
        if (result == 0) {
            result = 1;
            result = 31 * result + buildRids.hashCode();
            result = 31 * result + decorations.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DecoratedBuildReportRequest{"
                + "buildRids: "
                + buildRids
                + ", decorations: "
                + decorations
                + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in the builder's null check instead of
     * reaching the constructor.
     */
    public static DecoratedBuildReportRequest of(
            @Safe Set<ResourceIdentifier> buildRids, Set<ReportDecoration> decorations) {
        return builder().buildRids(buildRids).decorations(decorations).build();
    }

    /**
     * Gathers every missing name before throwing, so one error lists them all; with both sets null
     * the list is [buildRids, decorations].
     */
    private static void validateFields(Set<ResourceIdentifier> buildRids, Set<ReportDecoration> decorations) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRids, "buildRids");
        missingFields = addFieldIfMissing(missingFields, decorations, "decorations");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field, and prev is returned unchanged when the
     * value is present, so null at the end means nothing is missing.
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
         * Starts empty, so a request that never sets rids still builds, with an empty set, instead
         * of failing validation.
         */
        private Set<@Safe ResourceIdentifier> buildRids = ConjureCollections.newSet();
        private Set<ReportDecoration> decorations = ConjureCollections.newSet();

        /**
         * Set by build(); checkNotBuilt reads it so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces both sets with the contents of other, discarding anything added to this builder
         * before.
         */
        public Builder from(DecoratedBuildReportRequest other) {
            checkNotBuilt();
            buildRids(other.getBuildRids());
            decorations(other.getDecorations());
            return this;
        }

        /**
         * The list of builds to be analyzed.
         */
        @JsonSetter(
                value = "buildRids",
                nulls = Nulls.SKIP)
        public Builder buildRids(@Nonnull Iterable<@Safe ResourceIdentifier> buildRids) {
            // Replaces the whole set; Nulls.SKIP makes Jackson ignore a JSON null here and keep
            // the current set, while a null passed directly throws.
            checkNotBuilt();
            this.buildRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(buildRids, "buildRids cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements to {@code buildRids} set.
         */
        public Builder addAllBuildRids(@Nonnull Iterable<@Safe ResourceIdentifier> buildRids) {
            // Appends to the current set instead of replacing it, so rids already present are kept
            // once.
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.buildRids, Preconditions.checkNotNull(buildRids, "buildRids cannot be null"));
            return this;
        }

        /**
         * The list of builds to be analyzed.
         */
        public Builder buildRids(@Safe ResourceIdentifier buildRids) {
            // Adds a single rid; one already present leaves the set unchanged.
            checkNotBuilt();
            this.buildRids.add(buildRids);
            return this;
        }

        /**
         * What decorations to compute.
         */
        @JsonSetter(
                value = "decorations",
                nulls = Nulls.SKIP)
        public Builder decorations(@Nonnull Iterable<ReportDecoration> decorations) {
            checkNotBuilt();
            this.decorations = ConjureCollections.newSet(
                    Preconditions.checkNotNull(decorations, "decorations cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements to {@code decorations} set.
         */
        public Builder addAllDecorations(@Nonnull Iterable<ReportDecoration> decorations) {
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
        public DecoratedBuildReportRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so even when validation throws, this builder
            // stays closed and a retry needs a new builder.
            _buildInvoked = true;
            return new DecoratedBuildReportRequest(buildRids, decorations);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
