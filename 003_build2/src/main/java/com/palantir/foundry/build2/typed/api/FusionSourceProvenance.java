/*
 * Immutable value around one required document resource identifier, created through a single-use
 * Builder that also acts as its Jackson deserializer. The setter rejects null right away, and the
 * constructor reports an unset field, so an instance always holds a non-null identifier. Equality,
 * hashing and text form all forward to that identifier, with no caching.
 */
package com.palantir.foundry.build2.typed.api;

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

@Safe
@JsonDeserialize(builder = FusionSourceProvenance.Builder.class)
public final class FusionSourceProvenance {

    /**
     * Non-null in every constructed instance, because validateFields throws before this assignment
     * otherwise.
     */
    private final ResourceIdentifier documentRid;

    private FusionSourceProvenance(ResourceIdentifier documentRid) {
        validateFields(documentRid);
        this.documentRid = documentRid;
    }

    @JsonProperty(value = "documentRid")
    @Safe
    public ResourceIdentifier getDocumentRid() {
        return documentRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof is false for null and for other types, so only another FusionSourceProvenance
        // reaches equalTo.
        return this == other || (other instanceof FusionSourceProvenance
                && equalTo((FusionSourceProvenance) other));
    }

    private boolean equalTo(FusionSourceProvenance other) {
        return documentRid.equals(other.documentRid);
    }

    @Override
    public int hashCode() {
        // Uses the identifier's hash directly, without caching. This is consistent with equalTo,
        // because both depend only on documentRid.
        return documentRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "FusionSourceProvenance{" + "documentRid: " + documentRid + "}";
    }

    public static FusionSourceProvenance of(@Safe ResourceIdentifier documentRid) {
        // A null argument fails at the setter's null check, so build is never reached in that
        // case.
        return builder()
                .documentRid(documentRid)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier documentRid) {
        List<String> missingFields = null;
        // Reached only when build runs without documentRid having been set, such as a JSON object
        // lacking that property. The exception then names documentRid.
        missingFields = addFieldIfMissing(missingFields, documentRid, "documentRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    /**
     * Returns a new builder for {@link FusionSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier documentRid;

        /**
         * Set on the first build call and never reset, so every later call on this builder fails
         * its state check.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(FusionSourceProvenance other) {
            checkNotBuilt();
            // Copies through the setter, so the copied value passes the same null and not-built
            // checks.
            documentRid(other.getDocumentRid());
            return this;
        }

        @JsonSetter(value = "documentRid")
        public Builder documentRid(@Nonnull @Safe ResourceIdentifier documentRid) {
            checkNotBuilt();
            // Accepts any non-null identifier. No further check of its form is made here.
            this.documentRid = Preconditions.checkNotNull(documentRid, "documentRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public FusionSourceProvenance build() {
            checkNotBuilt();
            // Set before the constructor runs, so a build that fails validation leaves this
            // builder unusable.
            _buildInvoked = true;
            return new FusionSourceProvenance(documentRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
