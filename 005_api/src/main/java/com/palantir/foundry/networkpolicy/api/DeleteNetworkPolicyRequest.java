/*
 * An immutable request body that names one network policy to delete by its resource identifier.
 * Instances come only from the nested Builder, used directly, through of(), or by Jackson through
 * the class annotation. The builder keeps the identifier in a nullable field until build() hands
 * it to the private constructor, which fails if it was never set. Each builder serves one build().
 * Equality, hashing and the string form all come from the identifier.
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

@Safe
@JsonDeserialize(builder = DeleteNetworkPolicyRequest.Builder.class)
public final class DeleteNetworkPolicyRequest {
    private final ResourceIdentifier networkPolicyRid;

    private DeleteNetworkPolicyRequest(ResourceIdentifier networkPolicyRid) {
        validateFields(networkPolicyRid);
        // The identifier is stored as given. Validation catches the null left when build() runs
        // without the setter having been called.
        this.networkPolicyRid = networkPolicyRid;
    }

    @JsonProperty("networkPolicyRid")
    @Safe
    public ResourceIdentifier getNetworkPolicyRid() {
        return networkPolicyRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteNetworkPolicyRequest && equalTo((DeleteNetworkPolicyRequest) other));
    }

    private boolean equalTo(DeleteNetworkPolicyRequest other) {
        // Equality is defined entirely by ResourceIdentifier equality.
        return networkPolicyRid.equals(other.networkPolicyRid);
    }

    @Override
    public int hashCode() {
        // The hash is computed on demand from the identifier and is not cached.
        return networkPolicyRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteNetworkPolicyRequest" + "{" + "networkPolicyRid: " + networkPolicyRid + "}";
    }

    /**
     * A null identifier fails the setter's null check here before validation is reached.
     */
    public static DeleteNetworkPolicyRequest of(@Safe ResourceIdentifier networkPolicyRid) {
        return builder().networkPolicyRid(networkPolicyRid).build();
    }

    /**
     * For example, builder().build() throws a SafeIllegalArgumentException whose missingFields is
     * ["networkPolicyRid"].
     */
    private static void validateFields(ResourceIdentifier networkPolicyRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, networkPolicyRid, "networkPolicyRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated only when a field is null. A null return tells the caller validation
     * passed.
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
         * This is null until the setter runs. build() depends on validation to reject that state.
         */
        @Safe
        private ResourceIdentifier networkPolicyRid;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * The identifier is copied through the setter so that the spent-builder and null checks
         * still apply.
         */
        public Builder from(DeleteNetworkPolicyRequest other) {
            checkNotBuilt();
            networkPolicyRid(other.getNetworkPolicyRid());
            return this;
        }

        /**
         * Jackson's default null handling passes a JSON null straight here, where the null check
         * throws. A missing property instead leaves the field null, and build() fails.
         */
        @JsonSetter("networkPolicyRid")
        public Builder networkPolicyRid(@Nonnull @Safe ResourceIdentifier networkPolicyRid) {
            checkNotBuilt();
            this.networkPolicyRid = Preconditions.checkNotNull(networkPolicyRid, "networkPolicyRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeleteNetworkPolicyRequest build() {
            // Marking the builder spent first makes any later call fail its state check, even if
            // this construction throws.
            checkNotBuilt();
            this._buildInvoked = true;
            return new DeleteNetworkPolicyRequest(networkPolicyRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
