/*
 * Immutable wrapper around a set of PutJobSpecRequest values, built through a single-use Builder
 * that Jackson also uses for deserialization. Requests collect in the builder's set; build hands
 * it to the private constructor, which checks for null and wraps it read-only. Equality and
 * hashing depend only on that set, with the hash computed lazily and cached.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.jobspecgraph.api.PutJobSpecRequest;
import com.palantir.logsafe.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
    builder = PutJobSpecsInput.Builder.class)
@com.palantir.logsafe.Unsafe
public final class PutJobSpecsInput {
    private final Set<PutJobSpecRequest> putJobSpecRequests;
    /**
     * Lazily cached hash of the request set; zero marks it as not yet computed, so a set hashing
     * to zero is rehashed on each call.
     */
    private int memoizedHashCode;

    private PutJobSpecsInput(Set<PutJobSpecRequest> putJobSpecRequests) {
        validateFields(putJobSpecRequests);
        // Read-only view of the builder's set; since the builder rejects every call after build,
        // the view never changes.
        this.putJobSpecRequests = Collections.unmodifiableSet(putJobSpecRequests);
    }

    @JsonProperty("putJobSpecRequests")
    public Set<PutJobSpecRequest> getPutJobSpecRequests() {
        return putJobSpecRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutJobSpecsInput && equalTo((PutJobSpecsInput) other));
    }

    private boolean equalTo(PutJobSpecsInput other) {
        // Cached hashes can only prove inequality, and only once both sides have computed them;
        // otherwise the full set comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return putJobSpecRequests.equals(other.putJobSpecRequests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = putJobSpecRequests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @com.palantir.logsafe.Unsafe
    public String toString() {
        return "PutJobSpecsInput{" + "putJobSpecRequests: " + putJobSpecRequests + "}";
    }

    public static PutJobSpecsInput of(Set<PutJobSpecRequest> putJobSpecRequests) {
        return builder().putJobSpecRequests(putJobSpecRequests).build();
    }

    private static void validateFields(Set<PutJobSpecRequest> putJobSpecRequests) {
        List<String> missingFields = null;
        // A non-null empty set passes; only a null set triggers SafeIllegalArgumentException with
        // ["putJobSpecRequests"] as missingFields.
        missingFields = addFieldIfMissing(missingFields, putJobSpecRequests, "putJobSpecRequests");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                "Some required fields have not been set",
                com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Builds the missing-field list lazily, returning prev unchanged when fieldValue is non-null,
     * so a null list means every field was present.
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
        boolean _buildInvoked;

        /**
         * Starts empty, so building without adding requests, or reading JSON without the property,
         * gives an empty set.
         */
        private Set<PutJobSpecRequest> putJobSpecRequests = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(PutJobSpecsInput other) {
            checkNotBuilt();
            // Uses the replacing setter, discarding anything this builder held before.
            putJobSpecRequests(other.getPutJobSpecRequests());
            return this;
        }

        /**
         * Nulls.SKIP keeps the current set when the JSON value is null instead of passing null
         * here.
         */
        @JsonSetter(
            value = "putJobSpecRequests",
            nulls = Nulls.SKIP)
        public Builder putJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            // Replaces rather than merges: after adding r1, calling this with [r2] leaves just
            // {r2}.
            this.putJobSpecRequests =
                    ConjureCollections.newSet(Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        public Builder addAllPutJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            // Appends to the current set; requests equal to ones already present are not added
            // twice.
            ConjureCollections.addAll(this.putJobSpecRequests, Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        public Builder putJobSpecRequests(PutJobSpecRequest putJobSpecRequests) {
            checkNotBuilt();
            this.putJobSpecRequests.add(putJobSpecRequests);
            return this;
        }

        @CheckReturnValue
        public PutJobSpecsInput build() {
            checkNotBuilt();
            // Marked built before construction, so a failed constructor still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new PutJobSpecsInput(putJobSpecRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
