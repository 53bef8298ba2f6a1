/*
 * Request object carrying the set of resource identifiers whose network policies are wanted, read
 * and written as the JSON property networkPolicyRids. A Builder collects the identifiers, and
 * build passes its set to the private constructor. The constructor checks for null and keeps an
 * unmodifiable view, and the builder then refuses further changes. Equality is set equality over
 * the identifiers, with a cached hash code that lets unequal objects be rejected early.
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
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Containes parameters sent when getting network policies.
 */
@JsonDeserialize(builder = GetNetworkPoliciesRequest.Builder.class)
@Safe
public final class GetNetworkPoliciesRequest {
    /**
     * Unmodifiable view over the builder's set, so the getter cannot be used to change the
     * request.
     */
    private final Set<ResourceIdentifier> networkPolicyRids;

    /**
     * Cached hashCode result, where zero stands for not yet computed.
     */
    private int memoizedHashCode;

    private GetNetworkPoliciesRequest(
            Set<ResourceIdentifier> networkPolicyRids) {
        // Fails with the field name if the set is null, before the view is created.
        validateFields(networkPolicyRids);
        this.networkPolicyRids = Collections.unmodifiableSet(networkPolicyRids);
    }

    /**
     * Resource identifiers whose network policies are requested.
     */
    @JsonProperty("networkPolicyRids")
    @Safe
    public Set<ResourceIdentifier> getNetworkPolicyRids() {
        return networkPolicyRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetNetworkPoliciesRequest
                && equalTo((GetNetworkPoliciesRequest) other));
    }

    private boolean equalTo(GetNetworkPoliciesRequest other) {
        // Skips the set comparison when both cached hashes exist and differ, since equal sets have
        // equal hashes.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicyRids.equals(other.networkPolicyRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the set's own hash with no multiplier. An empty set hashes to zero under the
            // Set contract, so it is never cached and is recomputed on each call.
            result = networkPolicyRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @SuppressWarnings("checkstyle:Regexp")
    @Safe
    public String toString() {
        return "GetNetworkPoliciesRequest{"
                + "networkPolicyRids: " + networkPolicyRids
                + "}";
    }

    /**
     * Replaces the builder's empty default with the given identifiers; a null set fails in the
     * setter.
     */
    public static GetNetworkPoliciesRequest of(
            @Safe Set<ResourceIdentifier> networkPolicyRids) {
        return builder()
                .networkPolicyRids(networkPolicyRids)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> networkPolicyRids) {
        List<String> missingFields = null;
        // Only one field is checked here, so at most one name is ever reported.
        missingFields = addFieldIfMissing(missingFields, networkPolicyRids, "networkPolicyRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity of one matches the single field that can be missing.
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
        /**
         * Once build has run, this flag makes every later setter or build call throw. This matters
         * because the request reads this builder's set through a view.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so a request naming no identifiers can be built directly.
         */
        private Set<@Safe ResourceIdentifier> networkPolicyRids = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Replaces any identifiers already set with those of other.
         */
        public Builder from(GetNetworkPoliciesRequest other) {
            checkNotBuilt();
            networkPolicyRids(other.getNetworkPolicyRids());
            return this;
        }

        /**
         * A JSON null for networkPolicyRids is skipped, leaving the current set unchanged.
         */
        @JsonSetter(value = "networkPolicyRids", nulls = Nulls.SKIP)
        public Builder networkPolicyRids(@Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            this.networkPolicyRids = ConjureCollections.<@Safe ResourceIdentifier>newSet(Preconditions.checkNotNull(networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        /**
         * Adds all elements of {@code networkPolicyRids} to {@link #networkPolicyRids}.
         *
         * @param networkPolicyRids elements to add
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder addAllNetworkPolicyRids(@Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.networkPolicyRids, Preconditions.checkNotNull(networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        /**
         * Adds one identifier. Because this is a Set, an identifier equal to one already present
         * is kept only once.
         */
        public Builder networkPolicyRids(@Safe ResourceIdentifier networkPolicyRids) {
            checkNotBuilt();
            this.networkPolicyRids.add(networkPolicyRids);
            return this;
        }

        @CheckReturnValue
        public GetNetworkPoliciesRequest build() {
            checkNotBuilt();
            // Flag is raised before the constructor validates, so a failed build still locks the
            // builder.
            _buildInvoked = true;
            return new GetNetworkPoliciesRequest(
                    networkPolicyRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
