/*
 * Wraps a set of build-policy requests as one immutable value, built by calling code or by Jackson
 * through a nested Builder. The builder accumulates requests in a mutable set, either replacing
 * it, adding many, or adding one at a time. `build()` may run only once and hands that set to the
 * private constructor. The constructor rejects a null set and exposes it through a read-only view.
 * Equality and the cached hash delegate to the set.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.manager.api.SetBuildPolicyRequest;
import com.palantir.logsafe.Arg;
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
@JsonDeserialize(builder = SetBuildPoliciesInput.Builder.class)
public final class SetBuildPoliciesInput {
    private final Set<SetBuildPolicyRequest> requests;
    private int memoizedHashCode;

    private SetBuildPoliciesInput(Set<SetBuildPolicyRequest> requests) {
        super();
        validateFields(requests);
        // `unmodifiableSet` wraps the builder's set rather than copying it. The builder blocks all
        // further mutation after `build()`, so the view's contents stay fixed.
        this.requests = Collections.unmodifiableSet(requests);
    }

    @JsonProperty("requests")
    public Set<SetBuildPolicyRequest> getRequests() {
        return this.requests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else {
            return other instanceof SetBuildPoliciesInput && this.equalTo((SetBuildPoliciesInput)other);
        }
    }

    private boolean equalTo(SetBuildPoliciesInput other) {
        // Unequal cached hashes prove inequality. Otherwise equality is set equality, so element
        // order never matters.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            return this.requests.equals(other.requests);
        }
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // The hash is the set's own hash, with no seed. An empty set hashes to 0, so for an
            // empty set the cache never sticks and the hash is recomputed on each call.
            result = this.requests.hashCode();
            this.memoizedHashCode = result;
        }

        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        StringBuilder builder = new StringBuilder("SetBuildPoliciesInput{");
        builder.append("requests: ").append(this.requests);
        return builder.append("}").toString();
    }

    /**
     * Single-argument shortcut that builds at once from the given requests.
     */
    public static SetBuildPoliciesInput of(Set<SetBuildPolicyRequest> requests) {
        return builder().requests(requests).build();
    }

    private static void validateFields(Set<SetBuildPolicyRequest> requests) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, requests, "requests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Allocated only when a null is found, with capacity 1 for the single field
                // checked.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        boolean _buildInvoked;
        /**
         * Starts as an empty set rather than null, so a builder or JSON document without
         * "requests" yields an empty set, not a validation failure.
         */
        private Set<SetBuildPolicyRequest> requests = ConjureCollections.newSet();

        private Builder() {
        }

        public Builder from(SetBuildPoliciesInput other) {
            this.checkNotBuilt();
            this.requests(other.getRequests());
            return this;
        }

        /**
         * `Nulls.SKIP` keeps the current set when JSON gives null. A non-null value replaces any
         * requests added earlier, so call order against `addAllRequests` matters.
         */
        @JsonSetter(
                value = "requests",
                nulls = Nulls.SKIP
        )
        public Builder requests(@Nonnull Iterable<SetBuildPolicyRequest> requests) {
            this.checkNotBuilt();
            this.requests = ConjureCollections.newSet(Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set rather than replacing it. Duplicate requests collapse under set
         * semantics.
         */
        public Builder addAllRequests(@Nonnull Iterable<SetBuildPolicyRequest> requests) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.requests, Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        /**
         * Adds one request to the set. Unlike the other mutators, this overload has no
         * `checkNotNull` on its argument.
         */
        public Builder requests(SetBuildPolicyRequest requests) {
            this.checkNotBuilt();
            this.requests.add(requests);
            return this;
        }

        /**
         * The flag is set before the set is handed over, which is what keeps the shared set from
         * changing after the instance exists.
         */
        public @CheckReturnValue SetBuildPoliciesInput build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new SetBuildPoliciesInput(this.requests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
