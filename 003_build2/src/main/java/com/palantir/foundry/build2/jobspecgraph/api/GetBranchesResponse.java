/*
 * Wraps a set of Branch values as a JSON object with a single "branches" property. The nested
 * single-use Builder collects branches by replacing the set, merging into it or adding one branch
 * at a time. build hands the set to the private constructor, which checks that it is present and
 * wraps it read-only. equals and hashCode use a lazily cached hash to reject unequal responses
 * before the sets are compared.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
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
@JsonDeserialize(builder = GetBranchesResponse.Builder.class)
public final class GetBranchesResponse {
    private final Set<Branch> branches;

    /**
     * Zero means the hash is not computed yet; a response whose set hashes to 0, such as an empty
     * set, is recomputed on every call.
     */
    private int memoizedHashCode;

    private GetBranchesResponse(Set<Branch> branches) {
        validateFields(branches);
        // This is a read-only view over the builder's set, not a copy; the build-once guard keeps
        // the builder from changing it afterwards.
        this.branches = Collections.unmodifiableSet(branches);
    }

    @JsonProperty("branches")
    public Set<Branch> getBranches() {
        return branches;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBranchesResponse
                        && equalTo((GetBranchesResponse) other));
    }

    private boolean equalTo(GetBranchesResponse other) {
        // Differing cached hashes on both sides prove the responses are unequal without comparing
        // the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branches.equals(other.branches);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With only one field, the hash is the set's hash itself, with no 31-multiplier
            // mixing.
            result = branches.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Annotated @Unsafe, so this text, which includes every branch, is not marked as safe to
        // log.
        return "GetBranchesResponse{" + "branches: " + branches + "}";
    }

    public static GetBranchesResponse of(Set<Branch> branches) {
        return builder().branches(branches).build();
    }

    private static void validateFields(Set<Branch> branches) {
        List<String> missingFields = null;
        // With one field, this can throw only when branches is null, and it reports missingFields
        // = [branches].
        missingFields = addFieldIfMissing(missingFields, branches, "branches");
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
                // Sized for the single field this type can report.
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
         * Starts empty, so a build with no branches gives an empty response rather than an error.
         */
        private Set<Branch> branches = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBranchesResponse other) {
            checkNotBuilt();
            // Uses the replacing setter, so branches added earlier are dropped.
            branches(other.getBranches());
            return this;
        }

        @JsonSetter(value = "branches", nulls = Nulls.SKIP)
        public Builder branches(@Nonnull Iterable<Branch> branches) {
            checkNotBuilt();
            // Jackson skips a JSON null here and keeps the empty default; a null passed directly
            // fails checkNotNull.
            this.branches = ConjureCollections.newSet(Preconditions.checkNotNull(branches, "branches cannot be null"));
            return this;
        }

        public Builder addAllBranches(@Nonnull Iterable<Branch> branches) {
            checkNotBuilt();
            // Adds to the existing set, where equal branches collapse to a single entry.
            ConjureCollections.addAll(this.branches, Preconditions.checkNotNull(branches, "branches cannot be null"));
            return this;
        }

        public Builder branches(Branch branches) {
            checkNotBuilt();
            this.branches.add(branches);
            return this;
        }

        @CheckReturnValue
        public GetBranchesResponse build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder cannot be reused even when
            // construction fails; any later call throws.
            _buildInvoked = true;
            return new GetBranchesResponse(branches);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
