/*
 * Holds a read-only map from resource identifier to a boolean flag, written to and read from JSON
 * under the key "canRunJobSpecs". The nested Builder gathers entries and is also what Jackson uses
 * to read JSON. build() passes the gathered map to the private constructor, which refuses null and
 * wraps the map read-only. A builder serves one build only, so the wrapped map cannot be changed
 * through it afterwards. Equality and hashing use only the map, with the hash remembered after the
 * first call.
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

@JsonDeserialize(builder = CanRunJobSpecsResult.Builder.class)
public final class CanRunJobSpecsResult {
    /**
     * Unmodifiable view of the builder's LinkedHashMap, preserving the order in which keys were
     * first inserted.
     */
    private final Map<ResourceIdentifier, Boolean> canRunJobSpecs;

    private CanRunJobSpecsResult(Map<ResourceIdentifier, Boolean> canRunJobSpecs) {
        // Validation precedes wrapping, so a null map surfaces as a SafeIllegalArgumentException
        // listing "canRunJobSpecs" rather than as a null-pointer failure.
        validateFields(canRunJobSpecs);
        this.canRunJobSpecs = Collections.unmodifiableMap(canRunJobSpecs);
    }

    @JsonProperty(value = "canRunJobSpecs")
    public Map<ResourceIdentifier, Boolean> getCanRunJobSpecs() {
        return canRunJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRunJobSpecsResult && equalTo((CanRunJobSpecsResult) other));
    }

    private boolean equalTo(CanRunJobSpecsResult other) {
        // When both sides have a cached, non-zero hash and they differ, the objects cannot be
        // equal, so the map comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canRunJobSpecs.equals(other.canRunJobSpecs);
    }

    /**
     * Zero marks "not computed"; because an empty map hashes to 0, that case is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = canRunJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CanRunJobSpecsResult{" + "canRunJobSpecs: " + canRunJobSpecs + "}";
    }

    /**
     * Copies the given map through a new builder; a null argument fails the builder's null check.
     */
    public static CanRunJobSpecsResult of(Map<ResourceIdentifier, Boolean> canRunJobSpecs) {
        return builder().canRunJobSpecs(canRunJobSpecs).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Boolean> canRunJobSpecs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, canRunJobSpecs, "canRunJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Collects missing field names, creating the list only on the first miss.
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
         * Initialised empty, so build() with no entries yields an empty map and never fails the
         * missing-field check.
         */
        private Map<ResourceIdentifier, Boolean> canRunJobSpecs = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(CanRunJobSpecsResult other) {
            checkNotBuilt();
            // Routes through the replacing setter, so earlier entries in this builder are
            // discarded before the other result's map is copied.
            canRunJobSpecs(other.getCanRunJobSpecs());
            return this;
        }

        /**
         * A JSON null for this key is skipped by Jackson (Nulls.SKIP), keeping the current map. A
         * non-null argument is copied into a new LinkedHashMap.
         */
        @JsonSetter(value = "canRunJobSpecs", nulls = Nulls.SKIP)
        public Builder canRunJobSpecs(@Nonnull Map<ResourceIdentifier, Boolean> canRunJobSpecs) {
            checkNotBuilt();
            this.canRunJobSpecs = new LinkedHashMap<>(
                    Preconditions.checkNotNull(canRunJobSpecs, "canRunJobSpecs cannot be null"));
            return this;
        }

        /**
         * Merges in place; on key clashes the argument's value replaces the existing one, so
         * {x=false} merged with {x=true} gives {x=true}.
         */
        public Builder putAllCanRunJobSpecs(@Nonnull Map<ResourceIdentifier, Boolean> canRunJobSpecs) {
            checkNotBuilt();
            this.canRunJobSpecs.putAll(
                    Preconditions.checkNotNull(canRunJobSpecs, "canRunJobSpecs cannot be null"));
            return this;
        }

        /**
         * Puts a single entry, replacing any earlier value for the same key.
         */
        public Builder canRunJobSpecs(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            this.canRunJobSpecs.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CanRunJobSpecsResult build() {
            checkNotBuilt();
            // Set before the constructor runs, so the builder is spent even when validation
            // throws.
            _buildInvoked = true;
            return new CanRunJobSpecsResult(canRunJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Checked by every setter and by build() through checkNotBuilt; once true, those calls
         * throw an illegal-state exception.
         */
        boolean _buildInvoked;
    }
}
