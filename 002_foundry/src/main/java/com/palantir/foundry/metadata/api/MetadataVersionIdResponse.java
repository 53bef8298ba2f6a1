/*
 * Holds an immutable response carrying one version identifier string, serialized by Jackson under
 * versionId. Instances come from Builder.build(), also used by Jackson when reading JSON, and the
 * private constructor fails when versionId was never set. A Builder can build only once, after
 * which all its methods throw. equals, hashCode and toString derive entirely from versionId.
 */
package com.palantir.foundry.metadata.api;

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

@JsonDeserialize(builder = MetadataVersionIdResponse.Builder.class)
@SuppressWarnings({"deprecation"})
@Safe
public final class MetadataVersionIdResponse {
    // Never null in a constructed object, since validation runs before it is assigned.
    private final String versionId;

    private MetadataVersionIdResponse(String versionId) {

        validateFields(versionId);

        this.versionId = versionId;
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof MetadataVersionIdResponse
                        && equalTo((MetadataVersionIdResponse) other));
    }

    // Compares only versionId; no cached hash is kept, unlike types with more fields.
    private boolean equalTo(MetadataVersionIdResponse other) {

        return versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        // Uses the string's hash directly, consistent with equalTo comparing only versionId.
        return versionId.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "MetadataVersionIdResponse{versionId: " + versionId + "}";
    }

    // Passing null fails inside the builder's versionId setter before build() runs.
    public static MetadataVersionIdResponse of(@Safe String versionId) {
        return builder().versionId(versionId).build();
    }

    // This check fails when the builder was built without versionId ever being set, naming
    // "versionId" in the exception's missingFields.
    private static void validateFields(String versionId) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (null != missingFields) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("ReturnValueIgnored")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (null == fieldValue) {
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
         * Starts null, so build() before versionId(...) fails validation instead of producing an
         * object.
         */
        @Safe
        private String versionId;

        /**
         * Set by build(); checkNotBuilt() then rejects every further call on this builder.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(MetadataVersionIdResponse other) {
            checkNotBuilt();

            versionId(other.getVersionId());
            return this;
        }

        /**
         * A null value, including one passed during JSON reading, is rejected at once by the null
         * check; this setter has no Nulls.SKIP.
         */
        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public MetadataVersionIdResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new MetadataVersionIdResponse(versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
