/*
 * Immutable request value that wraps a set of RemoveBuildPolicyRequest entries, created through
 * the nested Builder or deserialized by Jackson via that builder. Setters fill the builder's set,
 * and build() passes that set to the private constructor. The constructor validates it and keeps
 * only a read-only view of it. Once build() runs, every builder method fails, which stops anything
 * from changing the set behind the built instance. Equality, the cached hash and toString all use
 * the set alone, and the class is marked Unsafe for logging.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.manager.api.RemoveBuildPolicyRequest;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = RemoveBuildPoliciesInput.Builder.class)
public final class RemoveBuildPoliciesInput {
    private final Set<RemoveBuildPolicyRequest> requests;

    /**
     * Holds the set's hash once computed, with zero as the not-yet-computed marker; a set whose
     * true hash is zero is recomputed each time.
     */
    private int memoizedHashCode;

    private RemoveBuildPoliciesInput(Set<RemoveBuildPolicyRequest> requests) {
        validateFields(requests);
        // Stores a view over the builder's own set, not a copy, so immutability relies on the
        // builder never running again.
        this.requests = Collections.unmodifiableSet(requests);
    }

    @JsonProperty("requests")
    public Set<RemoveBuildPolicyRequest> getRequests() {
        return requests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RemoveBuildPoliciesInput && equalTo((RemoveBuildPoliciesInput) other));
    }

    private boolean equalTo(RemoveBuildPoliciesInput other) {
        // A fast exit that applies only when both sides have already cached their hashes; if
        // either is still zero, the sets are compared in full.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return requests.equals(other.requests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A set's hash is the sum of its elements' hashes, so the same requests give the same
            // hash no matter in what order they were added.
            result = requests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "RemoveBuildPoliciesInput{requests: " + requests + "}";
    }

    public static RemoveBuildPoliciesInput of(Set<RemoveBuildPolicyRequest> requests) {
        return builder().requests(requests).build();
    }

    private static void validateFields(Set<RemoveBuildPolicyRequest> requests) {
        List<String> missingFields = null;
        // The list is created only when a field is null; here the single required field is the
        // set, and the error names every absent field together.
        missingFields = addFieldIfMissing(missingFields, requests, "requests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so building without adding requests succeeds with an empty set.
         */
        private Set<RemoveBuildPolicyRequest> requests = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(RemoveBuildPoliciesInput other) {
            checkNotBuilt();
            requests(other.getRequests());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null for requests leave the existing set untouched instead of
         * reaching the null check below.
         */
        @JsonSetter(value = "requests", nulls = Nulls.SKIP)
        public Builder requests(@Nonnull Iterable<RemoveBuildPolicyRequest> requests) {
            checkNotBuilt();
            // Discards anything added earlier and starts a new set from the argument, whereas
            // addAllRequests keeps the current entries.
            this.requests = ConjureCollections.<RemoveBuildPolicyRequest>newSet(
                    Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        public Builder addAllRequests(@Nonnull Iterable<RemoveBuildPolicyRequest> requests) {
            checkNotBuilt();
            ConjureCollections.<RemoveBuildPolicyRequest>addAll(
                    this.requests, Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        public Builder requests(RemoveBuildPolicyRequest requests) {
            checkNotBuilt();
            // Adds one request; adding a request equal to one already present leaves a single
            // entry.
            this.requests.add(requests);
            return this;
        }

        @CheckReturnValue
        public RemoveBuildPoliciesInput build() {
            checkNotBuilt();
            // Marked before construction so that repeated builds or later additions fail the
            // checkState precondition.
            _buildInvoked = true;
            return new RemoveBuildPoliciesInput(requests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
