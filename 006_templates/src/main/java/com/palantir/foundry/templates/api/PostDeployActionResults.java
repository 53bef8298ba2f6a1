/*
 * Holds an immutable set of post-deploy action results that Jackson can deserialize through the
 * nested Builder. Callers fill the builder by replacing, merging or adding single elements, then
 * call build once. build hands the builder's set to the private constructor, which rejects a null
 * set before wrapping it read-only. After build, every builder method throws, so the builder can
 * no longer change the set behind the built object. equals and hashCode depend only on the set,
 * and the hash is cached after the first call.
 */
package com.palantir.foundry.templates.api;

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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = PostDeployActionResults.Builder.class)
@Unsafe
public final class PostDeployActionResults {
    /**
     * Read-only view over the set the builder accumulated; the builder's build lock keeps that set
     * from changing through the builder afterwards.
     */
    private final Set<PostDeployActionResult> results;

    private PostDeployActionResults(Set<PostDeployActionResult> results) {
        // Runs before wrapping so a null set fails with the named-field error rather than a bare
        // NullPointerException from Collections.unmodifiableSet.
        validateFields(results);
        this.results = Collections.unmodifiableSet(results);
    }

    @JsonProperty("results")
    public Set<PostDeployActionResult> getResults() {
        return results;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PostDeployActionResults && equalTo((PostDeployActionResults) other));
    }

    private boolean equalTo(PostDeployActionResults other) {
        // Fast rejection: when both hashes are already cached and differ, the sets cannot be
        // equal, so the full set comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return results.equals(other.results);
    }

    /**
     * Zero means not yet computed; a set whose real hash is 0 is simply recomputed on each call,
     * and concurrent first calls store the same value.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = results.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "PostDeployActionResults{" +
                "results: " + results
                + "}";
    }

    /**
     * Goes through the builder so this factory gets the same null check and copy into a fresh set
     * as deserialization does.
     */
    public static PostDeployActionResults of(Set<PostDeployActionResult> results) {
        return builder()
                .results(results)
                .build();
    }

    private static void validateFields(Set<PostDeployActionResult> results) {
        List<String> missingFields = null;
        // Collects the names of all null required fields so one exception can report them
        // together; here that can only be "results".
        missingFields = addFieldIfMissing(missingFields, results, "results");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single field that can be reported.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @SuppressWarnings("checkstyle:HiddenField")
        private Set<PostDeployActionResult> results = ConjureCollections.newSet();

        /**
         * Set by build; checked by every mutator and by build itself so the builder is single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(PostDeployActionResults other) {
            checkNotBuilt();
            results(other.getResults());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the current set in place rather than call this with
         * null.
         */
        @JsonSetter(value = "results", nulls = Nulls.SKIP)
        public Builder results(@Nonnull Iterable<PostDeployActionResult> results) {
            checkNotBuilt();
            // Replaces, not merges: anything added earlier is discarded.
            this.results = ConjureCollections.newSet(Preconditions.checkNotNull(results, "results cannot be null"));
            return this;
        }

        public Builder addAllResults(@Nonnull Iterable<PostDeployActionResult> results) {
            checkNotBuilt();
            // Merges into the existing set; elements already present collapse by their equals.
            ConjureCollections.addAll(this.results,
                    Preconditions.checkNotNull(results, "results cannot be null"));
            return this;
        }

        public Builder results(PostDeployActionResult results) {
            checkNotBuilt();
            // Adds one element to the current set, with no null check here.
            this.results.add(results);
            return this;
        }

        @CheckReturnValue
        public PostDeployActionResults build() {
            checkNotBuilt();
            // Flag is set before the constructor runs, so even if validation throws the builder
            // stays locked.
            _buildInvoked = true;
            return new PostDeployActionResults(results);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
