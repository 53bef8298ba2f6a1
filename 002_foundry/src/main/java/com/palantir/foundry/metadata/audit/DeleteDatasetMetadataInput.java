/*
 * Carries the dataset and version that a metadata delete applies to, as an immutable value that
 * Jackson reads and writes by property name. Construction goes through the nested Builder, whose
 * setters reject null. build() passes both values to the private constructor, which checks that
 * neither was left unset. Equality compares both fields and uses a cached hash as an early exit,
 * and each builder serves a single build.
 */
package com.palantir.foundry.metadata.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked safe as a whole, in line with both getters and toString being marked safe.
 */
@Safe
@JsonDeserialize(builder = DeleteDatasetMetadataInput.Builder.class)
public final class DeleteDatasetMetadataInput {
    private final ResourceIdentifier datasetRid;

    private final String versionId;

    /**
     * Zero means the hash is not yet computed; a real hash of zero is recomputed on each call,
     * which only costs time.
     */
    private int memoizedHashCode;

    private DeleteDatasetMetadataInput(ResourceIdentifier datasetRid, String versionId) {
        // Catches fields that were never set on the builder, since the setters only stop explicit
        // nulls. If both fields are unset, the exception lists both names.
        validateFields(datasetRid, versionId);
        this.datasetRid = datasetRid;
        this.versionId = versionId;
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteDatasetMetadataInput && equalTo((DeleteDatasetMetadataInput) other));
    }

    private boolean equalTo(DeleteDatasetMetadataInput other) {
        // If both sides have cached hashes and they differ, the objects cannot be equal, so the
        // field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Both fields are non-null by construction, so equals is called on them directly.
        return datasetRid.equals(other.datasetRid) && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the two field hashes as 31 * (31 * 1 + datasetHash) + versionHash. For
            // example, hashes 2 and 3 give 31 * 33 + 3 = 1026.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        // Prints both fields, which are marked safe, so the whole string is marked safe.
        return "DeleteDatasetMetadataInput{" + "datasetRid: " + datasetRid + ", versionId: " + versionId + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in that field's setter, with a message
     * naming the field, before the constructor runs.
     */
    public static DeleteDatasetMetadataInput of(@Safe ResourceIdentifier datasetRid, @Safe String versionId) {
        return builder().datasetRid(datasetRid).versionId(versionId).build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, String versionId) {
        // The list stays null until a field is found missing, so the path where every field is
        // present allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the two fields checked in validateFields.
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
        @Safe
        private ResourceIdentifier datasetRid;

        @Safe
        private String versionId;

        private Builder() {}

        /**
         * Copies through the setters, overwriting anything already set on this builder; the
         * source's fields are non-null, so the setters' checks pass.
         */
        public Builder from(DeleteDatasetMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Safe @Nonnull ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Null is rejected here, at set time, with a message naming the field.
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Safe @Nonnull String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeleteDatasetMetadataInput build() {
            checkNotBuilt();
            // Set before construction, so even if the constructor throws for a missing field, this
            // builder stays spent and a new one is needed.
            _buildInvoked = true;
            return new DeleteDatasetMetadataInput(datasetRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and false by default; checked by every setter, by from() and by build().
         */
        boolean _buildInvoked;
    }
}
