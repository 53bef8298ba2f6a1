/*
 * Wraps the single required string versionId that Jackson reads and writes as JSON. Instances come
 * from of(), from the Builder, or from Jackson through the Builder. The constructor rejects a null
 * versionId, and equality and hashing follow that string alone.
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

@JsonDeserialize(
        builder = PutTransactionMetadataResult.Builder.class)
@Safe
public final class PutTransactionMetadataResult {
    private final String versionId;

    /**
     * Validation precedes assignment, so versionId is never null in a built instance and equalTo
     * and hashCode need no null checks.
     */
    private PutTransactionMetadataResult(String versionId) {
        validateFields(versionId);
        this.versionId = versionId;
    }

    @Safe
    @JsonProperty("versionId")
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutTransactionMetadataResult
                && equalTo((PutTransactionMetadataResult) other));
    }

    private boolean equalTo(PutTransactionMetadataResult other) {
        return versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        // Delegates to String.hashCode, which agrees with equalTo; nothing extra is cached here.
        return versionId.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        // The one field is marked @Safe, so the printed form is marked @Safe too.
        return "PutTransactionMetadataResult{" + "versionId: " + versionId + "}";
    }

    /**
     * Null fails checkNotNull inside the builder, so the constructor's missing-field check is
     * never reached on this path.
     */
    public static PutTransactionMetadataResult of(@Safe String versionId) {
        return builder()
                .versionId(versionId)
                .build();
    }

    /**
     * An unset versionId produces an exception whose missingFields argument is [versionId].
     */
    private static void validateFields(String versionId) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single field checked.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String versionId;

        private Builder() {
        }

        /**
         * Copies through versionId(...), so it fails on a spent builder and rejects a null source
         * value.
         */
        public Builder from(PutTransactionMetadataResult other) {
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

        @CheckReturnValue
        public PutTransactionMetadataResult build() {
            checkNotBuilt();
            // The builder is marked spent before construction, so no second build() can succeed,
            // even after a failed first attempt.
            _buildInvoked = true;
            return new PutTransactionMetadataResult(versionId);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
