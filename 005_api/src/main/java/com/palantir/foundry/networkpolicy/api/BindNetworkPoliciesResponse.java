/*
 * An immutable response body that maps each network-policy resource identifier to its
 * LowTrustNetworkPolicy. Only the nested Builder creates instances, whether called directly,
 * through of(), or by Jackson through the class annotation. Builder methods edit one
 * LinkedHashMap, and build() hands it to the private constructor, which rejects null and wraps the
 * map read-only. After build() every builder method fails, so the wrapped map stays fixed.
 * Equality and hashing follow the map's entries.
 */
package com.palantir.foundry.networkpolicy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = BindNetworkPoliciesResponse.Builder.class)
public final class BindNetworkPoliciesResponse {
    private final Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies;

    private BindNetworkPoliciesResponse(Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        validateFields(networkPolicies);
        // This is a read-only view of the builder's LinkedHashMap, not a copy. Iteration therefore
        // follows the order in which keys were first inserted into the builder.
        this.networkPolicies = Collections.unmodifiableMap(networkPolicies);
    }

    @JsonProperty("networkPolicies")
    public Map<ResourceIdentifier, LowTrustNetworkPolicy> getNetworkPolicies() {
        return networkPolicies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BindNetworkPoliciesResponse && equalTo((BindNetworkPoliciesResponse) other));
    }

    /**
     * When both cached hashes exist and differ, the maps cannot be equal, so the entry-by-entry
     * comparison is skipped.
     */
    private boolean equalTo(BindNetworkPoliciesResponse other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicies.equals(other.networkPolicies);
    }

    /**
     * Zero marks the hash as not computed. A map whose real hash is zero is computed again on each
     * call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = networkPolicies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // This is marked @Unsafe like the class, because it prints every policy value in the map.
        return "BindNetworkPoliciesResponse" + "{" + "networkPolicies: " + networkPolicies + "}";
    }

    /**
     * Going through the builder means a null map fails its "cannot be null" check. A non-null map
     * is copied into a new LinkedHashMap first.
     */
    public static BindNetworkPoliciesResponse of(Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        return builder().networkPolicies(networkPolicies).build();
    }

    /**
     * Only null counts as missing; an empty map is valid.
     */
    private static void validateFields(Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, networkPolicies, "networkPolicies");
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
        /**
         * A LinkedHashMap keeps insertion order. Re-putting an existing key changes its value but
         * not its position.
         */
        private Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(BindNetworkPoliciesResponse other) {
            checkNotBuilt();
            networkPolicies(other.getNetworkPolicies());
            return this;
        }

        /**
         * Jackson skips an explicit JSON null, leaving the current map. Otherwise the whole map is
         * replaced by a new LinkedHashMap built from the argument, so later changes to the
         * caller's map do not reach the builder.
         */
        @JsonSetter(value = "networkPolicies", nulls = Nulls.SKIP)
        public Builder networkPolicies(
                @Nonnull Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            this.networkPolicies = new LinkedHashMap<>(Preconditions.checkNotNull(
                    networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        /**
         * This merges into the current map, and a new value replaces the old one for any key
         * already present. For example, adding {A: p2} to {A: p1, B: q} gives {A: p2, B: q}, with
         * A still first.
         */
        public Builder putAllNetworkPolicies(
                @Nonnull Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            this.networkPolicies.putAll(Preconditions.checkNotNull(
                    networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        /**
         * This adds one entry; putting the same key again keeps only the last value.
         */
        public Builder networkPolicies(
                ResourceIdentifier key, LowTrustNetworkPolicy value) {
            checkNotBuilt();
            this.networkPolicies.put(key, value);
            return this;
        }

        @CheckReturnValue
        public BindNetworkPoliciesResponse build() {
            // The flag is set before construction, so any later builder call fails even if this
            // build threw on validation.
            checkNotBuilt();
            this._buildInvoked = true;
            return new BindNetworkPoliciesResponse(networkPolicies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
