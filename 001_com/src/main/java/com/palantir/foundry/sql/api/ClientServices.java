/*
 * Pairs two required ServiceInfo values, compass and multipass, into an immutable value built only
 * through Builder, which of() and Jackson deserialization both use. Builder setters reject null at
 * once, and build() hands both fields to the private constructor for a final missing-field check.
 * The hash code is computed lazily and cached, and both hashCode() and equals() reuse it.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ClientServices.Builder.class
)
public final class ClientServices {
    private final ServiceInfo compass;
    private final ServiceInfo multipass;
    /**
     * Zero means not yet computed; hashCode() writes it and equalTo() reads it as a quick mismatch
     * test.
     */
    private int memoizedHashCode;

    /**
     * A field left unset on the Builder arrives here as null and makes validateFields throw before
     * anything is stored.
     */
    private ClientServices(ServiceInfo compass, ServiceInfo multipass) {
        validateFields(compass, multipass);
        this.compass = compass;
        this.multipass = multipass;
    }

    @JsonProperty("compass")
    public ServiceInfo getCompass() {
        return this.compass;
    }

    @JsonProperty("multipass")
    public ServiceInfo getMultipass() {
        return this.multipass;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ClientServices && this.equalTo((ClientServices)other);
    }

    private boolean equalTo(ClientServices other) {
        // Only when both sides have cached non-zero hashes can differing values prove inequality;
        // otherwise the fields themselves decide.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            return this.compass.equals(other.compass) && this.multipass.equals(other.multipass);
        }
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        // If the combined hash happens to be 0 it is never cached, so every call recomputes it;
        // concurrent first callers may each compute it, but they store the same value.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + this.compass.hashCode();
            // With compass hash c and multipass hash m the result is 31 * (31 + c) + m, wrapping
            // on int overflow; for example, c = 2 and m = 3 give 31 * 33 + 3 = 1026.
            hash = 31 * hash + this.multipass.hashCode();
            result = hash;
            this.memoizedHashCode = hash;
        }

        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ClientServices{compass: " + this.compass + ", multipass: " + this.multipass + "}";
    }

    public static ClientServices of(ServiceInfo compass, ServiceInfo multipass) {
        return builder().compass(compass).multipass(multipass).build();
    }

    private static void validateFields(ServiceInfo compass, ServiceInfo multipass) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, compass, "compass");
        missingFields = addFieldIfMissing(missingFields, multipass, "multipass");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 covers the worst case, where both fields are missing and the list
                // becomes ["compass", "multipass"] in that order.
                missingFields = new ArrayList<>(2);
            }

            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        boolean _buildInvoked;
        private ServiceInfo compass;
        private ServiceInfo multipass;

        private Builder() {
        }

        /**
         * Values are copied through the public setters, so the built-once check and the null
         * checks still apply.
         */
        public Builder from(ClientServices other) {
            this.checkNotBuilt();
            this.compass(other.getCompass());
            this.multipass(other.getMultipass());
            return this;
        }

        @JsonSetter("compass")
        public Builder compass(@Nonnull ServiceInfo compass) {
            this.checkNotBuilt();
            this.compass = Preconditions.checkNotNull(compass, "compass cannot be null");
            return this;
        }

        @JsonSetter("multipass")
        public Builder multipass(@Nonnull ServiceInfo multipass) {
            this.checkNotBuilt();
            this.multipass = Preconditions.checkNotNull(multipass, "multipass cannot be null");
            return this;
        }

        public ClientServices build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new ClientServices(this.compass, this.multipass);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
