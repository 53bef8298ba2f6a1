/*
 * Holds an immutable view metadata response: a branch id, a transaction resource identifier, a
 * version id and a map from string keys to inner string-keyed maps. A single-use builder, also
 * used by Jackson to read JSON, collects the fields, and build passes them to the private
 * constructor, which rejects any missing field and wraps the outer map read-only. Logsafe Safe and
 * Unsafe markers tag each field for logging; branchId is Unsafe, and so are the class and
 * toString, which includes it. equals and hashCode cover all four fields, with a lazily cached
 * hash used to reject some unequal pairs early.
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

@Unsafe
@JsonDeserialize(builder = VersionedViewMetadataResponse.Builder.class)
public final class VersionedViewMetadataResponse {
    private final String branchId;

    private final ResourceIdentifier transactionRid;

    private final String versionId;

    private final Map<String, Map<String, Object>> metadata;

    private VersionedViewMetadataResponse(String branchId, ResourceIdentifier transactionRid,
            String versionId, Map<String, Map<String, Object>> metadata) {
        // Validation runs before any field is set, so a failing build yields no object; afterward
        // all four fields are non-null, which equalTo and hashCode rely on.
        this.validateFields(branchId, transactionRid, versionId, metadata);
        this.branchId = branchId;
        this.transactionRid = transactionRid;
        this.versionId = versionId;
        this.metadata = Collections.unmodifiableMap(metadata);
    }

    @JsonProperty("branchId")
    @Unsafe
    public String getBranchId() {
        return branchId;
    }

    @JsonProperty("transactionRid")
    @Safe
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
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
        return this == other || other instanceof VersionedViewMetadataResponse
                && equalTo((VersionedViewMetadataResponse) other);
    }

    private boolean equalTo(VersionedViewMetadataResponse other) {
        // Both hashes must be cached (non-zero) for the shortcut; differing values prove
        // inequality before the four field comparisons.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.branchId.equals(other.branchId)
             && this.transactionRid.equals(other.transactionRid)
             && this.versionId.equals(other.versionId)
             && this.metadata.equals(other.metadata);
    }

    private int memoizedHashCode;

    /**
     * Folds the field hashes as (((31 + b) * 31 + t) * 31 + v) * 31 + m with int overflow, i.e.
     * 923521 + 29791 b + 961 t + 31 v + m. The result is cached; a true 0 is recomputed on each
     * call.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = 31 * result + this.branchId.hashCode();
            result = 31 * result + this.transactionRid.hashCode();
            result = 31 * result + this.versionId.hashCode();
            result = 31 * result + this.metadata.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "VersionedViewMetadataResponse{branchId: " + branchId
                + ", transactionRid: " + transactionRid
                + ", versionId: " + versionId
                + ", metadata: " + metadata + "}";
    }

    /**
     * Checks in declaration order and reports every missing name at once. Metadata defaults to an
     * empty map in the builder, so it never appears by that path; builder().versionId("v").build()
     * fails with [branchId, transactionRid].
     */
    private static void validateFields(String branchId, ResourceIdentifier transactionRid, String versionId,
            Map<String, Map<String, Object>> metadata) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        missingFields = addFieldIfMissing(missingFields, metadata, "metadata");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Lazily creates the list; capacity 4 fits all checked fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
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
        @Unsafe
        private String branchId;
        @Safe
        private ResourceIdentifier transactionRid;
        @Safe
        private String versionId;
        private Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * Copies each field through its setter, so the null checks run again and the outer map is
         * copied; inner maps are shared with other.
         */
        public Builder from(VersionedViewMetadataResponse other) {
            checkNotBuilt();
            branchId(other.getBranchId());
            transactionRid(other.getTransactionRid());
            versionId(other.getVersionId());
            metadata(other.getMetadata());
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Under Nulls.SKIP Jackson skips a JSON null, keeping the empty default; a non-null map is
         * copied and replaces all earlier entries.
         */
        @JsonSetter(value = "metadata", nulls = Nulls.SKIP)
        public Builder metadata(@Nonnull Map<String, Map<String, Object>> metadata) {
            checkNotBuilt();
            this.metadata = new LinkedHashMap<>(
                    Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        /**
         * Adds to the current entries; a key already present is overwritten by the incoming inner
         * map.
         */
        public Builder putAllMetadata(@Nonnull Map<String, Map<String, Object>> metadata) {
            checkNotBuilt();
            this.metadata.putAll(Preconditions.checkNotNull(metadata, "metadata cannot be null"));
            return this;
        }

        /**
         * Puts one inner map under key, with no null check on either argument.
         */
        public Builder metadata(String key, Map<String, Object> value) {
            checkNotBuilt();
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Setting _buildInvoked before the constructor runs means even a build that fails
         * validation uses up the builder; a retry needs a new builder.
         */
        @CheckReturnValue
        public VersionedViewMetadataResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new VersionedViewMetadataResponse(branchId, transactionRid, versionId, metadata);
        }

        /**
         * Guards every public builder method, so the fields handed to the constructor cannot be
         * changed afterward through this builder.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
