/*
 * Holds the payload for closing one transaction: an output spec and a map of dataset results, both
 * required. Instances come from the Builder, called directly, through of, or by Jackson during
 * deserialisation. The builder collects values in a mutable map, and build hands it to the
 * constructor, which checks for nulls and wraps the map as read-only. A builder builds once, after
 * which every call on it fails, so the wrapped map cannot change through it. The hash code is
 * computed lazily and cached, and equality compares both fields.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = CloseTransactionRequest.Builder.class)
public final class CloseTransactionRequest {
    private final OutputSpec outputSpec;

    /**
     * Read-only view over the builder's LinkedHashMap, so iteration keeps insertion order.
     */
    private final Map<String, Object> datasetResults;

    /**
     * Zero means not yet computed; a real hash of zero is simply recomputed on each call.
     */
    private int memoizedHashCode;

    private CloseTransactionRequest(OutputSpec outputSpec, Map<String, Object> datasetResults) {
        validateFields(outputSpec, datasetResults);
        this.outputSpec = outputSpec;
        this.datasetResults = Collections.unmodifiableMap(datasetResults);
    }

    @JsonProperty("outputSpec")
    public OutputSpec getOutputSpec() {
        return this.outputSpec;
    }

    @JsonProperty("datasetResults")
    public Map<String, Object> getDatasetResults() {
        return this.datasetResults;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof CloseTransactionRequest
                && equalTo((CloseTransactionRequest) other);
    }

    private boolean equalTo(CloseTransactionRequest other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return this.outputSpec.equals(other.outputSpec)
                && this.datasetResults.equals(other.datasetResults);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // With field hashes a and b the result is 31 * (31 + a) + b, that is 961 + 31a + b.
            int hash = 1;
            hash = 31 * hash + this.outputSpec.hashCode();
            hash = 31 * hash + this.datasetResults.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CloseTransactionRequest{outputSpec: " + outputSpec + ", datasetResults: " + datasetResults + "}";
    }

    public static CloseTransactionRequest of(
            OutputSpec outputSpec, Map<String, Object> datasetResults) {
        return builder()
                .outputSpec(outputSpec)
                .datasetResults(datasetResults)
                .build();
    }

    /**
     * Collects every missing field before throwing, so one exception names all of them, for
     * example both outputSpec and datasetResults.
     */
    private static void validateFields(OutputSpec outputSpec, Map<String, Object> datasetResults) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputSpec, "outputSpec");
        missingFields = addFieldIfMissing(missingFields, datasetResults, "datasetResults");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field; a null return means nothing is missing.
     */
    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        private OutputSpec outputSpec;
        /**
         * Starts empty, so a request built without setting datasetResults still passes validation
         * with an empty map.
         */
        private Map<String, Object> datasetResults = new LinkedHashMap<>();

        private Builder() {}

        /**
         * Copies the fields of an existing request; the map goes into a new LinkedHashMap, so
         * later puts on this builder do not touch the other request.
         */
        public Builder from(CloseTransactionRequest other) {
            checkNotBuilt();
            outputSpec(other.getOutputSpec());
            datasetResults(other.getDatasetResults());
            return this;
        }

        @JsonSetter("outputSpec")
        public Builder outputSpec(@Nonnull OutputSpec outputSpec) {
            checkNotBuilt();
            this.outputSpec = Preconditions.checkNotNull(outputSpec, "outputSpec cannot be null");
            return this;
        }

        /**
         * A JSON null for this property is skipped, leaving the current map (empty by default)
         * instead of failing validation.
         */
        @JsonSetter(value = "datasetResults", nulls = Nulls.SKIP)
        public Builder datasetResults(@Nonnull Map<String, Object> datasetResults) {
            checkNotBuilt();
            // Replaces the whole map with a copy of the argument, so later changes to the caller's
            // map do not reach the builder.
            this.datasetResults = new LinkedHashMap<>(Preconditions.checkNotNull(datasetResults, "datasetResults cannot be null"));
            return this;
        }

        public Builder putAllDatasetResults(@Nonnull Map<String, Object> datasetResults) {
            checkNotBuilt();
            this.datasetResults.putAll(Preconditions.checkNotNull(datasetResults, "datasetResults cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry; a repeated key keeps its first position in the
         * LinkedHashMap but takes the new value.
         */
        public Builder datasetResults(String key, Object value) {
            checkNotBuilt();
            this.datasetResults.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CloseTransactionRequest build() {
            checkNotBuilt();
            // The builder is marked used before construction, so even when validation throws, this
            // builder cannot be used again.
            _buildInvoked = true;
            return new CloseTransactionRequest(outputSpec, datasetResults);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
