/*
 * Wraps an immutable, JSON-mapped set of AndableExecutionConstraint values, made through the
 * nested Builder or of(). The builder starts with an empty set, which callers can replace, extend
 * from an iterable or grow one element at a time. build() then hands the set to the private
 * constructor and locks the builder. The constructor rejects a null set and stores a read-only
 * view, and equality, hashing and toString are all driven by that single set.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = AndExecutionConstraint.Builder.class)
public final class AndExecutionConstraint {
    private final Set<AndableExecutionConstraint> constraints;

    private AndExecutionConstraint(Set<AndableExecutionConstraint> constraints) {
        validateFields(constraints);
        this.constraints = Collections.unmodifiableSet(constraints);
    }

    @JsonProperty("constraints")
    public Set<AndableExecutionConstraint> getConstraints() {
        return this.constraints;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || (other instanceof AndExecutionConstraint && equalTo((AndExecutionConstraint) other));
    }

    private boolean equalTo(AndExecutionConstraint other) {
        // When both cached hashes are nonzero and differ, the sets cannot be equal, so the set
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return constraints.equals(other.constraints);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int _result = memoizedHashCode;
        if (_result == 0) {
            // With a single field the hash is just the set's hash, which is the sum of its
            // elements' hashes. An empty set hashes to 0, the same value as the not-computed
            // marker, so its hash is recomputed on each call.
            _result = constraints.hashCode();
            memoizedHashCode = _result;
        }
        return _result;
    }

    @Override
    public String toString() {
        return "AndExecutionConstraint{"
                + "constraints: " + constraints
                + "}";
    }

    /**
     * An empty set is accepted. Only null is rejected, and that happens in the setter's null check
     * before build() runs.
     */
    public static AndExecutionConstraint of(Set<AndableExecutionConstraint> constraints) {
        return builder()
                .constraints(constraints)
                .build();
    }

    private static void validateFields(Set<AndableExecutionConstraint> constraints) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraints, "constraints");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * With a single field, the returned list is either null or exactly [constraints].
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so a builder with no constraints added still builds.
         */
        private Set<AndableExecutionConstraint> constraints = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(AndExecutionConstraint other) {
            checkNotBuilt();
            this.constraints(other.getConstraints());
            return this;
        }

        /**
         * With nulls set to SKIP, a JSON null leaves the current set as it is. A non-null iterable
         * replaces everything added before.
         */
        @JsonSetter(value = "constraints", nulls = Nulls.SKIP)
        public Builder constraints(@Nonnull Iterable<AndableExecutionConstraint> constraints) {
            checkNotBuilt();
            this.constraints =
                    ConjureCollections.newSet(Preconditions.checkNotNull(constraints, "constraints cannot be null"));
            return this;
        }

        /**
         * Adds every element of the iterable to the current set, keeping what is already there.
         */
        public Builder addAllConstraints(@Nonnull Iterable<AndableExecutionConstraint> constraints) {
            checkNotBuilt();
            ConjureCollections.addAll(this.constraints, Preconditions.checkNotNull(constraints, "constraints cannot be null"));
            return this;
        }

        /**
         * Adds a single constraint, and an equal one already present is not duplicated.
         */
        public Builder constraints(AndableExecutionConstraint constraints) {
            checkNotBuilt();
            this.constraints.add(constraints);
            return this;
        }

        @CheckReturnValue
        public AndExecutionConstraint build() {
            checkNotBuilt();
            // Locks the builder before construction, so it cannot be reused even if construction
            // throws.
            _buildInvoked = true;
            return new AndExecutionConstraint(constraints);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
