/*
 * Pairs a branch with a dataset locator as an immutable value, built either through the static
 * of() shortcut or the nested Builder that Jackson also uses. Both fields are required: the
 * Builder rejects nulls as they are set, and the constructor reports any field that was never set.
 * Equality compares both fields, and the hash code is cached after the first computation.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ResolvedInputSpec.Builder.class)
public final class ResolvedInputSpec {
    private final Branch branch;

    private final DatasetLocator datasetLocator;

    /**
     * Validation precedes assignment, so no instance exists with a null field.
     */
    private ResolvedInputSpec(Branch branch, DatasetLocator datasetLocator) {
        validateFields(branch, datasetLocator);
        this.branch = branch;
        this.datasetLocator = datasetLocator;
    }

    /**
     * Branch for reading input.
     */
    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return datasetLocator;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof ResolvedInputSpec && equalTo((ResolvedInputSpec) other));
    }

    /**
     * Zero means "not yet computed"; a pair whose real hash is 0 is recomputed each time.
     */
    private int memoizedHashCode;

    private boolean equalTo(ResolvedInputSpec other) {
        // Two instances with different cached hashes are unequal, so the field comparison is
        // skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branch.equals(other.branch) && datasetLocator.equals(other.datasetLocator);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the two field hashes with multiplier 31 from a seed of 1; e.g. hashes 2 and 3
            // give 31*(31*1+2)+3 = 1026.
            int hash = 1;
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + datasetLocator.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "ResolvedInputSpec{"
                + "branch: " + branch
                + ", datasetLocator: " + datasetLocator
                + "}";
    }

    /**
     * Fails fast with a null-check error if either argument is null, before build() is reached.
     */
    public static ResolvedInputSpec of(Branch branch, DatasetLocator datasetLocator) {
        return builder()
                .branch(branch)
                .datasetLocator(datasetLocator)
                .build();
    }

    /**
     * Lists every missing field in one exception; e.g. a Builder given only a branch throws with
     * missingFields ["datasetLocator"].
     */
    private static void validateFields(Branch branch, DatasetLocator datasetLocator) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field; capacity 2 covers both fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, java.lang.Object fieldValue, String fieldName) {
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
         * Both fields start null, so build() fails unless each setter, or from(), ran first.
         */
        private Branch branch;

        private DatasetLocator datasetLocator;

        private Builder() {}

        /**
         * Copies through the setters, so their null checks and the single-use guard apply.
         */
        public Builder from(ResolvedInputSpec other) {
            checkNotBuilt();
            branch(other.getBranch());
            datasetLocator(other.getDatasetLocator());
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        /**
         * Marks the Builder as used before constructing, so it cannot be reused even when
         * validation throws.
         */
        @CheckReturnValue
        public ResolvedInputSpec build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolvedInputSpec(branch, datasetLocator);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
