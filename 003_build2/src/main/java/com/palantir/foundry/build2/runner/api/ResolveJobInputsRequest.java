/*
 * Immutable request with one field, the set of input spec selections to resolve, mapped to JSON as
 * "inputsToResolve" and rebuilt through the nested Builder. Builder methods replace or extend a
 * set that build() passes to the private constructor, which rejects null and wraps it read-only.
 * hashCode is the set's own hash, cached after first use, and equalTo compares cached hashes
 * before comparing the sets. A Builder can build only once.
 */
package com.palantir.foundry.build2.runner.api;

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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = ResolveJobInputsRequest.Builder.class)
public final class ResolveJobInputsRequest {
    private final Set<InputSpecSelection> inputsToResolve;

    /**
     * Hash cache, where zero means not yet computed.
     */
    private int memoizedHashCode;

    /**
     * Validation runs before assignment, so a null set throws SafeIllegalArgumentException naming
     * "inputsToResolve". The wrapped set belongs to a builder that is now locked, so it can't
     * change afterwards.
     */
    private ResolveJobInputsRequest(Set<InputSpecSelection> inputsToResolve) {
        validateFields(inputsToResolve);
        this.inputsToResolve = Collections.unmodifiableSet(inputsToResolve);
    }

    @JsonProperty("inputsToResolve")
    public Set<InputSpecSelection> getInputsToResolve() {
        return inputsToResolve;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResolveJobInputsRequest && equalTo((ResolveJobInputsRequest) other));
    }

    /**
     * Two differing nonzero cached hashes rule out equality without walking the sets.
     */
    private boolean equalTo(ResolveJobInputsRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.inputsToResolve.equals(other.inputsToResolve);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With a single field there is no 31-fold: the hash is the set's hash itself. An empty
            // set hashes to 0, so for an empty request the cache never holds a value and the hash
            // is recomputed, cheaply, on each call.
            result = inputsToResolve.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "ResolveJobInputsRequest{" + "inputsToResolve: " + inputsToResolve + "}";
    }

    /**
     * Goes through the builder, so a null set fails the setter's null check before validation.
     */
    public static ResolveJobInputsRequest of(Set<InputSpecSelection> inputsToResolve) {
        return builder().inputsToResolve(inputsToResolve).build();
    }

    /**
     * Only one field is checked, so the exception always lists just "inputsToResolve".
     */
    private static void validateFields(Set<InputSpecSelection> inputsToResolve) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputsToResolve, "inputsToResolve");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates a one-slot list on the first miss, and otherwise returns prev unchanged.
     */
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Defaults to empty, so a JSON body without the property builds a request with no
         * selections.
         */
        private Set<InputSpecSelection> inputsToResolve = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces this builder's set with the other request's selections rather than merging
         * them.
         */
        public Builder from(ResolveJobInputsRequest other) {
            checkNotBuilt();
            inputsToResolve(other.getInputsToResolve());
            return this;
        }

        @JsonSetter(
                value = "inputsToResolve",
                nulls = Nulls.SKIP)
        public Builder inputsToResolve(@Nonnull Iterable<InputSpecSelection> inputsToResolve) {
            checkNotBuilt();
            this.inputsToResolve = ConjureCollections.newSet(
                    Preconditions.checkNotNull(inputsToResolve, "inputsToResolve cannot be null"));
            return this;
        }

        /**
         * Merges into the current set, so selections already present are kept once.
         */
        public Builder addAllInputsToResolve(@Nonnull Iterable<InputSpecSelection> inputsToResolve) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.inputsToResolve, Preconditions.checkNotNull(inputsToResolve, "inputsToResolve cannot be null"));
            return this;
        }

        /**
         * Single-element add without a null check of its own.
         */
        public Builder inputsToResolve(InputSpecSelection inputsToResolve) {
            checkNotBuilt();
            this.inputsToResolve.add(inputsToResolve);
            return this;
        }

        @CheckReturnValue
        public ResolveJobInputsRequest build() {
            // The builder is marked spent before the constructor validates, so it can't be reused
            // after a failure either.
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolveJobInputsRequest(inputsToResolve);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
