/*
 * Immutable JSON value carrying one required UUID, resumeFrom, the point from which a namespaced
 * transaction-metadata deletion continues. Instances come from the single-use Builder, directly,
 * via of, or through Jackson. The setter rejects null, build locks the builder, and the private
 * constructor raises a missing-field error if resumeFrom was never set. Equality, hashing and
 * toString all delegate to the UUID.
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
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = DeleteNamespacedTransactionMetadataInProgress.Builder.class)
public final class DeleteNamespacedTransactionMetadataInProgress {
    /**
     * Never null once constructed, which is what lets equals and hashCode call it without checks.
     */
    private final UUID resumeFrom;

    private DeleteNamespacedTransactionMetadataInProgress(UUID resumeFrom) {
        validateFields(resumeFrom);
        this.resumeFrom = resumeFrom;
    }

    @JsonProperty("resumeFrom")
    @Safe
    public UUID getResumeFrom() {
        return resumeFrom;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteNamespacedTransactionMetadataInProgress
                        && equalTo((DeleteNamespacedTransactionMetadataInProgress) other));
    }

    private boolean equalTo(DeleteNamespacedTransactionMetadataInProgress other) {
        return resumeFrom.equals(other.resumeFrom);
    }

    @Override
    public int hashCode() {
        // Delegates to UUID.hashCode, which is cheap, so no hash is cached.
        return resumeFrom.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        // The UUID prints in its standard 36-character hyphenated hex form.
        return "DeleteNamespacedTransactionMetadataInProgress{" + "resumeFrom: " + resumeFrom + "}";
    }

    public static DeleteNamespacedTransactionMetadataInProgress of(@Safe UUID resumeFrom) {
        return builder().resumeFrom(resumeFrom).build();
    }

    private static void validateFields(UUID resumeFrom) {
        List<String> _missingFields = null;
        // With only one field, the resulting list can hold at most the single entry resumeFrom.
        _missingFields = addFieldIfMissing(_missingFields, resumeFrom, "resumeFrom");
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object fieldValue, String fieldName) {
        List<String> missingFields = _missingFields;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity matches the single field that can be reported.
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
        @Safe
        private UUID resumeFrom;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(DeleteNamespacedTransactionMetadataInProgress other) {
            checkNotBuilt();
            resumeFrom(other.getResumeFrom());
            return this;
        }

        @JsonSetter("resumeFrom")
        public Builder resumeFrom(@Nonnull @Safe UUID resumeFrom) {
            checkNotBuilt();
            // Rejecting null here means JSON with "resumeFrom": null fails during deserialization
            // rather than at build.
            this.resumeFrom = Preconditions.checkNotNull(resumeFrom, "resumeFrom cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeleteNamespacedTransactionMetadataInProgress build() {
            checkNotBuilt();
            _buildInvoked = true;
            // If resumeFrom was never set, the field is still null and the constructor throws
            // SafeIllegalArgumentException naming resumeFrom.
            return new DeleteNamespacedTransactionMetadataInProgress(resumeFrom);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
