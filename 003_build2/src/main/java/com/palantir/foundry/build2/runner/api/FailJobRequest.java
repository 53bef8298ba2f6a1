/*
 * Carries what is reported when a job fails: result maps keyed by resource, an optional structured
 * error, a required failure-details string, and optional retry controls (a prevent-retry flag, a
 * retry policy and a delay). The nested Builder gathers these values and offers several setters
 * for the result map and for each optional field. build hands the values to the private
 * constructor, which rejects nulls and wraps the result map as unmodifiable. Jackson reads JSON
 * through the same Builder and writes it through the annotated getters. A Builder yields at most
 * one object, and equals and hashCode cover all six fields, with the hash cached after first use.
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
import com.palantir.ri.ResourceIdentifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = FailJobRequest.Builder.class)
@Unsafe
public final class FailJobRequest {
    /**
     * Maps each resource identifier to its own key/value results; iteration order is the insertion
     * order of the builder's LinkedHashMap.
     */
    private final Map<ResourceIdentifier, Map<String, Object>> jobResults;
    private final Optional<JobError> jobError;
    private final String failureDetails;
    private final Optional<Boolean> preventRetry;
    private final Optional<RetryPolicy> retryPolicy;
    private final Optional<Duration> retryDelay;

    /**
     * Cached hash; 0 means not yet computed, so a real hash of 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    private FailJobRequest(
            Map<ResourceIdentifier, Map<String, Object>> jobResults,
            Optional<JobError> jobError,
            String failureDetails,
            Optional<Boolean> preventRetry,
            Optional<RetryPolicy> retryPolicy,
            Optional<Duration> retryDelay) {
        // Through the builder only failureDetails can arrive null, because every other field
        // starts non-null and its setters reject null; omitting it makes build throw with
        // missingFields [failureDetails].
        validateFields(jobResults, jobError, failureDetails, preventRetry, retryPolicy, retryDelay);
        // The wrapper blocks writes through getJobResults, and the builder map it wraps can no
        // longer be changed through the builder once build has run; the inner per-resource maps
        // are not wrapped.
        this.jobResults = Collections.unmodifiableMap(jobResults);
        this.jobError = jobError;
        this.failureDetails = failureDetails;
        this.preventRetry = preventRetry;
        this.retryPolicy = retryPolicy;
        this.retryDelay = retryDelay;
    }

    @JsonProperty("jobResults")
    public Map<ResourceIdentifier, Map<String, Object>> getJobResults() {
        return jobResults;
    }

    @JsonProperty("jobError")
    public Optional<JobError> getJobError() {
        return jobError;
    }

    @JsonProperty("failureDetails")
    @Unsafe
    public String getFailureDetails() {
        return failureDetails;
    }

    @JsonProperty("preventRetry")
    public @Safe Optional<Boolean> getPreventRetry() {
        return preventRetry;
    }

    @JsonProperty("retryPolicy")
    public Optional<RetryPolicy> getRetryPolicy() {
        return retryPolicy;
    }

    @JsonProperty("retryDelay")
    public Optional<Duration> getRetryDelay() {
        return retryDelay;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof FailJobRequest && equalTo((FailJobRequest) other));
    }

    private boolean equalTo(FailJobRequest other) {
        // Shortcut: if both cached hashes are set and differ, the objects cannot be equal; a 0 on
        // either side falls through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobResults.equals(other.jobResults)
                && jobError.equals(other.jobError)
                && failureDetails.equals(other.failureDetails)
                && preventRetry.equals(other.preventRetry)
                && retryPolicy.equals(other.retryPolicy)
                && retryDelay.equals(other.retryDelay);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds six terms with multiplier 31 in the same field order equals uses, so equal
            // objects always get equal hashes.
            hash = 31 * hash + jobResults.hashCode();
            hash = 31 * hash + jobError.hashCode();
            hash = 31 * hash + failureDetails.hashCode();
            hash = 31 * hash + preventRetry.hashCode();
            hash = 31 * hash + retryPolicy.hashCode();
            hash = 31 * hash + retryDelay.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "FailJobRequest{"
                + "jobResults: " + jobResults
                + ", jobError: " + jobError
                + ", failureDetails: " + failureDetails
                + ", preventRetry: " + preventRetry
                + ", retryPolicy: " + retryPolicy
                + ", retryDelay: " + retryDelay
                + "}";
    }

    private static void validateFields(
            Map<ResourceIdentifier, Map<String, Object>> jobResults,
            Optional<JobError> jobError,
            String failureDetails,
            Optional<Boolean> preventRetry,
            Optional<RetryPolicy> retryPolicy,
            Optional<Duration> retryDelay) {
        // Stays null until a first null field is found, and the names are collected so that one
        // exception lists every missing field at once.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobResults, "jobResults");
        missingFields = addFieldIfMissing(missingFields, jobError, "jobError");
        missingFields = addFieldIfMissing(missingFields, failureDetails, "failureDetails");
        missingFields = addFieldIfMissing(missingFields, preventRetry, "preventRetry");
        missingFields = addFieldIfMissing(missingFields, retryPolicy, "retryPolicy");
        missingFields = addFieldIfMissing(missingFields, retryDelay, "retryDelay");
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
                // A capacity of 6 holds every field name even if all six were missing.
                missingFields = new ArrayList<>(6);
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
        boolean _buildInvoked;

        /**
         * Starts as an empty map, so a request with no results is valid.
         */
        private Map<ResourceIdentifier, Map<String, Object>> jobResults = new LinkedHashMap<>();

        private Optional<JobError> jobError = Optional.empty();

        /**
         * Has no default; it is the one value a caller must set before build.
         */
        @Unsafe private String failureDetails;

        private Optional<@Safe Boolean> preventRetry = Optional.empty();

        private Optional<RetryPolicy> retryPolicy = Optional.empty();

        private Optional<Duration> retryDelay = Optional.empty();

        private Builder() {}

        /**
         * Overwrites every field with the values of other; jobResults gets a fresh copy that can
         * be changed, so later put calls work even though the map from other is unmodifiable.
         */
        public Builder from(FailJobRequest other) {
            checkNotBuilt();
            jobResults(other.getJobResults());
            jobError(other.getJobError());
            failureDetails(other.getFailureDetails());
            preventRetry(other.getPreventRetry());
            retryPolicy(other.getRetryPolicy());
            retryDelay(other.getRetryDelay());
            return this;
        }

        @JsonSetter(value = "jobResults", nulls = Nulls.SKIP)
        public Builder jobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            // Replaces rather than merges, copying into a new LinkedHashMap, so later puts never
            // touch the caller's map and later edits by the caller never reach this builder.
            this.jobResults = new LinkedHashMap<>(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Merges into the current map; on a shared key the incoming value replaces the earlier
         * one.
         */
        public Builder putAllJobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            this.jobResults.putAll(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Adds or replaces one entry; a repeated key keeps its first insertion position in the
         * LinkedHashMap but takes the new value.
         */
        public Builder jobResults(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            this.jobResults.put(key, value);
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the empty default instead of reaching the null check.
         */
        @JsonSetter(value = "jobError", nulls = Nulls.SKIP)
        public Builder jobError(@Nonnull Optional<JobError> jobError) {
            checkNotBuilt();
            this.jobError = Preconditions.checkNotNull(jobError, "jobError cannot be null");
            return this;
        }

        public Builder jobError(@Nonnull JobError jobError) {
            checkNotBuilt();
            this.jobError = Optional.of(Preconditions.checkNotNull(jobError, "jobError cannot be null"));
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so a JSON null reaches this setter and is rejected by the
         * null check.
         */
        @JsonSetter("failureDetails")
        public Builder failureDetails(@Nonnull @Unsafe String failureDetails) {
            checkNotBuilt();
            this.failureDetails = Preconditions.checkNotNull(failureDetails, "failureDetails cannot be null");
            return this;
        }

        @JsonSetter(value = "preventRetry", nulls = Nulls.SKIP)
        public Builder preventRetry(@Nonnull Optional<@Safe Boolean> preventRetry) {
            checkNotBuilt();
            this.preventRetry = Preconditions.checkNotNull(preventRetry, "preventRetry cannot be null");
            return this;
        }

        /**
         * Overload with a primitive parameter: the value is autoboxed, so no null check is needed.
         */
        public Builder preventRetry(@Safe boolean preventRetry) {
            checkNotBuilt();
            this.preventRetry = Optional.of(preventRetry);
            return this;
        }

        @JsonSetter(value = "retryPolicy", nulls = Nulls.SKIP)
        public Builder retryPolicy(@Nonnull Optional<RetryPolicy> retryPolicy) {
            checkNotBuilt();
            this.retryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy cannot be null");
            return this;
        }

        public Builder retryPolicy(@Nonnull RetryPolicy retryPolicy) {
            checkNotBuilt();
            this.retryPolicy = Optional.of(Preconditions.checkNotNull(retryPolicy, "retryPolicy cannot be null"));
            return this;
        }

        @JsonSetter(value = "retryDelay", nulls = Nulls.SKIP)
        public Builder retryDelay(@Nonnull Optional<? extends Duration> retryDelay) {
            checkNotBuilt();
            // map(Function.identity()) keeps the same value, or the same emptiness, while turning
            // Optional<? extends Duration> into Optional<Duration> without a cast.
            this.retryDelay = Preconditions.checkNotNull(retryDelay, "retryDelay cannot be null").map(Function.identity());
            return this;
        }

        public Builder retryDelay(@Nonnull Duration retryDelay) {
            checkNotBuilt();
            this.retryDelay = Optional.of(Preconditions.checkNotNull(retryDelay, "retryDelay cannot be null"));
            return this;
        }

        @CheckReturnValue
        public FailJobRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so a build that then fails validation, for
            // example with failureDetails unset, still leaves this builder unusable.
            _buildInvoked = true;
            return new FailJobRequest(
                    jobResults,
                    jobError,
                    failureDetails,
                    preventRetry,
                    retryPolicy,
                    retryDelay);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
