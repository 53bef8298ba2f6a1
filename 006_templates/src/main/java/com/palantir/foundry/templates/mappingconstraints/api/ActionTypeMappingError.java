/*
 * Reports that an action type's parameter count did not meet the expected count. It holds the
 * expected and found counts as an immutable pair serialized under expectedParameterCount and
 * foundParameterCount. A staged builder makes callers set expected, then found, then call build,
 * and Jackson uses the same DefaultBuilder, calling its setters as properties appear. Both fields
 * are ints, so per-field flags record which setters ran, and build throws listing any that did
 * not. Hashing combines both counts and is cached on first use, and equals uses the caches to
 * reject mismatches early.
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
 * An Action Mapping Error that occurs when an Action Parameter Count does not satisfy the
 * underlying Action Type Mapping Constraints.
 */
@Safe
@JsonDeserialize(builder = ActionTypeMappingError.DefaultBuilder.class)
public final class ActionTypeMappingError {
    private final int expectedParameterCount;
    private final int foundParameterCount;
    /**
     * Zero means not yet computed; filled on the first hashCode call and reused afterwards.
     */
    private int memoizedHashCode;

    private ActionTypeMappingError(
            int expectedParameterCount,
            int foundParameterCount) {
        // No range or consistency check; negative counts, or a pair whose expected and found
        // values are equal, are stored as given.
        this.expectedParameterCount = expectedParameterCount;
        this.foundParameterCount = foundParameterCount;
    }

    /**
     * The expected number of parameters the action type must have.
     */
    @JsonProperty("expectedParameterCount")
    @Safe
    public int getExpectedParameterCount() {
        return expectedParameterCount;
    }

    /**
     * The parameter count found when attempting to satisfy the expectedParameterCount constraint
     */
    @JsonProperty("foundParameterCount")
    @Safe
    public int getFoundParameterCount() {
        return foundParameterCount;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ActionTypeMappingError  && equalTo((ActionTypeMappingError) other));
    }

    private boolean equalTo(ActionTypeMappingError other) {
        // When both cached hashes are present and differ, the counts must differ, so the field
        // comparison is skipped; otherwise it falls through.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Decides equality whenever either cache is still zero or both caches match.
        return this.expectedParameterCount == other.expectedParameterCount
                && this.foundParameterCount == other.foundParameterCount;
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Example: expected 2 and found 3 give 31*(31*1+2)+3 = 31*33+3 = 1026; large counts
            // wrap on int overflow, which only changes the hash value.
            result = 1;
            result = (31 * result) + this.expectedParameterCount;
            result = (31 * result) + this.foundParameterCount;
            // A pair hashing to exactly 0 never stays cached; for example, expected 0 with found
            // -961 gives 31*31-961 = 0, so that pair is rehashed on every call.
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "ActionTypeMappingError{" + "expectedParameterCount: " + expectedParameterCount + ", " + "foundParameterCount: " + foundParameterCount + "}";
    }

    public static ActionTypeMappingError of(
            @Safe int expectedParameterCount,
            @Safe int foundParameterCount) {
        // The stage types fix the call order: expected count, then found count, then build.
        return builder()
                .expectedParameterCount(expectedParameterCount)
                .foundParameterCount(foundParameterCount)
                .build();
    }

    public static ExpectedParameterCountStageBuilder builder() {
        // Exposes only the first stage, so both counts must be set, in order, before build is
        // reachable.
        return new DefaultBuilder();
    }

    public interface ExpectedParameterCountStageBuilder {
        FoundParameterCountStageBuilder expectedParameterCount(@Nonnull @Safe int expectedParameterCount);

        /**
         * Available only at the first stage, returning the full Builder because it sets both
         * counts at once.
         */
        Builder from(ActionTypeMappingError other);
    }

    public interface FoundParameterCountStageBuilder {
        Completed_StageBuilder foundParameterCount(@Nonnull @Safe int foundParameterCount);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ActionTypeMappingError build();
    }

    /**
     * Joins every stage so one object serves all steps and Jackson may set the two properties in
     * either order.
     */
    public interface Builder extends ExpectedParameterCountStageBuilder, FoundParameterCountStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedParameterCount(@Nonnull @Safe int expectedParameterCount);

        @Override
        Builder from(ActionTypeMappingError other);

        @Override
        Builder foundParameterCount(@Nonnull @Safe int foundParameterCount);

        @Override
        @CheckReturnValue
        ActionTypeMappingError build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Safe
        private int expectedParameterCount;
        @Safe
        private int foundParameterCount;
        boolean _buildInvoked;
        private boolean _expectedParameterCountInitialized = false;
        /**
         * Track each count separately, because the int fields start at 0 whether or not a setter
         * ran.
         */
        private boolean _foundParameterCountInitialized = false;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ActionTypeMappingError other) {
            checkNotBuilt();
            expectedParameterCount(other.getExpectedParameterCount());
            // Copies through the setters so both initialized flags are set and the built-state
            // check applies.
            foundParameterCount(other.getFoundParameterCount());
            return this;
        }

        @Override
        @JsonSetter("expectedParameterCount")
        public Builder expectedParameterCount(@Safe int expectedParameterCount) {
            checkNotBuilt();
            this.expectedParameterCount = expectedParameterCount;
            this._expectedParameterCountInitialized = true;
            return this;
        }

        @Override
        @JsonSetter("foundParameterCount")
        public Builder foundParameterCount(@Safe int foundParameterCount) {
            checkNotBuilt();
            this.foundParameterCount = foundParameterCount;
            // Marks the count as set even when it is 0, so an explicit zero passes validation.
            this._foundParameterCountInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, this._expectedParameterCountInitialized, "expectedParameterCount");
            // Example: JSON carrying only expectedParameterCount leaves the found flag false, so
            // the exception lists just [foundParameterCount].
            missingFields = addFieldIfMissing(missingFields, this._foundParameterCountInitialized, "foundParameterCount");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    // Created only on the first missing name, with room for both fields.
                    missingFields = new ArrayList<>(2);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @Override
        @CheckReturnValue
        public ActionTypeMappingError build() {
            checkNotBuilt();
            this._buildInvoked = true;
            // Runs after the built flag is set, so a builder whose build failed cannot be
            // completed and retried; a fresh builder is needed.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ActionTypeMappingError(this.expectedParameterCount, this.foundParameterCount);
        }

        private void checkNotBuilt() {
            // Guards every setter, from and build, so once build has run the builder can no longer
            // change or produce another instance.
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
