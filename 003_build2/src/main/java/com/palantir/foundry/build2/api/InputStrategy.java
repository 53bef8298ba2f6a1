/*
 * Pairs a dataset resource identifier with the failure strategy to apply to it, as an immutable
 * value that Jackson builds through InputStrategy.Builder and writes through the annotated
 * getters. Both fields are required: the builder setters reject null, and the constructor checks
 * both again and reports every missing one together. Equality and hashing use a lazily cached hash
 * as a shortcut, and each builder allows only one build.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = InputStrategy.Builder.class)
public final class InputStrategy {
    private final ResourceIdentifier inputDatasetRid;
    private final InputFailureStrategy failureStrategy;

    /**
     * Lazily cached hash where 0 means not yet computed; only hashCode writes it.
     */
    private int memoizedHashCode;

    private InputStrategy(ResourceIdentifier inputDatasetRid, InputFailureStrategy failureStrategy) {
        validateFields(inputDatasetRid, failureStrategy);
        this.inputDatasetRid = inputDatasetRid;
        this.failureStrategy = failureStrategy;
    }

    @JsonProperty("inputDatasetRid")
    @Safe
    public ResourceIdentifier getInputDatasetRid() {
        return inputDatasetRid;
    }

    @JsonProperty("failureStrategy")
    public InputFailureStrategy getFailureStrategy() {
        return failureStrategy;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof InputStrategy && equalTo((InputStrategy) other));
    }

    private boolean equalTo(InputStrategy other) {
        // Differing cached hashes prove inequality; otherwise both fields are compared, and
        // failureStrategy equality follows InputFailureStrategy.equals, so two UNKNOWN strategies
        // with the same text match.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return inputDatasetRid.equals(other.inputDatasetRid) && failureStrategy.equals(other.failureStrategy);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Yields 961 + 31 * ridHash + strategyHash in wrapping int arithmetic; for example,
            // hashes 1 and 2 give 961 + 31 + 2 = 994.
            int h = 1;
            h *= 31;
            h += inputDatasetRid.hashCode();
            h *= 31;
            h += failureStrategy.hashCode();
            result = h;
            memoizedHashCode = h;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "InputStrategy{"
                + "inputDatasetRid: " + inputDatasetRid
                + ", failureStrategy: " + failureStrategy
                + "}";
    }

    /**
     * Goes through the builder, so a null argument is rejected by the setter's null check before
     * the constructor's validation runs.
     */
    public static InputStrategy of(@Safe ResourceIdentifier inputDatasetRid, InputFailureStrategy failureStrategy) {
        return builder()
                .inputDatasetRid(inputDatasetRid)
                .failureStrategy(failureStrategy)
                .build();
    }

    /**
     * Finds nulls only when build runs before both setters were called, e.g. builder().build()
     * reports [inputDatasetRid, failureStrategy].
     */
    private static void validateFields(ResourceIdentifier inputDatasetRid, InputFailureStrategy failureStrategy) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputDatasetRid, "inputDatasetRid");
        missingFields = addFieldIfMissing(missingFields, failureStrategy, "failureStrategy");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of fields that can be reported.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link InputStrategy}. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier inputDatasetRid;
        private InputFailureStrategy failureStrategy;

        private Builder() {}

        /**
         * Copies both fields through the setters, so their null checks still apply.
         */
        public Builder from(InputStrategy other) {
            checkNotBuilt();
            inputDatasetRid(other.getInputDatasetRid());
            failureStrategy(other.getFailureStrategy());
            return this;
        }

        @JsonSetter("inputDatasetRid")
        public Builder inputDatasetRid(@Nonnull @Safe ResourceIdentifier inputDatasetRid) {
            checkNotBuilt();
            this.inputDatasetRid = Preconditions.checkNotNull(inputDatasetRid, "inputDatasetRid cannot be null");
            return this;
        }

        @JsonSetter("failureStrategy")
        public Builder failureStrategy(@Nonnull InputFailureStrategy failureStrategy) {
            checkNotBuilt();
            this.failureStrategy = Preconditions.checkNotNull(failureStrategy, "failureStrategy cannot be null");
            return this;
        }

        @CheckReturnValue
        public InputStrategy build() {
            checkNotBuilt();
            // Set before construction, so a build that fails validation still leaves this builder
            // unusable for any further setter or build call.
            this._buildInvoked = true;
            return new InputStrategy(inputDatasetRid, failureStrategy);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
