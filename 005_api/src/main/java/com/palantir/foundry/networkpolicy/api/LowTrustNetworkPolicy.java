/*
 * Immutable wrapper around a single network policy rid, created through Builder by of() and by
 * Jackson. The builder's setter rejects null, build() marks the builder used, and the constructor
 * then checks that the rid was set before storing it. Equality, hash and toString all come from
 * the rid alone.
 */
package com.palantir.foundry.networkpolicy.api;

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
 * A network policy, known by its rid: responses key policies by it and requests name it.
 */
@Safe
@JsonDeserialize(builder = LowTrustNetworkPolicy.Builder.class)
public final class LowTrustNetworkPolicy {
    private final ResourceIdentifier rid;

    private LowTrustNetworkPolicy(ResourceIdentifier rid) {
        // Runs before the field is assigned, so no instance ever holds a null rid.
        validateFields(rid);
        this.rid = rid;
    }

    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof LowTrustNetworkPolicy && equalTo((LowTrustNetworkPolicy) other));
    }

    private boolean equalTo(LowTrustNetworkPolicy other) {
        return rid.equals(other.rid);
    }

    @Override
    public int hashCode() {
        // Uses only the rid, which keeps it consistent with equalTo.
        return rid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "LowTrustNetworkPolicy" + "{" + "rid: " + rid + "}";
    }

    public static LowTrustNetworkPolicy of(@Safe ResourceIdentifier rid) {
        return builder().rid(rid).build();
    }

    /**
     * The builder field starts as null. Calling build without an identifier fails here, with
     * "rid" listed in missingFields.
     */
    private static void validateFields(ResourceIdentifier rid) {
        // Stays null until a field is missing, so the usual path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the one required field.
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
     * Unknown JSON properties are ignored, so extra fields in a payload do not fail
     * deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier rid;

        /**
         * Set by build(). checkNotBuilt reads it in from, rid and build, so a builder yields at
         * most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(LowTrustNetworkPolicy other) {
            checkNotBuilt();
            // Copies through the setter, so the copied rid gets the same null and state checks.
            rid(other.getRid());
            return this;
        }

        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @CheckReturnValue
        public LowTrustNetworkPolicy build() {
            checkNotBuilt();
            // This flag is set before the constructor validates the rid. A build() that fails for
            // a missing rid still leaves the builder spent, and any later call fails the state
            // check.
            this._buildInvoked = true;
            return new LowTrustNetworkPolicy(rid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
