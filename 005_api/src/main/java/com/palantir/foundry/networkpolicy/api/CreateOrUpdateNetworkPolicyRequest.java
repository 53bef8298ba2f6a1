/*
 * An immutable request body that carries one LowTrustNetworkPolicy to create or update. The nested
 * Builder is the only way to make an instance: directly, through of(), or through Jackson via the
 * class annotation. The builder holds the policy in a nullable field, and build() passes it to the
 * private constructor, which fails when no policy was set. A builder can be used once. Equality
 * and hashing delegate to the policy.
 */
package com.palantir.foundry.networkpolicy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = CreateOrUpdateNetworkPolicyRequest.Builder.class)
public final class CreateOrUpdateNetworkPolicyRequest {
    private final LowTrustNetworkPolicy networkPolicy;

    private CreateOrUpdateNetworkPolicyRequest(LowTrustNetworkPolicy networkPolicy) {
        validateFields(networkPolicy);
        // The policy is stored by reference. Validation above rejects the null that arrives when
        // build() runs without a policy having been set.
        this.networkPolicy = networkPolicy;
    }

    @JsonProperty("networkPolicy")
    public LowTrustNetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CreateOrUpdateNetworkPolicyRequest
                        && equalTo((CreateOrUpdateNetworkPolicyRequest) other));
    }

    private boolean equalTo(CreateOrUpdateNetworkPolicyRequest other) {
        // Two requests are equal exactly when their policies are equal by LowTrustNetworkPolicy's
        // own equals.
        return networkPolicy.equals(other.networkPolicy);
    }

    @Override
    public int hashCode() {
        // The hash is computed from the policy on each call and is not cached.
        return networkPolicy.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "CreateOrUpdateNetworkPolicyRequest" + "{" + "networkPolicy: " + networkPolicy + "}";
    }

    /**
     * A null policy fails here in the setter's null check rather than in validateFields.
     */
    public static CreateOrUpdateNetworkPolicyRequest of(LowTrustNetworkPolicy networkPolicy) {
        return builder().networkPolicy(networkPolicy).build();
    }

    /**
     * For example, builder().build() throws, with missingFields listing "networkPolicy".
     */
    private static void validateFields(LowTrustNetworkPolicy networkPolicy) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, networkPolicy, "networkPolicy");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created on the first null only, and a null return means nothing is missing.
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
         * This starts as null, and only the setter fills it.
         */
        private LowTrustNetworkPolicy networkPolicy;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * The policy is copied through the setter, so the same spent-builder check applies.
         */
        public Builder from(CreateOrUpdateNetworkPolicyRequest other) {
            checkNotBuilt();
            networkPolicy(other.getNetworkPolicy());
            return this;
        }

        /**
         * Without Nulls.SKIP, Jackson passes a JSON null to this setter, which fails the null
         * check. An absent property instead leaves the field null, and build() fails.
         */
        @JsonSetter("networkPolicy")
        public Builder networkPolicy(@Nonnull LowTrustNetworkPolicy networkPolicy) {
            checkNotBuilt();
            this.networkPolicy = Preconditions.checkNotNull(networkPolicy, "networkPolicy cannot be null");
            return this;
        }

        @CheckReturnValue
        public CreateOrUpdateNetworkPolicyRequest build() {
            // The builder is marked spent before construction. A second call fails even if this
            // one threw on validation.
            checkNotBuilt();
            this._buildInvoked = true;
            return new CreateOrUpdateNetworkPolicyRequest(networkPolicy);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
