/*
 * Holds one immutable description of an output, made of a type string, a dataset locator and a
 * string-keyed metadata map, and maps it to and from JSON through a nested one-shot builder.
 * Jackson and the static of factory both fill the builder, and build hands its fields to a private
 * constructor that rejects any null field. Equality and hashing use all three fields. The hash is
 * cached in a mutable field, and equality uses a cached hash, when both sides have one, to rule
 * out a match early.
 */
package com.palantir.foundry.build2.api;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Description of an output dataset: its type, locator and metadata.
 */
@JsonDeserialize(builder = OutputSpec.Builder.class)
public final class OutputSpec {
    private final String outputType;
    private final DatasetLocator datasetLocator;
    private final Map<String, Object> outputMetadata;

    /**
     * Caches hashCode. Zero means "not yet computed", so a hash that really comes out as 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private OutputSpec(String outputType, DatasetLocator datasetLocator, Map<String, Object> outputMetadata) {
        // Validation runs before any assignment, so a constructed instance never holds a null
        // field, and equals, hashCode and toString can dereference the fields without checks.
        validateFields(outputType, datasetLocator, outputMetadata);
        this.outputType = outputType;
        this.datasetLocator = datasetLocator;
        // The builder's map is wrapped, not copied. This only holds because the builder refuses
        // every setter once build has run, so nothing can change the map behind the returned view.
        this.outputMetadata = Collections.unmodifiableMap(outputMetadata);
    }

    /**
     * The type of the output dataset.
     */
    @JsonProperty("outputType")
    @Safe
    public String getOutputType() {
        return this.outputType;
    }

    /**
     * Locator for the output dataset.
     */
    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return this.datasetLocator;
    }

    /**
     * Additional metadata relevant to the output.
     */
    @JsonProperty("outputMetadata")
    public Map<String, Object> getOutputMetadata() {
        return this.outputMetadata;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof OutputSpec && equalTo((OutputSpec) other));
    }

    /**
     * The early return fires only when both objects have already cached a hash and the hashes
     * differ. Unequal hashes prove inequality; equal or uncached hashes fall through to the full
     * field comparison.
     */
    private boolean equalTo(OutputSpec other) {
        // Compare hash codes as a short-circuit (can be expensive to compute)
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // The metadata map goes last because comparing it walks every entry, which is the most
        // costly of the three checks.
        return this.outputType.equals(other.outputType)
                && this.datasetLocator.equals(other.datasetLocator)
                && this.outputMetadata.equals(other.outputMetadata);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // With component hashes 1, 2 and 3, the fold gives 31*1+1=32, then 31*32+2=994, then
        // 31*994+3=30817, and that value is stored for later calls.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + this.outputType.hashCode();
            hash = 31 * hash + this.datasetLocator.hashCode();
            hash = 31 * hash + this.outputMetadata.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OutputSpec{"
                + "outputType: " + outputType
                + ", datasetLocator: " + datasetLocator
                + ", outputMetadata: " + outputMetadata
                + "}";
    }

    /**
     * This static factory method provides a convenience to create instances of this object that takes in all required
     * fields, but does not require using the builder.
     */
    public static OutputSpec of(@Safe String outputType, DatasetLocator datasetLocator, Map<String, Object> outputMetadata) {
        // A null argument fails here in the builder setter with its "cannot be null" message,
        // before the constructor's missing-fields check is reached.
        return builder()
                .outputType(outputType)
                .datasetLocator(datasetLocator)
                .outputMetadata(outputMetadata)
                .build();
    }

    /**
     * Every absent field is gathered before the throw, so one exception names them all. For
     * example, null outputType and datasetLocator give missingFields ["outputType",
     * "datasetLocator"].
     */
    private static void validateFields(String outputType, DatasetLocator datasetLocator, Map<String, Object> outputMetadata) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputType, "outputType");
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        missingFields = addFieldIfMissing(missingFields, outputMetadata, "outputMetadata");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first null, so when all fields are present no allocation
     * happens and null means "nothing missing". Its capacity of 3 matches the number of fields.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe String outputType;
        private DatasetLocator datasetLocator;
        /**
         * Starts as an empty map rather than null, so metadata that JSON omits, or sends as null,
         * ends up as an empty map instead of a missing field.
         */
        private Map<String, Object> outputMetadata = new LinkedHashMap<>();
        /**
         * Set by build. Every mutator checks it first, which makes the builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so the same null checks apply, and the
         * metadata is copied into a new map owned by this builder.
         */
        public Builder from(OutputSpec other) {
            checkNotBuilt();
            outputType(other.getOutputType());
            datasetLocator(other.getDatasetLocator());
            outputMetadata(other.getOutputMetadata());
            return this;
        }

        /**
         * The type of the output dataset.
         */
        @JsonSetter("outputType")
        public Builder outputType(@Nonnull @Safe String outputType) {
            checkNotBuilt();
            // Nulls are rejected at set time. Only a field that is never set can still be null
            // when build reaches validateFields.
            this.outputType = Preconditions.checkNotNull(outputType, "outputType cannot be null");
            return this;
        }

        /**
         * Locator for the output dataset.
         */
        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        /**
         * Additional metadata relevant to the output.
         */
        @JsonSetter(value = "outputMetadata", nulls = Nulls.SKIP)
        public Builder outputMetadata(@Nonnull Map<String, Object> outputMetadata) {
            checkNotBuilt();
            // This replaces any entries added earlier with a fresh copy of the argument, so later
            // changes to the caller's map do not reach the builder. A JSON null is skipped by
            // Nulls.SKIP and never reaches this check.
            this.outputMetadata = new LinkedHashMap<>(Preconditions.checkNotNull(outputMetadata, "outputMetadata cannot be null"));
            return this;
        }

        /**
         * Additional metadata relevant to the output.
         */
        public Builder putAllOutputMetadata(@Nonnull Map<String, Object> outputMetadata) {
            checkNotBuilt();
            // Merges into the current entries rather than replacing them. A key that is already
            // present takes the new value.
            this.outputMetadata.putAll(Preconditions.checkNotNull(outputMetadata, "outputMetadata cannot be null"));
            return this;
        }

        /**
         * Additional metadata relevant to the output.
         */
        public Builder outputMetadata(String key, Object value) {
            checkNotBuilt();
            // Adds or overwrites one entry, without the null check that the map-taking setters
            // apply.
            this.outputMetadata.put(key, value);
            return this;
        }

        @CheckReturnValue
        public OutputSpec build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a build that fails validation still
            // leaves the builder unusable.
            _buildInvoked = true;
            return new OutputSpec(outputType, datasetLocator, outputMetadata);
        }

        /**
         * Guards every mutator and build itself. Any call after build throws an
         * IllegalStateException-style precondition failure.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
