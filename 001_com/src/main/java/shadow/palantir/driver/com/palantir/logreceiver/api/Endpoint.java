/*
 * Describes a service endpoint as an immutable value: a required service name plus optional IPv4
 * and IPv6 address strings. It is made through Builder, which Jackson also uses for
 * deserialization while ignoring unknown properties. The builder starts both addresses as
 * Optional.empty, and a JSON null for either is skipped, so an absent address stays empty rather
 * than null. build passes the fields to the private constructor, whose validation throws with a
 * list of null fields. Through the builder, only serviceName can actually be missing. Equality and
 * hashing compare all three fields, and the hash is cached after first use.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = Endpoint.Builder.class)
public final class Endpoint {
    private final String serviceName;

    private final Optional<String> ipv4;

    private final Optional<String> ipv6;

    private Endpoint(String serviceName, Optional<String> ipv4, Optional<String> ipv6) {
        // Checks run before assignment, so an Endpoint holding a null field is never constructed.
        validateFields(serviceName, ipv4, ipv6);
        this.serviceName = serviceName;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    @JsonProperty("serviceName")
    @Safe
    public String getServiceName() {
        return serviceName;
    }

    @JsonProperty("ipv4")
    public Optional<String> getIpv4() {
        return ipv4;
    }

    @JsonProperty("ipv6")
    public Optional<String> getIpv6() {
        return ipv6;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
          return this == other || (other instanceof Endpoint && equalTo((Endpoint) other));
    }

    private boolean equalTo(Endpoint other) {
          // Same cached-hash shortcut as elsewhere: two differing non-zero cached hashes prove
          // inequality without comparing strings.
          if (memoizedHashCode != 0
              && other.memoizedHashCode != 0
              && memoizedHashCode != other.memoizedHashCode) {
            return false;
          }
          return serviceName.equals(other.serviceName)
              && ipv4.equals(other.ipv4)
              && ipv6.equals(other.ipv6);
    }

    @java.lang.Override
    public int hashCode() {
          // Optional.hashCode is the contained value's hash, or 0 when empty. With service-name
          // hash s and both addresses empty, the result is 29791 + 961*s, wrapping on overflow. A
          // real result of 0 is indistinguishable from "not computed" and is recomputed each call.
          int result = memoizedHashCode;
          if (result == 0) {
                  int hash = 1;
                  hash = 31 * hash + serviceName.hashCode();
                  hash = 31 * hash + ipv4.hashCode();
                  hash = 31 * hash + ipv6.hashCode();
                  result = hash;
                  memoizedHashCode = result;
          }
          return result;
    }

    /**
     * Written only by hashCode; 0 means not yet computed.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public java.lang.String toString() {
          return "Endpoint{"
              + "serviceName: " + serviceName
              + ", ipv4: " + ipv4
              + ", ipv6: " + ipv6
              + "}";
    }

    /**
     * Both addresses go through Optional.of, which throws NullPointerException on null. So this
     * factory cannot make an Endpoint that lacks an address; for that, use the builder and leave
     * the address setters uncalled.
     */
    public static Endpoint of(@Safe String serviceName, String ipv4, String ipv6) {
          return builder()
              .serviceName(serviceName)
              .ipv4(Optional.of(ipv4))
              .ipv6(Optional.of(ipv6))
              .build();
    }

    /**
     * The address fields count as missing only if the Optional reference itself is null; an empty
     * Optional counts as present.
     */
    private static void validateFields(String serviceName, Optional<String> ipv4, Optional<String> ipv6) {
          List<String> missingFields = null;
          missingFields = addFieldIfMissing(missingFields, serviceName, "serviceName");
          missingFields = addFieldIfMissing(missingFields, ipv4, "ipv4");
          missingFields = addFieldIfMissing(missingFields, ipv6, "ipv6");
          if (missingFields != null) {
                  throw new SafeIllegalArgumentException(
                      "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
          }
    }

    /**
     * Returns prev untouched for a present value. On the first missing one it creates a list with
     * room for all three names.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
          List<String> missingFields = prev;
          if (fieldValue == null) {
                  if (missingFields == null) {
                          missingFields = new ArrayList<>(3);
                  }
                  missingFields.add(fieldName);
          }
          return missingFields;
    }

    public static Builder builder() {
          return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
          @Safe
          private String serviceName;

          /**
           * Defaults to empty so that an address never set, or sent as JSON null, still passes
           * validation.
           */
          private Optional<String> ipv4 = Optional.empty();

          private Optional<String> ipv6 = Optional.empty();

          /**
           * Set by build, after which checkNotBuilt makes every further call on this builder
           * throw.
           */
          boolean _buildInvoked;

          private Builder() {}

          /**
           * Uses the Optional overloads, so an empty address in other stays empty here instead of
           * failing the String overload's null check.
           */
          public Builder from(Endpoint other) {
                  checkNotBuilt();
                  serviceName(other.getServiceName());
                  ipv4(other.getIpv4());
                  ipv6(other.getIpv6());
                  return this;
          }

          @JsonSetter("serviceName")
          public Builder serviceName(@Nonnull @Safe String serviceName) {
                  checkNotBuilt();
                  this.serviceName = Preconditions.checkNotNull(serviceName, "serviceName cannot be null");
                  return this;
          }

          /**
           * With Nulls.SKIP, a JSON null for ipv4 leaves the current value (empty by default)
           * instead of calling this setter with null.
           */
          @JsonSetter(
              value = "ipv4",
              nulls = Nulls.SKIP
          )
          public Builder ipv4(@Nonnull Optional<String> ipv4) {
                  checkNotBuilt();
                  this.ipv4 = Preconditions.checkNotNull(ipv4, "ipv4 cannot be null");
                  return this;
          }

          /**
           * Wraps a present address. Passing null throws; to clear an address, pass Optional.empty
           * to the other overload.
           */
          public Builder ipv4(@Nonnull String ipv4) {
                  checkNotBuilt();
                  this.ipv4 = Optional.of(Preconditions.checkNotNull(ipv4, "ipv4 cannot be null"));
                  return this;
          }

          @JsonSetter(
              value = "ipv6",
              nulls = Nulls.SKIP
          )
          public Builder ipv6(@Nonnull Optional<String> ipv6) {
                  checkNotBuilt();
                  this.ipv6 = Preconditions.checkNotNull(ipv6, "ipv6 cannot be null");
                  return this;
          }

          public Builder ipv6(@Nonnull String ipv6) {
                  checkNotBuilt();
                  this.ipv6 = Optional.of(Preconditions.checkNotNull(ipv6, "ipv6 cannot be null"));
                  return this;
          }

          public Endpoint build() {
                  // The flag is set before construction, so if validation rejects a missing
                  // serviceName, this builder cannot be reused.
                  checkNotBuilt();
                  _buildInvoked = true;
                  return new Endpoint(serviceName, ipv4, ipv6);
          }

          private void checkNotBuilt() {
                  Preconditions.checkState(!_buildInvoked, "Build has already been called");
          }
    }
}
