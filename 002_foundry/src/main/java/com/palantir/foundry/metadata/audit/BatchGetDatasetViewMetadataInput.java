/*
 * Wraps a set of per-view metadata requests as one immutable batch that Jackson reads and writes
 * under the single property "requests". The nested Builder collects requests into a mutable set,
 * either replacing its contents or adding to them. build() passes that set to the constructor,
 * which checks that it is present and exposes it through a read-only view. Because the builder
 * starts with an empty set, a batch built with no requests holds an empty set rather than failing.
 */
package com.palantir.foundry.metadata.audit;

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

@Unsafe
@JsonDeserialize(builder = BatchGetDatasetViewMetadataInput.Builder.class)
public final class BatchGetDatasetViewMetadataInput {
    private final Set<GetDatasetViewMetadataInput> requests;

    private int memoizedHashCode;

    private BatchGetDatasetViewMetadataInput(Set<GetDatasetViewMetadataInput> requests) {
        validateFields(requests);
        // The view wraps the builder's set. After build() the builder refuses every further call,
        // so the set is not changed through the builder.
        this.requests = Collections.unmodifiableSet(requests);
    }

    @JsonProperty("requests")
    public Set<GetDatasetViewMetadataInput> getRequests() {
        return requests;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BatchGetDatasetViewMetadataInput
                        && equalTo((BatchGetDatasetViewMetadataInput) other));
    }

    private boolean equalTo(BatchGetDatasetViewMetadataInput other) {
        // If both sides have cached hashes and they differ, the batches cannot be equal, so the
        // set comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so two batches holding the same requests added in different
        // orders are equal.
        return requests.equals(other.requests);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A Set's hash is the sum of its elements' hashes, so an empty batch hashes to 0 and
            // is recomputed on each call, which only costs time.
            result = requests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "BatchGetDatasetViewMetadataInput{" + "requests: " + requests + "}";
    }

    /**
     * Goes through the builder, so the given set is copied into a new set and a null argument is
     * rejected by the setter.
     */
    public static BatchGetDatasetViewMetadataInput of(Set<GetDatasetViewMetadataInput> requests) {
        return builder().requests(requests).build();
    }

    private static void validateFields(Set<GetDatasetViewMetadataInput> requests) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, requests, "requests");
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
         * Starts empty rather than null, so build() always has a set and validateFields never
         * finds requests missing when the builder is used.
         */
        private Set<GetDatasetViewMetadataInput> requests = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(BatchGetDatasetViewMetadataInput other) {
            checkNotBuilt();
            requests(other.getRequests());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for requests leaves the current set in place, so the input
         * deserializes as an empty batch.
         */
        @JsonSetter(
                value = "requests",
                nulls = Nulls.SKIP)
        public Builder requests(@Nonnull Iterable<GetDatasetViewMetadataInput> requests) {
            checkNotBuilt();
            // Replaces rather than merges: requests added to this builder earlier are dropped, and
            // the argument is copied into a new set, so duplicates in it collapse to one.
            this.requests = ConjureCollections.newSet(Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        public Builder addAllRequests(@Nonnull Iterable<GetDatasetViewMetadataInput> requests) {
            checkNotBuilt();
            // Appends to the existing set; a request equal to one already present is not added
            // again.
            ConjureCollections.addAll(
                    this.requests, Preconditions.checkNotNull(requests, "requests cannot be null"));
            return this;
        }

        public Builder requests(GetDatasetViewMetadataInput requests) {
            checkNotBuilt();
            this.requests.add(requests);
            return this;
        }

        @CheckReturnValue
        public BatchGetDatasetViewMetadataInput build() {
            checkNotBuilt();
            // Marked before construction, so every later call on this builder fails its state
            // check.
            _buildInvoked = true;
            return new BatchGetDatasetViewMetadataInput(requests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
