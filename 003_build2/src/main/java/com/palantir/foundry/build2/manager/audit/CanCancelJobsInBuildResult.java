/*
 * Holds the yes-or-no answer to whether the caller may cancel jobs in a build, and is read from
 * JSON through a builder. The field is a primitive boolean, so the builder records separately
 * whether it was ever set. build() rejects a builder where it was not, so deserializing an object
 * that lacks hasPermissions fails instead of silently reading as false. Each builder is
 * single-use, guarded by a flag that build() sets.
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
@JsonDeserialize(builder = CanCancelJobsInBuildResult.Builder.class)
public final class CanCancelJobsInBuildResult {
    private final boolean hasPermissions;

    /**
     * No validation is needed here: a primitive cannot be null, and the set-or-missing check runs
     * in Builder.build() before this constructor is reached.
     */
    private CanCancelJobsInBuildResult(boolean hasPermissions) {
        this.hasPermissions = hasPermissions;
    }

    @JsonProperty("hasPermissions")
    public @Safe boolean getHasPermissions() {
        return hasPermissions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanCancelJobsInBuildResult && equalTo((CanCancelJobsInBuildResult) other));
    }

    private boolean equalTo(CanCancelJobsInBuildResult other) {
        return hasPermissions == other.hasPermissions;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives a fixed value for true and a different one for false, which
        // agrees with equalTo's plain comparison.
        return Boolean.hashCode(hasPermissions);
    }

    @Override
    public @Safe String toString() {
        return "CanCancelJobsInBuildResult{hasPermissions: " + hasPermissions + "}";
    }

    /**
     * Convenience factory; going through the builder setter marks the field as initialized, so
     * build() accepts the value.
     */
    public static CanCancelJobsInBuildResult of(@Safe boolean hasPermissions) {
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
         * Separates "explicitly set to false" from "never set", which the boolean field alone
         * cannot do because both cases leave it false.
         */
        private boolean _hasPermissionsInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanCancelJobsInBuildResult other) {
            checkNotBuilt();
            hasPermissions(other.getHasPermissions());
            return this;
        }

        @JsonSetter("hasPermissions")
        public Builder hasPermissions(@Safe boolean hasPermissions) {
            checkNotBuilt();
            this.hasPermissions = hasPermissions;
            // This mark is what lets build() accept false as a real answer; from() goes through
            // this setter, so copying a result sets the mark as well.
            this._hasPermissionsInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _hasPermissionsInitialized, "hasPermissions");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Returns prev unchanged when the field was initialized; otherwise it adds fieldName to a
         * list, creating the list if needed, and the caller throws only on a non-null list.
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
        public CanCancelJobsInBuildResult build() {
            checkNotBuilt();
            // The flag is set before validation, so a builder that failed because hasPermissions
            // was missing cannot be retried; start a new builder.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new CanCancelJobsInBuildResult(hasPermissions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
