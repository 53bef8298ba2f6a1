/*
 * Immutable response value that maps each dataset resource identifier to its DatasetBuildPolicy,
 * built through the nested Builder or by Jackson from JSON. The builder accumulates entries in a
 * LinkedHashMap, and build() hands that map to the private constructor. The constructor rejects a
 * null map and exposes a read-only view of it. The builder therefore refuses all calls once
 * build() has run, so the view cannot change underneath the instance. Equality and the cached hash
 * depend only on the map's entries, and the class is marked Unsafe for logging.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.manager.api.DatasetBuildPolicy;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = GetBuildPoliciesResult.Builder.class)
public final class GetBuildPoliciesResult {
    private final Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies;

    private int memoizedHashCode;

    private GetBuildPoliciesResult(Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies) {
        validateFields(buildPolicies);
        // The read-only view keeps the builder map's insertion order when iterating, and it would
        // reflect later builder changes if checkNotBuilt did not forbid them.
        this.buildPolicies = Collections.unmodifiableMap(buildPolicies);
    }

    @JsonProperty("buildPolicies")
    public Map<ResourceIdentifier, DatasetBuildPolicy> getBuildPolicies() {
        return buildPolicies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetBuildPoliciesResult && equalTo((GetBuildPoliciesResult) other));
    }

    private boolean equalTo(GetBuildPoliciesResult other) {
        // Differing cached hashes prove the maps differ, so the entry-by-entry comparison is
        // skipped; if either side has not been hashed yet, the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildPolicies.equals(other.buildPolicies);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A map's hash is the sum of its entry hashes, so two results with the same entries in
            // a different order hash and compare equal; a zero sum is recomputed on each call.
            result = buildPolicies.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every entry, so the text grows with the number of datasets; the Unsafe marking
        // matches the class-level annotation.
        return "GetBuildPoliciesResult{buildPolicies: " + buildPolicies + "}";
    }

    public static GetBuildPoliciesResult of(Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies) {
        return builder().buildPolicies(buildPolicies).build();
    }

    private static void validateFields(Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildPolicies, "buildPolicies");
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Defaults to an empty map, so an unset builder produces a result with no policies rather
         * than failing validation.
         */
        private Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBuildPoliciesResult other) {
            checkNotBuilt();
            buildPolicies(other.getBuildPolicies());
            return this;
        }

        @JsonSetter(value = "buildPolicies", nulls = Nulls.SKIP)
        public Builder buildPolicies(@Nonnull Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies) {
            checkNotBuilt();
            // The LinkedHashMap constructor copies the caller's map, so later changes to that
            // argument do not reach the builder, and any earlier entries are discarded.
            this.buildPolicies = new LinkedHashMap<>(
                    Preconditions.checkNotNull(buildPolicies, "buildPolicies cannot be null"));
            return this;
        }

        public Builder putAllBuildPolicies(@Nonnull Map<ResourceIdentifier, DatasetBuildPolicy> buildPolicies) {
            checkNotBuilt();
            // Merges into the current entries, where a repeated key keeps its original position
            // but takes the new value: putting {A: p1} and then {A: p2} leaves A mapped to p2.
            this.buildPolicies.putAll(Preconditions.checkNotNull(buildPolicies, "buildPolicies cannot be null"));
            return this;
        }

        public Builder buildPolicies(ResourceIdentifier key, DatasetBuildPolicy value) {
            checkNotBuilt();
            // Has no null check, unlike the map-taking setters, and LinkedHashMap accepts a null
            // key or value, so either can end up in the built result.
            this.buildPolicies.put(key, value);
            return this;
        }

        @CheckReturnValue
        public GetBuildPoliciesResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Flagged before the constructor runs, so even a build that fails validation leaves
            // the builder unusable.
            return new GetBuildPoliciesResult(buildPolicies);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
