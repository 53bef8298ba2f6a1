/*
 * Holds one required, non-null base parameter type string as an immutable value that Jackson reads
 * and writes under the property baseParameterType. Instances are made only through the staged
 * builder: directly, through of, or by Jackson. Jackson is pointed at DefaultBuilder, calls its
 * annotated setter for the matching JSON property, then calls build. The setter refuses a null
 * argument at once, and the private constructor refuses a field that was never set, so every
 * instance holds a non-null string. Equality, hashing and toString all rest on that one string.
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
 * Defines Mapping Constraints for an Action Type parameter.
 */
@Unsafe
@JsonDeserialize(builder = ActionParameterMappingConstraintsV1.DefaultBuilder.class)
public final class ActionParameterMappingConstraintsV1 {
    private final String baseParameterType;

    private ActionParameterMappingConstraintsV1(
            String baseParameterType) {
        // Runs before assignment, so a builder whose setter was never called fails here with a
        // SafeIllegalArgumentException naming the field. One example is Jackson reading JSON that
        // has no baseParameterType.
        validateFields(baseParameterType);
        this.baseParameterType = baseParameterType;
    }

    /**
     * The base type of the action type parameter.
     */
    @JsonProperty("baseParameterType")
    @Unsafe
    public String getBaseParameterType() {
        return baseParameterType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A reference match returns at once; instanceof is false for null or any other class, so
        // those arguments give false without a cast.
        return this == other
                || (other instanceof ActionParameterMappingConstraintsV1  && equalTo((ActionParameterMappingConstraintsV1) other));
    }

    private boolean equalTo(ActionParameterMappingConstraintsV1 other) {
        // Cannot throw here because the constructor refuses a null value on this side.
        return this.baseParameterType.equals(other.baseParameterType);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash is exactly the string's own hash, so equal strings give
        // equal hashes.
        return this.baseParameterType.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "ActionParameterMappingConstraintsV1{" + "baseParameterType: " + baseParameterType + "}";
    }

    /**
     * Shortcut for the full builder chain, so a null argument fails in the setter's null check
     * rather than in the constructor.
     */
    public static ActionParameterMappingConstraintsV1 of(
            @Unsafe String baseParameterType) {
        return builder()
                .baseParameterType(baseParameterType)
                .build();
    }

    private static void validateFields(
            String baseParameterType) {
        // Stays null unless some field is missing, so the test below needs no emptiness check.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, baseParameterType, "baseParameterType");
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
                // Allocated only on the first missing field, with room for the single field this
                // class has.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static BaseParameterTypeStageBuilder builder() {
        // Typed as the first stage, so callers must supply baseParameterType before build becomes
        // reachable; the returned object implements every stage.
        return new DefaultBuilder();
    }

    public interface BaseParameterTypeStageBuilder {
        Completed_StageBuilder baseParameterType(@Nonnull @Unsafe String baseParameterType);

        Builder from(ActionParameterMappingConstraintsV1 other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ActionParameterMappingConstraintsV1 build();
    }

    /**
     * Merges all stages into one type so DefaultBuilder can serve every step; outside callers
     * reach it as the return type of from.
     */
    public interface Builder extends BaseParameterTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder baseParameterType(@Nonnull @Unsafe String baseParameterType);

        @Override
        Builder from(ActionParameterMappingConstraintsV1 other);

        @Override
        @CheckReturnValue
        ActionParameterMappingConstraintsV1 build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String baseParameterType;
        /**
         * Set once build runs; after that every setter, from and build fail the state check, so
         * each builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ActionParameterMappingConstraintsV1 other) {
            checkNotBuilt();
            // Goes through the setter so the copied value gets the same null and already-built
            // checks.
            baseParameterType(other.getBaseParameterType());
            return this;
        }

        @Override
        @JsonSetter("baseParameterType")
        public Builder baseParameterType(@Nonnull @Unsafe String baseParameterType) {
            checkNotBuilt();
            // Refuses null here so the error points at the offending call; a field that is never
            // set is caught later by the constructor.
            this.baseParameterType = Preconditions.checkNotNull(baseParameterType, "baseParameterType cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public ActionParameterMappingConstraintsV1 build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new ActionParameterMappingConstraintsV1(this.baseParameterType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
