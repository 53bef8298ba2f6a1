/*
 * Wraps a single required RunMode value for JSON exchange: Jackson deserialises through the nested
 * Builder and serialises the 'runMode' property. The builder rejects null as soon as runMode is
 * set, and the constructor checks again, so calling build() without any runMode call fails with a
 * missing-field error. Equality and hash code delegate straight to the RunMode, with no caching.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = JobParameters.Builder.class)
public final class JobParameters {
    /**
     * Never null once constructed, which lets equalTo and hashCode use it without a null check.
     */
    private final RunMode runMode;

    private JobParameters(
            RunMode runMode) {
        validateFields(runMode);
        this.runMode = runMode;
    }

    @JsonProperty("runMode")
    public RunMode getRunMode() {
        return runMode;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobParameters
                        && equalTo((JobParameters) other));
    }

    private boolean equalTo(JobParameters other) {
        return runMode.equals(other.runMode);
    }

    @Override
    public int hashCode() {
        return runMode.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "JobParameters{"
                + "runMode: " + runMode
                + "}";
    }

    public static JobParameters of(
            RunMode runMode) {
        return builder()
                .runMode(runMode)
                .build();
    }

    /**
     * Throws SafeIllegalArgumentException naming 'runMode' when it was never set, for example
     * builder().build() with no runMode call.
     */
    private static void validateFields(
            RunMode runMode) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, runMode, "runMode");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    /**
     * Creates a builder for {@link JobParameters JobParameters}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link JobParameters JobParameters}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build(); once true, every setter, from and build itself fail through
         * checkNotBuilt, so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private RunMode runMode;

        private Builder() {}

        public Builder from(JobParameters other) {
            checkNotBuilt();
            // Copies through the public setter, so the same null check applies; other is a built
            // instance, whose runMode is non-null.
            runMode(other.getRunMode());
            return this;
        }

        @JsonSetter("runMode")
        public Builder runMode(@Nonnull RunMode runMode) {
            checkNotBuilt();
            // Unlike the scopes setter in IntersectionScope, this annotation has no Nulls.SKIP, so
            // a JSON null for 'runMode' reaches this check and deserialisation fails.
            this.runMode = Preconditions.checkNotNull(runMode, "runMode cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobParameters build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobParameters(
                    runMode);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
