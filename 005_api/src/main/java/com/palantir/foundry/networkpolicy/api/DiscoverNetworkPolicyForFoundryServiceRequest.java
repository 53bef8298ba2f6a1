/*
 * An immutable request body that carries one FoundryService, for which a network policy is to be
 * discovered. The nested Builder is the only way to create it: directly, through of(), or by
 * Jackson through the class annotation. The builder keeps the service in a nullable field, and
 * build() passes it to the private constructor, which rejects a null service. A builder builds
 * once, and later calls fail. Equality, hashing and toString all come from the service value.
 */
package com.palantir.foundry.networkpolicy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.lowtrust.servicediscovery.FoundryService;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DiscoverNetworkPolicyForFoundryServiceRequest.Builder.class)
public final class DiscoverNetworkPolicyForFoundryServiceRequest {
    private final FoundryService foundryService;

    private DiscoverNetworkPolicyForFoundryServiceRequest(FoundryService foundryService) {
        validateFields(foundryService);
        // The service is stored as given. validateFields above rejects the null that remains if
        // the setter was never called.
        this.foundryService = foundryService;
    }

    @JsonProperty("foundryService")
    public FoundryService getFoundryService() {
        return foundryService;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DiscoverNetworkPolicyForFoundryServiceRequest
                        && equalTo((DiscoverNetworkPolicyForFoundryServiceRequest) other));
    }

    private boolean equalTo(DiscoverNetworkPolicyForFoundryServiceRequest other) {
        // Equality is defined entirely by FoundryService equality.
        return foundryService.equals(other.foundryService);
    }

    @Override
    public int hashCode() {
        // The hash is computed from the service each time and is not memoized.
        return foundryService.hashCode();
    }

    @Override
    public String toString() {
        return "DiscoverNetworkPolicyForFoundryServiceRequest" + "{" + "foundryService: " + foundryService + "}";
    }

    /**
     * A null service is rejected in the setter's null check, so it never reaches validateFields.
     */
    public static DiscoverNetworkPolicyForFoundryServiceRequest of(FoundryService foundryService) {
        return builder().foundryService(foundryService).build();
    }

    /**
     * For example, builder().build() with no service throws with missingFields ["foundryService"].
     */
    private static void validateFields(FoundryService foundryService) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, foundryService, "foundryService");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created on the first null field only. A null result means every required field
     * is present.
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
         * This starts null, and only the setter assigns it.
         */
        private FoundryService foundryService;

        /**
         * build() sets this flag, and checkNotBuilt() checks it before every mutation.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * The service is copied through the setter so that its checks apply as usual.
         */
        public Builder from(DiscoverNetworkPolicyForFoundryServiceRequest other) {
            checkNotBuilt();
            foundryService(other.getFoundryService());
            return this;
        }

        /**
         * Jackson passes an explicit JSON null to this setter, where it fails the null check. A
         * missing property leaves the field null, and the failure comes from build().
         */
        @JsonSetter("foundryService")
        public Builder foundryService(@Nonnull FoundryService foundryService) {
            checkNotBuilt();
            this.foundryService = Preconditions.checkNotNull(foundryService, "foundryService cannot be null");
            return this;
        }

        @CheckReturnValue
        public DiscoverNetworkPolicyForFoundryServiceRequest build() {
            // The flag is set before construction, so a repeated build() fails even after a build
            // that threw on validation.
            checkNotBuilt();
            this._buildInvoked = true;
            return new DiscoverNetworkPolicyForFoundryServiceRequest(foundryService);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
