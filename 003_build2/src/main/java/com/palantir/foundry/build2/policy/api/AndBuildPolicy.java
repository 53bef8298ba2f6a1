/*
 * Wraps a set of BuildPolicy values in an immutable object that Jackson builds through the nested
 * Builder and serializes via the getter. The builder collects the set, and build() runs
 * validateFields and passes the builder's own set to the constructor. The constructor exposes that
 * set only as a read-only view. After build() every builder call throws, so the shared set cannot
 * change later. Equality compares the sets, and the hash is cached once it is nonzero.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.foundry.build2.manager.api.BuildPolicy;

@JsonDeserialize(builder = AndBuildPolicy.Builder.class)
public final class AndBuildPolicy {
    private final java.util.Set<BuildPolicy> buildPolicies;

    private AndBuildPolicy(java.util.Set<BuildPolicy> buildPolicies) {
        AndBuildPolicy.validateFields(buildPolicies);
        // A view of the builder's set, not a copy; it stays fixed only because the builder refuses
        // every change after build().
        this.buildPolicies = java.util.Collections.unmodifiableSet(buildPolicies);
    }

    @JsonProperty("buildPolicies")
    public java.util.Set<BuildPolicy> getBuildPolicies() {
        return buildPolicies;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof AndBuildPolicy && equalTo((AndBuildPolicy) other));
    }

    private boolean equalTo(AndBuildPolicy other) {
        // Equal objects must have equal hashes, so two cached hashes that differ settle inequality
        // without comparing the sets; zero means uncached and skips this shortcut.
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
        // Zero marks an empty cache. A set hash is the sum of its element hashes, so an empty set
        // hashes to 0, and such a policy rehashes on every call.
        if (result == 0) {
            result = buildPolicies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "AndBuildPolicy" + "{" + "buildPolicies: " + buildPolicies + "}";
    }

    public static AndBuildPolicy of(java.util.Set<BuildPolicy> buildPolicies) {
        return builder()
                .buildPolicies(buildPolicies)
                .build();
    }

    private static void validateFields(java.util.Set<BuildPolicy> buildPolicies) {
        java.util.List<String> missingFields = null;
        // Only a null set is rejected; an empty one is valid.
        missingFields = addFieldIfMissing(missingFields, buildPolicies, "buildPolicies");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The list is allocated only when something is missing, so building a valid object
                // creates no list.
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
        private java.util.Set<BuildPolicy> buildPolicies = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * This replaces the accumulated set, so elements added before from() are lost.
         */
        public Builder from(AndBuildPolicy other) {
            checkNotBuilt();
            buildPolicies(other.getBuildPolicies());
            return this;
        }

        /**
         * Nulls.SKIP keeps the current set when the JSON value is null, instead of passing null to
         * the check below; a non-null array replaces any earlier elements.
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

        /**
         * Merges into the existing set, where an element equal to one already present is kept
         * once.
         */
        public Builder addAllBuildPolicies(@javax.annotation.Nonnull Iterable<BuildPolicy> buildPolicies) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(this.buildPolicies, com.palantir.logsafe.Preconditions.checkNotNull(buildPolicies, "buildPolicies cannot be null"));
            return this;
        }

        public Builder buildPolicies(BuildPolicy buildPolicies) {
            checkNotBuilt();
            this.buildPolicies.add(buildPolicies);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public AndBuildPolicy build() {
            checkNotBuilt();
            // The flag is raised before construction, so a failed validation still leaves this
            // builder unusable.
            _buildInvoked = true;
            return new AndBuildPolicy(buildPolicies);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
