/*
 * Holds an immutable version id and a map from string keys to inner string-keyed maps, built
 * through a single-use builder that Jackson also uses to read JSON. The setters, the static of
 * factory and Jackson fill the builder, and build passes its fields to the private constructor,
 * which rejects missing fields and wraps the outer map read-only. Only the outer map is copied and
 * wrapped; each inner map is stored as the caller passed it. equals and hashCode cover both
 * fields, and a lazily cached hash lets equals skip the nested comparison for some unequal pairs.
 */
package com.palantir.foundry.metadata.api;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson creates instances through Builder, so JSON input passes the same null checks and
 * validation as direct builder calls.
 */
@JsonDeserialize(builder = VersionedNamespacedMetadataResponse.Builder.class)
public final class VersionedNamespacedMetadataResponse {
    private final String versionId;

    private final Map<String, Map<String, Object>> metadata;

    private VersionedNamespacedMetadataResponse(String versionId, Map<String, Map<String, Object>> metadata) {
        this.validateFields(versionId, metadata);
        this.versionId = versionId;
        this.metadata = Collections.unmodifiableMap(metadata);
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @JsonProperty("metadata")
    public Map<String, Map<String, Object>> getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof VersionedNamespacedMetadataResponse
                && equalTo((VersionedNamespacedMetadataResponse) other);
    }

    private boolean equalTo(VersionedNamespacedMetadataResponse other) {
        // Runs only when both hashes are cached (non-zero); unequal cached hashes mean unequal
        // objects, skipping the nested map comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.versionId.equals(other.versionId)
             && this.metadata.equals(other.metadata);
    }

    private int memoizedHashCode;

    /**
     * The map's hash is the sum of its entry hashes, each combining the key hash with its inner
     * map's hash, so an entry change in any inner map changes the result. An empty outer map
     * contributes 0.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = 31 * result + this.versionId.hashCode();
            result = 31 * result + this.metadata.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "VersionedNamespacedMetadataResponse{versionId: " + versionId
                + ", metadata: " + metadata + "}";
    }

    /**
     * Routes through the builder, so a null argument throws before build and the outer map is
     * copied.
     */
    public static VersionedNamespacedMetadataResponse of(@Safe String versionId,
            Map<String, Map<String, Object>> metadata) {
        return builder()
                .versionId(versionId)
                .metadata(metadata)
                .build();
    }

    /**
     * Collects every missing name, in field order, before throwing; by the builder path metadata
     * is never null, so only versionId can appear.
     */
    private static void validateFields(String versionId, Map<String, Map<String, Object>> metadata) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        missingFields = addFieldIfMissing(missingFields, metadata, "metadata");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily on the first missing field; capacity 2 matches the two checked
     * fields.
     */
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
        boolean _buildInvoked;
        @Safe
        private String versionId;
        private Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * Copies through the public setters, so the outer map is copied again while its inner maps
         * are shared with other.
         */
        public Builder from(VersionedNamespacedMetadataResponse other) {
            checkNotBuilt();
            versionId(other.getVersionId());
            metadata(other.getMetadata());
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP leaves the empty default in place when the JSON value is null; otherwise the
         * outer map is copied, discarding earlier entries.
         */
        @JsonSetter(value = "metadata", nulls = Nulls.SKIP)
        public Builder metadata(@Nonnull Map<String, Map<String, Object>> metadata) {
            checkNotBuilt();
            this.metadata = new LinkedHashMap<>(
                    Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        public Builder putAllMetadata(@Nonnull Map<String, Map<String, Object>> metadata) {
            checkNotBuilt();
            this.metadata.putAll(Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        /**
         * Sets or replaces one key's inner map; neither the key nor the map is checked for null.
         */
        public Builder metadata(String key, Map<String, Object> value) {
            checkNotBuilt();
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Marks the builder used before constructing, so this builder cannot produce a second
         * instance or change the one returned.
         */
        @CheckReturnValue
        public VersionedNamespacedMetadataResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new VersionedNamespacedMetadataResponse(versionId, metadata);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
