/*
 * Holds an immutable response value with a single permission flag, created through a single-use
 * builder that Jackson also deserializes into. A primitive boolean cannot be null, so the builder
 * keeps a separate initialized flag and build() checks it. The field must therefore be set
 * explicitly, even to false. Equality compares the flags, and the hash comes from
 * Boolean.hashCode.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = CanRerunJobWithDebugResult.Builder.class)
public final class CanRerunJobWithDebugResult {
    /**
     * The constructor does no validation of its own; the builder's initialized check is the only
     * guard.
     */
    private final boolean hasPermissions;

    private CanRerunJobWithDebugResult(boolean hasPermissions) {
        this.hasPermissions = hasPermissions;
    }

    /**
     * Whether the user has permissions to rerun the job with debug.
     */
    @JsonProperty("hasPermissions")
    @Safe
    public boolean getHasPermissions() {
        return hasPermissions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunJobWithDebugResult && equalTo((CanRerunJobWithDebugResult) other));
    }

    private boolean equalTo(CanRerunJobWithDebugResult other) {

        // A direct primitive comparison, because the single boolean field is the whole state.
        return hasPermissions == other.hasPermissions;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false.
        return Boolean.hashCode(hasPermissions);
    }

    @Override
    @Safe
    public String toString() {
        return "CanRerunJobWithDebugResult{"
                + "hasPermissions: " + hasPermissions
                + "}";
    }

    public static CanRerunJobWithDebugResult of(@Safe boolean hasPermissions) {
        // Always calls the setter, so a value made this way passes the initialized check.
        return builder().hasPermissions(hasPermissions).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set once build() runs, so later setter or build() calls fail the state check.
         */
        boolean _buildInvoked;

        /**
         * Defaults to false, which on its own cannot show whether a caller set it.
         */
        @Safe
        private boolean hasPermissions;

        /**
         * Records whether the setter ran. build() fails while this is still false.
         */
        private boolean _hasPermissionsInitialized = false;

        private Builder() {}

        public Builder from(CanRerunJobWithDebugResult other) {
            checkNotBuilt();
            // Copies the other value's flag through the setter, which also marks it as
            // initialized.
            hasPermissions(other.getHasPermissions());
            return this;
        }

        /**
         * Whether the user has permissions to rerun the job with debug.
         */
        @JsonSetter(value = "hasPermissions")
        public Builder hasPermissions(@Safe boolean hasPermissions) {
            checkNotBuilt();
            this.hasPermissions = hasPermissions;
            // Marks the field as set, so an explicit false passes validation just as true does.
            this._hasPermissionsInitialized = true;
            return this;
        }

        /**
         * Throws SafeIllegalArgumentException with missingFields ["hasPermissions"] when the
         * setter never ran, for example for JSON without that property.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;

            missingFields = addFieldIfMissing(missingFields, _hasPermissionsInitialized, "hasPermissions");

            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Builds the missing-field list lazily, but checks an initialized flag instead of testing
         * for null.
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
        public CanRerunJobWithDebugResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder is marked spent before validation, so a build that fails for a missing
            // flag cannot be retried on the same builder.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new CanRerunJobWithDebugResult(hasPermissions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
