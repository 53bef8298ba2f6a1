/*
 * An immutable value that maps each CipherLicenseRequestPermit to a set of RequestType, built
 * through a single-stage builder that Jackson also uses. The builder starts with an empty
 * LinkedHashMap, so JSON with no requestPermits key, or with a null for it, builds an empty map
 * instead of failing. requestPermits(map) replaces the builder's map with a copy, while
 * putAllRequestPermits and requestPermits(key, value) add to it. build hands the builder's own map
 * to the constructor, which wraps it in a read-only view. The hash is cached in memoizedHashCode.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = BellasoCipherLicenseMappingConstraintsV1.Builder.class)
public final class BellasoCipherLicenseMappingConstraintsV1 {
    /**
     * Read-only view with the insertion order of the builder's LinkedHashMap. The Set values are
     * stored as given and are not copied.
     */
    private final Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits;

    private int memoizedHashCode;

    private BellasoCipherLicenseMappingConstraintsV1(
            Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits) {
        validateFields(requestPermits);
        // The view wraps the builder's map without copying it. That map stays unchanged after
        // build because every builder mutator calls checkNotBuilt first.
        this.requestPermits = Collections.unmodifiableMap(requestPermits);
    }

    /**
     * Map of request permits to their request types
     */
    @JsonProperty("requestPermits")
    public Map<CipherLicenseRequestPermit, Set<RequestType>> getRequestPermits() {
        return requestPermits;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BellasoCipherLicenseMappingConstraintsV1
                        && equalTo((BellasoCipherLicenseMappingConstraintsV1) other));
    }

    private boolean equalTo(BellasoCipherLicenseMappingConstraintsV1 other) {
        // Cached hashes that differ mean the maps differ, so this skips the full map comparison. A
        // 0 cache on either side falls through to that comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return requestPermits.equals(other.requestPermits);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Map.hashCode sums the hashes of the entries, so two maps with the same entries in a
            // different insertion order hash alike, and they also compare equal.
            result = requestPermits.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BellasoCipherLicenseMappingConstraintsV1{"
                + "requestPermits: " + requestPermits
                + "}";
    }

    /**
     * Goes through the builder, so the given map is copied into a fresh LinkedHashMap before it is
     * wrapped.
     */
    public static BellasoCipherLicenseMappingConstraintsV1 of(
            Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits) {
        return builder().requestPermits(requestPermits).build();
    }

    private static void validateFields(Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, requestPermits, "requestPermits");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        /**
         * Defaults to empty, which is why a missing map never fails validation.
         */
        private Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(BellasoCipherLicenseMappingConstraintsV1 other) {
            checkNotBuilt();
            // Passes the other instance's read-only map to the replacing setter, which copies it
            // into a new mutable LinkedHashMap.
            requestPermits(other.getRequestPermits());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the current map in place instead of reaching the
         * null check.
         */
        @JsonSetter(value = "requestPermits", nulls = Nulls.SKIP)
        public Builder requestPermits(@Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits) {
            checkNotBuilt();
            // Copying means later changes to the caller's map don't reach this builder. The Set
            // values are still shared.
            this.requestPermits = new LinkedHashMap<>(
                    Preconditions.checkNotNull(requestPermits, "requestPermits cannot be null"));
            return this;
        }

        public Builder putAllRequestPermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> requestPermits) {
            checkNotBuilt();
            // Entries with keys already present overwrite earlier values, and the sets are not
            // merged. For example, {A: {x}} followed by putAll of {A: {y}} leaves {A: {y}}.
            this.requestPermits.putAll(Preconditions.checkNotNull(requestPermits, "requestPermits cannot be null"));
            return this;
        }

        public Builder requestPermits(CipherLicenseRequestPermit key, Set<RequestType> value) {
            checkNotBuilt();
            // Adds one entry, or replaces the value for a key that is already present.
            this.requestPermits.put(key, value);
            return this;
        }

        @CheckReturnValue
        public BellasoCipherLicenseMappingConstraintsV1 build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's own map is handed over without a copy. The built check in each mutator
            // keeps it from changing afterwards.
            return new BellasoCipherLicenseMappingConstraintsV1(requestPermits);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
