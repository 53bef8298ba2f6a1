/*
 * Immutable request value with a set of extra input specs plus an optional branch and optional
 * branch fallbacks, written to JSON through the getters and read back through the nested Builder.
 * Callers and Jackson fill a Builder, then build() hands its state to the private constructor,
 * which rejects any null field and wraps the set read-only. Equality compares all three fields,
 * and the hash is computed once and kept in memoizedHashCode, which equalTo also uses as a quick
 * way to reject unequal objects. A Builder makes one object: after build(), every mutator and
 * build() itself fail.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.logsafe.Preconditions;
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

@Unsafe
@JsonDeserialize(builder = ResolveExtraInputsRequest.Builder.class)
public final class ResolveExtraInputsRequest {
    private final Set<ExtraInputSpec> extraInputs;

    private final Optional<Branch> branch;

    private final Optional<BranchFallbacks> branchFallbacks;

    /**
     * Cached result of hashCode(), where 0 means not yet computed, so a hash that really works out
     * to 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    /**
     * Reached only through Builder.build(). validateFields runs before any assignment, so a null
     * field throws and no object is made. The set is wrapped rather than copied, but the builder
     * that owns it refuses further changes once built, so the read-only view stays fixed.
     */
    private ResolveExtraInputsRequest(
            Set<ExtraInputSpec> extraInputs, Optional<Branch> branch, Optional<BranchFallbacks> branchFallbacks) {
        validateFields(extraInputs, branch, branchFallbacks);
        this.extraInputs = Collections.unmodifiableSet(extraInputs);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    @JsonProperty("extraInputs")
    public Set<ExtraInputSpec> getExtraInputs() {
        return extraInputs;
    }

    @JsonProperty("branch")
    public Optional<Branch> getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public Optional<BranchFallbacks> getBranchFallbacks() {
        return branchFallbacks;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResolveExtraInputsRequest && equalTo((ResolveExtraInputsRequest) other));
    }

    /**
     * Equal objects always share a hash, so two differing cached hashes prove the objects are
     * unequal. This shortcut applies only when both sides already hold a nonzero cached hash;
     * otherwise the fields are compared.
     */
    private boolean equalTo(ResolveExtraInputsRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.extraInputs.equals(other.extraInputs)
                && this.branch.equals(other.branch)
                && this.branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31 starting from 1, using int wrap-around on
        // overflow. For field hashes a, b and c the result is 31*(31*(31+a)+b)+c, so three zero
        // hashes give 29791.
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = 31 * result + extraInputs.hashCode();
            result = 31 * result + branch.hashCode();
            result = 31 * result + branchFallbacks.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveExtraInputsRequest{" + "extraInputs: " + extraInputs + ", branch: " + branch
                + ", branchFallbacks: " + branchFallbacks + "}";
    }

    /**
     * Wraps both values with Optional.of, so a null branch or null fallbacks throws
     * NullPointerException before the builder is reached. A null set fails the builder's own null
     * check instead.
     */
    public static ResolveExtraInputsRequest of(
            Set<ExtraInputSpec> extraInputs, Branch branch, BranchFallbacks branchFallbacks) {
        return builder()
                .extraInputs(extraInputs)
                .branch(Optional.of(branch))
                .branchFallbacks(Optional.of(branchFallbacks))
                .build();
    }

    private static void validateFields(
            Set<ExtraInputSpec> extraInputs, Optional<Branch> branch, Optional<BranchFallbacks> branchFallbacks) {
        // Gathers every missing field name before throwing, so one exception reports all of them,
        // for example ["extraInputs", "branch"]. The list stays null, and nothing is allocated,
        // when every field is present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, extraInputs, "extraInputs");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only on the first missing field, sized 3 for the fields this class checks.
     * It returns either that list or the unchanged prev, so the calls can be chained.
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
         * These defaults make every field optional on input: a JSON body that omits a property
         * still builds, with an empty set or Optional.empty().
         */
        private Set<ExtraInputSpec> extraInputs = ConjureCollections.newSet();

        private Optional<Branch> branch = Optional.empty();

        private Optional<BranchFallbacks> branchFallbacks = Optional.empty();

        /**
         * Set by build() and read by checkNotBuilt, so the set handed to the built object can't be
         * changed through this builder afterwards.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so the values pass the same null checks.
         * The extra inputs replace this builder's current set rather than merging with it.
         */
        public Builder from(ResolveExtraInputsRequest other) {
            checkNotBuilt();
            extraInputs(other.getExtraInputs());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        @JsonSetter(
                value = "extraInputs",
                nulls = Nulls.SKIP)
        public Builder extraInputs(@Nonnull Iterable<ExtraInputSpec> extraInputs) {
            checkNotBuilt();
            this.extraInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(extraInputs, "extraInputs cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set instead of replacing it, so elements already present are not
         * repeated, by set semantics.
         */
        public Builder addAllExtraInputs(@Nonnull Iterable<ExtraInputSpec> extraInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.extraInputs, Preconditions.checkNotNull(extraInputs, "extraInputs cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the current set. Unlike the other setters, it makes no null
         * check of its own.
         */
        public Builder extraInputs(ExtraInputSpec extraInputs) {
            checkNotBuilt();
            this.extraInputs.add(extraInputs);
            return this;
        }

        @JsonSetter(
                value = "branch",
                nulls = Nulls.SKIP)
        public Builder branch(@Nonnull Optional<Branch> branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Checks for null before wrapping, so a null branch fails with the named message rather
         * than inside Optional.of.
         */
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Optional.of(Preconditions.checkNotNull(branch, "branch cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "branchFallbacks",
                nulls = Nulls.SKIP)
        public Builder branchFallbacks(@Nonnull Optional<BranchFallbacks> branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * Same pattern as the branch setters: the value is null-checked, then wrapped in
         * Optional.of.
         */
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks =
                    Optional.of(Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null"));
            return this;
        }

        @CheckReturnValue
        public ResolveExtraInputsRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolveExtraInputsRequest(extraInputs, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
