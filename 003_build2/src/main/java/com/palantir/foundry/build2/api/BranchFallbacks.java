/*
 * Holds an ordered list of Branch as an immutable JSON value that is created only through Builder,
 * which Jackson also uses for deserialization. The builder collects branches into its own list,
 * and build can run only once. The constructor throws if the list is null and then wraps it as
 * unmodifiable. The hash is cached on first use, and equals uses the cached hashes to reject
 * mismatches early.
 */
package com.palantir.foundry.build2.api;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
    builder = BranchFallbacks.Builder.class
)
public final class BranchFallbacks {
    /**
     * An unmodifiable view of the builder's list, in the order the branches were given. The
     * builder accepts no changes after build.
     */
    private final List<Branch> branches;

    /**
     * Zero means not yet computed; a real hash of zero is recomputed each time.
     */
    private int memoizedHashCode;

    private BranchFallbacks(List<Branch> branches) {
        // Through the builder the list starts empty and setters reject null, so an empty list is
        // accepted.
        validateFields(branches);
        this.branches = Collections.unmodifiableList(branches);
    }

    @JsonProperty("branches")
    public List<Branch> getBranches() {
        return this.branches;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BranchFallbacks && equalTo((BranchFallbacks) other));
    }

    private boolean equalTo(BranchFallbacks other) {
        // An early false is returned only when both hashes are cached and they differ; otherwise
        // the lists are compared element by element.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branches.equals(other.branches);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // List hashing depends on order, so the same branches in a different order usually
            // hash differently and are not equal.
            result = branches.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "BranchFallbacks"
                + "{branches: " + branches + "}";
    }

    public static BranchFallbacks of(List<Branch> branches) {
        return builder()
            .branches(branches)
            .build();
    }

    private static void validateFields(List<Branch> branches) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branches, "branches");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev,
            Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single checked field.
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
        /**
         * Defaults to empty, so JSON without this property builds an object with no branches.
         */
        private List<Branch> branches = ConjureCollections.newList();

        /**
         * Set by build. All mutators check it, which makes the builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Replaces the current list with a copy of the other object's branches.
         */
        public Builder from(BranchFallbacks other) {
            checkNotBuilt();
            branches(other.getBranches());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the current list as it is.
         */
        @JsonSetter(
            value = "branches",
            nulls = Nulls.SKIP
        )
        public Builder branches(@Nonnull Iterable<Branch> branches) {
            checkNotBuilt();
            // Replaces the previous contents with a new list copied from the iterable.
            this.branches = ConjureCollections.newList(Preconditions.checkNotNull(branches, "branches cannot be null"));
            return this;
        }

        public Builder addAllBranches(@Nonnull Iterable<Branch> branches) {
            checkNotBuilt();
            // Appends after any existing branches, unlike the setter above, which replaces them.
            ConjureCollections.addAll(this.branches, Preconditions.checkNotNull(branches, "branches cannot be null"));
            return this;
        }

        public Builder branches(Branch branches) {
            checkNotBuilt();
            // Appends one branch at the end of the list.
            this.branches.add(branches);
            return this;
        }

        @CheckReturnValue
        public BranchFallbacks build() {
            checkNotBuilt();
            // Marked before construction, so a later call to any mutator or to build throws
            // IllegalStateException.
            _buildInvoked = true;
            return new BranchFallbacks(
                    branches);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
