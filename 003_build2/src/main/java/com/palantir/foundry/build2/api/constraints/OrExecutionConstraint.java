/*
 * Holds an immutable set of OrableExecutionConstraint values under the JSON property
 * "constraints", with a Builder that both callers and Jackson use to create it. The Builder's
 * setters fill a working set, and build() hands that set to the private constructor, which checks
 * it is non-null and wraps it read-only. Each Builder builds only once, because every mutator and
 * build() first checks whether build() has already run. Equality and hashing depend only on the
 * set, and the hash is cached after its first use.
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

@JsonDeserialize(builder = OrExecutionConstraint.Builder.class)
public final class OrExecutionConstraint {
    private final Set<OrableExecutionConstraint> constraints;

    /**
     * Cached hash, where zero means not computed yet, so a set whose real hash is zero is rehashed
     * on every call.
     */
    private int memoizedHashCode;

    private OrExecutionConstraint(Set<OrableExecutionConstraint> constraints) {
        validateFields(constraints);
        // Wraps the Builder's set as a view, not a copy. After build() every Builder mutator fails
        // checkNotBuilt, so that Builder can no longer change the wrapped set.
        this.constraints = Collections.unmodifiableSet(constraints);
    }

    @JsonProperty("constraints")
    public Set<OrableExecutionConstraint> getConstraints() {
        return constraints;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof OrExecutionConstraint && equalTo((OrExecutionConstraint) other));
    }

    private boolean equalTo(OrExecutionConstraint other) {
        // Returns early only when both hashes are cached and they differ. A zero on either side
        // falls through to the full set comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return constraints.equals(other.constraints);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = constraints.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OrExecutionConstraint{"
                + "constraints: " + constraints
                + "}";
    }

    public static OrExecutionConstraint of(
            Set<OrableExecutionConstraint> constraints) {
        return builder()
                .constraints(constraints)
                .build();
    }

    private static void validateFields(
            Set<OrableExecutionConstraint> constraints) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraints, "constraints");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list of missing names only when the first null field appears. A null result
     * therefore means every field was present.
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

    /**
     * Unknown JSON properties are ignored during deserialization rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts empty, and Nulls.SKIP ignores a JSON null. A document that omits "constraints" or
         * sets it to null therefore builds an empty set instead of failing.
         */
        private Set<OrableExecutionConstraint> constraints = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(OrExecutionConstraint other) {
            checkNotBuilt();
            // Goes through the public setter, so the build check and the null check still apply.
            constraints(other.getConstraints());
            return this;
        }

        @JsonSetter(
                value = "constraints",
                nulls = Nulls.SKIP
        )
        public Builder constraints(
                @Nonnull Iterable<OrableExecutionConstraint> constraints) {
            checkNotBuilt();
            // Replaces the current contents rather than merging with them. Use addAllConstraints
            // to append.
            this.constraints = ConjureCollections.newSet(Preconditions.checkNotNull(constraints, "constraints cannot be null"));
            return this;
        }

        public Builder addAllConstraints(
                @Nonnull Iterable<OrableExecutionConstraint> constraints) {
            checkNotBuilt();
            ConjureCollections.addAll(this.constraints, Preconditions.checkNotNull(constraints, "constraints cannot be null"));
            return this;
        }

        public Builder constraints(OrableExecutionConstraint constraints) {
            checkNotBuilt();
            // Adds one element to the existing set. An element equal to one already present leaves
            // the set unchanged.
            this.constraints.add(constraints);
            return this;
        }

        @CheckReturnValue
        public OrExecutionConstraint build() {
            checkNotBuilt();
            // Set before the constructor validates, so if validation throws, a second build() on
            // this Builder still fails with "Build has already been called".
            _buildInvoked = true;
            return new OrExecutionConstraint(constraints);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
