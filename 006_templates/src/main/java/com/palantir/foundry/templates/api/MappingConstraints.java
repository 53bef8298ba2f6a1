/*
 * Immutable wrapper around one required constraints string, written to and read from JSON under
 * the property name "constraints" using Jackson and DefaultBuilder. Instances come from of(), from
 * builder().constraints(...).build(), or from from() copying another instance. The staged
 * interfaces keep build() out of reach until constraints is set. Equality, hashing and toString
 * all delegate to that single string, and each builder can build only once.
 */
package com.palantir.foundry.templates.api;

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

@Unsafe
@JsonDeserialize(builder = MappingConstraints.DefaultBuilder.class)
public final class MappingConstraints {
    private final String constraints;

    /**
     * Rejects a null string via validateFields. The builder's own null check makes this matter
     * only when Jackson calls build() without a constraints property.
     */
    private MappingConstraints(String constraints) {
        validateFields(constraints);
        this.constraints = constraints;
    }

    /**
     * Arbitrary string where mapping constraints are represented
     */
    @JsonProperty("constraints")
    @Unsafe
    public String getConstraints() {
        return constraints;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // && binds tighter than ||, so a null argument or a different type yields false.
        return this == other || other instanceof MappingConstraints && equalTo((MappingConstraints) other);
    }

    private boolean equalTo(MappingConstraints other) {
        return constraints.equals(other.constraints);
    }

    /**
     * Not cached, unlike InputDependency, since String already caches its own hash.
     */
    @Override
    public int hashCode() {
        return constraints.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "MappingConstraints{constraints: " + constraints + "}";
    }

    /**
     * Shortcut for the two-step builder. It throws on a null string from the constraints setter's
     * null check.
     */
    public static MappingConstraints of(@Unsafe String constraints) {
        return builder().constraints(constraints).build();
    }

    /**
     * Same missing-field reporting as InputDependency, here with a single field, so the list
     * contains at most the one name.
     */
    private static void validateFields(String constraints) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraints, "constraints");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Capacity 1 matches the single field checked.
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

    public static ConstraintsStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage. Only constraints or from are callable, and either one unlocks build().
     */
    public interface ConstraintsStageBuilder {
        /**
         * @see MappingConstraints#getConstraints()
         */
        Completed_StageBuilder constraints(@Nonnull @Unsafe String constraints);

        Builder from(MappingConstraints other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        MappingConstraints build();
    }

    public interface Builder extends ConstraintsStageBuilder, Completed_StageBuilder {
        @Override
        Builder constraints(@Nonnull @Unsafe String constraints);

        @Override
        Builder from(MappingConstraints other);

        @Override
        @CheckReturnValue
        MappingConstraints build();
    }

    /**
     * Unknown JSON properties are ignored. JSON without "constraints" leaves the field null and
     * fails at build().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String constraints;

        private DefaultBuilder() {}

        /**
         * Goes through the constraints setter so its null check and built-state check both apply.
         */
        @Override
        public Builder from(MappingConstraints other) {
            checkNotBuilt();
            constraints(other.getConstraints());
            return this;
        }

        /**
         * Initializes the value for the
         * {@link MappingConstraints#getConstraints() constraints} attribute.
         *
         * @param constraints The value for constraints
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("constraints")
        public Builder constraints(@Nonnull @Unsafe String constraints) {
            checkNotBuilt();
            this.constraints =
                    Preconditions.checkNotNull(constraints, "constraints cannot be null");
            return this;
        }

        boolean _buildInvoked;

        @Override
        @CheckReturnValue
        public MappingConstraints build() {
            checkNotBuilt();
            // Marks the builder spent before construction, so a validation failure still leaves it
            // unusable.
            _buildInvoked = true;
            return new MappingConstraints(constraints);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
