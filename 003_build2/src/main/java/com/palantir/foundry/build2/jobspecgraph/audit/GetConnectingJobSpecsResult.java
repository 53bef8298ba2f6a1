/*
 * Immutable response value that holds one set of job spec resource identifiers. It is created
 * through the nested Builder or the of() shortcut, and Jackson deserializes it through the same
 * builder. The constructor rejects a null set and exposes it as a read-only view. The builder
 * refuses all calls after build(), and the hash is cached on first use.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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
@JsonDeserialize(builder = GetConnectingJobSpecsResult.Builder.class)
public final class GetConnectingJobSpecsResult {
    private final Set<@Safe ResourceIdentifier> jobSpecRids;

    /**
     * Zero means the hash is not yet cached; see hashCode for when it stays zero.
     */
    private int memoizedHashCode;

    private GetConnectingJobSpecsResult(Set<@Safe ResourceIdentifier> jobSpecRids) {
        validateFields(jobSpecRids);
        // A read-only view over the builder's set, not a copy, which the builder's build-once flag
        // protects from further changes through that builder.
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @JsonProperty("jobSpecRids")
    public @Safe Set<@Safe ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetConnectingJobSpecsResult && equalTo((GetConnectingJobSpecsResult) other));
    }

    private boolean equalTo(GetConnectingJobSpecsResult other) {
        // If both cached hashes are present and differ, the sets cannot be equal, so the set
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is simply the set's hash. An empty set hashes to 0, so its cache never
            // fills and each call recomputes it.
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        return "GetConnectingJobSpecsResult{" + "jobSpecRids: " + jobSpecRids + "}";
    }

    /**
     * Shortcut for builder().jobSpecRids(set).build(). A null set fails in the setter's null check
     * before validateFields is reached.
     */
    public static GetConnectingJobSpecsResult of(@Safe Set<@Safe ResourceIdentifier> jobSpecRids) {
        return builder().jobSpecRids(jobSpecRids).build();
    }

    private static void validateFields(Set<@Safe ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single field this class validates.
                missingFields = new ArrayList<>(1);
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
         * Set by build(). Every mutator checks it through checkNotBuilt, which makes the builder
         * single-use.
         */
        boolean _buildInvoked;

        private Set<@Safe ResourceIdentifier> jobSpecRids = com.palantir.conjure.java.lib.internal
                .ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetConnectingJobSpecsResult other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore a JSON null, so the set stays empty instead of failing
         * the null check. Unknown JSON properties are also ignored through the builder's
         * annotation.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds into the existing set, while jobSpecRids(Iterable) replaces it with one built by
         * ConjureCollections.newSet.
         */
        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public GetConnectingJobSpecsResult build() {
            // The check runs before the flag is set, so only the first build() succeeds, and a
            // build() that throws still locks the builder.
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetConnectingJobSpecsResult(jobSpecRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
