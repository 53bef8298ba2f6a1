/*
 * Represents run progress as a required count value and an optional total, both SafeLong.
 * Instances come from a single-use Builder that also serves as the Jackson deserializer.
 * Construction validates the required fields, equality compares both fields, and the hash is
 * cached after its first computation.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = DiscreteRunProgress.Builder.class)
public final class DiscreteRunProgress {
    private final SafeLong value;

    private final Optional<SafeLong> total;

    /**
     * Zero marks the hash as not computed yet, so a true hash of zero is recomputed on each call.
     */
    private int memoizedHashCode;

    private DiscreteRunProgress(SafeLong value, Optional<SafeLong> total) {
        validateFields(value, total);
        this.value = value;
        this.total = total;
    }

    @JsonProperty("value")
    @Safe
    public SafeLong getValue() {
        return value;
    }

    @JsonProperty("total")
    @Safe
    public Optional<SafeLong> getTotal() {
        return total;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof DiscreteRunProgress && equalTo((DiscreteRunProgress) other));
    }

    /**
     * Different cached hashes prove inequality without comparing fields. If either hash is still
     * uncached, both fields are compared.
     */
    private boolean equalTo(DiscreteRunProgress other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return value.equals(other.value) && total.equals(other.total);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Combines as 31 * (31 + value.hashCode()) + total.hashCode().
            hash = 31 * hash + (value.hashCode());
            hash = 31 * hash + (total.hashCode());
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DiscreteRunProgress{value: " + value + ", total: " + total + "}";
    }

    /**
     * Always sets a present total. A null total makes Optional.of throw NullPointerException
     * before the builder sees it, and a null value is rejected by the value setter.
     */
    public static DiscreteRunProgress of(@Safe SafeLong value, @Safe SafeLong total) {
        return builder()
                .value(value)
                .total(Optional.of(total))
                .build();
    }

    /**
     * Collects every missing name before throwing. Through the builder only value can be missing,
     * since total starts empty and its setters reject null.
     */
    private static void validateFields(SafeLong value, Optional<SafeLong> total) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, total, "total");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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
        @Safe
        private SafeLong value;

        /**
         * Defaults to empty, so total may be left out of the JSON or out of the builder calls.
         */
        private Optional<@Safe SafeLong> total = Optional.empty();

        /**
         * Set by build and checked by every setter, so the builder is single-use and later calls
         * fail.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(DiscreteRunProgress other) {
            checkNotBuilt();
            value(other.getValue());
            total(other.getTotal());
            return this;
        }

        @JsonSetter("value")
        public Builder value(@Nonnull @Safe SafeLong value) {
            checkNotBuilt();
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        /**
         * A JSON null for total is skipped and keeps the empty default. Passing Optional.empty()
         * here instead clears a total set earlier.
         */
        @JsonSetter(
                value = "total",
                nulls = Nulls.SKIP)
        public Builder total(@Nonnull Optional<@Safe SafeLong> total) {
            checkNotBuilt();
            this.total = Preconditions.checkNotNull(total, "total cannot be null");
            return this;
        }

        /**
         * Overload that wraps a non-null total as present, e.g. total(SafeLong.of(10)) stores
         * Optional.of(10).
         */
        public Builder total(@Nonnull @Safe SafeLong total) {
            checkNotBuilt();
            this.total = Optional.of(Preconditions.checkNotNull(total, "total cannot be null"));
            return this;
        }

        @CheckReturnValue
        public DiscreteRunProgress build() {
            checkNotBuilt();
            // The builder is marked used before construction, so a build that throws on a missing
            // value leaves it unusable and a new builder is needed.
            _buildInvoked = true;
            return new DiscreteRunProgress(value, total);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
