/*
 * Request carrying a set of build resource identifiers, the batch form of the cancel-permission
 * check across several builds. The builder collects identifiers in a mutable set through replace,
 * add-all and add-one calls, and build() hands that same set to the constructor, which wraps it in
 * an unmodifiable view. The builder's single-use flag keeps the wrapped set from changing after
 * construction. Hash codes are computed on first use and cached, and equality uses the cache as a
 * quick way to detect inequality.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = CanCancelJobsInBuildsInput.Builder.class)
public final class CanCancelJobsInBuildsInput {
    /**
     * An unmodifiable view, so any attempt to change the set returned by getBuildRid throws
     * UnsupportedOperationException.
     */
    private final Set<ResourceIdentifier> buildRid;

    /**
     * Zero means the hash has not been computed yet. An empty set hashes to 0, so for an empty
     * input nothing is cached and hashCode recomputes on each call, which still gives the right
     * value.
     */
    private int memoizedHashCode;

    private CanCancelJobsInBuildsInput(Set<ResourceIdentifier> buildRid) {
        validateFields(buildRid);
        this.buildRid = Collections.unmodifiableSet(buildRid);
    }

    @JsonProperty("buildRid")
    public @Safe Set<ResourceIdentifier> getBuildRid() {
        return buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanCancelJobsInBuildsInput && equalTo((CanCancelJobsInBuildsInput) other));
    }

    private boolean equalTo(CanCancelJobsInBuildsInput other) {
        // Equal sets always have equal hash codes, so two cached hashes that differ prove the
        // inputs differ without comparing elements; if either cache is unset, the full set
        // comparison decides.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = buildRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        return "CanCancelJobsInBuildsInput{buildRid: " + buildRid + "}";
    }

    /**
     * The given set is copied into the builder's own set, so later changes to the caller's set do
     * not reach the built object.
     */
    public static CanCancelJobsInBuildsInput of(@Safe Set<ResourceIdentifier> buildRid) {
        return builder().buildRid(buildRid).build();
    }

    private static void validateFields(Set<ResourceIdentifier> buildRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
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
         * Starts empty rather than null, so build() with no identifiers yields an empty set
         * instead of a missing-field error.
         */
        private Set<@Safe ResourceIdentifier> buildRid = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanCancelJobsInBuildsInput other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null for buildRid leaves the current set in place, so this
         * setter's null check is never reached from JSON.
         */
        @JsonSetter(value = "buildRid", nulls = Nulls.SKIP)
        public Builder buildRid(@Nonnull Iterable<@Safe ResourceIdentifier> buildRid) {
            checkNotBuilt();
            // Replaces anything added earlier with a fresh copy of the argument: after add(A),
            // calling buildRid([B, C]) leaves {B, C}.
            this.buildRid =
                    ConjureCollections.newSet(Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        /**
         * Merges into the existing set, and duplicates collapse: adding [A, B] to {A} gives {A,
         * B}.
         */
        public Builder addAllBuildRid(@Nonnull Iterable<@Safe ResourceIdentifier> buildRid) {
            checkNotBuilt();
            ConjureCollections.addAll(this.buildRid, Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        public Builder buildRid(@Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid.add(buildRid);
            return this;
        }

        @CheckReturnValue
        public CanCancelJobsInBuildsInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's own set is passed, not a copy; it stays unchanged only because
            // _buildInvoked now makes every mutator throw.
            return new CanCancelJobsInBuildsInput(buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
