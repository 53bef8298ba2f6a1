/*
 * Holds a dataset's build policies as an immutable value: an optional default BuildPolicy plus a
 * BuildPolicy for each Branch. Instances are made only through the nested Builder, and Jackson
 * also uses that Builder to deserialize. The Builder collects values in its own fields and build()
 * passes them to the private constructor. The constructor rejects null fields and wraps the map as
 * unmodifiable. Each Builder allows one build(); any mutator called after that throws. equals and
 * hashCode compare both fields and cache the hash lazily.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration object for build policies on a dataset. Holds a default policy and policies specified per branch.
 */
@Unsafe
@JsonDeserialize(builder = DatasetBuildPolicy.Builder.class)
public final class DatasetBuildPolicy {
    private final Optional<BuildPolicy> defaultBuildPolicy;
    private final Map<Branch, BuildPolicy> branchBuildPolicies;
    /**
     * Zero means the hash is not computed yet. A hash that really is 0 is recomputed on every
     * call. Concurrent first calls can only store the same value, since both fields never change.
     */
    private int memoizedHashCode;

    private DatasetBuildPolicy(Optional<BuildPolicy> defaultBuildPolicy, Map<Branch, BuildPolicy> branchBuildPolicies) {
        validateFields(defaultBuildPolicy, branchBuildPolicies);
        this.defaultBuildPolicy = defaultBuildPolicy;
        // unmodifiableMap is a read-only view of the Builder's map, not a copy. The Builder cannot
        // change that map afterwards, because every Builder mutator calls checkNotBuilt first.
        this.branchBuildPolicies = Collections.unmodifiableMap(branchBuildPolicies);
    }

    /**
     * The default build policy.
     */
    @JsonProperty("defaultBuildPolicy")
    public Optional<BuildPolicy> getDefaultBuildPolicy() {
        return defaultBuildPolicy;
    }

    /**
     * A map of branch to build policy for that branch.
     */
    @JsonProperty("branchBuildPolicies")
    public Map<Branch, BuildPolicy> getBranchBuildPolicies() {
        return branchBuildPolicies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DatasetBuildPolicy && equalTo((DatasetBuildPolicy) other));
    }

    private boolean equalTo(DatasetBuildPolicy other) {
        // This is a shortcut: two cached hashes that differ prove the objects are unequal. If
        // either hash is 0 (not computed), the check falls through to the full field comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.defaultBuildPolicy.equals(other.defaultBuildPolicy)
                && this.branchBuildPolicies.equals(other.branchBuildPolicies);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Worked example: with an empty default and an empty map, both field hashes are 0, so
            // the result is 31 * (31 * 1 + 0) + 0 = 961.
            hash = 31 * hash + this.defaultBuildPolicy.hashCode();
            hash = 31 * hash + this.branchBuildPolicies.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "DatasetBuildPolicy{"
                + "defaultBuildPolicy: " + this.defaultBuildPolicy
                + ", branchBuildPolicies: " + this.branchBuildPolicies
                + "}";
    }

    public static DatasetBuildPolicy of(BuildPolicy defaultBuildPolicy, Map<Branch, BuildPolicy> branchBuildPolicies) {
        // Optional.of throws on a null default, so this factory always produces a present default.
        // The map is copied by the Builder setter.
        return builder().defaultBuildPolicy(Optional.of(defaultBuildPolicy)).branchBuildPolicies(branchBuildPolicies).build();
    }

    private static void validateFields(Optional<BuildPolicy> defaultBuildPolicy, Map<Branch, BuildPolicy> branchBuildPolicies) {
        // Collects the names of every null field and throws one exception listing all of them,
        // instead of failing on the first one.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, defaultBuildPolicy, "defaultBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, branchBuildPolicies, "branchBuildPolicies");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first missing field is found, so the usual path allocates
     * nothing. The capacity of 2 matches the number of fields checked.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build() and checked by every mutator, which makes each Builder single-use.
         */
        boolean _buildInvoked;
        private Optional<BuildPolicy> defaultBuildPolicy = Optional.empty();
        /**
         * LinkedHashMap keeps branches in insertion order, and that order then shows in iteration
         * and toString of the built object.
         */
        private Map<Branch, BuildPolicy> branchBuildPolicies = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(DatasetBuildPolicy other) {
            // Both fields are replaced with the other object's values, and its map is copied
            // through the setter. Values set earlier on this Builder are therefore overwritten,
            // not merged.
            checkNotBuilt();
            defaultBuildPolicy(other.getDefaultBuildPolicy());
            branchBuildPolicies(other.getBranchBuildPolicies());
            return this;
        }

        /**
         * The default build policy.
         */
        @JsonSetter(value = "defaultBuildPolicy", nulls = Nulls.SKIP)
        public Builder defaultBuildPolicy(@Nonnull Optional<BuildPolicy> defaultBuildPolicy) {
            checkNotBuilt();
            // Jackson skips JSON nulls for this property (Nulls.SKIP), so a null can only arrive
            // from a Java caller, and it is rejected here.
            this.defaultBuildPolicy = Preconditions.checkNotNull(defaultBuildPolicy, "defaultBuildPolicy cannot be null");
            return this;
        }

        /**
         * The default build policy.
         */
        public Builder defaultBuildPolicy(@Nonnull BuildPolicy defaultBuildPolicy) {
            checkNotBuilt();
            this.defaultBuildPolicy = Optional.of(Preconditions.checkNotNull(defaultBuildPolicy, "defaultBuildPolicy cannot be null"));
            return this;
        }

        /**
         * A map of branch to build policy for that branch.
         */
        @JsonSetter(value = "branchBuildPolicies", nulls = Nulls.SKIP)
        public Builder branchBuildPolicies(@Nonnull Map<Branch, BuildPolicy> branchBuildPolicies) {
            checkNotBuilt();
            // The whole map is replaced with a fresh copy, so later changes to the caller's map do
            // not reach this Builder.
            this.branchBuildPolicies = new LinkedHashMap<>(Preconditions.checkNotNull(branchBuildPolicies, "branchBuildPolicies cannot be null"));
            return this;
        }

        /**
         * A map of branch to build policy for that branch.
         */
        public Builder putAllBranchBuildPolicies(@Nonnull Map<Branch, BuildPolicy> branchBuildPolicies) {
            checkNotBuilt();
            // Merges into the current map rather than replacing it. For a branch present in both
            // maps, the incoming policy wins.
            this.branchBuildPolicies.putAll(Preconditions.checkNotNull(branchBuildPolicies, "branchBuildPolicies cannot be null"));
            return this;
        }

        /**
         * A map of branch to build policy for that branch.
         */
        public Builder branchBuildPolicies(Branch key, BuildPolicy value) {
            checkNotBuilt();
            // Neither key nor value is null-checked here. A repeated branch replaces its earlier
            // policy.
            this.branchBuildPolicies.put(key, value);
            return this;
        }

        @CheckReturnValue
        public DatasetBuildPolicy build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the Builder is spent even if
            // validation throws.
            this._buildInvoked = true;
            return new DatasetBuildPolicy(defaultBuildPolicy, branchBuildPolicies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
