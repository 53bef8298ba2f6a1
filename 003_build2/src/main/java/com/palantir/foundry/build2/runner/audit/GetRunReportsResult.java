/*
 * Holds an unmodifiable map from a resource identifier to a list of resource identifiers, built
 * through the nested Builder, which Jackson also uses when reading JSON. The builder keeps a
 * LinkedHashMap, so iteration follows first-insertion order. runReports(Map) replaces the whole
 * map, putAllRunReports merges into it, and the key/value overload puts a single entry. build
 * passes the map to the private constructor, which validates it and wraps it in an unmodifiable
 * view, then locks the builder. The hash is cached in memoizedHashCode, and equals uses it to
 * reject mismatches early.
 */
package com.palantir.foundry.build2.runner.audit;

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

@JsonDeserialize(builder = GetRunReportsResult.Builder.class)
public final class GetRunReportsResult {
    private final Map<ResourceIdentifier, List<ResourceIdentifier>> runReports;

    /**
     * Zero marks the hash as not yet computed, so a map whose real hash is zero, such as an empty
     * one, is rehashed on every call.
     */
    private int memoizedHashCode;

    private GetRunReportsResult(Map<ResourceIdentifier, List<ResourceIdentifier>> runReports) {
        validateFields(runReports);
        // The unmodifiable wrapper is a view over the builder's LinkedHashMap, not a copy; it
        // stays fixed because the builder refuses changes after build.
        this.runReports = Collections.unmodifiableMap(runReports);
    }

    @JsonProperty("runReports")
    public Map<ResourceIdentifier, List<ResourceIdentifier>> getRunReports() {
        return runReports;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetRunReportsResult
                        && equalTo(((GetRunReportsResult) other)));
    }

    private boolean equalTo(GetRunReportsResult other) {
        // Avoid unnecessary equality computations by checking memoized hashes.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            // Taken only when both hashes are cached and differ; a zero on either side falls
            // through to the full map comparison.
            return false;
        }
        return this.runReports.equals(other.runReports);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Example: an empty map hashes to 0, so the stored value stays 0 and every call
            // recomputes it.
            result = this.runReports.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "GetRunReportsResult{" + "runReports: " + runReports + "}";
    }

    public static GetRunReportsResult of(Map<ResourceIdentifier, List<ResourceIdentifier>> runReports) {
        // A null map fails the builder's null check with "runReports cannot be null" before
        // validation runs.
        return builder().runReports(runReports).build();
    }

    private static void validateFields(Map<ResourceIdentifier, List<ResourceIdentifier>> runReports) {
        List<String> missingFields = null;
        // Through the builder the map is never null, since it starts empty and the map-taking
        // setters reject null, so this check passes for builder-made instances.
        missingFields = addFieldIfMissing(missingFields, runReports, "runReports");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Starts empty, so an unset field builds a result with an empty map; the linked map keeps
         * the order in which keys were first added.
         */
        private Map<ResourceIdentifier, List<ResourceIdentifier>> runReports = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(GetRunReportsResult other) {
            checkNotBuilt();
            // Uses the replacing setter, so entries added before from are discarded.
            runReports(other.getRunReports());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null keeps the empty default and never reaches the null check.
         */
        @JsonSetter(value = "runReports", nulls = Nulls.SKIP)
        public Builder runReports(@Nonnull Map<ResourceIdentifier, List<ResourceIdentifier>> runReports) {
            checkNotBuilt();
            // Copying into a new LinkedHashMap keeps later changes to the caller's map out of the
            // builder, and the copy takes the source map's iteration order.
            this.runReports = new LinkedHashMap<>(
                    Preconditions.checkNotNull(runReports, "runReports cannot be null"));
            return this;
        }

        public Builder putAllRunReports(@Nonnull Map<ResourceIdentifier, List<ResourceIdentifier>> runReports) {
            checkNotBuilt();
            // Keys already present take the incoming list, so the later value wins for duplicates.
            this.runReports.putAll(Preconditions.checkNotNull(runReports, "runReports cannot be null"));
            return this;
        }

        public Builder runReports(ResourceIdentifier key, List<ResourceIdentifier> value) {
            checkNotBuilt();
            // A repeated key replaces its list instead of appending to it: putting a with [x] and
            // then a with [y] leaves a mapped to [y].
            this.runReports.put(key, value);
            return this;
        }

        @CheckReturnValue
        public GetRunReportsResult build() {
            checkNotBuilt();
            // Set before construction, so the builder is locked even if validation throws.
            _buildInvoked = true;
            return new GetRunReportsResult(runReports);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
