/*
 * Immutable, log-safe value holding the set of network policy resource identifiers for a
 * connection. It is created only through the nested Builder, which accumulates identifiers by
 * replacing, adding in bulk or adding one at a time. Build passes the set to the private
 * constructor, which rejects null and exposes the set read-only. Equality and hashing depend only
 * on the set, and the hash is cached after first use. After build, each builder method fails a
 * state check.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Safe;
import com.palantir.ri.ResourceIdentifier;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = ConnectionInfo.Builder.class)
public final class ConnectionInfo {
    private final Set<ResourceIdentifier> networkPolicyRids;

    /**
     * Zero marks the hash as not yet computed; a set whose hash really is zero is simply rehashed
     * on each call.
     */
    private int memoizedHashCode;

    private ConnectionInfo(
            Set<ResourceIdentifier> networkPolicyRids) {
        // Only null is rejected; an empty set is valid and is what a builder with no identifiers
        // added produces.
        validateFields(networkPolicyRids);
        // A read-only view over the builder's set rather than a copy, which is why the builder
        // blocks all changes once build has run.
        this.networkPolicyRids = Collections.unmodifiableSet(networkPolicyRids);
    }

    @JsonProperty("networkPolicyRids")
    @Safe
    public Set<ResourceIdentifier> getNetworkPolicyRids() {
        return networkPolicyRids;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof ConnectionInfo
                        && equalTo((ConnectionInfo) other));
    }

    private boolean equalTo(ConnectionInfo other) {
        // Differing cached hashes prove inequality without comparing the sets; zero means not
        // cached, so the shortcut needs both to be nonzero.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicyRids.equals(other.networkPolicyRids);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A Set's hash is the sum of its element hashes, so the result does not depend on
            // iteration order, matching set equality.
            result = networkPolicyRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public String toString() {
        return "ConnectionInfo{"
                + "networkPolicyRids: " + networkPolicyRids
                + "}";
    }

    public static ConnectionInfo of(
            @Safe Set<ResourceIdentifier> networkPolicyRids) {
        // The set is copied into the builder's own set, so later changes to the argument do not
        // affect the result.
        return builder()
                .networkPolicyRids(networkPolicyRids)
                .build();
    }

    private static void validateFields(
            Set<ResourceIdentifier> networkPolicyRids) {
        java.util.List<java.lang.String> missingFields = null;
        // One required field, so the list is sized for a single entry.
        missingFields = addFieldIfMissing(missingFields, networkPolicyRids, "networkPolicyRids");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<java.lang.String> addFieldIfMissing(java.util.List<java.lang.String> prev, java.lang.Object fieldValue, java.lang.String fieldName) {
        java.util.List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @com.fasterxml.jackson.annotation.JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Set<@Safe ResourceIdentifier> networkPolicyRids;

        boolean _buildInvoked;

        private Builder() {
            // Starts empty so that JSON omitting networkPolicyRids, or sending null, still builds.
            this.networkPolicyRids = ConjureCollections.newSet();
        }

        public Builder from(ConnectionInfo other) {
            checkNotBuilt();
            networkPolicyRids(other.getNetworkPolicyRids());
            return this;
        }

        /**
         * NOTE: This *replaces* the values. To append to existing values, use {@link Builder#addAllNetworkPolicyRids}.
         */
        @JsonSetter(
                value = "networkPolicyRids",
                nulls = Nulls.SKIP)
        public Builder networkPolicyRids(
                @javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            // Discards anything added earlier and rebuilds from the iterable; duplicate
            // identifiers in the input collapse into one element.
            this.networkPolicyRids = ConjureCollections.newSet(com.palantir.logsafe.Preconditions.checkNotNull(networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements of {@code networkPolicyRids} to the {@link Set}.
         *
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder addAllNetworkPolicyRids(
                @javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            // Adds on top of existing elements, unlike the replacing setter above.
            ConjureCollections.addAll(this.networkPolicyRids, com.palantir.logsafe.Preconditions.checkNotNull(networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        public Builder networkPolicyRids(@Safe ResourceIdentifier networkPolicyRids) {
            checkNotBuilt();
            // No null check here; adding an identifier already present leaves the set unchanged.
            this.networkPolicyRids.add(networkPolicyRids);
            return this;
        }

        @CheckReturnValue
        public ConnectionInfo build() {
            checkNotBuilt();
            // Marked built before construction, so even a failing build leaves the builder
            // unusable.
            _buildInvoked = true;
            return new ConnectionInfo(networkPolicyRids);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
