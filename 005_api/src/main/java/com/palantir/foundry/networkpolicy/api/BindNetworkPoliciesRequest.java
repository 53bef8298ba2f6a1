/*
 * An immutable request body that carries a set of network-policy resource identifiers to bind.
 * Instances come only from the nested Builder, reached directly, through of(), or from Jackson,
 * which the class annotation routes through Builder. The setters fill the builder's working set,
 * and build() passes that set to the private constructor, which rejects null and wraps the set
 * read-only. A builder can be used once: after build() every mutating call fails, so the wrapped
 * set cannot change through it. Equality and hashing depend only on the set's contents.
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

@Safe
@JsonDeserialize(builder = BindNetworkPoliciesRequest.Builder.class)
public final class BindNetworkPoliciesRequest {
    private final Set<ResourceIdentifier> networkPolicyRids;

    private BindNetworkPoliciesRequest(Set<ResourceIdentifier> networkPolicyRids) {
        validateFields(networkPolicyRids);
        // This wraps the set as an unmodifiable view rather than copying it. That works because
        // the builder refuses all further edits once build() has run.
        this.networkPolicyRids = Collections.unmodifiableSet(networkPolicyRids);
    }

    @JsonProperty("networkPolicyRids")
    @Safe
    public Set<ResourceIdentifier> getNetworkPolicyRids() {
        return networkPolicyRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BindNetworkPoliciesRequest && equalTo((BindNetworkPoliciesRequest) other));
    }

    /**
     * Both hashes may already be cached and differ. In that case the sets cannot be equal, so the
     * element-wise comparison is skipped.
     */
    private boolean equalTo(BindNetworkPoliciesRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return networkPolicyRids.equals(other.networkPolicyRids);
    }

    /**
     * Zero means the hash has not been computed yet. A set whose real hash is zero is computed
     * again on every call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = networkPolicyRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BindNetworkPoliciesRequest" + "{" + "networkPolicyRids: " + networkPolicyRids + "}";
    }

    /**
     * This goes through the builder, so a null set fails the builder's "cannot be null" check
     * before validation runs.
     */
    public static BindNetworkPoliciesRequest of(@Safe Set<ResourceIdentifier> networkPolicyRids) {
        return builder().networkPolicyRids(networkPolicyRids).build();
    }

    /**
     * Only null counts as missing; an empty set is accepted.
     */
    private static void validateFields(Set<ResourceIdentifier> networkPolicyRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, networkPolicyRids, "networkPolicyRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when a field is null, so the no-missing-field case returns null.
     * Callers treat any non-null result as a failure.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * The set starts empty. A request built without any setter, or from JSON that lacks the
         * field, therefore carries an empty set.
         */
        private Set<@Safe ResourceIdentifier> networkPolicyRids = ConjureCollections.newSet();

        /**
         * build() sets this flag, and checkNotBuilt() reads it before every change.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(BindNetworkPoliciesRequest other) {
            checkNotBuilt();
            networkPolicyRids(other.getNetworkPolicyRids());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null, which leaves the current set in
         * place instead of reaching the null check. A non-null argument replaces the set and
         * discards earlier additions.
         */
        @JsonSetter(value = "networkPolicyRids", nulls = Nulls.SKIP)
        public Builder networkPolicyRids(@Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            this.networkPolicyRids = ConjureCollections.newSet(Preconditions.checkNotNull(
                    networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        /**
         * This merges into the current set, and equal identifiers collapse. For example, adding
         * {A} to {A, B} still leaves two entries.
         */
        public Builder addAllNetworkPolicyRids(@Nonnull Iterable<@Safe ResourceIdentifier> networkPolicyRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.networkPolicyRids,
                    Preconditions.checkNotNull(networkPolicyRids, "networkPolicyRids cannot be null"));
            return this;
        }

        /**
         * This is the single-element overload; repeated calls add to the same set.
         */
        public Builder networkPolicyRids(@Safe ResourceIdentifier networkPolicyRids) {
            checkNotBuilt();
            this.networkPolicyRids.add(networkPolicyRids);
            return this;
        }

        @CheckReturnValue
        public BindNetworkPoliciesRequest build() {
            // The builder is marked spent before the constructor runs. A second build() therefore
            // fails its state check even if the first one threw during validation.
            checkNotBuilt();
            this._buildInvoked = true;
            return new BindNetworkPoliciesRequest(networkPolicyRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
