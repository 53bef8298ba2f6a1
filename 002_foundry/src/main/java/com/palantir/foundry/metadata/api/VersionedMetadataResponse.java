/*
 * Holds an immutable version id and string-keyed metadata map, built through a single-use builder
 * that Jackson also uses to read JSON. Values reach the builder from its setters, from the static
 * of factory or from Jackson, and build hands them to the private constructor, which rejects
 * missing fields and wraps the map read-only. After build, every public builder method throws, so
 * the wrapped map can no longer change through the builder. equals and hashCode cover both fields,
 * and a lazily cached hash lets equals reject some unequal pairs early.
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

@JsonDeserialize(builder = VersionedMetadataResponse.Builder.class)
public final class VersionedMetadataResponse {
    private final String versionId;

    private final Map<String, Object> metadata;

    private VersionedMetadataResponse(String versionId, Map<String, Object> metadata) {
        this.validateFields(versionId, metadata);
        this.versionId = versionId;
        // The builder's map is wrapped, not copied; it stays fixed because build marks the builder
        // used and every builder method checks that mark.
        this.metadata = Collections.unmodifiableMap(metadata);
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @JsonProperty("metadata")
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof VersionedMetadataResponse
                && equalTo((VersionedMetadataResponse) other);
    }

    private boolean equalTo(VersionedMetadataResponse other) {
        // A cached 0 means not yet computed, so the shortcut runs only when both sides have cached
        // hashes; differing hashes prove inequality without comparing the maps.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.versionId.equals(other.versionId)
             && this.metadata.equals(other.metadata);
    }

    private int memoizedHashCode;

    /**
     * Cached after the first call. For versionId "a" and an empty map: 31 * 1 + 97 = 128, then 31
     * * 128 + 0 = 3968. A hash that really is 0 is recomputed on each call.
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
        return "VersionedMetadataResponse{versionId: " + versionId
                + ", metadata: " + metadata + "}";
    }

    public static VersionedMetadataResponse of(@Safe String versionId, Map<String, Object> metadata) {
        return builder()
                .versionId(versionId)
                .metadata(metadata)
                .build();
    }

    /**
     * Reports every missing name at once. Through the builder only versionId can be missing, since
     * metadata starts empty and its setters reject null, so builder().build() reports [versionId].
     */
    private static void validateFields(String versionId, Map<String, Object> metadata) {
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
     * The list is created only on the first missing field; capacity 2 fits both checked fields.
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
        private Map<String, Object> metadata = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder from(VersionedMetadataResponse other) {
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
         * Nulls.SKIP makes Jackson ignore a JSON null here, keeping the empty default. Otherwise
         * the argument is copied and replaces all earlier entries.
         */
        @JsonSetter(value = "metadata", nulls = Nulls.SKIP)
        public Builder metadata(@Nonnull Map<String, Object> metadata) {
            checkNotBuilt();
            this.metadata = new LinkedHashMap<>(
                    Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        /**
         * Merges into the current entries; a repeated key takes the new value.
         */
        public Builder putAllMetadata(@Nonnull Map<String, Object> metadata) {
            checkNotBuilt();
            this.metadata.putAll(Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        public Builder metadata(String key, Object value) {
            checkNotBuilt();
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Single use: a second build, or any setter after it, fails the checkState in
         * checkNotBuilt.
         */
        @CheckReturnValue
        public VersionedMetadataResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new VersionedMetadataResponse(versionId, metadata);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
