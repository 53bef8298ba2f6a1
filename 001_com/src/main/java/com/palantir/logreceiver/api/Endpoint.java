/*
 * Immutable value naming a service and, optionally, its IPv4 and IPv6 addresses, constructed via a
 * builder that Jackson also uses for JSON input. The builder starts both addresses as empty
 * Optionals, so only serviceName must be set before build. The private constructor reports every
 * null field in one exception. Empty addresses are left out of JSON output, and the hash is
 * computed once and cached.
 */
package com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = Endpoint.Builder.class)
public final class Endpoint {
    private final String serviceName;
    private final Optional<String> ipv4;
    private final Optional<String> ipv6;
    /**
     * Filled lazily by hashCode; a computed hash of 0 cannot be told apart from unset, so it is
     * recomputed each time.
     */
    private int memoizedHashCode;

    private Endpoint(String serviceName, Optional<String> ipv4, Optional<String> ipv6) {
        validateFields(serviceName, ipv4, ipv6);
        this.serviceName = serviceName;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    @JsonProperty("serviceName")
    public String getServiceName() {
        return serviceName;
    }

    @JsonProperty("ipv4")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getIpv4() {
        return ipv4;
    }

    @JsonProperty("ipv6")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getIpv6() {
        return ipv6;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Endpoint && equalTo((Endpoint) other));
    }

    private boolean equalTo(Endpoint other) {
        // Optional.equals treats two empty values as equal, so endpoints without addresses match
        // on serviceName alone.
        return serviceName.equals(other.serviceName) && ipv4.equals(other.ipv4) && ipv6.equals(other.ipv6);
    }

    /**
     * Returns a hash code computed on first use and memoized.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(serviceName, ipv4, ipv6);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Endpoint{" + "serviceName: " + serviceName + ", ipv4: " + ipv4 + ", ipv6: " + ipv6 + '}';
    }

    /**
     * Requires both addresses: Optional.of throws on null, so an endpoint with only one address
     * has to be made through the builder.
     */
    public static Endpoint of(String serviceName, String ipv4, String ipv6) {
        return builder()
                .serviceName(serviceName)
                .ipv4(Optional.of(ipv4))
                .ipv6(Optional.of(ipv6))
                .build();
    }

    private static void validateFields(String serviceName, Optional<String> ipv4, Optional<String> ipv6) {
        List<String> missingFields = null;
        // Through build only serviceName can be null here, since the builder defaults both
        // addresses to empty and its setters reject null.
        missingFields = addFieldIfMissing(missingFields, serviceName, "serviceName");
        missingFields = addFieldIfMissing(missingFields, ipv4, "ipv4");
        missingFields = addFieldIfMissing(missingFields, ipv6, "ipv6");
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
                // Capacity 3 matches the number of fields that could be missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for Endpoint.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String serviceName;
        /**
         * Defaulting to empty is what makes the addresses optional for build.
         */
        private Optional<String> ipv4 = Optional.empty();
        private Optional<String> ipv6 = Optional.empty();

        private Builder() {}

        /**
         * Uses the Optional overloads, so empty addresses in the source stay empty.
         */
        public Builder from(Endpoint other) {
            serviceName(other.getServiceName());
            ipv4(other.getIpv4());
            ipv6(other.getIpv6());
            return this;
        }

        @JsonSetter("serviceName")
        public Builder serviceName(@Nonnull String serviceName) {
            this.serviceName = Preconditions.checkNotNull(serviceName, "serviceName cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip a JSON null for ipv4 instead of calling this setter, so
         * the field keeps its empty default rather than failing the null check.
         */
        @JsonSetter(value = "ipv4", nulls = Nulls.SKIP)
        public Builder ipv4(@Nonnull Optional<String> ipv4) {
            this.ipv4 = Preconditions.checkNotNull(ipv4, "ipv4 cannot be null");
            return this;
        }

        /**
         * Convenience overload wrapping a plain string; a null argument throws instead of
         * producing an empty Optional.
         */
        public Builder ipv4(@Nonnull String ipv4) {
            this.ipv4 = Optional.of(Preconditions.checkNotNull(ipv4, "ipv4 cannot be null"));
            return this;
        }

        @JsonSetter(value = "ipv6", nulls = Nulls.SKIP)
        public Builder ipv6(@Nonnull Optional<String> ipv6) {
            this.ipv6 = Preconditions.checkNotNull(ipv6, "ipv6 cannot be null");
            return this;
        }

        /**
         * Same as the string ipv4 overload: wraps a non-null address.
         */
        public Builder ipv6(@Nonnull String ipv6) {
            this.ipv6 = Optional.of(Preconditions.checkNotNull(ipv6, "ipv6 cannot be null"));
            return this;
        }

        /**
         * Throws if serviceName was never set.
         */
        public Endpoint build() {
            return new Endpoint(serviceName, ipv4, ipv6);
        }
    }
}
