/*
 * Holds an immutable map from resource identifier to a boolean, the per-job-spec answer to whether
 * it can be edited with a worker. The nested builder, also used by Jackson for deserialization,
 * fills a LinkedHashMap and passes it once to the private constructor. The constructor rejects a
 * null map and stores a read-only view. Equality and hashing depend only on the map contents, not
 * on key order, and the hash is cached after its first computation.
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

@JsonDeserialize(builder = CanEditJobSpecsWithWorkerResult.Builder.class)
public final class CanEditJobSpecsWithWorkerResult {
    /**
     * Unmodifiable view of the builder's LinkedHashMap, so iteration follows insertion order.
     */
    private final Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker;

    /**
     * Lazily filled by hashCode(); 0 stands for "not yet computed".
     */
    private int memoizedHashCode;

    private CanEditJobSpecsWithWorkerResult(
            Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker) {
        validateFields(canEditJobSpecsWithWorker);
        // The wrapper is a view rather than a copy, but the builder refuses all changes once
        // build() has run.
        this.canEditJobSpecsWithWorker = Collections.unmodifiableMap(canEditJobSpecsWithWorker);
    }

    @JsonProperty("canEditJobSpecsWithWorker")
    public Map<ResourceIdentifier, Boolean> getCanEditJobSpecsWithWorker() {
        return canEditJobSpecsWithWorker;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanEditJobSpecsWithWorkerResult
                        && equalTo((CanEditJobSpecsWithWorkerResult) other));
    }

    private boolean equalTo(CanEditJobSpecsWithWorkerResult other) {
        // A difference between two cached hashes proves the maps differ, because equal maps always
        // hash alike.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality ignores order, so {A:true, B:false} equals {B:false, A:true} even though
        // they print differently.
        return canEditJobSpecsWithWorker.equals(other.canEditJobSpecsWithWorker);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A map's hash is the sum of its entry hashes, so it does not depend on insertion
            // order.
            result = canEditJobSpecsWithWorker.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Lists every entry in insertion order, so the output grows with the map.
        return "CanEditJobSpecsWithWorkerResult{canEditJobSpecsWithWorker: "
                + canEditJobSpecsWithWorker
                + "}";
    }

    public static CanEditJobSpecsWithWorkerResult of(
            Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker) {
        // Builds through the builder, so a null map fails with the builder's "cannot be null"
        // message.
        return builder().canEditJobSpecsWithWorker(canEditJobSpecsWithWorker).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker) {
        List<String> missingFields = null;
        // An empty map passes; only a null map yields ["canEditJobSpecsWithWorker"].
        missingFields =
                addFieldIfMissing(
                        missingFields, canEditJobSpecsWithWorker, "canEditJobSpecsWithWorker");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        // Appends the field name to a list created on first need; non-null values leave the list
        // unchanged.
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
         * LinkedHashMap keeps entries in the order they were added, and that order carries through
         * to the built object.
         */
        private Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces any entries already put into this builder with those of the other instance.
         */
        public Builder from(CanEditJobSpecsWithWorkerResult other) {
            checkNotBuilt();
            canEditJobSpecsWithWorker(other.getCanEditJobSpecsWithWorker());
            return this;
        }

        /**
         * Nulls.SKIP keeps the current map when the JSON value is null, so the result is an empty
         * map, not a failure.
         */
        @JsonSetter(
                value = "canEditJobSpecsWithWorker",
                nulls = Nulls.SKIP)
        public Builder canEditJobSpecsWithWorker(
                @Nonnull Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker) {
            checkNotBuilt();
            // Copies the argument into a new LinkedHashMap, so later changes to the caller's map
            // do not reach the builder, and earlier entries are discarded.
            this.canEditJobSpecsWithWorker =
                    new LinkedHashMap<>(
                            Preconditions.checkNotNull(
                                    canEditJobSpecsWithWorker,
                                    "canEditJobSpecsWithWorker cannot be null"));
            return this;
        }

        public Builder putAllCanEditJobSpecsWithWorker(
                @Nonnull Map<ResourceIdentifier, Boolean> canEditJobSpecsWithWorker) {
            checkNotBuilt();
            // Merges entries, and a repeated key takes the new value: {A:true} followed by
            // putAll({A:false}) gives {A:false}.
            this.canEditJobSpecsWithWorker.putAll(
                    Preconditions.checkNotNull(
                            canEditJobSpecsWithWorker,
                            "canEditJobSpecsWithWorker cannot be null"));
            return this;
        }

        /**
         * The primitive boolean is boxed, so this overload never stores a null value, and a
         * repeated key overwrites the old value.
         */
        public Builder canEditJobSpecsWithWorker(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            this.canEditJobSpecsWithWorker.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CanEditJobSpecsWithWorkerResult build() {
            checkNotBuilt();
            // Marked before the constructor runs, so even a failed build leaves this builder
            // spent.
            _buildInvoked = true;
            return new CanEditJobSpecsWithWorkerResult(canEditJobSpecsWithWorker);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
