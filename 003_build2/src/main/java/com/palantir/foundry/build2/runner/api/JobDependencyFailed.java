/*
 * Holds an immutable set of resource identifiers for dependencies reported as failed, mapped to
 * and from JSON by Jackson. Callers fill the nested builder's set, which starts empty, by
 * replacing it, adding all of an iterable, or adding a single element. Build then passes the set
 * to the constructor, which wraps it read-only. After build the builder rejects all changes, so
 * the wrapped set stays fixed through it. Equality and hashing rely entirely on the set's own
 * equals and hashCode.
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
@JsonDeserialize(builder = JobDependencyFailed.Builder.class)
public final class JobDependencyFailed {
    private final Set<ResourceIdentifier> failedDependencies;

    /**
     * Zero marks the hash as not computed yet, so an empty set, whose hash is zero, is rehashed on
     * every call.
     */
    private int memoizedHashCode;

    private JobDependencyFailed(Set<ResourceIdentifier> failedDependencies) {
        validateFields(failedDependencies);
        // Wraps the builder's set in an unmodifiable view, so the getter exposes it read-only.
        this.failedDependencies = Collections.unmodifiableSet(failedDependencies);
    }

    @JsonProperty("failedDependencies")
    @Safe
    public Set<ResourceIdentifier> getFailedDependencies() {
        return failedDependencies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobDependencyFailed && equalTo((JobDependencyFailed) other));
    }

    private boolean equalTo(JobDependencyFailed other) {
        // Two cached hashes that differ mean the sets differ, so the comparison returns early.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return failedDependencies.equals(other.failedDependencies);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Equals the sum of the element hashes under the Set contract. Identifiers hashing to
            // 3 and 4 give 7, and an empty set gives 0.
            result = failedDependencies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobDependencyFailed"
                + "{failedDependencies: " + failedDependencies
                + "}";
    }

    /**
     * Built through the iterable setter, which rejects a null set with its own message.
     */
    public static JobDependencyFailed of(@Safe Set<ResourceIdentifier> failedDependencies) {
        return builder()
                .failedDependencies(failedDependencies)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> failedDependencies) {
        List<String> missingFields = null;
        // The builder always supplies a non-null set, so this check fails only when the
        // constructor receives null directly.
        missingFields = addFieldIfMissing(missingFields, failedDependencies, "failedDependencies");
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
     * Builder for {@link JobDependencyFailed}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Initialized empty, so omitting the property in JSON, or never calling a setter, still
         * builds with an empty set.
         */
        private Set<@Safe ResourceIdentifier> failedDependencies = ConjureCollections.newSet();

        private Builder() {
        }

        public Builder from(JobDependencyFailed other) {
            checkNotBuilt();
            failedDependencies(other.getFailedDependencies());
            return this;
        }

        /**
         * Replaces the whole set with the given elements. Because of Nulls.SKIP, a JSON null does
         * not call this setter and the prior set is kept.
         */
        @JsonSetter(value = "failedDependencies", nulls = Nulls.SKIP)
        public Builder failedDependencies(@Nonnull Iterable<@Safe ResourceIdentifier> failedDependencies) {
            checkNotBuilt();
            this.failedDependencies = ConjureCollections.newSet(Preconditions.checkNotNull(failedDependencies,
                    "failedDependencies cannot be null"));
            return this;
        }

        /**
         * Merges into the existing set instead of replacing it, so elements from earlier calls
         * remain.
         */
        public Builder addAllFailedDependencies(@Nonnull Iterable<@Safe ResourceIdentifier> failedDependencies) {
            checkNotBuilt();
            ConjureCollections.addAll(this.failedDependencies, Preconditions.checkNotNull(failedDependencies,
                    "failedDependencies cannot be null"));
            return this;
        }

        /**
         * Single-element overload that appends to the current set, where a repeated identifier has
         * no effect.
         */
        public Builder failedDependencies(@Safe ResourceIdentifier failedDependencies) {
            checkNotBuilt();
            this.failedDependencies.add(failedDependencies);
            return this;
        }

        @CheckReturnValue
        public JobDependencyFailed build() {
            checkNotBuilt();
            // Set before the instance is created, so later calls cannot change the set the new
            // instance wraps.
            _buildInvoked = true;
            return new JobDependencyFailed(failedDependencies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
