/*
 * Identifies a build by RID to rerun, plus an optional flag on whether succeeded jobs should be
 * excluded, and is read from JSON through its builder. Optional<Boolean> gives three states: true,
 * false, or not given. The builder defaults the flag to empty and the build ID to unset, and is
 * locked by build(). The constructor throws if the build ID is missing. Equality and hashing cover
 * both fields, with the hash cached on first use.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = RerunBuildRequest.Builder.class)
@Safe
public final class RerunBuildRequest {
    private final ResourceIdentifier buildId;

    /**
     * Never null on builder paths; empty means the caller did not specify.
     */
    private final Optional<Boolean> excludeSucceededJobs;

    private int memoizedHashCode;

    private RerunBuildRequest(ResourceIdentifier buildId, Optional<Boolean> excludeSucceededJobs) {
        // Throws with the list of missing names; in practice only buildId can be missing, since
        // the flag defaults to empty.
        validateFields(buildId, excludeSucceededJobs);
        this.buildId = buildId;
        this.excludeSucceededJobs = excludeSucceededJobs;
    }

    @JsonProperty("buildId")
    @Safe
    public ResourceIdentifier getBuildId() {
        return buildId;
    }

    @JsonProperty("excludeSucceededJobs")
    @Safe
    public Optional<Boolean> getExcludeSucceededJobs() {
        return excludeSucceededJobs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof RerunBuildRequest && equalTo(((RerunBuildRequest) other));
    }

    private boolean equalTo(RerunBuildRequest other) {
        // Non-zero cached hashes that differ mean the two requests cannot be equal.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildId.equals(other.buildId)
                && excludeSucceededJobs.equals(other.excludeSucceededJobs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + buildId.hashCode();
            // Optional's hash is its value's hash, or 0 when empty. Example: Optional.of(true)
            // contributes 1231, so hash = 31 * (31 + idHash) + 1231.
            hash = 31 * hash + excludeSucceededJobs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "RerunBuildRequest{"
                + "buildId: " + buildId
                + ", excludeSucceededJobs: " + excludeSucceededJobs
                + "}";
    }

    /**
     * Always sets the flag to a present value, so a request built here never has an empty flag.
     */
    public static RerunBuildRequest of(@Safe ResourceIdentifier buildId, @Safe boolean excludeSucceededJobs) {
        return builder()
                .buildId(buildId)
                .excludeSucceededJobs(Optional.of(excludeSucceededJobs))
                .build();
    }

    /**
     * Example: a builder given only the flag yields missingFields = ["buildId"] and throws.
     */
    private static void validateFields(ResourceIdentifier buildId, Optional<Boolean> excludeSucceededJobs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildId, "buildId");
        missingFields = addFieldIfMissing(missingFields, excludeSucceededJobs, "excludeSucceededJobs");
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
                // Capacity 2 fits both field names if both are missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier buildId;

        /**
         * Empty by default, so JSON without the key builds a request with the flag absent.
         */
        private Optional<@Safe Boolean> excludeSucceededJobs = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both fields through the setters, so null checks and the built-state check still
         * apply.
         */
        public Builder from(RerunBuildRequest other) {
            checkNotBuilt();
            buildId(other.getBuildId());
            excludeSucceededJobs(other.getExcludeSucceededJobs());
            return this;
        }

        @JsonSetter("buildId")
        public Builder buildId(@Nonnull @Safe ResourceIdentifier buildId) {
            checkNotBuilt();
            this.buildId = Preconditions.checkNotNull(buildId, "buildId cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null keep the current value, normally empty, instead of hitting
         * the null check.
         */
        @JsonSetter(value = "excludeSucceededJobs", nulls = Nulls.SKIP)
        public Builder excludeSucceededJobs(@Nonnull Optional<@Safe Boolean> excludeSucceededJobs) {
            checkNotBuilt();
            this.excludeSucceededJobs = Preconditions.checkNotNull(excludeSucceededJobs, "excludeSucceededJobs cannot be null");
            return this;
        }

        /**
         * Boxes the primitive into a present Optional.
         */
        public Builder excludeSucceededJobs(@Safe boolean excludeSucceededJobs) {
            checkNotBuilt();
            this.excludeSucceededJobs = Optional.of(excludeSucceededJobs);
            return this;
        }

        @CheckReturnValue
        public RerunBuildRequest build() {
            checkNotBuilt();
            // Set before construction, so the builder stays locked even if validation throws.
            _buildInvoked = true;
            return new RerunBuildRequest(buildId, excludeSucceededJobs);
        }

        /**
         * Every mutator and build() call this first, making the builder single-use.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
