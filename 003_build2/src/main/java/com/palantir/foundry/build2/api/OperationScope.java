/*
 * Immutable holder for a set of operation names, created through a one-shot builder that Jackson
 * also uses to read JSON. Builder methods either replace the collected set or add to it. build
 * passes the set to the private constructor, which requires it to be non-null and wraps it
 * read-only. The hash is cached on first use, and equals reuses it to reject unequal pairs early.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Safe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

@Safe
@JsonDeserialize(
        builder = OperationScope.Builder.class)
public final class OperationScope {
    private final Set<String> operations;

    /**
     * Zero marks an uncomputed hash; an empty set hashes to zero, so its hash is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private OperationScope(Set<String> operations) {
        validateFields(operations);
        // Not copied; the builder that owns the set refuses all further changes once build has
        // run.
        this.operations = Collections.unmodifiableSet(operations);
    }

    @JsonProperty("operations")
    @Safe
    public Set<String> getOperations() {
        return operations;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof OperationScope && equalTo((OperationScope) other));
    }

    private boolean equalTo(OperationScope other) {
        // Differing cached hashes prove inequality without comparing the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return operations.equals(other.operations);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = operations.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "OperationScope{" + "operations: " + operations + "}";
    }

    public static OperationScope of(@Safe Set<String> operations) {
        // Routes through the builder, so a null set fails the builder's null check before field
        // validation is reached.
        return builder().operations(operations).build();
    }

    private static void validateFields(Set<String> operations) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, operations, "operations");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity one fits the single field that can be missing.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty set, so a missing or null operations property produces an empty
         * scope.
         */
        private Set<@Safe String> operations = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet();

        private Builder() {}

        public Builder from(OperationScope other) {
            // Checks the build state first, then replaces the operations with those of the other
            // scope.
            checkNotBuilt();
            operations(other.getOperations());
            return this;
        }

        @JsonSetter(
                value = "operations",
                nulls = Nulls.SKIP)
        public Builder operations(@Nonnull Iterable<@Safe String> operations) {
            checkNotBuilt();
            this.operations = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    com.palantir.logsafe.Preconditions.checkNotNull(
                            operations, "operations cannot be null"));
            return this;
        }

        public Builder addAllOperations(@Nonnull Iterable<@Safe String> operations) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.operations,
                    com.palantir.logsafe.Preconditions.checkNotNull(
                            operations, "operations cannot be null"));
            return this;
        }

        public Builder operations(@Safe String operations) {
            checkNotBuilt();
            this.operations.add(operations);
            return this;
        }

        /**
         * Flips to true in build; from then on each mutator and build throw from checkNotBuilt.
         */
        boolean _buildInvoked;

        @CheckReturnValue
        public OperationScope build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new OperationScope(operations);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
