/*
 * Carries two optional integers, maxRunJobAttempts and jobCheckingFrequency, as an immutable value
 * object mapped to JSON by Jackson. Values flow from `of`, Jackson or direct callers into a
 * single-use Builder. The Builder's `build` passes both fields to the private constructor, which
 * rejects only nulls; an empty OptionalInt is accepted and means "no value". `equals` and
 * `hashCode` share a cached hash that lets `equals` reject mismatches early.
 */
package com.palantir.foundry.build2.settings.api;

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

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetBuildServiceSettingsResponse.Builder.class)
public final class GetBuildServiceSettingsResponse {
    /**
     * An empty OptionalInt marks the setting as absent. Validation rejects only a null reference,
     * never an empty optional.
     */
    private final OptionalInt maxRunJobAttempts;

    private final OptionalInt jobCheckingFrequency;

    private GetBuildServiceSettingsResponse(
            OptionalInt maxRunJobAttempts,
            OptionalInt jobCheckingFrequency) {
        // Throws with every null field listed at once. If both are null, the error lists
        // "maxRunJobAttempts" and "jobCheckingFrequency" together.
        validateFields(maxRunJobAttempts, jobCheckingFrequency);
        this.maxRunJobAttempts = maxRunJobAttempts;
        this.jobCheckingFrequency = jobCheckingFrequency;
    }

    @JsonProperty("maxRunJobAttempts")
    @Safe
    public OptionalInt getMaxRunJobAttempts() {
        return this.maxRunJobAttempts;
    }

    @JsonProperty("jobCheckingFrequency")
    @Safe
    public OptionalInt getJobCheckingFrequency() {
        return this.jobCheckingFrequency;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || (other instanceof GetBuildServiceSettingsResponse && equalTo((GetBuildServiceSettingsResponse) other));
    }

    private boolean equalTo(GetBuildServiceSettingsResponse other) {
        // When both cached hashes are non-zero and differ, the objects cannot be equal, so the
        // field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return maxRunJobAttempts.equals(other.maxRunJobAttempts) && jobCheckingFrequency.equals(other.jobCheckingFrequency);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Computes 31 * (31 * 1 + h1) + h2. An empty OptionalInt hashes to 0, so two empty
            // fields give 961. With maxRunJobAttempts of 3 and an empty frequency, the result is
            // 31 * (31 + 3) + 0 = 1054.
            int tmpResult = 1;
            tmpResult *= 31;
            tmpResult += maxRunJobAttempts.hashCode();
            tmpResult *= 31;
            tmpResult += jobCheckingFrequency.hashCode();
            result = tmpResult;
            // A hash of exactly 0 is not recognised as cached and is recomputed on each call.
            memoizedHashCode = tmpResult;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetBuildServiceSettingsResponse{"
                +  "maxRunJobAttempts: " + maxRunJobAttempts
                + ", jobCheckingFrequency: " + jobCheckingFrequency
        + "}";
    }

    /**
     * Both arguments are required references. Pass OptionalInt.empty() to leave a setting unset;
     * null makes the builder throw.
     */
    public static GetBuildServiceSettingsResponse of(
            @Safe OptionalInt maxRunJobAttempts,
            @Safe OptionalInt jobCheckingFrequency) {
        return builder()
                .maxRunJobAttempts(maxRunJobAttempts)
                .jobCheckingFrequency(jobCheckingFrequency)
                .build();
    }

    private static void validateFields(
            OptionalInt maxRunJobAttempts,
            OptionalInt jobCheckingFrequency) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, maxRunJobAttempts, "maxRunJobAttempts");
        missingFields = addFieldIfMissing(missingFields, jobCheckingFrequency, "jobCheckingFrequency");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list capacity of 2 matches the number of fields that can be missing. The list is created
     * only on the first null.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Both fields default to empty, so a builder with nothing set still builds a valid
         * response with no values.
         */
        @Safe
        private OptionalInt maxRunJobAttempts = OptionalInt.empty();
        @Safe
        private OptionalInt jobCheckingFrequency = OptionalInt.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBuildServiceSettingsResponse other) {
            checkNotBuilt();
            maxRunJobAttempts(other.getMaxRunJobAttempts());
            jobCheckingFrequency(other.getJobCheckingFrequency());
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null, like an absent property, leaves the field at its current
         * value instead of passing null in.
         */
        @JsonSetter(
                value = "maxRunJobAttempts",
                nulls = Nulls.SKIP
        )
        public Builder maxRunJobAttempts(@Nonnull @Safe OptionalInt maxRunJobAttempts) {
            checkNotBuilt();
            this.maxRunJobAttempts = Preconditions.checkNotNull(maxRunJobAttempts, "maxRunJobAttempts cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps the int as a present value. No range check is applied,
         * so 0 or negative numbers are stored as given.
         */
        public Builder maxRunJobAttempts(@Safe int maxRunJobAttempts) {
            checkNotBuilt();
            this.maxRunJobAttempts = OptionalInt.of(maxRunJobAttempts);
            return this;
        }

        @JsonSetter(
                value = "jobCheckingFrequency",
                nulls = Nulls.SKIP
        )
        public Builder jobCheckingFrequency(@Nonnull @Safe OptionalInt jobCheckingFrequency) {
            checkNotBuilt();
            this.jobCheckingFrequency = Preconditions.checkNotNull(jobCheckingFrequency, "jobCheckingFrequency cannot be null");
            return this;
        }

        /**
         * Same as the OptionalInt setter, but always produces a present value, with no bounds
         * check.
         */
        public Builder jobCheckingFrequency(@Safe int jobCheckingFrequency) {
            checkNotBuilt();
            this.jobCheckingFrequency = OptionalInt.of(jobCheckingFrequency);
            return this;
        }

        @CheckReturnValue
        public GetBuildServiceSettingsResponse build() {
            checkNotBuilt();
            // The builder is marked spent before construction, so a validation failure still
            // prevents a second `build`.
            _buildInvoked = true;
            return new GetBuildServiceSettingsResponse(
                    maxRunJobAttempts,
                    jobCheckingFrequency);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
