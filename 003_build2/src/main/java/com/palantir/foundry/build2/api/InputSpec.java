/*
 * Holds an immutable description of one input, which Jackson deserializes through
 * InputSpec.Builder and serializes through the annotated getters. The builder collects values,
 * with the three Optional fields starting empty and the markings map starting empty, and build
 * passes them to the private constructor, which checks that none is null, wraps the map as
 * unmodifiable and stores the fields. equals and hashCode cover all six fields and share a lazily
 * cached hash. A builder serves a single build: afterwards every setter and build itself throw.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.constraints.InputIdentifier;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = InputSpec.Builder.class)
public final class InputSpec {
    private final String inputType;
    private final Optional<Branch> branch;
    private final DatasetLocator datasetLocator;
    private final Map<ResourceIdentifier, AssumedMarkings> assumedMarkings;
    private final Optional<InputFailureStrategy> inputFailureStrategy;
    private final Optional<InputIdentifier> identifier;

    /**
     * Zero means not yet computed; hashCode writes it on first use and nothing resets it. If the
     * real hash happens to be 0 it is simply recomputed on each call, giving the same result.
     */
    private int memoizedHashCode;

    private InputSpec(
            String inputType,
            Optional<Branch> branch,
            DatasetLocator datasetLocator,
            Map<ResourceIdentifier, AssumedMarkings> assumedMarkings,
            Optional<InputFailureStrategy> inputFailureStrategy,
            Optional<InputIdentifier> identifier) {
        // Runs before any assignment, so a set of fields with nulls throws without producing an
        // object.
        validateFields(inputType, branch, datasetLocator, assumedMarkings, inputFailureStrategy, identifier);
        this.inputType = inputType;
        this.branch = branch;
        this.datasetLocator = datasetLocator;
        // Wraps rather than copies the map passed in; when it comes from build, that map is the
        // builder's own, and the builder refuses further changes once built.
        this.assumedMarkings = Collections.unmodifiableMap(assumedMarkings);
        this.inputFailureStrategy = inputFailureStrategy;
        this.identifier = identifier;
    }

    @JsonProperty("inputType")
    @Safe
    public String getInputType() {
        return inputType;
    }

    @JsonProperty("branch")
    public Optional<Branch> getBranch() {
        return branch;
    }

    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return datasetLocator;
    }

    @JsonProperty("assumedMarkings")
    public Map<ResourceIdentifier, AssumedMarkings> getAssumedMarkings() {
        return assumedMarkings;
    }

    @JsonProperty("inputFailureStrategy")
    public Optional<InputFailureStrategy> getInputFailureStrategy() {
        return inputFailureStrategy;
    }

    @JsonProperty("identifier")
    public Optional<InputIdentifier> getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof InputSpec && equalTo((InputSpec) other));
    }

    private boolean equalTo(InputSpec other) {
        // Fast rejection: when both hashes are already cached and differ, the objects cannot be
        // equal; a zero on either side skips the shortcut and falls through to the full field
        // comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return inputType.equals(other.inputType)
                && branch.equals(other.branch)
                && datasetLocator.equals(other.datasetLocator)
                && assumedMarkings.equals(other.assumedMarkings)
                && inputFailureStrategy.equals(other.inputFailureStrategy)
                && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the fields in declaration order with multiplier 31 and wrapping int
            // arithmetic: after two fields h is 31 * (31 + hash(inputType)) + hash(branch), and
            // each further field repeats the multiply-then-add step.
            int h = 1;
            h *= 31;
            h += inputType.hashCode();
            h *= 31;
            h += branch.hashCode();
            h *= 31;
            h += datasetLocator.hashCode();
            h *= 31;
            h += assumedMarkings.hashCode();
            h *= 31;
            h += inputFailureStrategy.hashCode();
            h *= 31;
            h += identifier.hashCode();
            result = h;
            memoizedHashCode = h;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "InputSpec{"
                + "inputType: " + inputType
                + ", branch: " + branch
                + ", datasetLocator: " + datasetLocator
                + ", assumedMarkings: " + assumedMarkings
                + ", inputFailureStrategy: " + inputFailureStrategy
                + ", identifier: " + identifier
                + "}";
    }

    private static void validateFields(
            String inputType,
            Optional<Branch> branch,
            DatasetLocator datasetLocator,
            Map<ResourceIdentifier, AssumedMarkings> assumedMarkings,
            Optional<InputFailureStrategy> inputFailureStrategy,
            Optional<InputIdentifier> identifier) {
        // Starts as null and is allocated only on the first missing field, so the common path
        // creates no list; the exception names every null field at once, e.g. [inputType,
        // datasetLocator] when neither was set.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputType, "inputType");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        missingFields = addFieldIfMissing(missingFields, assumedMarkings, "assumedMarkings");
        missingFields = addFieldIfMissing(missingFields, inputFailureStrategy, "inputFailureStrategy");
        missingFields = addFieldIfMissing(missingFields, identifier, "identifier");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 6 matches the number of fields that can be reported.
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link InputSpec}. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Only this field and datasetLocator start null; the rest have empty defaults and their
         * setters reject null, so these two are the ones validateFields can report when building
         * through this class.
         */
        private @Safe String inputType;
        private Optional<Branch> branch = Optional.empty();
        private DatasetLocator datasetLocator;
        private Map<ResourceIdentifier, AssumedMarkings> assumedMarkings = new LinkedHashMap<>();
        private Optional<InputFailureStrategy> inputFailureStrategy = Optional.empty();
        private Optional<InputIdentifier> identifier = Optional.empty();

        private Builder() {}

        /**
         * Copies each field through the public setters, so their null checks apply and the
         * markings map is copied into a fresh LinkedHashMap rather than shared with other.
         */
        public Builder from(InputSpec other) {
            checkNotBuilt();
            inputType(other.getInputType());
            branch(other.getBranch());
            datasetLocator(other.getDatasetLocator());
            assumedMarkings(other.getAssumedMarkings());
            inputFailureStrategy(other.getInputFailureStrategy());
            identifier(other.getIdentifier());
            return this;
        }

        @JsonSetter("inputType")
        public Builder inputType(@Nonnull @Safe String inputType) {
            checkNotBuilt();
            this.inputType = Preconditions.checkNotNull(inputType, "inputType cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP an explicit JSON null leaves the empty default in place instead of
         * reaching the null check; inputType and datasetLocator lack this setting, so a JSON null
         * for them reaches checkNotNull and throws.
         */
        @JsonSetter(value = "branch", nulls = Nulls.SKIP)
        public Builder branch(@Nonnull Optional<Branch> branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; the annotated Optional overload is the
         * one Jackson calls.
         */
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Optional.of(Preconditions.checkNotNull(branch, "branch cannot be null"));
            return this;
        }

        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        @JsonSetter(value = "assumedMarkings", nulls = Nulls.SKIP)
        public Builder assumedMarkings(@Nonnull Map<ResourceIdentifier, AssumedMarkings> assumedMarkings) {
            checkNotBuilt();
            // Replaces all existing entries with a copy, so later changes to the caller's map do
            // not reach the builder.
            this.assumedMarkings =
                    new LinkedHashMap<>(Preconditions.checkNotNull(assumedMarkings, "assumedMarkings cannot be null"));
            return this;
        }

        /**
         * Merges into the current entries; on a duplicate key the incoming value replaces the
         * existing one.
         */
        public Builder putAllAssumedMarkings(@Nonnull Map<ResourceIdentifier, AssumedMarkings> assumedMarkings) {
            checkNotBuilt();
            this.assumedMarkings.putAll(
                    Preconditions.checkNotNull(assumedMarkings, "assumedMarkings cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry, passing key and value straight to the map.
         */
        public Builder assumedMarkings(ResourceIdentifier key, AssumedMarkings value) {
            checkNotBuilt();
            this.assumedMarkings.put(key, value);
            return this;
        }

        @JsonSetter(value = "inputFailureStrategy", nulls = Nulls.SKIP)
        public Builder inputFailureStrategy(@Nonnull Optional<InputFailureStrategy> inputFailureStrategy) {
            checkNotBuilt();
            this.inputFailureStrategy =
                    Preconditions.checkNotNull(inputFailureStrategy, "inputFailureStrategy cannot be null");
            return this;
        }

        public Builder inputFailureStrategy(@Nonnull InputFailureStrategy inputFailureStrategy) {
            checkNotBuilt();
            this.inputFailureStrategy = Optional.of(
                    Preconditions.checkNotNull(inputFailureStrategy, "inputFailureStrategy cannot be null"));
            return this;
        }

        @JsonSetter(value = "identifier", nulls = Nulls.SKIP)
        public Builder identifier(@Nonnull Optional<InputIdentifier> identifier) {
            checkNotBuilt();
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            return this;
        }

        public Builder identifier(@Nonnull InputIdentifier identifier) {
            checkNotBuilt();
            this.identifier = Optional.of(Preconditions.checkNotNull(identifier, "identifier cannot be null"));
            return this;
        }

        @CheckReturnValue
        public InputSpec build() {
            checkNotBuilt();
            // The flag is set before construction, so even when validation throws, the builder
            // stays spent and a second build fails the state check instead of retrying.
            this._buildInvoked = true;
            return new InputSpec(
                    inputType, branch, datasetLocator, assumedMarkings, inputFailureStrategy, identifier);
        }

        /**
         * Package-private flag read by checkNotBuilt; nothing in this class clears it once set.
         */
        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
