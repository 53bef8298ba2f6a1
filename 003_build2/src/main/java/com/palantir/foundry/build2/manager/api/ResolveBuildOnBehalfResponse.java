/*
 * Immutable response value that combines a ResolveBuildResponse2 with two sets of resource
 * identifiers, named for missing read and run permission, exchanged as JSON through Jackson. The
 * single-use Builder accumulates each set through a replacing setter, an add-all method and an
 * add-one method. build() then hands the builder's own set objects to the private constructor,
 * which validates them and wraps each in an unmodifiable view. Because the instance shares those
 * sets with its builder, the builder's after-build lock is what keeps the instance from changing.
 * The hash is cached lazily and doubles as a fast inequality check.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

@Unsafe
@JsonDeserialize(builder = ResolveBuildOnBehalfResponse.Builder.class)
public final class ResolveBuildOnBehalfResponse {
    /**
     * Carries no Safe marker, unlike the two sets; the class and toString are marked Unsafe
     * accordingly.
     */
    private final ResolveBuildResponse2 resolvedResponse;

    private final Set<ResourceIdentifier> jobspecWithoutReadPermission;

    private final Set<ResourceIdentifier> jobspecWithoutRunPermission;

    private int memoizedHashCode;

    private ResolveBuildOnBehalfResponse(
            ResolveBuildResponse2 resolvedResponse,
            Set<ResourceIdentifier> jobspecWithoutReadPermission,
            Set<ResourceIdentifier> jobspecWithoutRunPermission) {
        // Validation comes before wrapping, so a null set is reported as a missing field instead
        // of failing inside Collections.unmodifiableSet.
        ResolveBuildOnBehalfResponse.validateFields(
                resolvedResponse, jobspecWithoutReadPermission, jobspecWithoutRunPermission);
        this.resolvedResponse = resolvedResponse;
        // unmodifiableSet is a read-only view, not a copy: the builder's set becomes the backing
        // store, and only the builder's post-build lock stops further writes from reaching it.
        this.jobspecWithoutReadPermission = Collections.unmodifiableSet(jobspecWithoutReadPermission);
        this.jobspecWithoutRunPermission = Collections.unmodifiableSet(jobspecWithoutRunPermission);
    }

    @JsonProperty("resolvedResponse")
    public ResolveBuildResponse2 getResolvedResponse() {
        return resolvedResponse;
    }

    @JsonProperty("jobspecWithoutReadPermission")
    @com.palantir.logsafe.Safe
    public Set<ResourceIdentifier> getJobspecWithoutReadPermission() {
        return jobspecWithoutReadPermission;
    }

    @JsonProperty("jobspecWithoutRunPermission")
    @com.palantir.logsafe.Safe
    public Set<ResourceIdentifier> getJobspecWithoutRunPermission() {
        return jobspecWithoutRunPermission;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof ResolveBuildOnBehalfResponse && equalTo((ResolveBuildOnBehalfResponse) other));
    }

    private boolean equalTo(ResolveBuildOnBehalfResponse other) {
        // Cached hashes that differ prove inequality without comparing the response or the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores iteration order, so the same identifiers added in a different
        // sequence compare equal.
        return resolvedResponse.equals(other.resolvedResponse)
                && jobspecWithoutReadPermission.equals(other.jobspecWithoutReadPermission)
                && jobspecWithoutRunPermission.equals(other.jobspecWithoutRunPermission);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Set hash codes sum their element hashes and are order-independent too; with part
            // hashes r, a and b the result is 29791 + 961*r + 31*a + b.
            hash = 31 * hash + resolvedResponse.hashCode();
            hash = 31 * hash + jobspecWithoutReadPermission.hashCode();
            hash = 31 * hash + jobspecWithoutRunPermission.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveBuildOnBehalfResponse{" + "resolvedResponse: "
                + resolvedResponse + ", jobspecWithoutReadPermission: "
                + jobspecWithoutReadPermission + ", jobspecWithoutRunPermission: "
                + jobspecWithoutRunPermission + "}";
    }

    /**
     * Convenience factory that routes both sets through the replacing setters, so a null set fails
     * there with checkNotNull before build().
     */
    public static ResolveBuildOnBehalfResponse of(
            ResolveBuildResponse2 resolvedResponse,
            @com.palantir.logsafe.Safe Set<ResourceIdentifier> jobspecWithoutReadPermission,
            @com.palantir.logsafe.Safe Set<ResourceIdentifier> jobspecWithoutRunPermission) {
        return builder()
                .resolvedResponse(resolvedResponse)
                .jobspecWithoutReadPermission(jobspecWithoutReadPermission)
                .jobspecWithoutRunPermission(jobspecWithoutRunPermission)
                .build();
    }

    private static void validateFields(
            ResolveBuildResponse2 resolvedResponse,
            Set<ResourceIdentifier> jobspecWithoutReadPermission,
            Set<ResourceIdentifier> jobspecWithoutRunPermission) {
        // If only resolvedResponse is null the exception carries missingFields=[resolvedResponse];
        // the sets start non-null in the builder and the replacing setters null-check their input.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, resolvedResponse, "resolvedResponse");
        missingFields = addFieldIfMissing(missingFields, jobspecWithoutReadPermission, "jobspecWithoutReadPermission");
        missingFields = addFieldIfMissing(missingFields, jobspecWithoutRunPermission, "jobspecWithoutRunPermission");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 is enough for every field to be reported.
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Besides blocking a second build, this lock keeps the builder from mutating the sets that
         * the built instance wraps.
         */
        boolean _buildInvoked;

        private ResolveBuildResponse2 resolvedResponse;

        /**
         * Starts as an empty set, so omitting the property in JSON or in the builder yields an
         * empty set rather than a missing-field error.
         */
        private Set<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutReadPermission =
                ConjureCollections.newSet();

        private Set<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutRunPermission =
                ConjureCollections.newSet();

        private Builder() {}

        /**
         * Copies all three values through the replacing setters, reading the sets from other's
         * unmodifiable views.
         */
        public Builder from(ResolveBuildOnBehalfResponse other) {
            checkNotBuilt();
            resolvedResponse(other.getResolvedResponse());
            jobspecWithoutReadPermission(other.getJobspecWithoutReadPermission());
            jobspecWithoutRunPermission(other.getJobspecWithoutRunPermission());
            return this;
        }

        @JsonSetter("resolvedResponse")
        public Builder resolvedResponse(@Nonnull ResolveBuildResponse2 resolvedResponse) {
            checkNotBuilt();
            this.resolvedResponse = Preconditions.checkNotNull(resolvedResponse, "resolvedResponse cannot be null");
            return this;
        }

        /**
         * Replaces whatever was accumulated: setting [A, B] and then addAll([B, C]) gives {A, B,
         * C}, but calling this setter afterwards with [D] leaves only {D}. A JSON null is skipped
         * and keeps the current set.
         */
        @JsonSetter(
                value = "jobspecWithoutReadPermission",
                nulls = Nulls.SKIP)
        public Builder jobspecWithoutReadPermission(
                @Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutReadPermission) {
            checkNotBuilt();
            this.jobspecWithoutReadPermission = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobspecWithoutReadPermission, "jobspecWithoutReadPermission cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it; identifiers already present are not
         * duplicated, per the Set contract.
         */
        public Builder addAllJobspecWithoutReadPermission(
                @Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutReadPermission) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.jobspecWithoutReadPermission,
                    Preconditions.checkNotNull(
                            jobspecWithoutReadPermission, "jobspecWithoutReadPermission cannot be null"));
            return this;
        }

        /**
         * Adds one identifier to the accumulated set, keeping all earlier ones.
         */
        public Builder jobspecWithoutReadPermission(
                @com.palantir.logsafe.Safe ResourceIdentifier jobspecWithoutReadPermission) {
            checkNotBuilt();
            this.jobspecWithoutReadPermission.add(jobspecWithoutReadPermission);
            return this;
        }

        /**
         * Same replace semantics as the read-permission setter; a JSON null keeps the current set.
         */
        @JsonSetter(
                value = "jobspecWithoutRunPermission",
                nulls = Nulls.SKIP)
        public Builder jobspecWithoutRunPermission(
                @Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutRunPermission) {
            checkNotBuilt();
            this.jobspecWithoutRunPermission = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobspecWithoutRunPermission, "jobspecWithoutRunPermission cannot be null"));
            return this;
        }

        /**
         * Appends to the run-permission set, keeping what was accumulated.
         */
        public Builder addAllJobspecWithoutRunPermission(
                @Nonnull Iterable<@com.palantir.logsafe.Safe ResourceIdentifier> jobspecWithoutRunPermission) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.jobspecWithoutRunPermission,
                    Preconditions.checkNotNull(jobspecWithoutRunPermission, "jobspecWithoutRunPermission cannot be null"));
            return this;
        }

        /**
         * Adds one identifier to the run-permission set.
         */
        public Builder jobspecWithoutRunPermission(
                @com.palantir.logsafe.Safe ResourceIdentifier jobspecWithoutRunPermission) {
            checkNotBuilt();
            this.jobspecWithoutRunPermission.add(jobspecWithoutRunPermission);
            return this;
        }

        @CheckReturnValue
        public ResolveBuildOnBehalfResponse build() {
            checkNotBuilt();
            // Set before the sets are handed over, so no later builder call can mutate the sets
            // now backing the instance.
            _buildInvoked = true;
            return new ResolveBuildOnBehalfResponse(
                    resolvedResponse, jobspecWithoutReadPermission, jobspecWithoutRunPermission);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
