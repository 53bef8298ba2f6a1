/*
 * Holds two immutable sets, the low trust network policies and the URI strings for reaching a
 * service, and maps them to and from JSON through Jackson. Jackson and the static of factory both
 * fill a Builder. Its build hands the builder's own sets to the private constructor, which rejects
 * null sets and wraps each one in an unmodifiable view. Because those views still read the
 * builder's sets, the builder locks itself once build has run. Equality compares both sets, and
 * the hash code is computed on first use and then cached.
 */
package com.palantir.foundry.networkpolicy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Containes the resources required for connecting to a Foundry service, through a Network Policy.
 */
@JsonDeserialize(builder = DiscoverNetworkPolicyForFoundryServiceResponse.Builder.class)
@Unsafe
public final class DiscoverNetworkPolicyForFoundryServiceResponse {
    /**
     * Unmodifiable view over the set the builder filled, so callers of the getter cannot add or
     * remove policies.
     */
    private final Set<LowTrustNetworkPolicy> networkPolicies;

    private final Set<String> uris;

    /**
     * Cached hashCode result, where zero means not yet computed. An object whose real hash is zero
     * therefore recomputes it on every call.
     */
    private int memoizedHashCode;

    private DiscoverNetworkPolicyForFoundryServiceResponse(
            Set<LowTrustNetworkPolicy> networkPolicies,
            Set<String> uris) {
        // Validation runs before wrapping, so a null set fails with the field's name rather than
        // with an error from Collections.unmodifiableSet.
        validateFields(networkPolicies, uris);
        this.networkPolicies = Collections.unmodifiableSet(networkPolicies);
        this.uris = Collections.unmodifiableSet(uris);
    }

    /**
     * Network Policies relevant to a Foundry Service.
     */
    @JsonProperty("networkPolicies")
    public Set<LowTrustNetworkPolicy> getNetworkPolicies() {
        return networkPolicies;
    }

    /**
     * URIs to connect to a Foundry Service.
     */
    @JsonProperty("uris")
    @Unsafe
    public Set<String> getUris() {
        return uris;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DiscoverNetworkPolicyForFoundryServiceResponse
                && equalTo((DiscoverNetworkPolicyForFoundryServiceResponse) other));
    }

    private boolean equalTo(DiscoverNetworkPolicyForFoundryServiceResponse other) {
        // Cheap rejection: if both hashes are already cached and they differ, the objects cannot
        // be equal, so the set comparisons are skipped. A zero on either side means the hash is
        // not cached, and the check falls through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicies.equals(other.networkPolicies)
                && uris.equals(other.uris);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // Usual 31-multiplier combination starting from 1. With set hashes a and b the result
            // is (31 + a) * 31 + b, which is 961 + 31a + b and wraps on int overflow.
            h = h * 31 + networkPolicies.hashCode();
            h = h * 31 + uris.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @SuppressWarnings("checkstyle:Regexp")
    @Unsafe
    public String toString() {
        return "DiscoverNetworkPolicyForFoundryServiceResponse{"
                + "networkPolicies: " + networkPolicies
                + ", uris: " + uris
                + "}";
    }

    /**
     * Each argument replaces the builder's empty default, and a null argument fails in that
     * setter's null check before build runs.
     */
    public static DiscoverNetworkPolicyForFoundryServiceResponse of(
            Set<LowTrustNetworkPolicy> networkPolicies,
            @Unsafe Set<String> uris) {
        return builder()
                .networkPolicies(networkPolicies)
                .uris(uris)
                .build();
    }

    private static void validateFields(
            Set<LowTrustNetworkPolicy> networkPolicies,
            Set<String> uris) {
        // The list stays null until some field is missing, so a valid object allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, networkPolicies, "networkPolicies");
        missingFields = addFieldIfMissing(missingFields, uris, "uris");
        if (missingFields != null) {
            // Reports every missing field in one exception; for example, two null sets give
            // [networkPolicies, uris]. The field names are logged as a safe argument.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName to prev only when fieldValue is null. The list is created with room for
     * both fields on first use, and the possibly new list is returned for the caller to keep.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(2);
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
         * Set by build. Afterwards every setter and any second build throw through checkNotBuilt,
         * because the built object reads this builder's sets through views and later edits would
         * change it.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so a response with no policies can be built without calling any setter.
         */
        private Set<LowTrustNetworkPolicy> networkPolicies = ConjureCollections.newSet();

        private Set<@Unsafe String> uris = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Replaces this builder's sets with those of other rather than merging them into what is
         * already there.
         */
        public Builder from(DiscoverNetworkPolicyForFoundryServiceResponse other) {
            checkNotBuilt();
            networkPolicies(other.getNetworkPolicies());
            uris(other.getUris());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property leaves the current set in place (empty by
         * default) instead of calling this setter with null.
         */
        @JsonSetter(value = "networkPolicies", nulls = Nulls.SKIP)
        public Builder networkPolicies(@Nonnull Iterable<LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            this.networkPolicies = ConjureCollections.<LowTrustNetworkPolicy>newSet(Preconditions.checkNotNull(networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        /**
         * Adds all elements of {@code networkPolicies} to {@link #networkPolicies}.
         *
         * @param networkPolicies elements to add
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder addAllNetworkPolicies(@Nonnull Iterable<LowTrustNetworkPolicy> networkPolicies) {
            checkNotBuilt();
            ConjureCollections.addAll(this.networkPolicies, Preconditions.checkNotNull(networkPolicies, "networkPolicies cannot be null"));
            return this;
        }

        /**
         * Adds one policy to the current set. Because this is a Set, a policy equal to one already
         * present is kept only once.
         */
        public Builder networkPolicies(LowTrustNetworkPolicy networkPolicies) {
            checkNotBuilt();
            this.networkPolicies.add(networkPolicies);
            return this;
        }

        /**
         * Replaces the whole URI set, while the single-string overload below adds to it.
         */
        @JsonSetter(value = "uris", nulls = Nulls.SKIP)
        public Builder uris(@Nonnull Iterable<@Unsafe String> uris) {
            checkNotBuilt();
            this.uris = ConjureCollections.<@Unsafe String>newSet(Preconditions.checkNotNull(uris, "uris cannot be null"));
            return this;
        }

        /**
         * Adds all elements of {@code uris} to {@link #uris}.
         *
         * @param uris elements to add
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder addAllUris(@Nonnull Iterable<@Unsafe String> uris) {
            checkNotBuilt();
            ConjureCollections.addAll(this.uris, Preconditions.checkNotNull(uris, "uris cannot be null"));
            return this;
        }

        public Builder uris(@Unsafe String uris) {
            checkNotBuilt();
            this.uris.add(uris);
            return this;
        }

        @CheckReturnValue
        public DiscoverNetworkPolicyForFoundryServiceResponse build() {
            checkNotBuilt();
            // Flag is raised before construction, so even if validation throws, this builder
            // cannot be reused.
            _buildInvoked = true;
            return new DiscoverNetworkPolicyForFoundryServiceResponse(
                    networkPolicies,
                    uris);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
