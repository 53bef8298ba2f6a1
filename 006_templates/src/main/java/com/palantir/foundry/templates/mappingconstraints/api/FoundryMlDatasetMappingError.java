/*
 * Holds an immutable pair of dataset types, the one expected and the one found, which is read from
 * and written to JSON under those two property names. Instances are made only through a staged
 * builder: directly, through of, or by Jackson, which calls DefaultBuilder's annotated setters and
 * then build. The builder rejects null as each value is set, and the private constructor checks
 * both fields together, so a JSON object missing either field fails at build. Equality compares
 * both types, and the hash code is cached after its first use.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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

/**
 * Describes a Foundry ML dataset mapping whose dataset type does not match the expected dataset type.
 */
@Safe
@JsonDeserialize(
        builder = FoundryMlDatasetMappingError.DefaultBuilder.class)
public final class FoundryMlDatasetMappingError {
    private final FoundryMlDatasetType expectedDatasetType;
    private final FoundryMlDatasetType foundDatasetType;
    /**
     * Cache for hashCode, where 0 means not yet computed. A hash that really is 0 cannot be told
     * apart from that, so it is recomputed on each call. The field is not volatile, so racing
     * threads may each compute it, but they all store the same value.
     */
    private int memoizedHashCode;

    private FoundryMlDatasetMappingError(FoundryMlDatasetType expectedDatasetType,
            FoundryMlDatasetType foundDatasetType) {
        // Checks both arguments before assigning them, so no instance can hold a null field; this
        // is what catches a Jackson payload that left out a property, because build passes its
        // fields through unchecked.
        validateFields(expectedDatasetType, foundDatasetType);
        this.expectedDatasetType = expectedDatasetType;
        this.foundDatasetType = foundDatasetType;
    }

    @JsonProperty("expectedDatasetType")
    public FoundryMlDatasetType getExpectedDatasetType() {
        return expectedDatasetType;
    }

    @JsonProperty("foundDatasetType")
    public FoundryMlDatasetType getFoundDatasetType() {
        return foundDatasetType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof FoundryMlDatasetMappingError
                        && equalTo((FoundryMlDatasetMappingError) other));
    }

    private boolean equalTo(FoundryMlDatasetMappingError other) {
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal, so
        // the field comparison is skipped. A 0 on either side means not cached, and the full
        // comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            return expectedDatasetType.equals(other.expectedDatasetType)
                    && foundDatasetType.equals(other.foundDatasetType);
        }
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked trace: hash starts at 1, becomes 31 + h(expected), then 31 times that plus
            // h(found), i.e. 961 + 31*h(expected) + h(found), with int overflow wrapping silently.
            int hash = 1;
            hash = 31 * hash + expectedDatasetType.hashCode();
            hash = 31 * hash + foundDatasetType.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "FoundryMlDatasetMappingError{"
                + "expectedDatasetType: " + expectedDatasetType + ", "
                + "foundDatasetType: " + foundDatasetType
                + "}";
    }

    /**
     * Shorthand for the full staged chain. A null argument fails in the matching builder setter
     * with its 'cannot be null' message.
     */
    public static FoundryMlDatasetMappingError of(
            FoundryMlDatasetType expectedDatasetType,
            FoundryMlDatasetType foundDatasetType) {
        return builder()
                .expectedDatasetType(expectedDatasetType)
                .foundDatasetType(foundDatasetType)
                .build();
    }

    private static void validateFields(
            FoundryMlDatasetType expectedDatasetType,
            FoundryMlDatasetType foundDatasetType) {
        // Stays null unless some field is missing, so the usual path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedDatasetType, "expectedDatasetType");
        missingFields = addFieldIfMissing(missingFields, foundDatasetType, "foundDatasetType");
        // Example: if both arguments are null, the exception carries missingFields =
        // [expectedDatasetType, foundDatasetType], in that order.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is set. Otherwise it creates the list on first need,
     * sized for the two checked fields, and appends fieldName.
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
     * The staged interfaces fix the call order at compile time: expected type, then found type,
     * then build. from goes straight to the full Builder because it fills both fields.
     */
    public interface ExpectedDatasetTypeStageBuilder {
        /**
         * The dataset type that is expected.
         */
        FoundDatasetTypeStageBuilder expectedDatasetType(@Nonnull FoundryMlDatasetType expectedDatasetType);

        Builder from(FoundryMlDatasetMappingError other);
    }

    public interface FoundDatasetTypeStageBuilder {
        /**
         * The dataset type that was found in the mapping.
         */
        Completed_StageBuilder foundDatasetType(@Nonnull FoundryMlDatasetType foundDatasetType);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        FoundryMlDatasetMappingError build();
    }

    /**
     * Full builder view returned by from. Every setter returns Builder, so either field can still
     * be overwritten before build.
     */
    public interface Builder extends ExpectedDatasetTypeStageBuilder, FoundDatasetTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedDatasetType(@Nonnull FoundryMlDatasetType expectedDatasetType);

        @Override
        Builder from(FoundryMlDatasetMappingError other);

        @Override
        Builder foundDatasetType(@Nonnull FoundryMlDatasetType foundDatasetType);

        @Override
        @CheckReturnValue
        FoundryMlDatasetMappingError build();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private FoundryMlDatasetType expectedDatasetType;
        private FoundryMlDatasetType foundDatasetType;
        /**
         * Set by build. After that, every setter, from, and build itself fail the state check, so
         * one builder yields one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(FoundryMlDatasetMappingError other) {
            checkNotBuilt();
            // Copies through the public setters, so their null checks and the built-state check
            // also apply to the copied values.
            expectedDatasetType(other.getExpectedDatasetType());
            foundDatasetType(other.getFoundDatasetType());
            return this;
        }

        /**
         * The dataset type that is expected.
         * <p>
         * Initializes the value for the {@link FoundryMlDatasetMappingError#getExpectedDatasetType() expectedDatasetType} attribute.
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
         * The dataset type that was found in the mapping.
         * <p>
         * Initializes the value for the {@link FoundryMlDatasetMappingError#getFoundDatasetType() foundDatasetType} attribute.
         * @param foundDatasetType The value for foundDatasetType 
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("foundDatasetType")
        public Builder foundDatasetType(@Nonnull FoundryMlDatasetType foundDatasetType) {
            checkNotBuilt();
            this.foundDatasetType = Preconditions.checkNotNull(foundDatasetType, "foundDatasetType cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public FoundryMlDatasetMappingError build() {
            checkNotBuilt();
            _buildInvoked = true;
            // A field may still be null here when Jackson calls build without calling one of the
            // setters; the constructor's validateFields reports that.
            return new FoundryMlDatasetMappingError(expectedDatasetType, foundDatasetType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
