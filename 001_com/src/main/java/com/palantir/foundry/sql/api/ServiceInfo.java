/*
 * Holds one required API endpoint string as an immutable value that Jackson reads and writes
 * through the builder and getter under the JSON key apiEndpoint. Instances come only from the
 * builder: of() and deserialization both go through Builder.build(), which runs the private
 * constructor, and that constructor rejects a missing endpoint before the field is assigned. The
 * endpoint and the toString output carry the logsafe Unsafe marker, so their text is not meant for
 * safe log arguments.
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
@JsonDeserialize(builder = ServiceInfo.Builder.class)
public final class ServiceInfo {
    private final String apiEndpoint;

    private ServiceInfo(String apiEndpoint) {
        // Runs before assignment, so a builder whose endpoint was never set fails here with a
        // SafeIllegalArgumentException naming apiEndpoint, instead of yielding an instance whose
        // equals and hashCode would dereference a null.
        validateFields(apiEndpoint);
        this.apiEndpoint = apiEndpoint;
    }

    @JsonProperty("apiEndpoint")
    @Unsafe
    public String getApiEndpoint() {
        return this.apiEndpoint;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ServiceInfo && equalTo((ServiceInfo) other));
    }

    private boolean equalTo(ServiceInfo other) {
        return apiEndpoint.equals(other.apiEndpoint);
    }

    @Override
    public int hashCode() {
        return apiEndpoint.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "ServiceInfo{"
                + "apiEndpoint: " + apiEndpoint + "}";
    }

    /**
     * A null endpoint fails in the builder's null check with a message naming the field, before
     * the constructor's validation is reached.
     */
    public static ServiceInfo of(@Unsafe String apiEndpoint) {
        return builder()
                .apiEndpoint(apiEndpoint)
                .build();
    }

    /**
     * The list of missing names stays null while every field is present, so the normal case
     * allocates nothing; with one field here it can hold at most one name.
     */
    private static void validateFields(String apiEndpoint) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, apiEndpoint, "apiEndpoint");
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
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }
    public static Builder builder() {
        return new Builder();
    }
    public static final class Builder {
        @Unsafe
        private String apiEndpoint;

        /**
         * Set to true by the first build(); from then on every setter and build itself fail
         * checkState, so one builder yields at most one instance.
         */
        boolean _buildInvoked;
        private Builder() {
            // Empty
        }

        public Builder from(ServiceInfo other) {
            checkNotBuilt();
            apiEndpoint(other.getApiEndpoint());
            return this;
        }

        @JsonSetter("apiEndpoint")
        public Builder apiEndpoint(@Nonnull @Unsafe String apiEndpoint) {
            checkNotBuilt();
            this.apiEndpoint = Preconditions.checkNotNull(apiEndpoint, "apiEndpoint cannot be null");
            return this;
        }

        public ServiceInfo build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ServiceInfo(apiEndpoint);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
