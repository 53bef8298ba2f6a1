/*
 * Immutable request value that pairs a required job resource identifier with optional free-form
 * debug parameters, read from and written to JSON by Jackson. Instances come only from the nested
 * single-use Builder: build() passes its fields to the private constructor, which rejects a null
 * jobRid by naming it in a SafeIllegalArgumentException. The hash code is computed lazily and
 * cached in a mutable field, and equality reuses that cache to reject unequal pairs early.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = RerunJobWithDebugRequest.Builder.class)
public final class RerunJobWithDebugRequest {
    private final ResourceIdentifier jobRid;

    /**
     * Empty when no debug parameters were given; the builder defaults it to Optional.empty() and
     * validation rejects null, so it is never null after construction.
     */
    private final Optional<Map<String, Object>> debugParameters;

    /**
     * Cache for hashCode(); 0 means not yet computed, so a hash that truly equals 0 is just
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private RerunJobWithDebugRequest(ResourceIdentifier jobRid, Optional<Map<String, Object>> debugParameters) {
        RerunJobWithDebugRequest.validateFields(jobRid, debugParameters);
        this.jobRid = jobRid;
        this.debugParameters = debugParameters;
    }

    @JsonProperty("jobRid")
    @com.palantir.logsafe.Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("debugParameters")
    public Optional<Map<String, Object>> getDebugParameters() {
        return debugParameters;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof RerunJobWithDebugRequest && equalTo((RerunJobWithDebugRequest) other));
    }

    private boolean equalTo(RerunJobWithDebugRequest other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; a 0 on either side means not computed and falls through to the
        // fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid) && debugParameters.equals(other.debugParameters);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier combination: with field hashes h1 and h2 the result is
            // 31*(31*1+h1)+h2 = 961+31*h1+h2, wrapping on int overflow.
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
        return "RerunJobWithDebugRequest{" + "jobRid: " + jobRid + ", debugParameters: " + debugParameters + "}";
    }

    public static RerunJobWithDebugRequest of(
            @com.palantir.logsafe.Safe ResourceIdentifier jobRid, Map<String, Object> debugParameters) {
        // Optional.of throws a NullPointerException for a null map before build() runs, so this
        // factory always yields present debug parameters.
        return builder().jobRid(jobRid).debugParameters(Optional.of(debugParameters)).build();
    }

    private static void validateFields(ResourceIdentifier jobRid, Optional<Map<String, Object>> debugParameters) {
        // The list stays null until a field is found missing, so the valid case allocates nothing;
        // a null jobRid produces missingFields=[jobRid].
        List<String> missingFields = null;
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
                // Capacity 2 matches the number of fields that can be reported.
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
         * Set by build(); every setter and build() itself check it first, so one builder yields at
         * most one instance.
         */
        boolean _buildInvoked;

        @com.palantir.logsafe.Safe
        private ResourceIdentifier jobRid;

        /**
         * Default kept when JSON omits the property or sends null (skipped by Nulls.SKIP), so
         * build() succeeds without debug parameters.
         */
        private Optional<Map<String, Object>> debugParameters = Optional.empty();

        private Builder() {}

        public Builder from(RerunJobWithDebugRequest other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            debugParameters(other.getDebugParameters());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @com.palantir.logsafe.Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter(
                value = "debugParameters",
                nulls = Nulls.SKIP)
        public Builder debugParameters(@Nonnull Optional<? extends Map<String, Object>> debugParameters) {
            checkNotBuilt();
            // map(Function.identity()) turns an Optional of a Map subtype into
            // Optional<Map<String, Object>> while keeping the same contained map.
            this.debugParameters = Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null")
                    .map(Function.identity());
            return this;
        }

        public Builder debugParameters(@Nonnull Map<String, Object> debugParameters) {
            checkNotBuilt();
            this.debugParameters =
                    Optional.of(Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RerunJobWithDebugRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation throws, this builder
            // cannot be used again.
            _buildInvoked = true;
            return new RerunJobWithDebugRequest(jobRid, debugParameters);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
