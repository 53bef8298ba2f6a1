/*
 * An immutable value pairing a set of IncrementalOutput with a set of IncrementalInput, built only
 * through its nested Builder, which both callers and Jackson deserialization use. The builder
 * collects the two sets and hands them to the private constructor on build(). The constructor
 * checks that neither set is null and keeps each as an unmodifiable view. After build() the
 * builder rejects every further call, so the sets behind those views can no longer be changed
 * through it. Equality and hashing cover both sets, and the hash is cached after its first
 * computation.
 */
package com.palantir.foundry.build2.api;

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

@JsonDeserialize(
        builder = SubsetConsensusStrategy.Builder.class
)
public final class SubsetConsensusStrategy {
    private final Set<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs;

    private final Set<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs;

    private SubsetConsensusStrategy(Set<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs,
            Set<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs) {
        // Validation runs before any field is assigned, so a null set fails here rather than later
        // inside Collections.unmodifiableSet.
        validateFields(incrementalOutputs, incrementalInputs);
        // The field is a read-only view over the builder's set, not a copy; it stays stable only
        // because the builder refuses changes once build() has run.
        this.incrementalOutputs = Collections.unmodifiableSet(incrementalOutputs);
        this.incrementalInputs = Collections.unmodifiableSet(incrementalInputs);
    }

    @JsonProperty("incrementalOutputs")
    public Set<com.palantir.foundry.build2.api.IncrementalOutput> getIncrementalOutputs() {
        return incrementalOutputs;
    }

    @JsonProperty("incrementalInputs")
    public Set<com.palantir.foundry.build2.api.IncrementalInput> getIncrementalInputs() {
        return incrementalInputs;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof SubsetConsensusStrategy && equalTo((SubsetConsensusStrategy) other));
    }

    /**
     * Zero means "not computed yet". A real hash of zero is recomputed on every call but stays
     * correct.
     */
    private int memoizedHashCode;

    private boolean equalTo(SubsetConsensusStrategy other) {
        // This shortcut applies only when both hashes are cached and differ. Equal or uncached
        // hashes fall through to the full set comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return incrementalOutputs.equals(other.incrementalOutputs)
                && incrementalInputs.equals(other.incrementalInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // With both sets empty, each set hash is 0, so the result is 31 * (31 * 1 + 0) + 0 = 961.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + incrementalOutputs.hashCode();
            hash = 31 * hash + incrementalInputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "SubsetConsensusStrategy{" + "incrementalOutputs: " + incrementalOutputs + ", " + "incrementalInputs: "
                + incrementalInputs + "}";
    }

    /**
     * This is shorthand for the builder path, so the same null checks and single-use rules apply.
     */
    public static SubsetConsensusStrategy of(Set<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs,
            Set<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs) {
        return builder().incrementalOutputs(incrementalOutputs).incrementalInputs(incrementalInputs).build();
    }

    private static void validateFields(Set<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs,
            Set<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs) {
        // The list is created only when a field is missing, so the usual all-present case
        // allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, incrementalOutputs, "incrementalOutputs");
        missingFields = addFieldIfMissing(missingFields, incrementalInputs, "incrementalInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 2 matches the two fields that can be reported.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * JSON properties not declared here are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Both sets start empty, so a builder that never sets them still yields a valid object
         * with empty sets.
         */
        private Set<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs = ConjureCollections.newSet();

        private Set<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs = ConjureCollections.newSet();

        /**
         * This flag makes the builder single-use. Every mutator and build() check it first.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Each set is copied through the replacing setters, so any earlier contents of this
         * builder are discarded.
         */
        public Builder from(SubsetConsensusStrategy other) {
            checkNotBuilt();
            incrementalOutputs(other.getIncrementalOutputs());
            incrementalInputs(other.getIncrementalInputs());
            return this;
        }

        /**
         * This replaces the whole set. With Nulls.SKIP, a JSON null leaves the empty default in
         * place instead of reaching the null check.
         */
        @JsonSetter(
                value = "incrementalOutputs",
                nulls = Nulls.SKIP
        )
        public Builder incrementalOutputs(
                @Nonnull Iterable<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs) {
            checkNotBuilt();
            this.incrementalOutputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(incrementalOutputs, "incrementalOutputs cannot be null"));
            return this;
        }

        /**
         * Unlike the replacing setter, this appends to the current set. Duplicates collapse
         * because the target is a set.
         */
        public Builder addAllIncrementalOutputs(
                @Nonnull Iterable<com.palantir.foundry.build2.api.IncrementalOutput> incrementalOutputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.incrementalOutputs,
                    Preconditions.checkNotNull(incrementalOutputs, "incrementalOutputs cannot be null"));
            return this;
        }

        /**
         * This adds one element to the existing set. It is the single-item form of
         * addAllIncrementalOutputs.
         */
        public Builder incrementalOutputs(com.palantir.foundry.build2.api.IncrementalOutput incrementalOutputs) {
            checkNotBuilt();
            this.incrementalOutputs.add(incrementalOutputs);
            return this;
        }

        @JsonSetter(
                value = "incrementalInputs",
                nulls = Nulls.SKIP
        )
        public Builder incrementalInputs(
                @Nonnull Iterable<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs) {
            checkNotBuilt();
            this.incrementalInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(incrementalInputs, "incrementalInputs cannot be null"));
            return this;
        }

        public Builder addAllIncrementalInputs(
                @Nonnull Iterable<com.palantir.foundry.build2.api.IncrementalInput> incrementalInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.incrementalInputs,
                    Preconditions.checkNotNull(incrementalInputs, "incrementalInputs cannot be null"));
            return this;
        }

        /**
         * This adds one input to the existing set and keeps the elements already collected.
         */
        public Builder incrementalInputs(com.palantir.foundry.build2.api.IncrementalInput incrementalInputs) {
            checkNotBuilt();
            this.incrementalInputs.add(incrementalInputs);
            return this;
        }

        @CheckReturnValue
        public SubsetConsensusStrategy build() {
            // The flag is set before construction, so a second build() call fails even if the
            // first one threw during validation.
            checkNotBuilt();
            _buildInvoked = true;
            return new SubsetConsensusStrategy(incrementalOutputs, incrementalInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
