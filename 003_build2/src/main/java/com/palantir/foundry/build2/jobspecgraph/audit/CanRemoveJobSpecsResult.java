/*
 * Holds a read-only map from resource identifier to a boolean flag, written to and read from JSON
 * under the key "canRemoveJobSpecs". Instances come only from Builder.build(), which Jackson also
 * uses when reading JSON. build() passes the builder's map to the private constructor, which
 * rejects null and wraps the map read-only. Each builder is single-use: once build() runs, every
 * setter and build() itself throw, so the wrapped map can no longer change through the builder.
 * Equality and hashing depend only on the map, and the hash is cached after first use.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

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

@JsonDeserialize(builder = CanRemoveJobSpecsResult.Builder.class)
public final class CanRemoveJobSpecsResult {
    /**
     * Read-only view over the builder's LinkedHashMap, so iteration and toString follow the order
     * in which entries were put.
     */
    private final Map<ResourceIdentifier, Boolean> canRemoveJobSpecs;

    private CanRemoveJobSpecsResult(Map<ResourceIdentifier, Boolean> canRemoveJobSpecs) {
        // A null map is rejected here with a SafeIllegalArgumentException whose missingFields
        // argument lists "canRemoveJobSpecs". This happens before unmodifiableMap could be
        // reached.
        validateFields(canRemoveJobSpecs);
        this.canRemoveJobSpecs = Collections.unmodifiableMap(canRemoveJobSpecs);
    }

    @JsonProperty(value = "canRemoveJobSpecs")
    public Map<ResourceIdentifier, Boolean> getCanRemoveJobSpecs() {
        return canRemoveJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRemoveJobSpecsResult && equalTo((CanRemoveJobSpecsResult) other));
    }

    private boolean equalTo(CanRemoveJobSpecsResult other) {
        // Cheap early exit: when both hashes are already cached and differ, the maps cannot be
        // equal. A cached 0 means "not yet computed", so either side at 0 falls through to the
        // full map comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canRemoveJobSpecs.equals(other.canRemoveJobSpecs);
    }

    /**
     * Cached hash, where 0 means not yet computed. An empty map hashes to 0, so for it the hash is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = canRemoveJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CanRemoveJobSpecsResult{" + "canRemoveJobSpecs: " + canRemoveJobSpecs + "}";
    }

    /**
     * Shortcut through a fresh builder, so the given map is copied and a null map fails the
     * builder's null check before reaching the constructor.
     */
    public static CanRemoveJobSpecsResult of(Map<ResourceIdentifier, Boolean> canRemoveJobSpecs) {
        return builder().canRemoveJobSpecs(canRemoveJobSpecs).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Boolean> canRemoveJobSpecs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, canRemoveJobSpecs, "canRemoveJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only for the first missing field, so a fully set object allocates
     * nothing. When the value is present, prev is returned unchanged.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty rather than null, so build() with nothing set yields an empty map instead
         * of a missing-field error.
         */
        private Map<ResourceIdentifier, Boolean> canRemoveJobSpecs = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(CanRemoveJobSpecsResult other) {
            checkNotBuilt();
            // Uses the replacing setter, so entries already added to this builder are dropped and
            // the other result's entries are copied into a new map.
            canRemoveJobSpecs(other.getCanRemoveJobSpecs());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null here, leaving the current map
         * (empty by default). The argument is copied, so later changes to the caller's map do not
         * reach the built result.
         */
        @JsonSetter(value = "canRemoveJobSpecs", nulls = Nulls.SKIP)
        public Builder canRemoveJobSpecs(@Nonnull Map<ResourceIdentifier, Boolean> canRemoveJobSpecs) {
            checkNotBuilt();
            this.canRemoveJobSpecs = new LinkedHashMap<>(
                    Preconditions.checkNotNull(canRemoveJobSpecs, "canRemoveJobSpecs cannot be null"));
            return this;
        }

        /**
         * Merges into the current map, and the incoming value wins on a shared key: {a=true}
         * merged with {a=false, b=true} gives {a=false, b=true}.
         */
        public Builder putAllCanRemoveJobSpecs(@Nonnull Map<ResourceIdentifier, Boolean> canRemoveJobSpecs) {
            checkNotBuilt();
            this.canRemoveJobSpecs.putAll(
                    Preconditions.checkNotNull(canRemoveJobSpecs, "canRemoveJobSpecs cannot be null"));
            return this;
        }

        /**
         * Adds one entry or overwrites an existing one; the primitive value is boxed on insertion.
         */
        public Builder canRemoveJobSpecs(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            this.canRemoveJobSpecs.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CanRemoveJobSpecsResult build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder is spent even if the constructor
            // throws.
            _buildInvoked = true;
            return new CanRemoveJobSpecsResult(canRemoveJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * True once build() has run; checkNotBuilt reads it at the start of every setter and of
         * build().
         */
        boolean _buildInvoked;
    }
}
