/*
 * Immutable pair of a schema version id and a schema branch id, read from JSON through the nested
 * Builder and written through the annotated getters. Both strings are required: the setters refuse
 * null, and the private constructor rejects any field never set, naming all missing fields in a
 * single exception. Each Builder builds once; afterwards its setters and build() fail. hashCode
 * caches its value, and equals uses the cached values of both sides to rule out some mismatches
 * without comparing strings.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked unsafe for logging because the branch id is unsafe, although the version id getter is
 * marked safe.
 */
@Unsafe
@JsonDeserialize(builder = SchemaVersionResponse.Builder.class)
public final class SchemaVersionResponse {
    private final String schemaVersionId;

    private final String schemaBranchId;

    /**
     * Zero means the hash has not been computed. A response whose true hash is 0 is recomputed
     * each time, which costs time but gives the same result.
     */
    private int memoizedHashCode;

    private SchemaVersionResponse(String schemaVersionId, String schemaBranchId) {
        validateFields(schemaVersionId, schemaBranchId);
        this.schemaVersionId = schemaVersionId;
        this.schemaBranchId = schemaBranchId;
    }

    @JsonProperty("schemaVersionId")
    @Safe
    public String getSchemaVersionId() {
        return schemaVersionId;
    }

    @JsonProperty("schemaBranchId")
    @Unsafe
    public String getSchemaBranchId() {
        return schemaBranchId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof SchemaVersionResponse && equalTo((SchemaVersionResponse) other));
    }

    private boolean equalTo(SchemaVersionResponse other) {
        // Both hashes cached and different means the strings cannot all match, so the string
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return schemaVersionId.equals(other.schemaVersionId) && schemaBranchId.equals(other.schemaBranchId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For version hash a and branch hash b, the result is 31 * (31 + a) + b = 961 + 31a +
            // b, with int overflow wrapping.
            hash = 31 * hash + schemaVersionId.hashCode();
            hash = 31 * hash + schemaBranchId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes the unsafe branch id verbatim, hence the unsafe marker on this method.
        return "SchemaVersionResponse{schemaVersionId: " + schemaVersionId
                + ", schemaBranchId: " + schemaBranchId
                + "}";
    }

    public static SchemaVersionResponse of(
            @Safe String schemaVersionId, @Unsafe String schemaBranchId) {
        // Builds through the setters so a null argument fails immediately with the field's own
        // message.
        return builder()
                .schemaVersionId(schemaVersionId)
                .schemaBranchId(schemaBranchId)
                .build();
    }

    private static void validateFields(String schemaVersionId, String schemaBranchId) {
        // Left null when both fields are present, so no list is allocated for a valid response.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schemaVersionId, "schemaVersionId");
        missingFields = addFieldIfMissing(missingFields, schemaBranchId, "schemaBranchId");
        // Only a field never set can be null here. A builder given just schemaVersionId throws
        // with missingFields ["schemaBranchId"].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the two fields that could be missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * JSON keys other than the two fields are ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String schemaVersionId;

        @Unsafe
        private String schemaBranchId;

        /**
         * Marks this builder as spent once build() has been called.
         */
        boolean _buildInvoked;

        private Builder() {
            // Prevent instantiation
        }

        /**
         * Goes through the setters, so copying still checks nulls and the built flag, and single
         * fields can be changed afterwards.
         */
        public Builder from(SchemaVersionResponse other) {
            checkNotBuilt();
            schemaVersionId(other.getSchemaVersionId());
            schemaBranchId(other.getSchemaBranchId());
            return this;
        }

        @JsonSetter("schemaVersionId")
        public Builder schemaVersionId(@Nonnull @Safe String schemaVersionId) {
            checkNotBuilt();
            // A null is refused here rather than left for validateFields, so the failure points at
            // the call that passed it.
            this.schemaVersionId =
                    Preconditions.checkNotNull(schemaVersionId, "schemaVersionId cannot be null");
            return this;
        }

        @JsonSetter("schemaBranchId")
        public Builder schemaBranchId(@Nonnull @Unsafe String schemaBranchId) {
            checkNotBuilt();
            this.schemaBranchId = Preconditions.checkNotNull(schemaBranchId, "schemaBranchId cannot be null");
            return this;
        }

        @CheckReturnValue
        public SchemaVersionResponse build() {
            checkNotBuilt();
            // Set before the constructor runs, so a failed build still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new SchemaVersionResponse(schemaVersionId, schemaBranchId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
