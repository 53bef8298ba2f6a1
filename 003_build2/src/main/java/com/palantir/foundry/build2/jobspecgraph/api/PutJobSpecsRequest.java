/*
 * Immutable JSON request body that bundles a set of put requests with two optional settings. It
 * can only be built through its nested Builder, which Jackson also uses for deserialization. The
 * builder starts with an empty set and empty optionals and collects values through overloaded
 * setters. build() then hands those values to the private constructor, which checks for nulls and
 * wraps the set read-only. Equality and hashing cover all three fields, and the hash is cached in
 * a mutable field after first use.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = PutJobSpecsRequest.Builder.class)
@Unsafe
public final class PutJobSpecsRequest {
    /**
     * Read-only view over the builder's set; elements equal by equals appear once.
     */
    private final Set<PutJobSpecRequest> putJobSpecRequests;

    private final @Safe Optional<Boolean> enforcePermissionsForUser;

    private final Optional<InputMarkingPermissionsEnforcementMode> inputMarkingPermissionsEnforcementMode;

    /**
     * Cache for hashCode, where 0 means not yet computed, so a genuine hash of 0 is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private PutJobSpecsRequest(
            Set<PutJobSpecRequest> putJobSpecRequests,
            Optional<Boolean> enforcePermissionsForUser,
            Optional<InputMarkingPermissionsEnforcementMode> inputMarkingPermissionsEnforcementMode) {
        // Validation runs before assignment, so a null argument fails with a message naming every
        // missing field instead of a NullPointerException from unmodifiableSet.
        this.validateFields(putJobSpecRequests, enforcePermissionsForUser, inputMarkingPermissionsEnforcementMode);
        // Wraps without copying. The builder's set cannot change afterwards, because the builder
        // rejects every mutation once build has run.
        this.putJobSpecRequests = Collections.unmodifiableSet(putJobSpecRequests);
        this.enforcePermissionsForUser = enforcePermissionsForUser;
        this.inputMarkingPermissionsEnforcementMode = inputMarkingPermissionsEnforcementMode;
    }

    @JsonProperty("putJobSpecRequests")
    public Set<PutJobSpecRequest> getPutJobSpecRequests() {
        return putJobSpecRequests;
    }

    @JsonProperty("enforcePermissionsForUser")
    public @Safe Optional<Boolean> getEnforcePermissionsForUser() {
        return enforcePermissionsForUser;
    }

    @JsonProperty("inputMarkingPermissionsEnforcementMode")
    public Optional<InputMarkingPermissionsEnforcementMode> getInputMarkingPermissionsEnforcementMode() {
        return inputMarkingPermissionsEnforcementMode;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutJobSpecsRequest && this.equalTo((PutJobSpecsRequest) other));
    }

    private boolean equalTo(PutJobSpecsRequest other) {
        // Cheap rejection: when both hashes are already cached and differ, the objects cannot be
        // equal, so the field comparisons are skipped. A zero on either side means not cached, and
        // the check falls through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.putJobSpecRequests.equals(other.putJobSpecRequests)
                && enforcePermissionsForUser.equals(other.enforcePermissionsForUser)
                && inputMarkingPermissionsEnforcementMode.equals(other.inputMarkingPermissionsEnforcementMode);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes a, b and c, the result is 29791 + 961a + 31b + c, computed in int
            // arithmetic that wraps on overflow.
            int hash = 1;
            hash = 31 * hash + putJobSpecRequests.hashCode();
            hash = 31 * hash + enforcePermissionsForUser.hashCode();
            hash = 31 * hash + inputMarkingPermissionsEnforcementMode.hashCode();
            result = hash;
            // Concurrent callers compute the same value from final fields, so a racing write
            // stores an identical result.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        // Embeds the toString of every nested request, and the method is annotated @Unsafe
        // accordingly.
        return "PutJobSpecsRequest{"
                + "putJobSpecRequests: " + putJobSpecRequests
                + ", enforcePermissionsForUser: " + enforcePermissionsForUser
                + ", inputMarkingPermissionsEnforcementMode: " + inputMarkingPermissionsEnforcementMode
                + "}";
    }

    /**
     * Convenience factory that fills both optionals. The boolean is boxed into Optional.of, so it
     * is always present in the result.
     */
    public static PutJobSpecsRequest of(
            Set<PutJobSpecRequest> putJobSpecRequests,
            @Safe boolean enforcePermissionsForUser,
            InputMarkingPermissionsEnforcementMode inputMarkingPermissionsEnforcementMode) {
        return builder().putJobSpecRequests(putJobSpecRequests)
                .enforcePermissionsForUser(Optional.of(enforcePermissionsForUser))
                .inputMarkingPermissionsEnforcementMode(Optional.of(inputMarkingPermissionsEnforcementMode))
                .build();
    }

    /**
     * Collects the names of all null fields before throwing once, so the error lists every missing
     * field together. Empty sets and empty optionals pass; only null is rejected.
     */
    private static void validateFields(
            Set<PutJobSpecRequest> putJobSpecRequests,
            Optional<Boolean> enforcePermissionsForUser,
            Optional<InputMarkingPermissionsEnforcementMode> inputMarkingPermissionsEnforcementMode) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, putJobSpecRequests, "putJobSpecRequests");
        missingFields = addFieldIfMissing(missingFields, enforcePermissionsForUser, "enforcePermissionsForUser");
        missingFields =
                addFieldIfMissing(missingFields, inputMarkingPermissionsEnforcementMode, "inputMarkingPermissionsEnforcementMode");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, sized for the three fields, so when every field is present
     * nothing is created and null is returned.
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
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Because of these defaults, a request built with no setter calls has an empty set and two
         * empty optionals.
         */
        private Set<PutJobSpecRequest> putJobSpecRequests = ConjureCollections.newSet();

        private Optional<@Safe Boolean> enforcePermissionsForUser = Optional.empty();

        private Optional<InputMarkingPermissionsEnforcementMode> inputMarkingPermissionsEnforcementMode =
                Optional.empty();

        /**
         * Set by build(). Every mutator and build itself check it, so a builder yields at most one
         * request and cannot change the set that request wraps.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through the same setters, so their null checks and their set construction apply to
         * the copied values.
         */
        public Builder from(PutJobSpecsRequest other) {
            checkNotBuilt();
            putJobSpecRequests(other.getPutJobSpecRequests());
            enforcePermissionsForUser(other.getEnforcePermissionsForUser());
            inputMarkingPermissionsEnforcementMode(other.getInputMarkingPermissionsEnforcementMode());
            return this;
        }

        /**
         * Jackson uses this overload for the JSON field. Nulls.SKIP leaves the current set in
         * place when the JSON value is null. The call replaces the set rather than appending to
         * it.
         */
        @JsonSetter(
                value = "putJobSpecRequests",
                nulls = Nulls.SKIP)
        public Builder putJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            this.putJobSpecRequests = ConjureCollections.newSet(
                    Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; elements already present by equals are not added twice.
         */
        public Builder addAllPutJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.putJobSpecRequests,
                    Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the existing set without replacing it.
         */
        public Builder putJobSpecRequests(PutJobSpecRequest putJobSpecRequests) {
            checkNotBuilt();
            this.putJobSpecRequests.add(putJobSpecRequests);
            return this;
        }

        /**
         * The Optional overload is the JSON setter. An explicit JSON null is skipped, so the field
         * stays Optional.empty().
         */
        @JsonSetter(
                value = "enforcePermissionsForUser",
                nulls = Nulls.SKIP)
        public Builder enforcePermissionsForUser(@Nonnull Optional<@Safe Boolean> enforcePermissionsForUser) {
            checkNotBuilt();
            this.enforcePermissionsForUser =
                    Preconditions.checkNotNull(enforcePermissionsForUser, "enforcePermissionsForUser cannot be null");
            return this;
        }

        /**
         * The primitive overload always yields a present value.
         */
        public Builder enforcePermissionsForUser(@Safe boolean enforcePermissionsForUser) {
            checkNotBuilt();
            this.enforcePermissionsForUser = Optional.of(enforcePermissionsForUser);
            return this;
        }

        @JsonSetter(
                value = "inputMarkingPermissionsEnforcementMode",
                nulls = Nulls.SKIP)
        public Builder inputMarkingPermissionsEnforcementMode(
                @Nonnull Optional<InputMarkingPermissionsEnforcementMode> inputMarkingPermissionsEnforcementMode) {
            checkNotBuilt();
            this.inputMarkingPermissionsEnforcementMode = Preconditions.checkNotNull(
                    inputMarkingPermissionsEnforcementMode, "inputMarkingPermissionsEnforcementMode cannot be null");
            return this;
        }

        /**
         * Unwrapped overload: a null argument is rejected here instead of becoming an empty
         * Optional.
         */
        public Builder inputMarkingPermissionsEnforcementMode(
                @Nonnull InputMarkingPermissionsEnforcementMode inputMarkingPermissionsEnforcementMode) {
            checkNotBuilt();
            this.inputMarkingPermissionsEnforcementMode = Optional.of(Preconditions.checkNotNull(
                    inputMarkingPermissionsEnforcementMode, "inputMarkingPermissionsEnforcementMode cannot be null"));
            return this;
        }

        @CheckReturnValue
        public PutJobSpecsRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PutJobSpecsRequest(
                    putJobSpecRequests, enforcePermissionsForUser, inputMarkingPermissionsEnforcementMode);
        }

        /**
         * Guard shared by every mutator and by build.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
