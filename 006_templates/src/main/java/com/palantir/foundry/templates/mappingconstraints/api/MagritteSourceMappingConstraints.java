/*
 * Holds one required expected source type string as an immutable value, which Jackson reads
 * through a one-use staged builder. The builder interfaces let callers reach build only after
 * setting expectedSourceType or copying with from. A JSON object without that key still reaches
 * build with a null field, and validateFields in the constructor rejects it. Equality and hashing
 * use only that string, and toString prints it as is.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = MagritteSourceMappingConstraints.DefaultBuilder.class)
public final class MagritteSourceMappingConstraints {
    private final String expectedSourceType;

    /**
     * Runs after the builder's own null checks. It matters when build is reached with the field
     * never set, as when the JSON has no expectedSourceType key, and then it throws before any
     * field is assigned.
     */
    private MagritteSourceMappingConstraints(String expectedSourceType) {
        validateFields(expectedSourceType);
        this.expectedSourceType = expectedSourceType;
    }

    /**
     * The expected source type for mapping to a magritte connector.
     */
    @JsonProperty("expectedSourceType")
    @Unsafe
    public String getExpectedSourceType() {
        return expectedSourceType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A null other fails the instanceof test, so equals(null) is false without reaching
        // equalTo.
        return this == other || other instanceof MagritteSourceMappingConstraints
                && equalTo((MagritteSourceMappingConstraints) other);
    }

    private boolean equalTo(MagritteSourceMappingConstraints other) {
        return expectedSourceType.equals(other.expectedSourceType);
    }

    @Override
    public int hashCode() {
        // Equals the string's own hash, so instances with equal types hash alike; nothing is
        // cached in this class.
        return expectedSourceType.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "MagritteSourceMappingConstraints{expectedSourceType: " + expectedSourceType + "}";
    }

    /**
     * Goes through the builder, so a null argument is rejected by the setter's null check before
     * build runs.
     */
    public static MagritteSourceMappingConstraints of(@Unsafe String expectedSourceType) {
        return builder().expectedSourceType(expectedSourceType).build();
    }

    /**
     * Collects the names of null fields and throws once with all of them; for example, a never-set
     * expectedSourceType gives missingFields ["expectedSourceType"].
     */
    private static void validateFields(String expectedSourceType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedSourceType, "expectedSourceType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Returns prev unchanged when the value is present and allocates the list only for the first
     * missing field, so the all-present path creates no list; capacity 1 matches the single field.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static ExpectedSourceTypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: the only ways forward are setting the type or copying an instance, so build
     * cannot be called through these types until one of them is done.
     */
    public interface ExpectedSourceTypeStageBuilder {
        Completed_StageBuilder expectedSourceType(@Nonnull @Unsafe String value);

        Builder from(MagritteSourceMappingConstraints value);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        MagritteSourceMappingConstraints build();
    }

    public interface Builder extends ExpectedSourceTypeStageBuilder, Completed_StageBuilder {
        @CheckReturnValue
        @Override
        MagritteSourceMappingConstraints build();

        @Override
        Builder expectedSourceType(@Nonnull @Unsafe String expectedSourceType);

        @Override
        Builder from(MagritteSourceMappingConstraints value);
    }

    /**
     * Unknown JSON keys are ignored rather than failing deserialization, while an
     * expectedSourceType key with value null fails in the setter instead of in validateFields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String expectedSourceType;

        private DefaultBuilder() {}

        @Override
        public Builder from(MagritteSourceMappingConstraints value) {
            // Copies through the public setter, so the not-built and null checks apply as for a
            // direct call; a null value throws when its getter is called.
            checkNotBuilt();
            expectedSourceType(value.getExpectedSourceType());
            return this;
        }

        @Override
        @JsonSetter(value = "expectedSourceType")
        public Builder expectedSourceType(@Nonnull @Unsafe String expectedSourceType) {
            checkNotBuilt();
            this.expectedSourceType = Preconditions.checkNotNull(expectedSourceType, "expectedSourceType cannot be null");
            return this;
        }

        @CheckReturnValue
        @Override
        public MagritteSourceMappingConstraints build() {
            // A builder yields at most one instance: once the flag is set, any later setter, from
            // or build call fails checkNotBuilt with an illegal-state error.
            checkNotBuilt();
            _buildInvoked = true;
            return new MagritteSourceMappingConstraints(expectedSourceType);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
