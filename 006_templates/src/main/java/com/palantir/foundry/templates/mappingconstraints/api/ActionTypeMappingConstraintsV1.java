/*
 * Wraps a single int, the number of parameters an action type is expected to have, as an immutable
 * value serialized under expectedParameterCount. An int cannot be null, so the builder keeps a
 * separate flag for whether the count was ever supplied, and build refuses to go on without it.
 * That flag is how JSON lacking the property is rejected instead of quietly becoming zero.
 * Instances are made through of, the staged builder, or Jackson driving DefaultBuilder, and
 * equality and hashing compare only the count. No range check is applied, so zero and negative
 * counts are accepted.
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
 * Defines Mapping Constraints for an Action Type.
 */
@Safe
@JsonDeserialize(builder = ActionTypeMappingConstraintsV1.DefaultBuilder.class)
public final class ActionTypeMappingConstraintsV1 {
    private final int expectedParameterCount;

    private ActionTypeMappingConstraintsV1(
            int expectedParameterCount) {
        // Assigned without checks; the builder has already confirmed that the count was provided.
        this.expectedParameterCount = expectedParameterCount;
    }

    /**
     * The expected number of parameters the action type must have.
     */
    @JsonProperty("expectedParameterCount")
    @Safe
    public int getExpectedParameterCount() {
        return expectedParameterCount;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ActionTypeMappingConstraintsV1  && equalTo((ActionTypeMappingConstraintsV1) other));
    }

    private boolean equalTo(ActionTypeMappingConstraintsV1 other) {
        // Plain int comparison; there is no cached hash here to short-circuit on.
        return this.expectedParameterCount == other.expectedParameterCount;
    }

    @Override
    public int hashCode() {
        // Boxes the count and takes its hash, which for Integer is the value itself, so a count of
        // 3 hashes to 3.
        return Integer.valueOf(this.expectedParameterCount).hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "ActionTypeMappingConstraintsV1{" + "expectedParameterCount: " + expectedParameterCount + "}";
    }

    public static ActionTypeMappingConstraintsV1 of(
            @Safe int expectedParameterCount) {
        // Any int is accepted, including 0 or -1, because the setter performs no range check.
        return builder()
                .expectedParameterCount(expectedParameterCount)
                .build();
    }

    public static ExpectedParameterCountStageBuilder builder() {
        // Returns the first stage, so the count must be given before build is reachable.
        return new DefaultBuilder();
    }

    public interface ExpectedParameterCountStageBuilder {
        Completed_StageBuilder expectedParameterCount(@Nonnull @Safe int expectedParameterCount);

        Builder from(ActionTypeMappingConstraintsV1 other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ActionTypeMappingConstraintsV1 build();
    }

    public interface Builder extends ExpectedParameterCountStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedParameterCount(@Nonnull @Safe int expectedParameterCount);

        @Override
        Builder from(ActionTypeMappingConstraintsV1 other);

        @Override
        @CheckReturnValue
        ActionTypeMappingConstraintsV1 build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Safe
        private int expectedParameterCount;
        boolean _buildInvoked;
        /**
         * Needed because the count field starts at 0, which cannot be told apart from an explicit
         * 0 without this flag.
         */
        private boolean _expectedParameterCountInitialized = false;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ActionTypeMappingConstraintsV1 other) {
            checkNotBuilt();
            expectedParameterCount(other.getExpectedParameterCount());
            return this;
        }

        @Override
        @JsonSetter("expectedParameterCount")
        public Builder expectedParameterCount(@Safe int expectedParameterCount) {
            checkNotBuilt();
            this.expectedParameterCount = expectedParameterCount;
            // Marks the field as set even when the value is 0, so of(0) builds normally.
            this._expectedParameterCountInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Example: JSON {} never calls the setter, so the flag stays false and build throws
            // with missingFields [expectedParameterCount].
            missingFields = addFieldIfMissing(missingFields, this._expectedParameterCountInitialized, "expectedParameterCount");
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
                    // Created only when something is missing, sized for the class's single field.
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @Override
        @CheckReturnValue
        public ActionTypeMappingConstraintsV1 build() {
            checkNotBuilt();
            this._buildInvoked = true;
            // Runs after the built flag is set, so a builder whose build failed for a missing
            // count cannot be given the count and retried; a new builder is needed.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ActionTypeMappingConstraintsV1(this.expectedParameterCount);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
