/*
 * Wraps a single resource identifier as an immutable JSON value type. A single-use nested builder
 * fills it, and the constructor refuses a null rid. Equality, hashing and the string form all come
 * straight from that rid. Unlike the multi-field types beside it, the hash is not cached, because
 * it simply delegates to the rid.
 */
package com.palantir.foundry.build2.api;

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
 * A resource that is the source of an input's provenance, identified by its rid.
 */
@Safe
@JsonDeserialize(builder = ProvenanceResource.Builder.class)
public final class ProvenanceResource {
    private final ResourceIdentifier rid;

    private ProvenanceResource(ResourceIdentifier rid) {
        // The non-null rid this guarantees is what lets equalTo and hashCode call rid methods
        // without a null check.
        validateFields(rid);
        this.rid = rid;
    }

    /**
     * rid is the resource ID of the source of this provenance.
     */
    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return this.rid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ProvenanceResource && equalTo((ProvenanceResource) other));
    }

    /**
     * Two instances are equal exactly when their rids are equal, which keeps equals consistent
     * with hashCode below.
     */
    private boolean equalTo(ProvenanceResource other) {
        return this.rid.equals(other.rid);
    }

    @Override
    public int hashCode() {
        // Returns the rid's own hash with no 31-multiplier fold, since there is only one field to
        // combine.
        return rid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "ProvenanceResource{"
                + "rid: " + rid
                + "}";
    }

    /**
     * This static factory method provides a convenience to create instances of this object that takes in all required
     * fields, but does not require using the builder.
     */
    public static ProvenanceResource of(@Safe ResourceIdentifier rid) {
        // A null rid is stopped by the builder setter's not-null check before the constructor is
        // reached.
        return builder()
                .rid(rid)
                .build();
    }

    /**
     * With a single field, the only possible report is missingFields ["rid"], raised when build
     * runs without rid having been set.
     */
    private static void validateFields(ResourceIdentifier rid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the value is null, with capacity 1 for the single field, and
     * returns null otherwise.
     */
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
        private @Safe ResourceIdentifier rid;
        /**
         * Marks the builder as used. From then on from, rid and build all fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through the rid setter, so copying cannot carry a null rid across.
         */
        public Builder from(ProvenanceResource other) {
            checkNotBuilt();
            rid(other.getRid());
            return this;
        }

        /**
         * rid is the resource ID of the source of this provenance.
         */
        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @CheckReturnValue
        public ProvenanceResource build() {
            checkNotBuilt();
            // The flag flips before construction, so even a build that throws on a missing rid
            // leaves the builder unusable.
            _buildInvoked = true;
            return new ProvenanceResource(rid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
