/*
 * Holds one extra input for a job as three values: an input type string, an optional branch and a
 * dataset locator, and maps them to and from JSON. Objects are made only through the nested
 * Builder, which Jackson also uses when reading JSON. The Builder collects values through setters
 * that reject null, and build passes them to the private constructor, which fails if any value is
 * still null. A Builder produces at most one object, and equals and hashCode cover all three
 * values, with the hash computed once and then cached.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.DatasetLocator;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ExtraInputSpec.Builder.class)
@Unsafe
public final class ExtraInputSpec {
    private final String inputType;
    private final Optional<Branch> inputBranch;
    private final DatasetLocator datasetLocator;

    /**
     * Cached hash, where 0 means not yet computed, so an object whose real hash is 0 recomputes it
     * on every call.
     */
    private int memoizedHashCode;

    private ExtraInputSpec(String inputType, Optional<Branch> inputBranch, DatasetLocator datasetLocator) {
        // Runs before any assignment, so a builder that never set inputType or datasetLocator
        // fails here with the names of all absent fields instead of yielding an object with a null
        // field.
        validateFields(inputType, inputBranch, datasetLocator);
        this.inputType = inputType;
        this.inputBranch = inputBranch;
        this.datasetLocator = datasetLocator;
    }

    @JsonProperty("inputType")
    public @Safe String getInputType() {
        return inputType;
    }

    @JsonProperty("inputBranch")
    public Optional<Branch> getInputBranch() {
        return inputBranch;
    }

    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return datasetLocator;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ExtraInputSpec && equalTo((ExtraInputSpec) other));
    }

    private boolean equalTo(ExtraInputSpec other) {
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal, so
        // the field comparison is skipped; a 0 on either side means unknown and the full
        // comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return inputType.equals(other.inputType)
                && inputBranch.equals(other.inputBranch)
                && datasetLocator.equals(other.datasetLocator);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Fold with multiplier 31 in field order, the same order equals uses; for component
            // hashes 1, 2 and 3 it gives 31+1=32, then 31*32+2=994, then 31*994+3=30817.
            hash = 31 * hash + inputType.hashCode();
            hash = 31 * hash + inputBranch.hashCode();
            hash = 31 * hash + datasetLocator.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ExtraInputSpec{"
                + "inputType: " + inputType
                + ", inputBranch: " + inputBranch
                + ", datasetLocator: " + datasetLocator
                + "}";
    }

    /**
     * Optional.of throws NullPointerException on a null branch before the builder checks run; a
     * missing inputType or locator is reported by build instead.
     */
    public static ExtraInputSpec of(@Safe String inputType, Branch inputBranch, DatasetLocator datasetLocator) {
        return builder()
                .inputType(inputType)
                .inputBranch(Optional.of(inputBranch))
                .datasetLocator(datasetLocator)
                .build();
    }

    private static void validateFields(String inputType, Optional<Branch> inputBranch,
            DatasetLocator datasetLocator) {
        // Stays null until a first missing field is found, so the case where all fields are
        // present allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputType, "inputType");
        missingFields = addFieldIfMissing(missingFields, inputBranch, "inputBranch");
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName to prev when fieldValue is null, creating the list on first need, and
     * returns the list, which is still null if nothing was missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build and read by checkNotBuilt, so every setter and build throw once this
         * builder has produced an object.
         */
        boolean _buildInvoked;

        @Safe private String inputType;

        /**
         * Starts empty, so an absent branch is allowed and is never reported as missing.
         */
        private Optional<Branch> inputBranch = Optional.empty();

        private DatasetLocator datasetLocator;

        private Builder() {}

        public Builder from(ExtraInputSpec other) {
            checkNotBuilt();
            inputType(other.getInputType());
            inputBranch(other.getInputBranch());
            datasetLocator(other.getDatasetLocator());
            return this;
        }

        @JsonSetter("inputType")
        public Builder inputType(@Nonnull @Safe String inputType) {
            checkNotBuilt();
            this.inputType = Preconditions.checkNotNull(inputType, "inputType cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the empty default in place instead of reaching the
         * null check.
         */
        @JsonSetter(value = "inputBranch", nulls = Nulls.SKIP)
        public Builder inputBranch(@Nonnull Optional<Branch> inputBranch) {
            checkNotBuilt();
            this.inputBranch = Preconditions.checkNotNull(inputBranch, "inputBranch cannot be null");
            return this;
        }

        public Builder inputBranch(@Nonnull Branch inputBranch) {
            checkNotBuilt();
            this.inputBranch = Optional.of(Preconditions.checkNotNull(inputBranch, "inputBranch cannot be null"));
            return this;
        }

        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        @CheckReturnValue
        public ExtraInputSpec build() {
            checkNotBuilt();
            // The flag is set before construction, so a build that then fails validation still
            // leaves this builder unusable.
            _buildInvoked = true;
            return new ExtraInputSpec(
                    inputType,
                    inputBranch,
                    datasetLocator);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
