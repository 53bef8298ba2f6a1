/*
 * Immutable record of a boolean isExecutable flag and a UUID timeConstraintIdentifier, both
 * required, built through a Builder that callers and Jackson share. A primitive boolean has no
 * null to detect, so the Builder uses a separate flag to track whether isExecutable was ever set.
 * It checks that flag in build() before the constructor checks the UUID for null. Callers
 * therefore set both fields and then call build() once. Equality and the cached hash cover both
 * fields.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = TimeConstraintInfo.Builder.class)
public final class TimeConstraintInfo {
    private final boolean isExecutable;

    private final UUID timeConstraintIdentifier;

    /**
     * Lazily cached hash, where zero means not computed yet.
     */
    private int memoizedHashCode;

    private TimeConstraintInfo(boolean isExecutable, UUID timeConstraintIdentifier) {
        validateFields(timeConstraintIdentifier);
        this.isExecutable = isExecutable;
        this.timeConstraintIdentifier = timeConstraintIdentifier;
    }

    @JsonProperty("isExecutable")
    @Safe
    public boolean getIsExecutable() {
        return isExecutable;
    }

    @JsonProperty("timeConstraintIdentifier")
    @Safe
    public UUID getTimeConstraintIdentifier() {
        return timeConstraintIdentifier;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TimeConstraintInfo && equalTo((TimeConstraintInfo) other));
    }

    private boolean equalTo(TimeConstraintInfo other) {
        // Skips the field comparison only when both hashes are cached and they differ.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return isExecutable == other.isExecutable
                && timeConstraintIdentifier.equals(other.timeConstraintIdentifier);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false. For example, true with a
            // UUID hash of 5 gives 31 * (31 + 1231) + 5 = 39127.
            hash = 31 * hash + Boolean.hashCode(isExecutable);
            hash = 31 * hash + timeConstraintIdentifier.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "TimeConstraintInfo{"
                + "isExecutable: " + isExecutable
                + ", timeConstraintIdentifier: " + timeConstraintIdentifier
                + "}";
    }

    /**
     * Calling the Builder's setter marks isExecutable as set, so this factory never fails the
     * primitive check. A null UUID fails in its setter.
     */
    public static TimeConstraintInfo of(
            @Safe boolean isExecutable, @Safe UUID timeConstraintIdentifier) {
        return builder()
                .isExecutable(isExecutable)
                .timeConstraintIdentifier(timeConstraintIdentifier)
                .build();
    }

    private static void validateFields(
            UUID timeConstraintIdentifier) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, timeConstraintIdentifier, "timeConstraintIdentifier");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private boolean isExecutable;

        @Safe
        private UUID timeConstraintIdentifier;

        /**
         * Records whether isExecutable was set explicitly, because false is both the default and a
         * legal value. JSON without "isExecutable" leaves this false, and build() then fails.
         */
        private boolean _isExecutableInitialized = false;

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(TimeConstraintInfo other) {
            checkNotBuilt();
            // Calls the setter rather than assigning the field, so the initialization flag is also
            // set.
            isExecutable(other.getIsExecutable());
            timeConstraintIdentifier(other.getTimeConstraintIdentifier());
            return this;
        }

        @JsonSetter("isExecutable")
        public Builder isExecutable(@Safe boolean isExecutable) {
            checkNotBuilt();
            this.isExecutable = isExecutable;
            _isExecutableInitialized = true;
            return this;
        }

        @JsonSetter("timeConstraintIdentifier")
        public Builder timeConstraintIdentifier(@Nonnull @Safe UUID timeConstraintIdentifier) {
            checkNotBuilt();
            this.timeConstraintIdentifier = Preconditions.checkNotNull(timeConstraintIdentifier, "timeConstraintIdentifier cannot be null");
            return this;
        }

        /**
         * Reports only primitive fields that were never set. A missing UUID is reported later by
         * the constructor's own check.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _isExecutableInitialized, "isExecutable");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Boolean overload that shadows the outer addFieldIfMissing inside Builder. It treats an
         * uninitialized flag as missing instead of testing for null.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public TimeConstraintInfo build() {
            checkNotBuilt();
            // Set before validation, so a build() that throws for a missing field cannot be
            // retried on this Builder. A new Builder is needed.
            _buildInvoked = true;
            // Runs before the constructor. If both fields are unset, the exception names only
            // "isExecutable", and the UUID is reported once the flag has been set.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new TimeConstraintInfo(isExecutable, timeConstraintIdentifier);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
