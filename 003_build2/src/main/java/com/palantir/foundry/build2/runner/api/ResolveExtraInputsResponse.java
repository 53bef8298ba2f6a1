/*
 * Immutable response pairing a required job token with the set of resolved input specs, mapped to
 * JSON through the getters and rebuilt through the nested Builder. Values collected in the Builder
 * go to the private constructor via build(), which rejects a missing token or set and wraps the
 * set read-only. equals compares both fields after a quick test of cached hash codes, and hashCode
 * is computed once and then stored. Each Builder yields one object, and later calls on it fail.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.InputSpec;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * toString is marked DoNotLog like the class, because it prints every field, including the job
 * token.
 */
@DoNotLog
@JsonDeserialize(builder = ResolveExtraInputsResponse.Builder.class)
public final class ResolveExtraInputsResponse {
    private final JobTokenResponse jobToken;

    private final Set<InputSpec> resolvedInputs;

    /**
     * Lazily filled hash cache. Zero means not computed yet, so a real hash of 0 is simply
     * recomputed each time.
     */
    private int memoizedHashCode;

    /**
     * jobToken has no builder default, so a builder that never set it arrives here with null, and
     * validateFields throws listing "jobToken".
     */
    private ResolveExtraInputsResponse(JobTokenResponse jobToken, Set<InputSpec> resolvedInputs) {
        validateFields(jobToken, resolvedInputs);
        this.jobToken = jobToken;
        this.resolvedInputs = Collections.unmodifiableSet(resolvedInputs);
    }

    @JsonProperty("jobToken")
    public JobTokenResponse getJobToken() {
        return jobToken;
    }

    @JsonProperty("resolvedInputs")
    public Set<InputSpec> getResolvedInputs() {
        return resolvedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResolveExtraInputsResponse && equalTo((ResolveExtraInputsResponse) other));
    }

    /**
     * When both sides have a nonzero cached hash and the two differ, the objects can't be equal,
     * so the field comparison is skipped.
     */
    private boolean equalTo(ResolveExtraInputsResponse other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.jobToken.equals(other.jobToken) && this.resolvedInputs.equals(other.resolvedInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds with 31, so token hash t and set hash r give 31*(31+t)+r,
            // wrapping on int overflow.
            result = 1;
            result = 31 * result + jobToken.hashCode();
            result = 31 * result + resolvedInputs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @DoNotLog
    public String toString() {
        return "ResolveExtraInputsResponse{" + "jobToken: " + jobToken + ", resolvedInputs: " + resolvedInputs + "}";
    }

    /**
     * Both arguments pass the builder's null checks, so a null token or null set fails there,
     * before build() runs.
     */
    public static ResolveExtraInputsResponse of(JobTokenResponse jobToken, Set<InputSpec> resolvedInputs) {
        return builder().jobToken(jobToken).resolvedInputs(resolvedInputs).build();
    }

    /**
     * A builder with nothing set fails here with missingFields ["jobToken"] only, because
     * resolvedInputs already defaults to an empty set.
     */
    private static void validateFields(JobTokenResponse jobToken, Set<InputSpec> resolvedInputs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobToken, "jobToken");
        missingFields = addFieldIfMissing(missingFields, resolvedInputs, "resolvedInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Left uninitialized on purpose, so an unset token stays null and is caught by
         * validateFields at build time.
         */
        private JobTokenResponse jobToken;

        private Set<InputSpec> resolvedInputs = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(ResolveExtraInputsResponse other) {
            checkNotBuilt();
            jobToken(other.getJobToken());
            resolvedInputs(other.getResolvedInputs());
            return this;
        }

        /**
         * There is no nulls = SKIP here, so a JSON null token is passed in and rejected by the
         * null check. An absent property leaves the field null instead, and validateFields reports
         * it.
         */
        @JsonSetter("jobToken")
        public Builder jobToken(@Nonnull JobTokenResponse jobToken) {
            checkNotBuilt();
            this.jobToken = Preconditions.checkNotNull(jobToken, "jobToken cannot be null");
            return this;
        }

        @JsonSetter(
                value = "resolvedInputs",
                nulls = Nulls.SKIP)
        public Builder resolvedInputs(@Nonnull Iterable<InputSpec> resolvedInputs) {
            checkNotBuilt();
            this.resolvedInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(resolvedInputs, "resolvedInputs cannot be null"));
            return this;
        }

        /**
         * Appends to the set already held rather than replacing it.
         */
        public Builder addAllResolvedInputs(@Nonnull Iterable<InputSpec> resolvedInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.resolvedInputs, Preconditions.checkNotNull(resolvedInputs, "resolvedInputs cannot be null"));
            return this;
        }

        /**
         * Adds one element and makes no null check of its own, unlike the Iterable setters.
         */
        public Builder resolvedInputs(InputSpec resolvedInputs) {
            checkNotBuilt();
            this.resolvedInputs.add(resolvedInputs);
            return this;
        }

        @CheckReturnValue
        public ResolveExtraInputsResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolveExtraInputsResponse(jobToken, resolvedInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
