/*
 * An immutable value holding only a map from artifact rids to mutability states, read from and
 * written to JSON through Jackson. Its single public Builder class serves both Jackson and
 * callers. There is no staging, because the only field defaults to an empty map. The constructor
 * rejects a null map and keeps it as an unmodifiable view. Equality and hashing use the map's
 * contents, and the hash is cached in `memoizedHashCode`.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SetDeployedResourcesMutabilityStateResponse.Builder.class)
public final class SetDeployedResourcesMutabilityStateResponse {
    private final Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates;
    /**
     * Zero marks the hash as not yet computed. It is not volatile, so concurrent callers may
     * recompute it, but they write the same value.
     */
    private int memoizedHashCode;

    private SetDeployedResourcesMutabilityStateResponse(
            Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        validateFields(resourcesMutabilityStates);
        // This is a view of the builder's map, not a copy. The built flag stops the builder from
        // changing that map later.
        this.resourcesMutabilityStates = Collections.unmodifiableMap(resourcesMutabilityStates);
    }

    @JsonProperty("resourcesMutabilityStates")
    public Map<ArtifactRid, ResourceMutabilityState> getResourcesMutabilityStates() {
        return resourcesMutabilityStates;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof SetDeployedResourcesMutabilityStateResponse
                && equalTo((SetDeployedResourcesMutabilityStateResponse) other);
    }

    private boolean equalTo(SetDeployedResourcesMutabilityStateResponse other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return resourcesMutabilityStates.equals(other.resourcesMutabilityStates);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With one field, the map's own hash is used unmixed. An empty map hashes to 0, so for
            // it the cache never sticks and the value is recomputed on each call.
            result = resourcesMutabilityStates.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "SetDeployedResourcesMutabilityStateResponse{resourcesMutabilityStates: " + resourcesMutabilityStates
                + "}";
    }

    public static SetDeployedResourcesMutabilityStateResponse of(
            Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        // A null map fails in the builder setter's checkNotNull, not in `validateFields`.
        return builder().resourcesMutabilityStates(resourcesMutabilityStates).build();
    }

    private static void validateFields(Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        // The builder starts with an empty map and its setters reject null, so this check guards
        // the constructor's contract rather than a path the builder normally takes.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, resourcesMutabilityStates, "resourcesMutabilityStates");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 1 matches the single field.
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
         * It defaults to empty, so `builder().build()` or JSON without this property yields a
         * response with an empty map.
         */
        private Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(SetDeployedResourcesMutabilityStateResponse other) {
            checkNotBuilt();
            // This copies through the setter, so the result owns a fresh LinkedHashMap.
            resourcesMutabilityStates(other.getResourcesMutabilityStates());
            return this;
        }

        /**
         * `Nulls.SKIP` keeps the current map when JSON holds an explicit null, instead of throwing
         * in checkNotNull.
         */
        @JsonSetter(value = "resourcesMutabilityStates", nulls = Nulls.SKIP)
        public Builder resourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            checkNotBuilt();
            // This discards earlier entries and copies the argument.
            this.resourcesMutabilityStates = new LinkedHashMap<>(Preconditions.checkNotNull(resourcesMutabilityStates,
                    "resourcesMutabilityStates cannot be null"));
            return this;
        }

        public Builder putAllResourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            checkNotBuilt();
            // This merges into the existing entries, and values for equal keys are overwritten.
            this.resourcesMutabilityStates.putAll(Preconditions.checkNotNull(resourcesMutabilityStates,
                    "resourcesMutabilityStates cannot be null"));
            return this;
        }

        public Builder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value) {
            checkNotBuilt();
            // This adds or overwrites one entry. A re-put key keeps its original position.
            this.resourcesMutabilityStates.put(key, value);
            return this;
        }

        @CheckReturnValue
        public SetDeployedResourcesMutabilityStateResponse build() {
            checkNotBuilt();
            // The flag is set before validation, so a failed `build()` still leaves the builder
            // unusable.
            _buildInvoked = true;
            return new SetDeployedResourcesMutabilityStateResponse(resourcesMutabilityStates);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
