/*
 * Holds an immutable request that names datasets whose upstream job specs are wanted, the branch
 * with its ordered fallbacks used to resolve them, datasets to skip, and an optional depth limit.
 * Callers and Jackson both go through the nested Builder: setters fill mutable fields, and build()
 * locks the builder and passes the values to the private constructor. That constructor checks for
 * nulls and wraps both sets read-only. equals and hashCode compare all four fields, and the hash
 * is cached after its first computation so later calls and comparisons of unequal hashes are
 * cheap.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson deserializes JSON through Builder rather than a constructor, so every JSON field lands
 * in a builder setter and build() produces the instance.
 */
@Unsafe
@JsonDeserialize(builder = GetUpstreamJobSpecsRequest.Builder.class)
public final class GetUpstreamJobSpecsRequest {
    private final Set<ResourceIdentifier> datasetRids;

    private final BranchFallbacks branchFallbacks;

    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    private final OptionalInt depth;

    /**
     * Zero means not yet computed; hashCode fills it lazily and equalTo reads it. A real hash of
     * zero is simply recomputed on each call.
     */
    private int memoizedHashCode;

    private GetUpstreamJobSpecsRequest(Set<ResourceIdentifier> datasetRids, BranchFallbacks branchFallbacks, Set<ResourceIdentifier> datasetRidsToIgnore, OptionalInt depth) {
        // Validation runs before any field is assigned, so a null argument fails here with every
        // missing field listed at once rather than with a later NullPointerException. The sets are
        // wrapped read-only, and the builder holding them is locked by build(), so its setters can
        // no longer reach them.
        validateFields(datasetRids, branchFallbacks, datasetRidsToIgnore, depth);
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
        this.depth = depth;
    }

    /**
     * @return The datasets to get job specs for.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    /**
     * @return The branch plus ordered fallback branches used to resolve
     * the JobSpec of an input dataset.
     */
    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    /**
     * @return The datasets to ignore when calculating the upstream job specs.
     */
    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    /**
     * @return An optional max-depth to which dependencies are followed
     * to construct the graph; unset by default (`OptionalInt.empty()`).
     */
    @JsonProperty("depth")
    @Safe
    public OptionalInt getDepth() {
        return depth;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetUpstreamJobSpecsRequest && equalTo((GetUpstreamJobSpecsRequest) other));
    }

    private boolean equalTo(GetUpstreamJobSpecsRequest other) {
        // The objects can be rejected without comparing fields only when both hashes are already
        // cached and differ; a zero on either side means not computed, so the full comparison
        // runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && branchFallbacks.equals(other.branchFallbacks)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore)
                && depth.equals(other.depth);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the four field hashes in declaration order with multiplier 31: with field
            // hashes a, b, c, d the result is (((31 + a) * 31 + b) * 31 + c) * 31 + d, and int
            // overflow wraps silently. Reordering the fields changes the hash.
            int hash = 1;
            hash = 31 * hash + datasetRids.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + datasetRidsToIgnore.hashCode();
            hash = 31 * hash + depth.hashCode();
            result = hash;
            // Every thread computes the same number from the final fields, so concurrent writes to
            // the cache store the same value.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetUpstreamJobSpecsRequest{" + "datasetRids: " + datasetRids + ", branchFallbacks: " + branchFallbacks + ", datasetRidsToIgnore: " + datasetRidsToIgnore + ", depth: " + depth + "}";
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids, BranchFallbacks branchFallbacks, Set<ResourceIdentifier> datasetRidsToIgnore, OptionalInt depth) {
        // The list stays null until a field is missing, so the all-present path allocates nothing.
        // For example, a builder that never set branchFallbacks fails with missingFields =
        // [branchFallbacks].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        missingFields = addFieldIfMissing(missingFields, depth, "depth");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is non-null; otherwise it appends the name, creating
     * the list, sized for the four fields, on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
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
         * Both sets and depth start with non-null defaults, so leaving them unset is not an error;
         * branchFallbacks starts null and must be set before build().
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        @Safe private OptionalInt depth = OptionalInt.empty();

        /**
         * Set by build(). Every mutator and build itself check it first, so a builder yields at
         * most one instance and cannot alter the sets that instance wraps.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Goes through the replacing setters, so values already on this builder are overwritten
         * rather than merged.
         */
        public Builder from(GetUpstreamJobSpecsRequest other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            depth(other.getDepth());
            return this;
        }

        /**
         * The datasets to get job specs for.
         * <p>
         * If datasetRids is not set, defaults to an empty set.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP
        )
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the current set with one built from the argument, dropping anything added
            // earlier. A JSON null is skipped and keeps the current set.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null")); return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Adds to the existing set instead of replacing it; duplicates collapse because the
            // target is a set.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null")); return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * The branch plus ordered fallback branches used to resolve
         * the JobSpec of an input dataset.
         * <p>
         * This field is required and has no default value.
         */
        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null"); return this;
        }

        /**
         * The datasets to ignore when calculating the upstream job specs.
         * <p>
         * If datasetRidsToIgnore is not set, defaults to an empty set.
         */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP
        )
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null")); return this;
        }

        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null")); return this;
        }

        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        /**
         * An optional max-depth to which dependencies are followed
         * to construct the graph.
         * <p>
         * If depth is not set, defaults to an empty Optional.
         */
        @JsonSetter(
                value = "depth",
                nulls = Nulls.SKIP
        )
        public Builder depth(@Nonnull @Safe OptionalInt depth) {
            checkNotBuilt();
            this.depth = Preconditions.checkNotNull(depth, "depth cannot be null"); return this;
        }

        /**
         * Wraps a plain int without a range check, so zero or a negative value is stored as given.
         */
        public Builder depth(@Safe int depth) {
            checkNotBuilt();
            this.depth = OptionalInt.of(depth);
            return this;
        }

        @CheckReturnValue
        public GetUpstreamJobSpecsRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new GetUpstreamJobSpecsRequest(datasetRids, branchFallbacks, datasetRidsToIgnore, depth);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
