/*
 * Immutable JSON response with a single required boolean, carryoverSuccess. Because a primitive
 * cannot be null, the Builder records in a separate flag whether the setter ran, and build checks
 * that flag in place of the null check that object fields get. As with the other builders here,
 * every call after build fails, and unknown JSON properties are ignored when reading.
 */
package com.palantir.foundry.metadata.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = CarryOverSchemaResponse.Builder.class)
public final class CarryOverSchemaResponse {
    private final boolean carryoverSuccess;

    private CarryOverSchemaResponse(boolean carryoverSuccess) {
        this.carryoverSuccess = carryoverSuccess;
    }

    @JsonProperty("carryoverSuccess")
    @Safe
    public boolean getCarryoverSuccess() {
        return carryoverSuccess;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CarryOverSchemaResponse && equalTo((CarryOverSchemaResponse) other));
    }

    private boolean equalTo(CarryOverSchemaResponse other) {
        return carryoverSuccess == other.carryoverSuccess;
    }

    @Override
    public int hashCode() {
        // Gives 1231 for true and 1237 for false; this is cheap, so unlike the multi-field types
        // no hash is cached.
        return Boolean.hashCode(carryoverSuccess);
    }

    @Override
    @Safe
    public String toString() {
        return "CarryOverSchemaResponse{" + "carryoverSuccess: " + carryoverSuccess + "}";
    }

    public static CarryOverSchemaResponse of(@Safe boolean carryoverSuccess) {
        return builder().carryoverSuccess(carryoverSuccess).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private boolean carryoverSuccess;

        /**
         * Tells an explicit false apart from the field's default false; without it, JSON lacking
         * carryoverSuccess would build as false instead of failing.
         */
        private boolean _carryoverSuccessInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CarryOverSchemaResponse other) {
            checkNotBuilt();
            carryoverSuccess(other.getCarryoverSuccess());
            return this;
        }

        @JsonSetter("carryoverSuccess")
        public Builder carryoverSuccess(@Safe boolean carryoverSuccess) {
            checkNotBuilt();
            this.carryoverSuccess = carryoverSuccess;
            this._carryoverSuccessInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Passes the initialized flag rather than the value, so a field explicitly set to
            // false counts as present.
            missingFields = addFieldIfMissing(missingFields, _carryoverSuccessInitialized, "carryoverSuccess");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * The list is created only on the first missing field, and with capacity 1 since there is
         * a single field to report.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public CarryOverSchemaResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Runs after the builder is marked spent, so a build that fails validation still
            // cannot be retried on the same builder.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new CarryOverSchemaResponse(carryoverSuccess);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
