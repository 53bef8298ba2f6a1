/*
 * Returns the version id produced by a schema put, as a single required string. Instances are
 * created through Builder, through of, or by Jackson deserialization. build() locks the builder
 * and hands the value to a constructor that rejects null. Unlike the other types here, it does not
 * cache its hash. hashCode and equals simply delegate to the string, and the class and its
 * toString are marked @Safe, so the value may be logged.
 */
package com.palantir.foundry.schemas.audit;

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

@SuppressWarnings({
    "checkstyle:DesignForExtension",
    "CheckReturnValue",
    "OptionalUsedAsFieldOrParameterType",
    "VisibilityModifier"
})
@Safe
@JsonDeserialize(builder = PutSchemaResult.Builder.class)
public final class PutSchemaResult {
    private final String versionId;

    private PutSchemaResult(String versionId) {
        // Validation runs before assignment, so a null version id fails with the field named and
        // no instance is created.
        validateFields(versionId);
        this.versionId = versionId;
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    @SuppressWarnings("checkstyle:HiddenField")
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutSchemaResult && equalTo((PutSchemaResult) other));
    }

    private boolean equalTo(PutSchemaResult other) {
        // A direct comparison is enough because the constructor guarantees versionId is non-null.
        return versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        // This matches equals exactly: equal version ids give equal hashes. The caching is left to
        // String's own hash handling.
        return versionId.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "PutSchemaResult{" + "versionId: "
                + versionId
                + "}";
    }

    public static PutSchemaResult of(@Safe String versionId) {
        return builder().versionId(versionId).build();
    }

    private static void validateFields(String versionId) {
        List<String> missingFields = null;
        // With only one field, the resulting list is either null or contains just "versionId".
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * This is set by the first build(). Every later setter, from, or build call fails the
         * state check.
         */
        boolean _buildInvoked;

        @Safe
        private String versionId;

        private Builder() {}

        public Builder from(PutSchemaResult other) {
            checkNotBuilt();
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            // Null is rejected here, at once. A builder on which this setter is never called
            // reaches build() with null, and the constructor then reports versionId as missing.
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public PutSchemaResult build() {
            checkNotBuilt();
            // The builder is locked before construction, so it stays unusable even if validation
            // throws.
            _buildInvoked = true;
            return new PutSchemaResult(versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
