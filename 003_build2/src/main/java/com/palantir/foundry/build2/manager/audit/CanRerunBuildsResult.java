/*
 * Holds an immutable response value that maps each build resource identifier to a boolean
 * permission flag, with a single-use builder that Jackson uses to deserialize it. Entries gather
 * in the builder's LinkedHashMap. build() then hands that map to the private constructor, which
 * rejects null and wraps it read-only. Builder mutators refuse to run after build(), so the
 * wrapped map cannot change through the builder afterwards. Insertion order shows in toString,
 * while equality follows Map.equals and ignores order. The hash is cached on first use and also
 * serves as a quick inequality check.
 */
package com.palantir.foundry.build2.manager.audit;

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

@JsonDeserialize(builder = CanRerunBuildsResult.Builder.class)
public final class CanRerunBuildsResult {
    /**
     * A read-only view over the builder's map, not a copy. It stays fixed because no builder
     * mutator can run after build().
     */
    private final Map<ResourceIdentifier, Boolean> hasPermissions;

    /**
     * Holds 0 until hashCode first runs. A map whose real hash is 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private CanRerunBuildsResult(Map<ResourceIdentifier, Boolean> hasPermissions) {
        validateFields(hasPermissions);

        this.hasPermissions = Collections.unmodifiableMap(hasPermissions);
    }

    @JsonProperty("hasPermissions")
    public Map<ResourceIdentifier, Boolean> getHasPermissions() {
        return hasPermissions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunBuildsResult && equalTo((CanRerunBuildsResult) other));
    }

    private boolean equalTo(CanRerunBuildsResult other) {
        // Differing cached hashes settle inequality at once. Otherwise the maps are compared entry
        // by entry, so {A=true, B=false} equals {B=false, A=true}.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return hasPermissions.equals(other.hasPermissions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = hasPermissions.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CanRerunBuildsResult{" + "hasPermissions: " + hasPermissions + "}";
    }

    /**
     * Runs through the builder, which copies the argument into a new LinkedHashMap, so later
     * changes to the caller's map do not reach the result.
     */
    public static CanRerunBuildsResult of(Map<ResourceIdentifier, Boolean> hasPermissions) {
        return builder().hasPermissions(hasPermissions).build();
    }

    /**
     * Throws SafeIllegalArgumentException with missingFields ["hasPermissions"] when the map
     * handed to the constructor is null.
     */
    private static void validateFields(Map<ResourceIdentifier, Boolean> hasPermissions) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, hasPermissions, "hasPermissions");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when a field is missing, so a null result means every field was
     * present.
     */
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Becomes true when build() runs, after which each mutator and build() fail the state
         * check.
         */
        boolean _buildInvoked;

        /**
         * A LinkedHashMap keeps entries in insertion order. It starts empty, so a builder given no
         * entries yields an empty map.
         */
        private Map<ResourceIdentifier, Boolean> hasPermissions =
                new LinkedHashMap<ResourceIdentifier, Boolean>();

        private Builder() {}

        public Builder from(CanRerunBuildsResult other) {
            checkNotBuilt();
            // Replaces any entries added earlier with the other result's entries.
            hasPermissions(other.getHasPermissions());
            return this;
        }

        @JsonSetter(
                value = "hasPermissions",
                nulls = Nulls.SKIP)
        public Builder hasPermissions(@Nonnull Map<ResourceIdentifier, Boolean> hasPermissions) {
            // Replaces every entry gathered so far with a copy of the given map. A JSON null is
            // skipped, which keeps the current entries.
            checkNotBuilt();
            this.hasPermissions =
                    new LinkedHashMap<>(Preconditions.checkNotNull(hasPermissions, "hasPermissions cannot be null"));
            return this;
        }

        public Builder putAllHasPermissions(@Nonnull Map<ResourceIdentifier, Boolean> hasPermissions) {
            checkNotBuilt();
            // Merges entries, and a key already present takes the new value. For example, {A=true}
            // merged with {A=false, B=true} becomes {A=false, B=true}.
            this.hasPermissions.putAll(Preconditions.checkNotNull(hasPermissions, "hasPermissions cannot be null"));
            return this;
        }

        public Builder hasPermissions(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            // Boxes the primitive flag and overwrites any earlier value stored for the same key.
            this.hasPermissions.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CanRerunBuildsResult build() {
            checkNotBuilt();
            // The builder is marked spent before the constructor validates, so a failed build
            // cannot be retried on it.
            _buildInvoked = true;
            return new CanRerunBuildsResult(hasPermissions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
