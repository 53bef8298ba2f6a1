/*
 * Immutable wrapper around a free-form map with String keys, held in the JSON property
 * "constraint", whose values may be of any type. The Builder gathers entries in a LinkedHashMap by
 * replacement, bulk merge or single put. build() passes that map to the private constructor, which
 * requires it to be non-null and exposes it read-only. A Builder builds only once. Equality and
 * the cached hash follow Map rules, so entry order does not affect them, though it does affect
 * toString.
 */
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

@JsonDeserialize(builder = VersionRequest.Builder.class)
public final class VersionRequest {
    private final Map<String, Object> constraint;

    private int memoizedHashCode;

    private VersionRequest(Map<String, Object> constraint) {
        validateFields(constraint);
        // A read-only view of the Builder's map, not a copy. After build() every Builder mutator
        // fails, so the map can no longer change through that Builder.
        this.constraint = Collections.unmodifiableMap(constraint);
    }

    @JsonProperty("constraint")
    public Map<String, Object> getConstraint() {
        return constraint;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof VersionRequest && equalTo((VersionRequest) other));
    }

    private boolean equalTo(VersionRequest other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return constraint.equals(other.constraint);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A Map's hash is the sum of its entry hashes, so insertion order does not change it.
            result = constraint.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "VersionRequest{"
                + "constraint: " + constraint
                + "}";
    }

    public static VersionRequest of(Map<String, Object> constraint) {
        return builder()
                .constraint(constraint)
                .build();
    }

    private static void validateFields(Map<String, Object> constraint) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraint, "constraint");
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
        /**
         * Starts empty, and Nulls.SKIP ignores a JSON null, so a missing or null "constraint"
         * gives an empty map. The LinkedHashMap keeps insertion order for iteration and toString.
         */
        private Map<String, Object> constraint = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(VersionRequest other) {
            checkNotBuilt();
            constraint(other.getConstraint());
            return this;
        }

        @JsonSetter(
                value = "constraint",
                nulls = Nulls.SKIP
        )
        public Builder constraint(@Nonnull Map<String, Object> constraint) {
            checkNotBuilt();
            // Copies the argument into a new LinkedHashMap, which drops any entries added earlier.
            // Later changes to the caller's map do not reach this Builder.
            this.constraint = new LinkedHashMap<>(Preconditions.checkNotNull(constraint, "constraint cannot be null"));
            return this;
        }

        public Builder putAllConstraint(@Nonnull Map<String, Object> constraint) {
            checkNotBuilt();
            // Merges into the current entries, and for a key already present the incoming value
            // wins. For example, {a=1} followed by putAll of {a=2, b=3} gives {a=2, b=3}.
            this.constraint.putAll(Preconditions.checkNotNull(constraint, "constraint cannot be null"));
            return this;
        }

        public Builder constraint(String key, Object value) {
            checkNotBuilt();
            // Adds or overwrites one entry. No null check is made here on the key or the value,
            // and LinkedHashMap accepts nulls for both.
            this.constraint.put(key, value);
            return this;
        }

        @CheckReturnValue
        public VersionRequest build() {
            checkNotBuilt();
            // Set before construction, so a second build() fails even if this one throws.
            _buildInvoked = true;
            return new VersionRequest(constraint);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
