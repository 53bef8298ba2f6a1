/*
 * Holds an immutable set of resource identifiers for dependencies reported as canceled, mapped to
 * and from JSON by Jackson. The nested builder starts with an empty set and fills it in three
 * ways: replacing it from an iterable, adding all of an iterable, or adding a single identifier.
 * Build passes the builder's set to the constructor, which wraps it in a read-only view. Because
 * the builder refuses every change after build, the wrapped set cannot be altered through the
 * builder. Equality and hashing delegate to the set.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = JobDependencyCanceled.Builder.class)
public final class JobDependencyCanceled {
    private final Set<ResourceIdentifier> canceledDependencies;

    /**
     * Cached hash, where zero means not yet computed. An empty set hashes to zero, so its hash is
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private JobDependencyCanceled(Set<ResourceIdentifier> canceledDependencies) {
        validateFields(canceledDependencies);
        // Collections.unmodifiableSet wraps the builder's set in a read-only view. Callers of the
        // getter cannot add or remove identifiers.
        this.canceledDependencies = Collections.unmodifiableSet(canceledDependencies);
    }

    @JsonProperty("canceledDependencies")
    @Safe
    public Set<ResourceIdentifier> getCanceledDependencies() {
        return canceledDependencies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobDependencyCanceled && equalTo((JobDependencyCanceled) other));
    }

    private boolean equalTo(JobDependencyCanceled other) {
        // Cached hashes that differ prove inequality, which skips the element-by-element set
        // comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canceledDependencies.equals(other.canceledDependencies);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the Set contract's hash, the sum of the element hashes. For example, two
            // identifiers hashing to 5 and 7 give 12, and an empty set gives 0.
            result = canceledDependencies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobDependencyCanceled"
                + "{canceledDependencies: " + canceledDependencies
                + "}";
    }

    /**
     * Routes through the builder's iterable setter, so a null set is rejected there.
     */
    public static JobDependencyCanceled of(@Safe Set<ResourceIdentifier> canceledDependencies) {
        return builder()
                .canceledDependencies(canceledDependencies)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> canceledDependencies) {
        List<String> missingFields = null;
        // Through the builder this value starts as an empty set, never null, so the check fails
        // only if null is passed to the constructor.
        missingFields = addFieldIfMissing(missingFields, canceledDependencies, "canceledDependencies");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    /**
     * Builder for {@link JobDependencyCanceled}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Starts empty, so a builder built without any call, or JSON without this property, yields
         * an empty set.
         */
        private Set<@Safe ResourceIdentifier> canceledDependencies = ConjureCollections.newSet();

        private Builder() {
        }

        public Builder from(JobDependencyCanceled other) {
            checkNotBuilt();
            canceledDependencies(other.getCanceledDependencies());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, which leaves the current set
         * in place. The setter replaces the whole set with the given elements.
         */
        @JsonSetter(value = "canceledDependencies", nulls = Nulls.SKIP)
        public Builder canceledDependencies(@Nonnull Iterable<@Safe ResourceIdentifier> canceledDependencies) {
            checkNotBuilt();
            this.canceledDependencies = ConjureCollections.newSet(Preconditions.checkNotNull(canceledDependencies,
                    "canceledDependencies cannot be null"));
            return this;
        }

        /**
         * Unlike the setter above, this keeps existing elements and adds the new ones; duplicates
         * collapse because the target is a set.
         */
        public Builder addAllCanceledDependencies(@Nonnull Iterable<@Safe ResourceIdentifier> canceledDependencies) {
            checkNotBuilt();
            ConjureCollections.addAll(this.canceledDependencies, Preconditions.checkNotNull(canceledDependencies,
                    "canceledDependencies cannot be null"));
            return this;
        }

        /**
         * Adds one identifier to the current set. Adding an identifier that is already present
         * leaves the set unchanged.
         */
        public Builder canceledDependencies(@Safe ResourceIdentifier canceledDependencies) {
            checkNotBuilt();
            this.canceledDependencies.add(canceledDependencies);
            return this;
        }

        @CheckReturnValue
        public JobDependencyCanceled build() {
            checkNotBuilt();
            // Flagged before construction, so this builder can no longer mutate the set the
            // instance wraps.
            _buildInvoked = true;
            return new JobDependencyCanceled(canceledDependencies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
