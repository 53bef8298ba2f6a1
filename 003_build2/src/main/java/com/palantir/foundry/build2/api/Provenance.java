/*
 * Pairs a resource identifier with a ProvenanceType in an immutable value that Jackson can read
 * and write. The value is built only through a single-use nested builder whose setters reject
 * nulls, and the constructor's validation reports any field left unset. Equality compares both
 * fields. The hash is computed once and cached, and equality uses it as a fast reject when both
 * sides have it cached.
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
 * The provenance of an input: the resource it comes from and its provenance type.
 */
@Safe
@JsonDeserialize(builder = Provenance.Builder.class)
public final class Provenance {
    private final ResourceIdentifier rid;
    private final ProvenanceType type;

    /**
     * Zero marks "not computed yet", so a real hash of 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private Provenance(ResourceIdentifier rid, ProvenanceType type) {
        // After this check both fields are non-null, which the unguarded dereferences in equalTo,
        // hashCode and toString rely on.
        validateFields(rid, type);
        this.rid = rid;
        this.type = type;
    }

    /**
     * rid is the resource ID of the source of this provenance.
     */
    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return this.rid;
    }

    @JsonProperty("type")
    public ProvenanceType getType() {
        return this.type;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof Provenance && equalTo((Provenance) other));
    }

    /**
     * The early return is taken only when both hashes are cached and differ; otherwise the rid and
     * type are compared directly.
     */
    private boolean equalTo(Provenance other) {
        // Compare hash codes as a short-circuit (can be expensive to compute)
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.rid.equals(other.rid)
                && this.type.equals(other.type);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // With rid hash 5 and type hash 7, the hash is 31*(31*1+5)+7 = 31*36+7 = 1123.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + this.rid.hashCode();
            hash = 31 * hash + this.type.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "Provenance{"
                + "rid: " + rid
                + ", type: " + type
                + "}";
    }

    /**
     * This static factory method provides a convenience to create instances of this object that takes in all required
     * fields, but does not require using the builder.
     */
    public static Provenance of(@Safe ResourceIdentifier rid, ProvenanceType type) {
        // Routing through the builder means a null argument fails in the setter's not-null check
        // rather than in validateFields.
        return builder()
                .rid(rid)
                .type(type)
                .build();
    }

    /**
     * Gathers every missing field name before throwing, so a Provenance with neither field set
     * reports ["rid", "type"] together.
     */
    private static void validateFields(ResourceIdentifier rid, ProvenanceType type) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, type, "type");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated lazily, with capacity 2 for the two fields, so a fully populated call
     * returns null.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        private ProvenanceType type;
        /**
         * Once true, every setter and build throws, so each builder yields at most one Provenance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Reuses the validating setters, so copying still enforces non-null fields.
         */
        public Builder from(Provenance other) {
            checkNotBuilt();
            rid(other.getRid());
            type(other.getType());
            return this;
        }

        /**
         * rid is the resource ID of the source of this provenance.
         */
        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            // Rejecting null here leaves an unset field as the only way to reach the
            // missing-fields error.
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @JsonSetter("type")
        public Builder type(@Nonnull ProvenanceType type) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @CheckReturnValue
        public Provenance build() {
            checkNotBuilt();
            // Set before construction, so the builder is spent even if validation in the
            // constructor throws.
            _buildInvoked = true;
            return new Provenance(rid, type);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
