/*
 * Immutable response carrying a single required version id string, deserialized through its
 * Builder or made with of. The builder's one setter rejects null, and the constructor reports
 * versionId as missing if it was never set. Unlike the sibling types, it does not cache its hash
 * and derives it directly from the string.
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

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = PutDatasetMetadataResult.Builder.class)
@Safe
public final class PutDatasetMetadataResult {
    private final @Safe String versionId;

    private PutDatasetMetadataResult(String versionId) {
        // Reached with null only when the builder's setter was never called, since the setter
        // itself refuses null.
        validateFields(versionId);
        this.versionId = versionId;
    }

    @JsonProperty("versionId")
    public @Safe String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PutDatasetMetadataResult && equalTo((PutDatasetMetadataResult) other));
    }

    private boolean equalTo(PutDatasetMetadataResult other) {
        // versionId is never null here because the constructor rejects null, so a plain equals
        // call is enough.
        return versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        // Same value as the string's own hash, so two results with equal ids hash equally.
        return versionId.hashCode();
    }

    @Override
    public @Safe String toString() {
        return "PutDatasetMetadataResult{" + "versionId: " + versionId + "}";
    }

    /**
     * For example, of("v1") runs builder, setter and build, and returns a result whose toString is
     * "PutDatasetMetadataResult{versionId: v1}".
     */
    public static PutDatasetMetadataResult of(@Safe String versionId) {
        return builder().versionId(versionId).build();
    }

    private static void validateFields(String versionId) {
        List<String> missingFields = null;

        // For example, builder().build() with no setter call reaches here with null and throws,
        // listing ["versionId"].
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
        private @Safe String versionId;
        /**
         * Set by build. Afterwards the setter and build fail through checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(PutDatasetMetadataResult other) {
            checkNotBuilt();
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * The flag is set before validation, so a failing build still spends the builder.
         */
        @CheckReturnValue
        public PutDatasetMetadataResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PutDatasetMetadataResult(versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
