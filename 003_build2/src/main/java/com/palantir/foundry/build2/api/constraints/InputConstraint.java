package com.palantir.foundry.build2.api.constraints;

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

/**
 * Links an input constraint identifier and an input identifier with a free-form constraint map.
 * Jackson deserializes through Builder, and unknown JSON properties are ignored.
 */
@JsonDeserialize(builder = InputConstraint.Builder.class)
public final class InputConstraint {
    private final InputConstraintIdentifier inputConstraintIdentifier;
    private final Map<String, Object> constraint;
    private final InputIdentifier inputIdentifier;

    private InputConstraint(
            InputConstraintIdentifier inputConstraintIdentifier,
            Map<String, Object> constraint,
            InputIdentifier inputIdentifier) {
        validateFields(inputConstraintIdentifier, constraint, inputIdentifier);
        this.inputConstraintIdentifier = inputConstraintIdentifier;
        // Wraps the builder's own map in a read-only view without copying it. The view cannot
        // change later because every builder method that mutates the map fails once build has run.
        this.constraint = Collections.unmodifiableMap(constraint);
        this.inputIdentifier = inputIdentifier;
    }

    @JsonProperty("inputConstraintIdentifier")
    public InputConstraintIdentifier getInputConstraintIdentifier() {
        return inputConstraintIdentifier;
    }

    @JsonProperty("constraint")
    public Map<String, Object> getConstraint() {
        return constraint;
    }

    @JsonProperty("inputIdentifier")
    public InputIdentifier getInputIdentifier() {
        return inputIdentifier;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || another instanceof InputConstraint
                        && equalTo((InputConstraint) another);
    }

    private boolean equalTo(InputConstraint another) {
        // A cached hash of 0 means "not computed". Only two cached, differing hashes let equality
        // be refused early.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        return inputConstraintIdentifier.equals(another.inputConstraintIdentifier)
                && constraint.equals(another.constraint)
                && inputIdentifier.equals(another.inputIdentifier);
    }

    /**
     * Zero marks "not computed", so a real hash of 0 is recomputed each time. Concurrent
     * recomputation gives the same value.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            h = h * 31 + inputConstraintIdentifier.hashCode();
            // A Map's hash is the sum of its entry hashes, and Map equality ignores order. Two
            // instances whose maps differ only in insertion order are therefore equal and hash
            // alike.
            h = h * 31 + constraint.hashCode();
            h = h * 31 + inputIdentifier.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "InputConstraint{"
                + "inputConstraintIdentifier: " + inputConstraintIdentifier
                + ", constraint: " + constraint
                + ", inputIdentifier: " + inputIdentifier
                + "}";
    }

    public static InputConstraint of(InputConstraintIdentifier inputConstraintIdentifier, Map<String, Object> constraint, InputIdentifier inputIdentifier) {
        return InputConstraint.builder()
                .inputConstraintIdentifier(inputConstraintIdentifier)
                .constraint(constraint)
                .inputIdentifier(inputIdentifier)
                .build();
    }

    private static void validateFields(InputConstraintIdentifier inputConstraintIdentifier, Map<String, Object> constraint, InputIdentifier inputIdentifier) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputConstraintIdentifier, "inputConstraintIdentifier");
        // Only a null map counts as missing. An empty map is accepted, and the builder starts with
        // one, so constraint is in effect optional.
        missingFields = addFieldIfMissing(missingFields, constraint, "constraint");
        missingFields = addFieldIfMissing(missingFields, inputIdentifier, "inputIdentifier");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link InputConstraint InputConstraint}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        private InputConstraintIdentifier inputConstraintIdentifier;
        /**
         * Starts empty, so a builder that never sets constraint still builds. LinkedHashMap keeps
         * insertion order for toString and serialization.
         */
        private Map<String, Object> constraint = new LinkedHashMap<>();
        private InputIdentifier inputIdentifier;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code InputConstraint} instance.
         * @param instance The instance from which to copy values
         * @return A builder with attribute values copied
         */
        public Builder from(InputConstraint instance) {
            checkNotBuilt();
            inputConstraintIdentifier(instance.getInputConstraintIdentifier());
            // constraint(Map) copies the entries, so this builder edits its own map, never the
            // source instance's read-only view.
            constraint(instance.getConstraint());
            inputIdentifier(instance.getInputIdentifier());
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraint#getInputConstraintIdentifier() inputConstraintIdentifier} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("inputConstraintIdentifier")
        public Builder inputConstraintIdentifier(@Nonnull InputConstraintIdentifier inputConstraintIdentifier) {
            checkNotBuilt();
            this.inputConstraintIdentifier = Preconditions.checkNotNull(inputConstraintIdentifier, "inputConstraintIdentifier cannot be null");
            return this;
        }

        /**
         * Replaces the {@link InputConstraint#getConstraint() constraint} map with a copy of the given entries.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "constraint", nulls = Nulls.SKIP)
        public Builder constraint(@Nonnull Map<String, Object> constraint) {
            checkNotBuilt();
            // Replaces rather than merges, and copies so later changes to the caller's map do not
            // reach the builder or the built instance.
            this.constraint = new LinkedHashMap<>(Preconditions.checkNotNull(constraint, "constraint cannot be null"));
            return this;
        }

        /**
         * Puts all given entries in the {@link InputConstraint#getConstraint() constraint} map.
         * An entry replaces an existing one with the same key.
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder putAllConstraint(@Nonnull Map<String, Object> constraint) {
            checkNotBuilt();
            // Merges into the current entries; on a duplicate key the given map's value wins. Only
            // the map itself is checked for null.
            this.constraint.putAll(Preconditions.checkNotNull(constraint, "constraint cannot be null"));
            return this;
        }

        /**
         * Put a constraint key-value pair in the {@link InputConstraint#getConstraint() constraint} map.
         * A new key-value pair will replace an existing one with the same key.
         * @param key The key in the constraint map
         * @param value The associated value
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder constraint(String key, Object value) {
            checkNotBuilt();
            // Neither key nor value is checked. A LinkedHashMap accepts null for both, so such
            // entries reach the built instance.
            this.constraint.put(key, value);
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraint#getInputIdentifier() inputIdentifier} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("inputIdentifier")
        public Builder inputIdentifier(@Nonnull InputIdentifier inputIdentifier) {
            checkNotBuilt();
            this.inputIdentifier = Preconditions.checkNotNull(inputIdentifier, "inputIdentifier cannot be null");
            return this;
        }

        /**
         * Builds a new {@link InputConstraint InputConstraint}.
         * @return An immutable instance of InputConstraint
         * @throws IllegalArgumentException if some required attributes are missing
         */
        @CheckReturnValue
        public InputConstraint build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Passes the builder's map itself. The flag set on the previous line stops further
            // changes to it.
            return new InputConstraint(inputConstraintIdentifier, constraint, inputIdentifier);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
