/*
 * Holds a worker job's progress report: an optional integer percentage and a required details
 * string. Instances come from a single-use Builder, which Jackson also uses for deserialization.
 * The constructor validates required fields and reports every missing one at once. Equality and
 * hashing compare both fields, and the hash is cached on first use.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DeprecatedWorkerJobProgress.Builder.class)
public final class DeprecatedWorkerJobProgress {
    private final OptionalInt percentage;

    private final String details;

    /**
     * Zero means the hash is not yet computed, so a real hash of zero is simply recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private DeprecatedWorkerJobProgress(OptionalInt percentage, String details) {
        validateFields(percentage, details);
        this.percentage = percentage;
        this.details = details;
    }

    @JsonProperty("percentage")
    @Safe
    public OptionalInt getPercentage() {
        return percentage;
    }

    @JsonProperty("details")
    @Unsafe
    public String getDetails() {
        return details;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || (other instanceof DeprecatedWorkerJobProgress
                && equalTo((DeprecatedWorkerJobProgress) other));
    }

    private boolean equalTo(DeprecatedWorkerJobProgress other) {
        // Shortcut: when both hashes are cached and differ, the objects cannot be equal, so the
        // field comparison is skipped. Otherwise both fields are compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return percentage.equals(other.percentage) && details.equals(other.details);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Combines as result = 31 * (31 + percentage.hashCode()) + details.hashCode().
            hash = 31 * hash + (percentage.hashCode());
            hash = 31 * hash + (details.hashCode());
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeprecatedWorkerJobProgress{percentage: " + percentage + ", details: " + details + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in the matching setter before
     * construction.
     */
    public static DeprecatedWorkerJobProgress of(@Safe OptionalInt percentage, @Unsafe String details) {
        return builder()
                .percentage(percentage)
                .details(details)
                .build();
    }

    private static void validateFields(OptionalInt percentage, String details) {
        List<String> missingFields = null;
        // Both fields are checked before throwing, so the error lists every missing name. Through
        // the builder only details can be null here, since percentage starts as empty and its
        // setters reject null.
        missingFields = addFieldIfMissing(missingFields, percentage, "percentage");
        missingFields = addFieldIfMissing(missingFields, details, "details");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field, so when all fields are present nothing
     * is allocated and null is returned.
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

    /**
     * Unknown JSON properties are ignored, so extra fields in a payload do not fail
     * deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private OptionalInt percentage = OptionalInt.empty();

        @Unsafe
        private String details;

        /**
         * Set by build. Every setter and build itself check it first, so a builder yields at most
         * one instance and fails on reuse.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(DeprecatedWorkerJobProgress other) {
            checkNotBuilt();
            percentage(other.getPercentage());
            details(other.getDetails());
            return this;
        }

        /**
         * A JSON null for percentage is skipped and keeps the empty default. A JSON null for
         * details is not skipped and is rejected by the null check.
         */
        @JsonSetter(
                value = "percentage",
                nulls = Nulls.SKIP)
        public Builder percentage(@Nonnull @Safe OptionalInt percentage) {
            checkNotBuilt();
            this.percentage = Preconditions.checkNotNull(percentage, "percentage cannot be null");
            return this;
        }

        public Builder percentage(@Safe int percentage) {
            checkNotBuilt();
            this.percentage = OptionalInt.of(percentage);
            return this;
        }

        @JsonSetter("details")
        public Builder details(@Nonnull @Unsafe String details) {
            checkNotBuilt();
            this.details = Preconditions.checkNotNull(details, "details cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeprecatedWorkerJobProgress build() {
            checkNotBuilt();
            // The builder is marked used before construction, so even if validation throws, the
            // same builder cannot be retried.
            _buildInvoked = true;
            return new DeprecatedWorkerJobProgress(percentage, details);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
