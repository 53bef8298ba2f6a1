/*
 * Immutable request value that pairs a required job identifier with an optional map of debug
 * parameters. It is built through its nested Builder, which Jackson also uses when reading JSON.
 * The builder keeps jobRid as a nullable field and debugParameters as an Optional that starts
 * empty. build() hands both to the private constructor, whose validation rejects a jobRid that was
 * never set. Equality and the cached hash cover both fields, and each builder can produce only one
 * instance.
 */
package com.palantir.foundry.build2.manager.audit;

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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = RerunJobWithDebugInput.Builder.class)
public final class RerunJobWithDebugInput {
    private final ResourceIdentifier jobRid;

    private final Optional<Map<String, Object>> debugParameters;

    private int memoizedHashCode;

    /**
     * validateFields throws before assignment, so any constructed instance has a non-null jobRid.
     */
    private RerunJobWithDebugInput(ResourceIdentifier jobRid, Optional<Map<String, Object>> debugParameters) {
        validateFields(jobRid, debugParameters);
        this.jobRid = jobRid;
        this.debugParameters = debugParameters;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("debugParameters")
    public Optional<Map<String, Object>> getDebugParameters() {
        return debugParameters;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RerunJobWithDebugInput && equalTo((RerunJobWithDebugInput) other));
    }

    private boolean equalTo(RerunJobWithDebugInput other) {
        // Two cached hashes that differ prove inequality at once; otherwise the map comparison
        // below can walk every entry.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality compares entries, so two inputs whose maps were built separately but hold
        // the same entries are equal.
        return jobRid.equals(other.jobRid) && debugParameters.equals(other.debugParameters);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + debugParameters.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "RerunJobWithDebugInput{" + "jobRid: " + jobRid + ", debugParameters: " + debugParameters + "}";
    }

    /**
     * Both values are required here: the jobRid setter rejects null, and Optional.of throws
     * NullPointerException for a null map.
     */
    public static RerunJobWithDebugInput of(@Safe ResourceIdentifier jobRid, Map<String, Object> debugParameters) {
        return builder().jobRid(jobRid).debugParameters(Optional.of(debugParameters)).build();
    }

    private static void validateFields(
            ResourceIdentifier jobRid, Optional<Map<String, Object>> debugParameters) {
        List<String> missingFields = null;
        // A builder that never received jobRid passes null here, giving missingFields = [jobRid]
        // and an exception naming it.
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, debugParameters, "debugParameters");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Created lazily with room for both checked fields, so nothing is allocated when
                // all are present.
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
         * No default value: it stays null until a setter runs, and build() then turns that into
         * the missing-field error.
         */
        @Safe
        private ResourceIdentifier jobRid;

        private Optional<Map<String, Object>> debugParameters = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(RerunJobWithDebugInput other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            debugParameters(other.getDebugParameters());
            return this;
        }

        /**
         * A JSON document without jobRid never calls this setter, which leaves the field null for
         * validation to report.
         */
        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        /**
         * An explicit JSON null is skipped, keeping Optional.empty(); the wildcard parameter lets
         * callers pass an Optional of any Map subtype.
         */
        @JsonSetter(value = "debugParameters", nulls = Nulls.SKIP)
        public Builder debugParameters(@Nonnull Optional<? extends Map<String, Object>> debugParameters) {
            checkNotBuilt();
            // map(Function.identity()) re-wraps the same map in an Optional typed to match the
            // field, because an Optional of a wildcard Map cannot be assigned to it directly.
            this.debugParameters = Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null")
                    .map(Function.identity());
            return this;
        }

        /**
         * The map is stored as given, wrapped in Optional, after the null check.
         */
        public Builder debugParameters(@Nonnull Map<String, Object> debugParameters) {
            checkNotBuilt();
            this.debugParameters = Optional.of(Preconditions.checkNotNull(
                    debugParameters, "debugParameters cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RerunJobWithDebugInput build() {
            checkNotBuilt();
            // The flag is set before construction, so even a build() whose validation throws
            // leaves this builder unusable.
            _buildInvoked = true;
            return new RerunJobWithDebugInput(jobRid, debugParameters);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
