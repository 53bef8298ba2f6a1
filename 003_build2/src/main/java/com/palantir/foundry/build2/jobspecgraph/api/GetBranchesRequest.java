/*
 * Holds a request made of a set of dataset resource identifiers and a DatasetFilter, read and
 * written as JSON under "datasetRids" and "datasetTypeFilter". Objects are created only by the
 * nested single-use Builder, which is used directly, through of, or by Jackson deserialization.
 * build passes the collected set to the private constructor, which rejects a missing field and
 * wraps the set read-only. equals and hashCode share a lazily cached hash that is used to rule out
 * unequal requests early.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
@JsonDeserialize(builder = GetBranchesRequest.Builder.class)
public final class GetBranchesRequest {
    private final Set<ResourceIdentifier> datasetRids;

    private final DatasetFilter datasetTypeFilter;

    /**
     * Zero marks an uncached hash; a request whose computed hash is 0 is simply recomputed each
     * time.
     */
    private int memoizedHashCode;

    private GetBranchesRequest(Set<ResourceIdentifier> datasetRids, DatasetFilter datasetTypeFilter) {
        // A missing datasetTypeFilter is reported here with SafeIllegalArgumentException before
        // any field is assigned.
        validateFields(datasetRids, datasetTypeFilter);
        // The read-only view wraps the builder's own set; the builder's build-once guard prevents
        // later changes through it.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.datasetTypeFilter = datasetTypeFilter;
    }

    /**
     * Interpretation of datasetRids depends on datasetTypeFilter.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("datasetTypeFilter")
    public DatasetFilter getDatasetTypeFilter() {
        return datasetTypeFilter;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBranchesRequest
                        && equalTo((GetBranchesRequest) other));
    }

    private boolean equalTo(GetBranchesRequest other) {
        // Two requests whose cached hashes are both set and differ cannot be equal, so the set
        // comparison is skipped; otherwise both fields are compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Filter equality follows DatasetFilter.equals: known filters match by identity of the
        // shared constants, and unknown ones by their upper-cased text.
        return datasetRids.equals(other.datasetRids)
                && datasetTypeFilter.equals(other.datasetTypeFilter);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // With set hash a and filter hash b, the result is 961 + 31a + b in wrapping int
            // arithmetic, where b is the hash of the filter's string.
            h = 31 * h + datasetRids.hashCode();
            h = 31 * h + datasetTypeFilter.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        // The filter prints through its toString, which is its stored upper-cased text.
        return "GetBranchesRequest{"
                + "datasetRids: " + datasetRids
                + ", datasetTypeFilter: " + datasetTypeFilter
                + "}";
    }

    public static GetBranchesRequest of(@Safe Set<ResourceIdentifier> datasetRids, DatasetFilter datasetTypeFilter) {
        return builder().datasetRids(datasetRids).datasetTypeFilter(datasetTypeFilter).build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids, DatasetFilter datasetTypeFilter) {
        // The list stays null unless a field is missing; for instance, building with only rids
        // throws with missingFields = [datasetTypeFilter].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, datasetTypeFilter, "datasetTypeFilter");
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
                missingFields = new ArrayList<>(2);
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
         * Defaults to an empty set, so leaving the rids out still builds; only the filter must be
         * set.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private DatasetFilter datasetTypeFilter;

        /**
         * Becomes true on build; after that every setter and build throw, so one builder yields at
         * most one request.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBranchesRequest other) {
            checkNotBuilt();
            // Goes through the replacing setter, so rids added before from are discarded.
            datasetRids(other.getDatasetRids());
            datasetTypeFilter(other.getDatasetTypeFilter());
            return this;
        }

        /**
         * Interpretation of datasetRids depends on datasetTypeFilter.
         */
        @JsonSetter(value = "datasetRids", nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the set rather than merging into it; Jackson skips a JSON null for this
            // property, so the empty default stays.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Merges into the current set; identifiers that are already present are not added
            // again.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        @JsonSetter("datasetTypeFilter")
        public Builder datasetTypeFilter(@Nonnull DatasetFilter datasetTypeFilter) {
            checkNotBuilt();
            // This JSON setter has no null-skip, so an explicit JSON null reaches this check and
            // throws.
            this.datasetTypeFilter = Preconditions.checkNotNull(datasetTypeFilter, "datasetTypeFilter cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetBranchesRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a validation failure still uses up
            // the builder.
            _buildInvoked = true;
            return new GetBranchesRequest(datasetRids, datasetTypeFilter);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
