/*
 * Holds the single required services value of an info reply in an immutable object. The object is
 * built in code through of or builder, or by Jackson, which the class annotation directs to the
 * nested Builder. Every path ends in build, which passes the value to the private constructor,
 * where validateFields rejects a missing value. Equality, hash code and text form all derive from
 * services alone.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reply of the info endpoint: where the services the driver talks to live.
 */
@Unsafe
@JsonDeserialize(builder = GetInfoResponse.Builder.class)
public final class GetInfoResponse {
    private final ClientServices services;

    private GetInfoResponse(ClientServices services) {
        // Catches a builder on which services was never called, since the setter already refuses
        // null. The error lists the missing field names through a SafeArg.
        validateFields(services);
        this.services = services;
    }

    @JsonProperty("services")
    public ClientServices getServices() {
        return this.services;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetInfoResponse && this.services.equals(((GetInfoResponse) other).services));
    }

    @Override
    public int hashCode() {
        return this.services.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetInfoResponse{services: " + this.services + "}";
    }

    public static GetInfoResponse of(ClientServices services) {
        return builder().services(services).build();
    }

    private static void validateFields(ClientServices services) {
        if (services == null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", List.of("services")));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Set by the first build. After that, every call to from, services or build throws, so one
         * builder yields at most one instance.
         */
        boolean _buildInvoked;
        private ClientServices services;

        private Builder() {}

        /**
         * Copies services from an existing instance, so a caller can replace fields and build a
         * new object. A null other fails at its getServices call.
         */
        public Builder from(GetInfoResponse other) {
            checkNotBuilt();
            services(other.getServices());
            return this;
        }

        @JsonSetter("services")
        public Builder services(@Nonnull ClientServices services) {
            checkNotBuilt();
            // A null argument throws here at once instead of surfacing later in build.
            this.services = Preconditions.checkNotNull(services, "services cannot be null");
            return this;
        }

        public GetInfoResponse build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetInfoResponse(services);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
