/*
 * Holds one IncrementalResolutionOutcome together with a map from ResourceIdentifier to
 * IncrementalInputResolution, and is read from JSON through its Builder. The Builder gathers the
 * fields and can call build() only once. The constructor then checks that both fields are present
 * and wraps the map in a read-only view. equals compares both fields, and hashCode is computed
 * lazily and cached, which lets equals reject some unequal pairs early.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = IncrementalResolutionResult.Builder.class)
@SuppressWarnings("HiddenField")
public final class IncrementalResolutionResult {
    private final IncrementalResolutionOutcome outcome;

    /**
     * This is a read-only view over the builder's LinkedHashMap, so iteration and toString keep
     * insertion order. The builder refuses further changes once build() has run, so the map under
     * the view cannot change through it.
     */
    private final Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions;

    /**
     * Zero means the hash has not been computed yet; an object whose real hash is 0 simply
     * recomputes the same value on each call.
     */
    private int memoizedHashCode;

    private IncrementalResolutionResult(IncrementalResolutionOutcome outcome,
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
        validateFields(outcome, incrementalInputResolutions);
        this.outcome = outcome;
        this.incrementalInputResolutions = Collections.unmodifiableMap(incrementalInputResolutions);
    }

    @JsonProperty("outcome")
    public IncrementalResolutionOutcome getOutcome() {
        return outcome;
    }

    @JsonProperty("incrementalInputResolutions")
    public Map<ResourceIdentifier, IncrementalInputResolution> getIncrementalInputResolutions() {
        return incrementalInputResolutions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof IncrementalResolutionResult
                && equalTo((IncrementalResolutionResult) other));
    }

    private boolean equalTo(IncrementalResolutionResult other) {
        // Avoid expense of execution if we already know the hash code differs
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return outcome.equals(other.outcome)
                && incrementalInputResolutions.equals(other.incrementalInputResolutions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // Starting from 1, the result is (31 + outcomeHash) * 31 + mapHash, that is 961 +
            // 31·outcomeHash + mapHash, wrapping around on int overflow.
            h = h * 31 + outcome.hashCode();
            h = h * 31 + incrementalInputResolutions.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "IncrementalResolutionResult"
                + "{outcome: " + outcome
                + ", incrementalInputResolutions: " + incrementalInputResolutions
                + "}";
    }

    /**
     * Goes through the builder, so the same null checks apply and the map is copied into a new
     * LinkedHashMap.
     */
    public static IncrementalResolutionResult of(
            IncrementalResolutionOutcome outcome,
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
        return builder()
                .outcome(outcome)
                .incrementalInputResolutions(incrementalInputResolutions)
                .build();
    }

    /**
     * Gathers every missing field before throwing, so a single exception names them all; through
     * the builder only "outcome" can be missing, because the map starts out empty.
     */
    private static void validateFields(IncrementalResolutionOutcome outcome,
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outcome, "outcome");
        missingFields = addFieldIfMissing(missingFields, incrementalInputResolutions, "incrementalInputResolutions");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when a field is missing, with capacity 2 for the two fields, and
     * otherwise passes prev through unchanged.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        private IncrementalResolutionOutcome outcome;

        /**
         * Starts as an empty map, so an omitted JSON property or a setter that is never called
         * gives an empty map rather than a validation failure.
         */
        private Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions =
                new LinkedHashMap<ResourceIdentifier, IncrementalInputResolution>();

        /**
         * Set by build(); checkNotBuilt reads it in every mutator so that the built object's map
         * cannot change.
         */
        @SuppressWarnings("UnusedVariable")
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both fields from an existing result; the map setter makes a fresh LinkedHashMap
         * copy of it.
         */
        public Builder from(IncrementalResolutionResult other) {
            checkNotBuilt();
            outcome(other.getOutcome());
            incrementalInputResolutions(other.getIncrementalInputResolutions());
            return this;
        }

        @JsonSetter(
                value = "outcome")
        public Builder outcome(@Nonnull IncrementalResolutionOutcome outcome) {
            checkNotBuilt();
            this.outcome = Preconditions.checkNotNull(outcome, "outcome cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, so the map keeps its current
         * contents instead of triggering the null check.
         */
        @JsonSetter(
                value = "incrementalInputResolutions",
                nulls = Nulls.SKIP)
        public Builder incrementalInputResolutions(
                @Nonnull Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
            checkNotBuilt();
            // Replaces all earlier entries with a copy of the given map, so later changes to the
            // caller's map do not reach this builder.
            this.incrementalInputResolutions = new LinkedHashMap<ResourceIdentifier, IncrementalInputResolution>(
                    Preconditions.checkNotNull(incrementalInputResolutions,
                            "incrementalInputResolutions cannot be null"));
            return this;
        }

        public Builder putAllIncrementalInputResolutions(
                @Nonnull Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
            checkNotBuilt();
            // Merges into the current entries; when a key is already present, the incoming value
            // replaces the old one.
            this.incrementalInputResolutions.putAll(
                    Preconditions.checkNotNull(incrementalInputResolutions,
                            "incrementalInputResolutions cannot be null"));
            return this;
        }

        public Builder incrementalInputResolutions(ResourceIdentifier key, IncrementalInputResolution value) {
            checkNotBuilt();
            // Adds or replaces one entry; unlike the map overloads, it does not check the key or
            // the value for null.
            this.incrementalInputResolutions.put(key, value);
            return this;
        }

        @CheckReturnValue
        public IncrementalResolutionResult build() {
            // A second call throws, because the result shares this builder's map and further
            // changes to the builder would show through it.
            checkNotBuilt();
            _buildInvoked = true;
            return new IncrementalResolutionResult(outcome, incrementalInputResolutions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
