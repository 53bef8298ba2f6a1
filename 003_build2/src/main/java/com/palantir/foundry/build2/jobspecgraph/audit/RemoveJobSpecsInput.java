/*
 * Carries one set of job spec resource identifiers, jobSpecRids, as an immutable value produced by
 * the nested Builder. The Builder gathers identifiers by replacing, bulk-adding or adding one at a
 * time. build() then validates the set, marks the Builder as used and wraps the set in an
 * unmodifiable view without copying it. Jackson deserializes through the same Builder, skipping
 * unknown properties and JSON nulls. Equality and hashing depend only on the set, with the hash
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
@JsonDeserialize(builder = RemoveJobSpecsInput.Builder.class)
public final class RemoveJobSpecsInput {
    /**
     * Never null once constructed, because the Builder starts with an empty set and its bulk
     * setters reject null.
     */
    private final Set<ResourceIdentifier> jobSpecRids;

    private RemoveJobSpecsInput(Set<ResourceIdentifier> jobSpecRids) {
        validateFields(jobSpecRids);
        // This view shares the Builder's set, which stays unchanged only because checkNotBuilt
        // blocks every Builder call after build().
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RemoveJobSpecsInput && equalTo((RemoveJobSpecsInput) other));
    }

    private boolean equalTo(RemoveJobSpecsInput other) {
        // A cached-hash shortcut: two nonzero cached values that differ prove inequality without
        // walking the sets; if either side has not cached a hash yet, the sets are compared
        // directly.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids);
    }

    /**
     * The cache uses 0 for "not computed", so an empty jobSpecRids, whose hash is 0, is rehashed
     * on each hashCode call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = jobSpecRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "RemoveJobSpecsInput{jobSpecRids: " + jobSpecRids + "}";
    }

    /**
     * Builds in one step from a full set; passing null fails in the Builder's checkNotNull, so
     * validateFields never sees it.
     */
    public static RemoveJobSpecsInput of(@Safe Set<ResourceIdentifier> jobSpecRids) {
        return RemoveJobSpecsInput.builder()
                .jobSpecRids(jobSpecRids)
                .build();
    }

    /**
     * Throws one SafeIllegalArgumentException listing every null field, or returns normally when
     * the list was never created.
     */
    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Created lazily with room for the single field this class validates.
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
         * An empty default, so an unset property or a skipped JSON null ends as an empty set.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Builder() { }

        /**
         * Overwrites the current set with a copy source's set; earlier additions on this Builder
         * are lost.
         */
        public Builder from(RemoveJobSpecsInput other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            return this;
        }

        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds one identifier to whatever set is current; calling it before the Iterable overload
         * means the addition is discarded by that replacement.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @CheckReturnValue
        public RemoveJobSpecsInput build() {
            checkNotBuilt();
            // Marked before construction so that a failed validation still leaves this Builder
            // spent.
            _buildInvoked = true;
            return new RemoveJobSpecsInput(jobSpecRids);
        }

        boolean _buildInvoked;
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
