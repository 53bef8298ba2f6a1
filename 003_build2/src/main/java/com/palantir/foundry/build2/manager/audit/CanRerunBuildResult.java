/*
 * Answers whether the caller may rerun a build as a single boolean, and is read from JSON through
 * a builder. The builder keeps a second flag recording whether hasPermissions was ever set,
 * because false is also the field's default value. build() checks that flag and throws if no value
 * was given, so a JSON object without the property is rejected. Every mutator and build() refuse
 * to run once build() has been called.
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
@JsonDeserialize(builder = CanRerunBuildResult.Builder.class)
public final class CanRerunBuildResult {
    private final boolean hasPermissions;

    /**
     * A primitive needs no null check; the check for a missing value runs in the builder.
     */
    private CanRerunBuildResult(boolean hasPermissions) {
        this.hasPermissions = hasPermissions;
    }

    @JsonProperty("hasPermissions")
    public @Safe boolean getHasPermissions() {
        return hasPermissions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunBuildResult && equalTo((CanRerunBuildResult) other));
    }

    private boolean equalTo(CanRerunBuildResult other) {
        // Plain primitive comparison: two results are equal exactly when both grant permission or
        // both deny it.
        return hasPermissions == other.hasPermissions;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(hasPermissions);
    }

    @Override
    public @Safe String toString() {
        return "CanRerunBuildResult{hasPermissions: " + hasPermissions + "}";
    }

    /**
     * Goes through the builder so the initialized flag is set and build() accepts the value.
     */
    public static CanRerunBuildResult of(@Safe boolean hasPermissions) {
        return builder().hasPermissions(hasPermissions).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private boolean hasPermissions;

        /**
         * Without this flag, an omitted hasPermissions could not be told apart from an explicit
         * false and would pass as a denial.
         */
        private boolean _hasPermissionsInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanRerunBuildResult other) {
            checkNotBuilt();
            hasPermissions(other.getHasPermissions());
            return this;
        }

        @JsonSetter("hasPermissions")
        public Builder hasPermissions(@Safe boolean hasPermissions) {
            checkNotBuilt();
            this.hasPermissions = hasPermissions;
            // Recording that the value was set is what lets build() accept an explicit false.
            this._hasPermissionsInitialized = true;
            return this;
        }

        /**
         * Throws SafeIllegalArgumentException with missingFields ["hasPermissions"] when the
         * setter was never called, whether directly, through from() or by Jackson.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _hasPermissionsInitialized, "hasPermissions");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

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
        public CanRerunBuildResult build() {
            checkNotBuilt();
            // Set before validation, so a build() that throws for the missing field still leaves
            // this builder used up.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new CanRerunBuildResult(hasPermissions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
