/*
 * Wraps one set of dataset-and-branch request objects in an immutable value, created only through
 * a single-use Builder that Jackson also uses to deserialize JSON. The Builder's setters replace,
 * extend or add to its set, and build() passes that set to the private constructor, which rejects
 * null and wraps it read-only. Equality compares the sets, with a cached hash code as a quick
 * mismatch test, and once build() has run every further call on that Builder throws.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.jobspecgraph.api.GetJobSpecForDatasetRequest;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@Unsafe
@JsonDeserialize(builder = GetJobSpecsForDatasetsAndBranchesInput.Builder.class)
public final class GetJobSpecsForDatasetsAndBranchesInput {
    /**
     * Read-only view over the set the Builder filled; the getter hands out this view, so callers
     * cannot change it.
     */
    private final Set<GetJobSpecForDatasetRequest> datasetsAndBranches;

    private GetJobSpecsForDatasetsAndBranchesInput(Set<GetJobSpecForDatasetRequest> datasetsAndBranches) {
        validateFields(datasetsAndBranches);
        // The view shares storage with the Builder's set rather than holding its own; it stays
        // fixed only because the Builder rejects every change after build().
        this.datasetsAndBranches = Collections.unmodifiableSet(datasetsAndBranches);
    }

    @JsonProperty("datasetsAndBranches")
    public Set<GetJobSpecForDatasetRequest> getDatasetsAndBranches() {
        return this.datasetsAndBranches;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetJobSpecsForDatasetsAndBranchesInput
                        && equalTo((GetJobSpecsForDatasetsAndBranchesInput) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetsAndBranchesInput other) {
        // Zero means the hash has not been cached yet, so this shortcut needs both sides cached
        // and different; matching hashes still fall through to the full set comparison below.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetsAndBranches.equals(other.datasetsAndBranches);
    }

    /**
     * Cached hash where zero means not yet computed, so a set whose hash is truly zero is
     * recomputed on each call.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = datasetsAndBranches.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetsAndBranchesInput{" + "datasetsAndBranches: " + datasetsAndBranches + "}";
    }

    /**
     * Routes through the Builder, so a null argument fails there with "datasetsAndBranches cannot
     * be null" before validateFields is reached.
     */
    public static GetJobSpecsForDatasetsAndBranchesInput of(Set<GetJobSpecForDatasetRequest> datasetsAndBranches) {
        return builder().datasetsAndBranches(datasetsAndBranches).build();
    }

    private static void validateFields(Set<GetJobSpecForDatasetRequest> datasetsAndBranches) {
        // Names of null fields go into a list created only on the first miss; a null set would
        // give ["datasetsAndBranches"] and an exception carrying it.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetsAndBranches, "datasetsAndBranches");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String name) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(name);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @SuppressWarnings("all")
        boolean _buildInvoked;

        /**
         * Starts empty, so a Builder never given this field builds an instance with an empty set
         * instead of failing validation.
         */
        private Set<GetJobSpecForDatasetRequest> datasetsAndBranches = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetsAndBranchesInput other) {
            checkNotBuilt();
            // Uses the replacing setter, so anything added to this Builder before from() is
            // dropped.
            datasetsAndBranches(other.getDatasetsAndBranches());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore a JSON null here and keep the current set; a null passed
         * directly from Java fails the check below.
         */
        @JsonSetter(
                value = "datasetsAndBranches",
                nulls = Nulls.SKIP)
        public Builder datasetsAndBranches(@javax.annotation.Nonnull Iterable<GetJobSpecForDatasetRequest> datasetsAndBranches) {
            checkNotBuilt();
            this.datasetsAndBranches = ConjureCollections.newSet(Preconditions.checkNotNull(
                    datasetsAndBranches, "datasetsAndBranches cannot be null"));
            return this;
        }

        /**
         * Keeps the elements already present and adds these; an element equal to one already held
         * leaves the set unchanged.
         */
        public Builder addAllDatasetsAndBranches(@javax.annotation.Nonnull Iterable<GetJobSpecForDatasetRequest> datasetsAndBranches) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetsAndBranches, Preconditions.checkNotNull(
                    datasetsAndBranches, "datasetsAndBranches cannot be null"));
            return this;
        }

        public Builder datasetsAndBranches(GetJobSpecForDatasetRequest datasetsAndBranches) {
            checkNotBuilt();
            this.datasetsAndBranches.add(datasetsAndBranches);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public GetJobSpecsForDatasetsAndBranchesInput build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so even a build that throws leaves
            // this Builder unusable.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetsAndBranchesInput(datasetsAndBranches);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
