package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request to mark a job as succeeded.
 */
@SuppressWarnings("ImmutablesStyle")
@JsonDeserialize(builder = SucceedJobRequest.Builder.class)
@Unsafe
public final class SucceedJobRequest {
    /**
     * These are read-only views over the builder's maps, not copies. They stay fixed only because
     * the builder refuses every call once build has run.
     */
    private final Map<ResourceIdentifier, Map<String, Object>> jobResults;
    private final Optional<String> successDetails;
    private final Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties;
    /**
     * Zero means not yet computed. A value whose real hash is zero is recomputed on each call and
     * gives the same result each time.
     */
    private int memoizedHashCode;

    private SucceedJobRequest(
            Map<ResourceIdentifier, Map<String, Object>> jobResults,
            Optional<String> successDetails,
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        // Validation runs before wrapping, so a null map is reported by field name instead of
        // failing inside unmodifiableMap.
        validateFields(jobResults, successDetails, newDatasetProperties);
        this.jobResults = Collections.unmodifiableMap(jobResults);
        this.successDetails = successDetails;
        this.newDatasetProperties = Collections.unmodifiableMap(newDatasetProperties);
    }

    /**
     * The results written by the job, by dataset rid.
     */
    @JsonProperty("jobResults")
    public Map<ResourceIdentifier, Map<String, Object>> getJobResults() {
        return jobResults;
    }

    /**
     * Information about this particular success (such as why it succeeded).
     */
    @JsonProperty("successDetails")
    @Unsafe
    public Optional<String> getSuccessDetails() {
        return successDetails;
    }

    /**
     * The properties to apply to output datasets, by dataset rid.
     */
    @JsonProperty("newDatasetProperties")
    public Map<ResourceIdentifier, Map<String, Object>> getNewDatasetProperties() {
        return newDatasetProperties;
    }

    /**
     * This instance is equal to all instances of {@code SucceedJobRequest} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code other} instance
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SucceedJobRequest && equalTo((SucceedJobRequest) other));
    }

    private boolean equalTo(SucceedJobRequest other) {
        // This shortcut applies only when both hashes are already cached. Differing hashes prove
        // the values are unequal, but equal or uncomputed hashes fall through to the full field
        // comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobResults.equals(other.jobResults)
                && successDetails.equals(other.successDetails)
                && newDatasetProperties.equals(other.newDatasetProperties);
    }

    /**
     * Computes a hash code from attributes: {@code jobResults}, {@code successDetails}, {@code newDatasetProperties}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // Seed 1 and multiplier 31 give 29791 + 961*a + 31*b + c for field hashes a, b and c,
            // with int overflow wrapping silently. Changing the seed, the multiplier or the field
            // order changes every hash.
            h = 1;
            h = h * 31 + jobResults.hashCode();
            h = h * 31 + successDetails.hashCode();
            h = h * 31 + newDatasetProperties.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    /**
     * Prints the immutable value {@code SucceedJobRequest} with attribute values.
     * @return A string representation of the value
     */
    @Override
    @Unsafe
    public String toString() {
        // This prints every value, including success details, which is why the method is marked
        // unsafe for logging.
        return "SucceedJobRequest{"
                + "jobResults: " + jobResults
                + ", successDetails: " + successDetails
                + ", newDatasetProperties: " + newDatasetProperties
                + "}";
    }

    /**
     * Creates a {@link SucceedJobRequest} from all of its attributes.
     * @param jobResults The results written by the job, by dataset rid
     * @param successDetails Information about this particular success (such as why it succeeded)
     * @param newDatasetProperties The properties to apply to output datasets, by dataset rid
     * @return A new {@link SucceedJobRequest} instance
     */
    public static SucceedJobRequest of(
            Map<ResourceIdentifier, Map<String, Object>> jobResults,
            @Unsafe String successDetails,
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        // Optional.of throws NullPointerException on a null successDetails, so this factory can
        // never produce an absent value; the builder can.
        return builder()
                .jobResults(jobResults)
                .successDetails(Optional.of(successDetails))
                .newDatasetProperties(newDatasetProperties)
                .build();
    }

    private static void validateFields(
            Map<ResourceIdentifier, Map<String, Object>> jobResults,
            Optional<String> successDetails,
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        // The list stays null until a missing field is found, so the all-present case allocates
        // nothing. Every missing field is collected before throwing, so one error names all of
        // them.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobResults, "jobResults");
        missingFields = addFieldIfMissing(missingFields, successDetails, "successDetails");
        missingFields = addFieldIfMissing(missingFields, newDatasetProperties, "newDatasetProperties");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Three is the number of fields checked, so the list never has to grow.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link SucceedJobRequest SucceedJobRequest}.
     * @return A new SucceedJobRequest builder
     */
    public static SucceedJobRequest.Builder builder() {
        return new SucceedJobRequest.Builder();
    }

    /**
     * Builds instances of type {@link SucceedJobRequest SucceedJobRequest}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build, after which every method fails. The built instance views this builder's
         * maps directly, so any later put would change a value that is already built.
         */
        boolean _buildInvoked;
        private Map<ResourceIdentifier, Map<String, Object>> jobResults;
        private Optional<@Unsafe String> successDetails;
        private Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties;

        private Builder() {
            // With these defaults, an omitted JSON field, or one skipped because it is null,
            // yields an empty map or empty Optional instead of failing validation. LinkedHashMap
            // keeps insertion order for iteration, and map equality ignores order.
            jobResults = new LinkedHashMap<>();
            successDetails = Optional.empty();
            newDatasetProperties = new LinkedHashMap<>();
        }

        /**
         * Fill a builder with attribute values from the provided {@code SucceedJobRequest} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(SucceedJobRequest instance) {
            // Each setter called here replaces rather than merges, so values set earlier on this
            // builder are discarded.
            checkNotBuilt();
            jobResults(instance.getJobResults());
            successDetails(instance.getSuccessDetails());
            newDatasetProperties(instance.getNewDatasetProperties());
            return this;
        }

        /**
         * Initializes the value for the {@link SucceedJobRequest#getJobResults() jobResults} map.
         * @param jobResults The results written by the job, by dataset rid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "jobResults", nulls = Nulls.SKIP)
        public Builder jobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            // The argument is copied, so later changes to the caller's map do not reach the
            // builder. Any entries added earlier are replaced.
            this.jobResults = new LinkedHashMap<>(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@code jobResults} map.
         *
         * @param jobResults The map entries to be added to the {@code jobResults} map.
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder putAllJobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            // Entries are merged into the current map; a key that is already present takes the new
            // value.
            this.jobResults.putAll(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Put a single entry to the {@code jobResults} map.
         *
         * @param key The key in the {@code jobResults} map
         * @param value The associated value in the {@code jobResults} map
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder jobResults(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            // The key and value are put as given, with no null check.
            this.jobResults.put(key, value);
            return this;
        }

        /**
         * Initializes the optional value for the {@link SucceedJobRequest#getSuccessDetails() successDetails}.
         * @param successDetails Information about this particular success (such as why it succeeded)
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "successDetails", nulls = Nulls.SKIP)
        public Builder successDetails(@Nonnull Optional<@Unsafe String> successDetails) {
            checkNotBuilt();
            // Because of Nulls.SKIP, a JSON null never reaches this setter and the empty default
            // stays in place.
            this.successDetails = Preconditions.checkNotNull(successDetails, "successDetails cannot be null");
            return this;
        }

        /**
         * Initializes the optional value for the {@link SucceedJobRequest#getSuccessDetails() successDetails}
         * to be present always.
         *
         * @param successDetails The value for successDetails
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder successDetails(@Nonnull @Unsafe String successDetails) {
            checkNotBuilt();
            this.successDetails = Optional.of(
                    Preconditions.checkNotNull(successDetails, "successDetails cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link SucceedJobRequest#getNewDatasetProperties() newDatasetProperties} map.
         * @param newDatasetProperties map of resource identifier to properties to apply to an output dataset
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "newDatasetProperties", nulls = Nulls.SKIP)
        public Builder newDatasetProperties(
                @Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            this.newDatasetProperties = new LinkedHashMap<>(Preconditions.checkNotNull(
                    newDatasetProperties, "newDatasetProperties cannot be null"));
            return this;
        }

        /**
         * Put all mappings from the specified map as entries to {@code newDatasetProperties} map.
         *
         * @param newDatasetProperties The map entries to be added to the {@code newDatasetProperties} map.
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder putAllNewDatasetProperties(
                @Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            this.newDatasetProperties.putAll(Preconditions.checkNotNull(
                    newDatasetProperties, "newDatasetProperties cannot be null"));
            return this;
        }

        /**
         * Put a single entry to the {@code newDatasetProperties} map.
         *
         * @param key The key in the {@code newDatasetProperties} map
         * @param value The associated value in the {@code newDatasetProperties} map
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder newDatasetProperties(
                ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            this.newDatasetProperties.put(key, value);
            return this;
        }

        /**
         * Builds a new {@link SucceedJobRequest SucceedJobRequest}.
         * @return An immutable instance of SucceedJobRequest
         * @throws SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public SucceedJobRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SucceedJobRequest(jobResults, successDetails, newDatasetProperties);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
