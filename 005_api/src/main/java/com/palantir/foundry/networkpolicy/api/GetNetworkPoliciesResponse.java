/*
 * Response object mapping each requested resource identifier to its low trust network policy, read
 * and written as the JSON property networkPolicies. A Builder collects the entries in a
 * LinkedHashMap, so iteration follows insertion order. Build passes that map to the private
 * constructor, which checks for null and keeps an unmodifiable view, and the builder then refuses
 * further changes. Equality is map equality, with the hash code cached after its first
 * computation.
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

/**
 * Response to a GetNetworkPoliciesRequest, containing the low trust network policies keyed by resource identifier.
 */
@JsonDeserialize(builder = GetNetworkPoliciesResponse.Builder.class)
@Unsafe
public final class GetNetworkPoliciesResponse {
    /**
     * Unmodifiable view over the builder's LinkedHashMap, keeping its insertion order for
     * iteration and for toString.
     */
    private final Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies;

    /**
     * Cached hashCode result, where zero stands for not yet computed.
     */
    private int memoizedHashCode;

    private GetNetworkPoliciesResponse(
            Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        validateFields(networkPolicies);
        // The map is wrapped in a view rather than copied, which is why the builder locks itself
        // after build.
        this.networkPolicies = Collections.unmodifiableMap(networkPolicies);
    }

    /**
     * Network Policies keyed by the requested resource identifiers.
     */
    @JsonProperty("networkPolicies")
    public Map<ResourceIdentifier, LowTrustNetworkPolicy> getNetworkPolicies() {
        return networkPolicies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetNetworkPoliciesResponse
                && equalTo((GetNetworkPoliciesResponse) other));
    }

    private boolean equalTo(GetNetworkPoliciesResponse other) {
        // Differing cached hashes prove inequality, so the entry-by-entry comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicies.equals(other.networkPolicies);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Map hash is the sum of each entry's key hash XOR value hash. An empty map therefore
            // gives zero, which is never cached and is recomputed on each call.
            result = networkPolicies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @SuppressWarnings("checkstyle:Regexp")
    @Unsafe
    public String toString() {
        return "GetNetworkPoliciesResponse{"
                + "networkPolicies: " + networkPolicies
                + "}";
    }

    /**
     * Replaces the builder's empty map with a copy of the given one; a null map fails in the
     * setter.
     */
    public static GetNetworkPoliciesResponse of(
            Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        return builder()
                .networkPolicies(networkPolicies)
                .build();
    }

    private static void validateFields(Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
        List<String> missingFields = null;
        // Only one field can be missing, so the list holds at most one name.
        missingFields = addFieldIfMissing(missingFields, networkPolicies, "networkPolicies");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(1);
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
        boolean _buildInvoked;

        /**
         * Starts empty, so a response with no policies needs no setter call.
         */
        private Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies = new LinkedHashMap<ResourceIdentifier, LowTrustNetworkPolicy>();

        private Builder() {}

        /**
         * Replaces this builder's entries with those of other rather than merging them.
         */
        public Builder from(GetNetworkPoliciesResponse other) {
            checkNotBuilt();
            networkPolicies(other.getNetworkPolicies());
            return this;
        }

        /**
         * A JSON null for networkPolicies is skipped, leaving the current map unchanged.
         */
        @JsonSetter(value = "networkPolicies", nulls = Nulls.SKIP)
        public Builder networkPolicies(@Nonnull Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            // Copy constructor takes the entries in the source map's iteration order. Later
            // changes to the caller's map therefore do not reach this builder.
            this.networkPolicies = new LinkedHashMap<ResourceIdentifier, LowTrustNetworkPolicy>(Preconditions.checkNotNull(networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        /**
         * Puts all entries of {@code networkPolicies} into the {@code networkPolicies} collection.
         *
         * @param networkPolicies entries to put
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder putAllNetworkPolicies(@Nonnull Map<ResourceIdentifier, LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            // Keys already present take the new value, and all other entries stay. For example,
            // {r1: p1} followed by putAll of {r1: p2, r2: p3} leaves {r1: p2, r2: p3}.
            this.networkPolicies.putAll(Preconditions.checkNotNull(networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        public Builder networkPolicies(ResourceIdentifier key, LowTrustNetworkPolicy value) {
            checkNotBuilt();
            // Put replaces the value of an existing key without changing that key's position in
            // the insertion order.
            this.networkPolicies.put(key, value);
            return this;
        }

        @CheckReturnValue
        public GetNetworkPoliciesResponse build() {
            checkNotBuilt();
            // Locks the builder before construction, since the response will read this map through
            // a view.
            _buildInvoked = true;
            return new GetNetworkPoliciesResponse(
                    networkPolicies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
