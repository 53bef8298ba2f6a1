/*
 * Immutable wrapper around a set of PutJobSpecRequest values, built through a single-use Builder
 * that Jackson also uses to read JSON. The builder's set goes through build into the private
 * constructor, which rejects null and exposes only a read-only view. Equality and hashing rest on
 * that set alone, with a lazily cached hash. Its structure matches PutJobSpecsInput, but as a
 * separate final type it never equals one, even with the same requests.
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
    builder = PutJobSpecsOnBehalfOfInput.Builder.class)
@com.palantir.logsafe.Unsafe
public final class PutJobSpecsOnBehalfOfInput {
    private final Set<PutJobSpecRequest> putJobSpecRequests;
    /**
     * Hash cache where zero means not computed yet; a set whose true hash is zero is therefore
     * rehashed on every call.
     */
    private int memoizedHashCode;

    private PutJobSpecsOnBehalfOfInput(Set<PutJobSpecRequest> putJobSpecRequests) {
        validateFields(putJobSpecRequests);
        // Unmodifiable view over the builder's set, which stays fixed because every builder method
        // fails once build has run.
        this.putJobSpecRequests = Collections.unmodifiableSet(putJobSpecRequests);
    }

    @JsonProperty("putJobSpecRequests")
    public Set<PutJobSpecRequest> getPutJobSpecRequests() {
        return putJobSpecRequests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PutJobSpecsOnBehalfOfInput && equalTo((PutJobSpecsOnBehalfOfInput) other));
    }

    private boolean equalTo(PutJobSpecsOnBehalfOfInput other) {
        // Skips the set comparison only when both hashes are cached and differ.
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
        return "PutJobSpecsOnBehalfOfInput{" + "putJobSpecRequests: " + putJobSpecRequests + "}";
    }

    public static PutJobSpecsOnBehalfOfInput of(Set<PutJobSpecRequest> putJobSpecRequests) {
        return builder().putJobSpecRequests(putJobSpecRequests).build();
    }

    private static void validateFields(Set<PutJobSpecRequest> putJobSpecRequests) {
        List<String> missingFields = null;
        // Only a null set is reported; an empty one is accepted.
        missingFields = addFieldIfMissing(missingFields, putJobSpecRequests, "putJobSpecRequests");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                "Some required fields have not been set",
                com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Collects names of null fields, allocating the list on the first one; a null return means
     * nothing was missing, and a null set yields ["putJobSpecRequests"].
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
         * Flips to true in build; afterwards checkNotBuilt turns any further mutation or repeated
         * build into a state error.
         */
        boolean _buildInvoked;

        /**
         * Empty by default, so a builder with no requests, or JSON without the property, builds
         * with an empty set.
         */
        private Set<PutJobSpecRequest> putJobSpecRequests = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(PutJobSpecsOnBehalfOfInput other) {
            checkNotBuilt();
            // Delegates to the replacing setter, so requests added earlier on this builder are
            // lost.
            putJobSpecRequests(other.getPutJobSpecRequests());
            return this;
        }

        /**
         * Nulls.SKIP leaves the current set untouched when the JSON value is null.
         */
        @JsonSetter(
            value = "putJobSpecRequests",
            nulls = Nulls.SKIP)
        public Builder putJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            // Overwrites the set: after putJobSpecRequests(r1), calling this with [r2] leaves
            // {r2}.
            this.putJobSpecRequests =
                    ConjureCollections.newSet(Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        public Builder addAllPutJobSpecRequests(@Nonnull Iterable<PutJobSpecRequest> putJobSpecRequests) {
            checkNotBuilt();
            // Adds to the current set without replacing it; duplicates collapse because the target
            // is a set.
            ConjureCollections.addAll(this.putJobSpecRequests, Preconditions.checkNotNull(putJobSpecRequests, "putJobSpecRequests cannot be null"));
            return this;
        }

        public Builder putJobSpecRequests(PutJobSpecRequest putJobSpecRequests) {
            checkNotBuilt();
            // Single-request variant; calling it with r1, r1, r2 gives {r1, r2}.
            this.putJobSpecRequests.add(putJobSpecRequests);
            return this;
        }

        @CheckReturnValue
        public PutJobSpecsOnBehalfOfInput build() {
            checkNotBuilt();
            // Set before construction, so even a constructor failure leaves the builder locked.
            _buildInvoked = true;
            return new PutJobSpecsOnBehalfOfInput(putJobSpecRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
