/*
 * Holds the constraints on a user mapping: the dataset type that must be mapped and an optional
 * set of dataset mapping constraints, read from and written to JSON under those two property
 * names. A staged builder requires the expected type first, then allows the optional part and
 * build in any order; Jackson uses the same builder. The Optional defaults to empty and both of
 * its setters reject null, so in practice only a missing expected type can make build fail.
 * Equality covers both fields, and the hash code is cached after its first use.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes the constraints on a user-provided Foundry ML dataset mapping.
 */
@Unsafe
@JsonDeserialize(
        builder = FoundryMlMappingConstraints.DefaultBuilder.class)
public final class FoundryMlMappingConstraints {
    private final FoundryMlDatasetType expectedDatasetType;
    /**
     * Never null; an absent value is Optional.empty().
     */
    private final Optional<DatasetMappingConstraints> datasetMappingConstraints;
    /**
     * Cache for hashCode, where 0 means not yet computed, so a real hash of 0 is recomputed on
     * each call. The field is not volatile, but every thread computes and stores the same value.
     */
    private int memoizedHashCode;

    private FoundryMlMappingConstraints(
            FoundryMlDatasetType expectedDatasetType,
            Optional<DatasetMappingConstraints> datasetMappingConstraints) {
        // Only build calls this private constructor, and the builder keeps the Optional non-null.
        // So of the two checks, only expectedDatasetType can ever report a missing field, for
        // example when the JSON omits it.
        validateFields(expectedDatasetType, datasetMappingConstraints);
        this.expectedDatasetType = expectedDatasetType;
        this.datasetMappingConstraints = datasetMappingConstraints;
    }

    /**
     * The type of dataset that must be mapped in the configuration.
     */
    @JsonProperty("expectedDatasetType")
    public FoundryMlDatasetType getExpectedDatasetType() {
        return expectedDatasetType;
    }

    /**
     * The mapping constraints for this dataset.
     */
    @JsonProperty("datasetMappingConstraints")
    public Optional<DatasetMappingConstraints> getDatasetMappingConstraints() {
        return datasetMappingConstraints;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof FoundryMlMappingConstraints
                        && equalTo((FoundryMlMappingConstraints) other));
    }

    private boolean equalTo(FoundryMlMappingConstraints other) {
        // Differing cached hashes prove inequality without comparing fields. A 0 on either side
        // means not cached, so the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            // Optional.equals treats two empty values as equal and otherwise compares their
            // contents, so an empty value never equals a present one.
            return expectedDatasetType.equals(other.expectedDatasetType)
                    && datasetMappingConstraints.equals(other.datasetMappingConstraints);
        }
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked trace: hash = 961 + 31*h(expectedDatasetType) + h(datasetMappingConstraints).
            // An empty Optional hashes to 0, which leaves 961 + 31*h(expectedDatasetType).
            int hash = 1;
            hash = 31 * hash + expectedDatasetType.hashCode();
            hash = 31 * hash + datasetMappingConstraints.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Annotated @Unsafe, like the class, so this string, which includes the constraints, is
        // not declared safe to log as a safe argument.
        return "FoundryMlMappingConstraints{"
                + "expectedDatasetType: " + expectedDatasetType + ", "
                + "datasetMappingConstraints: " + datasetMappingConstraints
                + "}";
    }

    /**
     * Always produces a present Optional; to build with no constraints, use the builder and skip
     * datasetMappingConstraints. Optional.of throws NullPointerException on a null argument before
     * the builder sees it.
     */
    public static FoundryMlMappingConstraints of(
            FoundryMlDatasetType expectedDatasetType,
            DatasetMappingConstraints datasetMappingConstraints) {
        return builder()
                .expectedDatasetType(expectedDatasetType)
                .datasetMappingConstraints(Optional.of(datasetMappingConstraints))
                .build();
    }

    private static void validateFields(
            FoundryMlDatasetType expectedDatasetType,
            Optional<DatasetMappingConstraints> datasetMappingConstraints) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedDatasetType, "expectedDatasetType");
        missingFields = addFieldIfMissing(missingFields, datasetMappingConstraints, "datasetMappingConstraints");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is set. Otherwise it creates the list on first need
     * and appends fieldName, so the valid path allocates nothing.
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

    public static ExpectedDatasetTypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Only expectedDatasetType is mandatory, so it is the single ordered stage. from fills every
     * field and returns the full Builder.
     */
    public interface ExpectedDatasetTypeStageBuilder {
        /**
         * The type of dataset that must be mapped in the configuration.
         */
        Completed_StageBuilder expectedDatasetType(@Nonnull FoundryMlDatasetType expectedDatasetType);

        Builder from(FoundryMlMappingConstraints other);
    }

    /**
     * After the required field, the optional setters and build may be called in any order. A later
     * datasetMappingConstraints call replaces an earlier one.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        FoundryMlMappingConstraints build();

        /**
         * The mapping constraints for this dataset.
         */
        Completed_StageBuilder datasetMappingConstraints(@Nonnull Optional<DatasetMappingConstraints> datasetMappingConstraints);

        /**
         * The mapping constraints for this dataset.
         */
        Completed_StageBuilder datasetMappingConstraints(@Nonnull DatasetMappingConstraints datasetMappingConstraints);
    }

    public interface Builder extends ExpectedDatasetTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedDatasetType(@Nonnull FoundryMlDatasetType expectedDatasetType);

        @Override
        Builder from(FoundryMlMappingConstraints other);

        @Override
        @CheckReturnValue
        FoundryMlMappingConstraints build();

        @Override
        Builder datasetMappingConstraints(@Nonnull Optional<DatasetMappingConstraints> datasetMappingConstraints);

        @Override
        Builder datasetMappingConstraints(@Nonnull DatasetMappingConstraints datasetMappingConstraints);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private FoundryMlDatasetType expectedDatasetType;
        private Optional<DatasetMappingConstraints> datasetMappingConstraints;
        /**
         * Set by build. Any later setter, from, or build call fails the state check, so each
         * builder yields one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
            // Starts empty, so a builder that never sets the optional field, or JSON that omits
            // it, builds with no constraints instead of failing.
            this.datasetMappingConstraints = Optional.empty();
        }

        @Override
        public Builder from(FoundryMlMappingConstraints other) {
            checkNotBuilt();
            expectedDatasetType(other.getExpectedDatasetType());
            // Passes the Optional itself, so an empty source stays empty rather than going through
            // the single-value setter.
            datasetMappingConstraints(other.getDatasetMappingConstraints());
            return this;
        }

        /**
         * The type of dataset that must be mapped in the configuration.
         * <p>
         * Initializes the value for the {@link FoundryMlMappingConstraints#getExpectedDatasetType() expectedDatasetType} attribute.
         * @param expectedDatasetType The value for expectedDatasetType 
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("expectedDatasetType")
        public Builder expectedDatasetType(@Nonnull FoundryMlDatasetType expectedDatasetType) {
            checkNotBuilt();
            this.expectedDatasetType = Preconditions.checkNotNull(
                expectedDatasetType, "expectedDatasetType cannot be null");
            return this;
        }

        /**
         * The mapping constraints for this dataset.
         * <p><em>Sets {@link Optional} presence to the one passed to this builder.</em>
         * <p>
         * Initializes the optional value {@link FoundryMlMappingConstraints#getDatasetMappingConstraints() datasetMappingConstraints} to datasetMappingConstraints.
         * @param datasetMappingConstraints The value for datasetMappingConstraints
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "datasetMappingConstraints", nulls = Nulls.SKIP)
        public Builder datasetMappingConstraints(@Nonnull Optional<DatasetMappingConstraints> datasetMappingConstraints) {
            // Nulls.SKIP on the JSON setter means an explicit JSON null is never passed in, which
            // leaves the empty default. A direct Java call with null still fails the check below.
            checkNotBuilt();
            this.datasetMappingConstraints = Preconditions.checkNotNull(
                datasetMappingConstraints, "datasetMappingConstraints cannot be null");
            return this;
        }

        /**
         * The mapping constraints for this dataset.
         * <p>
         * Initializes the optional value {@link FoundryMlMappingConstraints#getDatasetMappingConstraints() datasetMappingConstraints} to datasetMappingConstraints.
         * @param datasetMappingConstraints The value for datasetMappingConstraints
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder datasetMappingConstraints(@Nonnull DatasetMappingConstraints datasetMappingConstraints) {
            checkNotBuilt();
            // Always stores a present value; clearing the field takes the Optional overload with
            // Optional.empty().
            this.datasetMappingConstraints = Optional.of(Preconditions.checkNotNull(
                datasetMappingConstraints, "datasetMappingConstraints cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public FoundryMlMappingConstraints build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Passes the expected type to the constructor even if it is still null; validateFields
            // then reports it when the JSON had no such property.
            return new FoundryMlMappingConstraints(expectedDatasetType, datasetMappingConstraints);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
