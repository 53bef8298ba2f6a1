/*
 * Holds an immutable set of job spec RIDs together with an explicit required flag, and serves as
 * the JSON shape Jackson reads through the nested builder. The builder gathers RIDs into its own
 * mutable set and records whether isRequired was ever set. build() rejects a missing isRequired,
 * then the private constructor rejects a null set and exposes the set read-only. Equality compares
 * both fields, using cached hash codes to reject unequal pairs early. A builder is single-use:
 * after build() every mutator and build() itself throw.
 */
package com.palantir.foundry.build2.manager.api;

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

/**
 * Selects job specs based on a collection of job spec RIDs.
 */
@Safe
@JsonDeserialize(builder = JobSpecsJobSpecSelection.Builder.class)
public final class JobSpecsJobSpecSelection {
    private final Set<ResourceIdentifier> jobSpecRids;

    private final boolean isRequired;

    /**
     * Zero means "not computed yet". If the real hash happens to be zero, it is simply recomputed
     * on each call, with the same result.
     */
    private int memoizedHashCode;

    private JobSpecsJobSpecSelection(Set<ResourceIdentifier> jobSpecRids, boolean isRequired) {
        validateFields(jobSpecRids);
        // This is a read-only view over the builder's set, not a copy. It stays fixed because
        // every builder mutator calls checkNotBuilt and refuses changes once build() has run.
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
        this.isRequired = isRequired;
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @JsonProperty("isRequired")
    @Safe
    public boolean getIsRequired() {
        return isRequired;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof JobSpecsJobSpecSelection && equalTo(((JobSpecsJobSpecSelection) other));
    }

    private boolean equalTo(JobSpecsJobSpecSelection other) {
        // Two cached, non-zero hashes that differ prove the objects are unequal, so the set
        // comparison is skipped. A zero on either side means no cache and falls through to the
        // full check.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecRids.equals(other.jobSpecRids)
                && isRequired == other.isRequired;
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: hash = 31 * (31 * 1 + setHash) + Boolean.hashCode(isRequired), where the
            // last term is 1231 for true and 1237 for false.
            hash = 31 * hash + jobSpecRids.hashCode();
            hash = 31 * hash + Boolean.hashCode(isRequired);
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobSpecsJobSpecSelection{"
                + "jobSpecRids: " + jobSpecRids
                + ", isRequired: " + isRequired
                + "}";
    }

    /**
     * Both arguments are required here, so the builder's isRequired check always passes on this
     * path.
     */
    public static JobSpecsJobSpecSelection of(@Safe Set<ResourceIdentifier> jobSpecRids, @Safe boolean isRequired) {
        return builder()
                .jobSpecRids(jobSpecRids)
                .isRequired(isRequired)
                .build();
    }

    /**
     * Only the RID set can be null here; isRequired is a primitive and is checked in the builder
     * instead. The exception lists every missing field name together.
     */
    private static void validateFields(Set<ResourceIdentifier> jobSpecRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated lazily, so a null return means nothing is missing.
     */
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
         * Starts as an empty set, so a build that never supplies RIDs yields an empty selection
         * rather than a validation failure.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        @Safe
        private boolean isRequired;

        /**
         * A primitive boolean cannot be null, so this separate flag is what tells "explicitly
         * false" apart from "never set".
         */
        private boolean _isRequiredInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * The RID setter copies into a new set, so the builder never shares the source object's
         * set.
         */
        public Builder from(JobSpecsJobSpecSelection other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            isRequired(other.getIsRequired());
            return this;
        }

        /**
         * Replaces any RIDs gathered so far with a fresh copy of the argument. Nulls.SKIP makes a
         * JSON null leave the current set untouched.
         */
        @JsonSetter(value = "jobSpecRids", nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Appends to the existing set, unlike the replacing setter. Duplicate RIDs collapse
         * because the target is a set.
         */
        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds a single RID to whatever is already present.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @JsonSetter("isRequired")
        public Builder isRequired(@Safe boolean isRequired) {
            checkNotBuilt();
            this.isRequired = isRequired;
            // Marks the field as set, so validation passes even when the value is false.
            _isRequiredInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Example: a builder given only RIDs reaches this point with the flag still false,
            // gets missingFields = ["isRequired"], and throws.
            missingFields = addFieldIfMissing(missingFields, _isRequiredInitialized, "isRequired");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Boolean overload that reports a field based on an initialization flag rather than a null
         * check as in the outer class.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public JobSpecsJobSpecSelection build() {
            checkNotBuilt();
            // The flag is set before validation, so a builder whose build() threw cannot be
            // retried; a new builder is needed.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new JobSpecsJobSpecSelection(jobSpecRids, isRequired);
        }

        /**
         * Throws IllegalStateException-style failures on any use after build().
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
