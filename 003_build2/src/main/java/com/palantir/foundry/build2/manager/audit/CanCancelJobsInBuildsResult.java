/*
 * Maps each build resource identifier to whether the caller may cancel jobs in that build, the
 * batch reply to the set-based request. The builder collects entries in an insertion-ordered map
 * through replace, put-all and single-put calls, and build() passes that map to the constructor,
 * which exposes it as an unmodifiable view. After build() the builder refuses every call, so the
 * map behind the view no longer changes. The hash code is cached on first use and lets equality
 * rule out unequal results early.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = CanCancelJobsInBuildsResult.Builder.class)
public final class CanCancelJobsInBuildsResult {
    /**
     * An unmodifiable view over the builder's LinkedHashMap, so iteration and toString follow the
     * order in which keys were first inserted.
     */
    private final Map<ResourceIdentifier, Boolean> hasPermissions;

    /**
     * Zero marks "not computed"; an empty map hashes to 0, so an empty result recomputes its hash
     * on every call.
     */
    private int memoizedHashCode;

    private CanCancelJobsInBuildsResult(Map<ResourceIdentifier, Boolean> hasPermissions) {
        validateFields(hasPermissions);
        this.hasPermissions = Collections.unmodifiableMap(hasPermissions);
    }

    @JsonProperty("hasPermissions")
    public Map<ResourceIdentifier, Boolean> getHasPermissions() {
        return hasPermissions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanCancelJobsInBuildsResult
                        && equalTo((CanCancelJobsInBuildsResult) other));
    }

    private boolean equalTo(CanCancelJobsInBuildsResult other) {
        // Different cached hashes already prove the maps differ; the full map comparison runs only
        // when either hash is uncached or the two match.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return hasPermissions.equals(other.hasPermissions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A map's hash is the sum of its entry hashes, so it does not depend on insertion
            // order, just as map equality ignores order.
            result = hasPermissions.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CanCancelJobsInBuildsResult{hasPermissions: " + hasPermissions + "}";
    }

    /**
     * The builder copies the argument into a new LinkedHashMap, so the result does not follow
     * later changes to the caller's map.
     */
    public static CanCancelJobsInBuildsResult of(Map<ResourceIdentifier, Boolean> hasPermissions) {
        return builder().hasPermissions(hasPermissions).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Boolean> hasPermissions) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, hasPermissions, "hasPermissions");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so a JSON object without hasPermissions, or a builder never given entries,
         * yields an empty map instead of a validation error.
         */
        private Map<ResourceIdentifier, Boolean> hasPermissions = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanCancelJobsInBuildsResult other) {
            checkNotBuilt();
            hasPermissions(other.getHasPermissions());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the current map as it is instead of reaching the
         * null check below.
         */
        @JsonSetter(value = "hasPermissions", nulls = Nulls.SKIP)
        public Builder hasPermissions(@Nonnull Map<ResourceIdentifier, Boolean> hasPermissions) {
            checkNotBuilt();
            // Drops any entries added earlier; the copy keeps the argument's iteration order.
            this.hasPermissions =
                    new LinkedHashMap<>(Preconditions.checkNotNull(hasPermissions, "hasPermissions cannot be null"));
            return this;
        }

        /**
         * Later values win for repeated keys: starting from {A=true}, putAll({A=false, B=true})
         * gives {A=false, B=true}, and A keeps its first position.
         */
        public Builder putAllHasPermissions(@Nonnull Map<ResourceIdentifier, Boolean> hasPermissions) {
            checkNotBuilt();
            this.hasPermissions.putAll(Preconditions.checkNotNull(hasPermissions, "hasPermissions cannot be null"));
            return this;
        }

        /**
         * The primitive value is boxed for the map; putting an existing key replaces its value
         * without moving it in the order.
         */
        public Builder hasPermissions(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            this.hasPermissions.put(key, value);
            return this;
        }

        @CheckReturnValue
        public CanCancelJobsInBuildsResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's own map is passed; it stays fixed only because _buildInvoked now makes
            // every mutator throw.
            return new CanCancelJobsInBuildsResult(hasPermissions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
