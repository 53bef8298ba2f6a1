/*
 * Records a mismatch between the parameter type a constraint expected and the one actually found,
 * as an immutable pair of required strings. The pair is exchanged as JSON under
 * expectedParameterType and foundParameterType. A staged builder makes callers set
 * expectedParameterType, then foundParameterType, then call build. Jackson drives the same
 * DefaultBuilder through its annotated setters in whatever order the properties arrive. Each
 * setter refuses null, and the private constructor refuses unset fields, listing every missing
 * name at once. The hash code is computed lazily and cached in the instance, and equals reads that
 * cache to reject unequal pairs early.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An Action Mapping Error that occurs when a Parameter does not satisfy the
 * underlying Action Parameter Mapping Constraints.
 */
@Unsafe
@JsonDeserialize(builder = ActionParameterMappingError.DefaultBuilder.class)
public final class ActionParameterMappingError {
    private final String expectedParameterType;
    private final String foundParameterType;
    /**
     * Zero means not yet computed; the first hashCode call fills it. A pair whose hash really is
     * zero is recomputed on every call.
     */
    private int memoizedHashCode;

    private ActionParameterMappingError(
            String expectedParameterType,
            String foundParameterType) {
        // Example: Jackson building from JSON that has only foundParameterType reaches here with
        // expectedParameterType null, and the exception carries missingFields
        // [expectedParameterType].
        validateFields(expectedParameterType, foundParameterType);
        this.expectedParameterType = expectedParameterType;
        this.foundParameterType = foundParameterType;
    }

    /**
     * The parameter type expected by the constraint.
     */
    @JsonProperty("expectedParameterType")
    @Unsafe
    public String getExpectedParameterType() {
        return expectedParameterType;
    }

    /**
     * The parameter type found when attempting to satisfy the constraint.
     */
    @JsonProperty("foundParameterType")
    @Unsafe
    public String getFoundParameterType() {
        return foundParameterType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ActionParameterMappingError  && equalTo((ActionParameterMappingError) other));
    }

    private boolean equalTo(ActionParameterMappingError other) {
        // When both caches are filled and differ, the hashes prove the pairs differ, so the string
        // comparisons are skipped; a zero cache on either side falls through to the full
        // comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Both fields are non-null on each side because the constructor refuses nulls, so these
        // calls cannot throw.
        return this.expectedParameterType.equals(other.expectedParameterType)
                && this.foundParameterType.equals(other.foundParameterType);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds in each field with multiplier 31 in declaration order; if the
            // two string hashes were 2 and 3, the result is 31*(31*1+2)+3 = 1026.
            result = 1;
            result = (31 * result) + this.expectedParameterType.hashCode();
            result = (31 * result) + this.foundParameterType.hashCode();
            // Concurrent first calls may each compute the hash, but they all store the same value
            // because both fields are final.
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ActionParameterMappingError{" + "expectedParameterType: " + expectedParameterType + ", " + "foundParameterType: " + foundParameterType + "}";
    }

    public static ActionParameterMappingError of(
            @Unsafe String expectedParameterType,
            @Unsafe String foundParameterType) {
        // The stage types fix the call order here: expected, then found, then build; a null
        // argument fails in the matching setter.
        return builder()
                .expectedParameterType(expectedParameterType)
                .foundParameterType(foundParameterType)
                .build();
    }

    private static void validateFields(
            String expectedParameterType,
            String foundParameterType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedParameterType, "expectedParameterType");
        // Both fields are checked before throwing, so when neither is set the exception lists
        // [expectedParameterType, foundParameterType].
        missingFields = addFieldIfMissing(missingFields, foundParameterType, "foundParameterType");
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
                // Capacity two matches the largest number of names that can be added.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static ExpectedParameterTypeStageBuilder builder() {
        // Only the first stage is exposed; each setter's return type narrows what may be called
        // next, so build cannot be reached with a field skipped.
        return new DefaultBuilder();
    }

    public interface ExpectedParameterTypeStageBuilder {
        FoundParameterTypeStageBuilder expectedParameterType(@Nonnull @Unsafe String expectedParameterType);

        /**
         * from is offered only at the first stage and returns the full Builder because it fills
         * both fields at once.
         */
        Builder from(ActionParameterMappingError other);
    }

    public interface FoundParameterTypeStageBuilder {
        Completed_StageBuilder foundParameterType(@Nonnull @Unsafe String foundParameterType);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ActionParameterMappingError build();
    }

    /**
     * Combines every stage so one object serves all steps, and Jackson can set properties in any
     * order.
     */
    public interface Builder extends ExpectedParameterTypeStageBuilder, FoundParameterTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedParameterType(@Nonnull @Unsafe String expectedParameterType);

        @Override
        Builder from(ActionParameterMappingError other);

        @Override
        Builder foundParameterType(@Nonnull @Unsafe String foundParameterType);

        @Override
        @CheckReturnValue
        ActionParameterMappingError build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String expectedParameterType;
        @Unsafe
        private String foundParameterType;
        /**
         * Flips to true in build; checkNotBuilt then makes any later setter, from or build call
         * throw.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ActionParameterMappingError other) {
            checkNotBuilt();
            expectedParameterType(other.getExpectedParameterType());
            // Copies through the setters so the null and built-state checks still apply to the
            // copied values.
            foundParameterType(other.getFoundParameterType());
            return this;
        }

        @Override
        @JsonSetter("expectedParameterType")
        public Builder expectedParameterType(@Nonnull @Unsafe String expectedParameterType) {
            checkNotBuilt();
            this.expectedParameterType = Preconditions.checkNotNull(expectedParameterType, "expectedParameterType cannot be null");
            return this;
        }

        @Override
        @JsonSetter("foundParameterType")
        public Builder foundParameterType(@Nonnull @Unsafe String foundParameterType) {
            checkNotBuilt();
            this.foundParameterType = Preconditions.checkNotNull(foundParameterType, "foundParameterType cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public ActionParameterMappingError build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so even if validation throws, this
            // builder cannot be reused.
            this._buildInvoked = true;
            return new ActionParameterMappingError(this.expectedParameterType, this.foundParameterType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
