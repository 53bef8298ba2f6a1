/*
 * An immutable request value made of a Branch and a set of DatasetPropertiesRequest, created only
 * through its nested Builder, which Jackson also uses to deserialize. The builder gathers both
 * values. build() passes them to the private constructor, which rejects nulls and keeps the set as
 * an unmodifiable view. The builder then refuses all further calls. Equality and hashing cover
 * both fields, and the hash is cached once computed.
 */
package com.palantir.foundry.build2.api;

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

@Unsafe
@JsonDeserialize(
        builder = TranslateDatasetPropertiesRequest.Builder.class
)
public final class TranslateDatasetPropertiesRequest {
    private final Branch branch;

    private final Set<DatasetPropertiesRequest> datasetPropertiesRequests;

    private TranslateDatasetPropertiesRequest(Branch branch,
            Set<DatasetPropertiesRequest> datasetPropertiesRequests) {
        // The branch has no default, so a builder that never set it fails here. That is the case
        // validateFields reports by name.
        validateFields(branch, datasetPropertiesRequests);
        this.branch = branch;
        // This wraps the builder's own set rather than copying it. The builder's single-use flag
        // is what keeps the set from changing afterwards.
        this.datasetPropertiesRequests = Collections.unmodifiableSet(datasetPropertiesRequests);
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("datasetPropertiesRequests")
    public Set<DatasetPropertiesRequest> getDatasetPropertiesRequests() {
        return datasetPropertiesRequests;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof TranslateDatasetPropertiesRequest
                        && equalTo((TranslateDatasetPropertiesRequest) other));
    }

    private int memoizedHashCode;

    private boolean equalTo(TranslateDatasetPropertiesRequest other) {
        // If both cached hashes exist and differ, the objects cannot be equal, so the field
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branch.equals(other.branch)
                && datasetPropertiesRequests.equals(other.datasetPropertiesRequests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For a branch hash b and an empty set (hash 0), the result is 31 * (31 + b) + 0 = 961
            // + 31 * b.
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + datasetPropertiesRequests.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "TranslateDatasetPropertiesRequest{" + "branch: " + branch + ", "
                + "datasetPropertiesRequests: " + datasetPropertiesRequests + "}";
    }

    public static TranslateDatasetPropertiesRequest of(Branch branch,
            Set<DatasetPropertiesRequest> datasetPropertiesRequests) {
        return builder().branch(branch).datasetPropertiesRequests(datasetPropertiesRequests).build();
    }

    private static void validateFields(Branch branch,
            Set<DatasetPropertiesRequest> datasetPropertiesRequests) {
        List<String> missingFields = null;
        // Fields are checked in declaration order, so both missing would report ["branch",
        // "datasetPropertiesRequests"]. With the builder's empty-set default, usually only
        // "branch" can be missing.
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetPropertiesRequests,
                "datasetPropertiesRequests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue,
            String fieldName) {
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * This stays null until branch() is called. Unlike the set, it has no default.
         */
        private Branch branch;

        private Set<DatasetPropertiesRequest> datasetPropertiesRequests = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * This copies through the normal setters, so the non-null check on branch applies again
         * here.
         */
        public Builder from(TranslateDatasetPropertiesRequest other) {
            checkNotBuilt();
            branch(other.getBranch());
            datasetPropertiesRequests(other.getDatasetPropertiesRequests());
            return this;
        }

        /**
         * No Nulls.SKIP here, so a JSON null for branch reaches the setter and fails its null
         * check; an absent property is caught instead at build().
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * This replaces the whole set. A JSON null is skipped, which leaves the current set, empty
         * by default.
         */
        @JsonSetter(
                value = "datasetPropertiesRequests",
                nulls = Nulls.SKIP
        )
        public Builder datasetPropertiesRequests(
                @Nonnull Iterable<DatasetPropertiesRequest> datasetPropertiesRequests) {
            checkNotBuilt();
            this.datasetPropertiesRequests = ConjureCollections.newSet(
                    Preconditions.checkNotNull(datasetPropertiesRequests, "datasetPropertiesRequests cannot be null"));
            return this;
        }

        /**
         * This appends to the collected set instead of replacing it. Entries equal to existing
         * ones are not duplicated.
         */
        public Builder addAllDatasetPropertiesRequests(
                @Nonnull Iterable<DatasetPropertiesRequest> datasetPropertiesRequests) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetPropertiesRequests,
                    Preconditions.checkNotNull(datasetPropertiesRequests, "datasetPropertiesRequests cannot be null"));
            return this;
        }

        /**
         * This adds a single request to the current set.
         */
        public Builder datasetPropertiesRequests(DatasetPropertiesRequest datasetPropertiesRequests) {
            checkNotBuilt();
            this.datasetPropertiesRequests.add(datasetPropertiesRequests);
            return this;
        }

        @CheckReturnValue
        public TranslateDatasetPropertiesRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so even a failed build() leaves
            // the builder unusable.
            _buildInvoked = true;
            return new TranslateDatasetPropertiesRequest(branch, datasetPropertiesRequests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
