/*
 * Holds an immutable response that maps each artifact to the resource identifier of the dataset
 * created for it, and Jackson deserializes it through its public Builder. The Builder collects
 * entries in an insertion-ordered map, and build passes that map to the private constructor. The
 * constructor rejects null and exposes the map as a read-only view. The builder has no stages,
 * because its single field defaults to an empty map and any call order can reach build.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Response used to return mapping of artifactId of input requested to be created to its ResourceIdentifier.
 */
@Unsafe
@JsonDeserialize(
    builder = CreateUnmappedInputDatasetsResponse.Builder.class
)
public final class CreateUnmappedInputDatasetsResponse {
    /**
     * A read-only view over the builder's map, so iteration follows insertion order.
     */
    private final Map<ArtifactRid, ResourceIdentifier> createdDatasets;

    /**
     * Cache for hashCode, where zero marks it as not yet computed.
     */
    private int memoizedHashCode;

    private CreateUnmappedInputDatasetsResponse(Map<ArtifactRid, ResourceIdentifier> createdDatasets) {
        validateFields(createdDatasets);
        this.createdDatasets = Collections.unmodifiableMap(createdDatasets);
    }

    @JsonProperty("createdDatasets")
    public Map<ArtifactRid, ResourceIdentifier> getCreatedDatasets() {
        return createdDatasets;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CreateUnmappedInputDatasetsResponse && equalTo((CreateUnmappedInputDatasetsResponse) other));
    }

    private boolean equalTo(CreateUnmappedInputDatasetsResponse other) {
        // Differing cached hashes prove inequality without comparing the maps.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return createdDatasets.equals(other.createdDatasets);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses only the map's hash; an empty map hashes to 0, so that value is never cached
            // and is recomputed on each call.
            result = createdDatasets.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "CreateUnmappedInputDatasetsResponse{createdDatasets: " + createdDatasets + "}";
    }

    /**
     * Copies the given map through the builder, so later changes to the argument do not reach the
     * response.
     */
    public static CreateUnmappedInputDatasetsResponse of(Map<ArtifactRid, ResourceIdentifier> createdDatasets) {
        return builder().createdDatasets(createdDatasets).build();
    }

    private static void validateFields(Map<ArtifactRid, ResourceIdentifier> createdDatasets) {
        // The list is allocated only when the field is missing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, createdDatasets, "createdDatasets");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(1);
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
         * Defaults to empty, so a JSON body without createdDatasets, or with it set to null,
         * builds a response with no entries.
         */
        private Map<ArtifactRid, ResourceIdentifier> createdDatasets = new LinkedHashMap<>();

        /**
         * Once build sets this, every builder method throws, which keeps the built response's map
         * unchanged.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(CreateUnmappedInputDatasetsResponse other) {
            checkNotBuilt();
            createdDatasets(other.getCreatedDatasets());
            return this;
        }

        @JsonSetter(
            value = "createdDatasets",
            nulls = Nulls.SKIP
        )
        public Builder createdDatasets(@Nonnull Map<ArtifactRid, ResourceIdentifier> createdDatasets) {
            checkNotBuilt();
            // Replaces any earlier entries with a copy of the argument.
            this.createdDatasets = new LinkedHashMap<>(Preconditions.checkNotNull(createdDatasets, "createdDatasets cannot be null"));
            return this;
        }

        public Builder putAllCreatedDatasets(@Nonnull Map<ArtifactRid, ResourceIdentifier> createdDatasets) {
            checkNotBuilt();
            // Adds to the existing entries, and incoming values overwrite duplicate keys.
            this.createdDatasets.putAll(Preconditions.checkNotNull(createdDatasets, "createdDatasets cannot be null"));
            return this;
        }

        public Builder createdDatasets(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Puts a single entry without a null check; a repeated key replaces its value.
            this.createdDatasets.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CreateUnmappedInputDatasetsResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Hands over the builder's map itself, which the constructor wraps rather than copies.
            return new CreateUnmappedInputDatasetsResponse(createdDatasets);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
