/*
 * Wraps one map from string keys to arbitrary values as an immutable value that Jackson reads
 * through the nested Builder. The Builder collects entries into an insertion-ordered map, build()
 * hands it to the private constructor for a null check and read-only wrapping, and the Builder is
 * single-use. The hash code is cached after its first computation.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Resolved input to be used when querying inputs.
 */
@JsonDeserialize(
        builder = ResolvedIncrementalInput.Builder.class)
public final class ResolvedIncrementalInput {
    private final Map<String, Object> details;

    private ResolvedIncrementalInput(Map<String, Object> details) {
        validateFields(details);
        // The Builder's map is wrapped rather than copied; it cannot change later because the
        // Builder refuses every call after build().
        this.details = Collections.unmodifiableMap(details);
    }

    @JsonProperty("details")
    public Map<String, Object> getDetails() {
        return details;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof ResolvedIncrementalInput && equalTo((ResolvedIncrementalInput) other));
    }

    /**
     * Zero marks "not computed"; a map hashing to 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private boolean equalTo(ResolvedIncrementalInput other) {
        // Different cached hashes prove inequality without comparing the maps.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return details.equals(other.details);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = details.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "ResolvedIncrementalInput{"
                + "details: " + details
                + "}";
    }

    /**
     * Shortcut for builder().details(map).build(); the map is copied, so later changes to the
     * argument have no effect.
     */
    public static ResolvedIncrementalInput of(Map<String, Object> details) {
        return builder()
                .details(details)
                .build();
    }

    /**
     * The Builder starts with an empty map and rejects null, so this check only fails if the
     * constructor is reached with null.
     */
    private static void validateFields(Map<String, Object> details) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, details, "details");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, java.lang.Object fieldValue, String fieldName) {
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Defaults to empty, so an object built without details, or from JSON lacking the key,
         * holds an empty map.
         */
        private Map<String, Object> details = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(ResolvedIncrementalInput other) {
            checkNotBuilt();
            details(other.getDetails());
            return this;
        }

        /**
         * A JSON null is skipped and keeps the empty default instead of throwing here.
         */
        @JsonSetter(
                value = "details",
                nulls = Nulls.SKIP)
        public Builder details(@Nonnull Map<String, Object> details) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, replacing earlier entries and keeping the
            // argument's iteration order.
            this.details = new LinkedHashMap<>(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        /**
         * Putting items into this map overrides the previous values.
         */
        public Builder putAllDetails(@Nonnull Map<String, Object> details) {
            checkNotBuilt();
            this.details.putAll(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry, leaving other keys in place.
         */
        public Builder details(java.lang.String key, java.lang.Object value) {
            checkNotBuilt();
            this.details.put(key, value);
            return this;
        }

        @CheckReturnValue
        public ResolvedIncrementalInput build() {
            // Flags the Builder as used first, so a second build() or any later setter call
            // throws.
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolvedIncrementalInput(details);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
