/*
 * Carries a set of BuildPolicy values as an immutable object; Jackson fills the nested Builder
 * from a buildPolicies array and then calls build(). The builder can replace the set, add many
 * elements or add one. build() then validates the set and hands the builder's own set to the
 * constructor, which exposes it read-only. Once built, the builder throws on any further call,
 * which keeps that shared set unchanged. The hash is cached and also speeds up comparisons of
 * unequal objects.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.foundry.build2.manager.api.BuildPolicy;

import java.util.Set;

@JsonDeserialize(builder = OrBuildPolicy.Builder.class)
public final class OrBuildPolicy {
    private final Set<BuildPolicy> buildPolicies;

    private OrBuildPolicy(Set<BuildPolicy> buildPolicies) {
        OrBuildPolicy.validateFields(buildPolicies);
        // Wraps the builder's set rather than copying it, relying on the builder's post-build lock
        // to keep it fixed.
        this.buildPolicies = java.util.Collections.unmodifiableSet(buildPolicies);
    }

    @JsonProperty("buildPolicies")
    public Set<BuildPolicy> getBuildPolicies() {
        return buildPolicies;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof OrBuildPolicy && equalTo((OrBuildPolicy) other));
    }

    private boolean equalTo(OrBuildPolicy other) {
        // Cached hashes that differ can only come from unequal sets, so the set comparison is
        // skipped; a side still at zero (uncached) falls through to it.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildPolicies.equals(other.buildPolicies);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // An empty set hashes to 0, so such a policy never keeps a cached value and rehashes on
        // each call, which is cheap for an empty set.
        if (result == 0) {
            result = buildPolicies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "OrBuildPolicy" + "{" + "buildPolicies: " + buildPolicies + "}";
    }

    public static OrBuildPolicy of(Set<BuildPolicy> buildPolicies) {
        return builder()
                .buildPolicies(buildPolicies)
                .build();
    }

    private static void validateFields(Set<BuildPolicy> buildPolicies) {
        java.util.List<String> missingFields = null;
        // Null is the only failure; an empty set is accepted.
        missingFields = addFieldIfMissing(missingFields, buildPolicies, "buildPolicies");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(1);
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
         * The set starts empty, so omitting buildPolicies from the JSON or from the builder calls
         * yields an empty set rather than a validation error.
         */
        private Set<BuildPolicy> buildPolicies = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * from() replaces whatever the builder held, so elements added before it are dropped.
         */
        public Builder from(OrBuildPolicy other) {
            checkNotBuilt();
            buildPolicies(other.getBuildPolicies());
            return this;
        }

        /**
         * SKIP makes a JSON null keep the current set instead of reaching the null check and
         * throwing.
         */
        @JsonSetter(
                value = "buildPolicies",
                nulls = com.fasterxml.jackson.annotation.Nulls.SKIP
        )
        public Builder buildPolicies(@javax.annotation.Nonnull Iterable<BuildPolicy> buildPolicies) {
            checkNotBuilt();
            this.buildPolicies = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(com.palantir.logsafe.Preconditions.checkNotNull(buildPolicies, "buildPolicies cannot be null"));
            return this;
        }

        public Builder addAllBuildPolicies(@javax.annotation.Nonnull Iterable<BuildPolicy> buildPolicies) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(this.buildPolicies, com.palantir.logsafe.Preconditions.checkNotNull(buildPolicies, "buildPolicies cannot be null"));
            return this;
        }

        /**
         * Adds one element; adding an element equal to one already present leaves the set
         * unchanged.
         */
        public Builder buildPolicies(BuildPolicy buildPolicies) {
            checkNotBuilt();
            this.buildPolicies.add(buildPolicies);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public OrBuildPolicy build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new OrBuildPolicy(buildPolicies);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
