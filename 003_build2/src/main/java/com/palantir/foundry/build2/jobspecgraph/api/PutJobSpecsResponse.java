/*
 * Immutable JSON response carrying one required set of job spec and branch pairs. It is created
 * through a nested Builder that Jackson also uses when reading JSON. The builder collects
 * elements, and build() passes them to the private constructor, which rejects null and exposes the
 * set read-only. After that the builder refuses further use. Equality and hashing delegate to the
 * set, and the hash is cached after it is first computed.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.JobSpecAndBranch;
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

@JsonDeserialize(builder = PutJobSpecsResponse.Builder.class)
@Unsafe
public final class PutJobSpecsResponse {
    /**
     * Read-only view over the builder's set. The builder ignores unknown JSON properties, so only
     * this field is read.
     */
    private final Set<JobSpecAndBranch> putJobSpecs;

    private int memoizedHashCode;

    private PutJobSpecsResponse(Set<JobSpecAndBranch> putJobSpecs) {
        this.validateFields(putJobSpecs);
        this.putJobSpecs = Collections.unmodifiableSet(putJobSpecs);
    }

    @JsonProperty("putJobSpecs")
    public Set<JobSpecAndBranch> getPutJobSpecs() {
        return putJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutJobSpecsResponse && this.equalTo((PutJobSpecsResponse) other));
    }

    private boolean equalTo(PutJobSpecsResponse other) {
        // Rejects quickly when both cached hashes exist and differ. Zero means not cached, so the
        // check falls back to set equality.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.putJobSpecs.equals(other.putJobSpecs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is the set's own hash. An empty set gives 0, and because 0 reads as not
            // cached, it is recomputed on every call.
            result = putJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        return "PutJobSpecsResponse{" + "putJobSpecs: " + putJobSpecs + "}";
    }

    public static PutJobSpecsResponse of(Set<JobSpecAndBranch> putJobSpecs) {
        return builder().putJobSpecs(putJobSpecs).build();
    }

    /**
     * Throws with the missing field name when the set is null; an empty set passes.
     */
    private static void validateFields(Set<JobSpecAndBranch> putJobSpecs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, putJobSpecs, "putJobSpecs");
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
         * Starts empty, so building without adding anything yields a response with an empty set.
         */
        private Set<JobSpecAndBranch> putJobSpecs = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(PutJobSpecsResponse other) {
            checkNotBuilt();
            putJobSpecs(other.getPutJobSpecs());
            return this;
        }

        /**
         * JSON setter that replaces the set; a JSON null is skipped and the current set is kept.
         */
        @JsonSetter(
                value = "putJobSpecs",
                nulls = Nulls.SKIP)
        public Builder putJobSpecs(@Nonnull Iterable<JobSpecAndBranch> putJobSpecs) {
            checkNotBuilt();
            this.putJobSpecs =
                    ConjureCollections.newSet(Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        /**
         * Appends without clearing, and duplicates by equals collapse.
         */
        public Builder addAllPutJobSpecs(@Nonnull Iterable<JobSpecAndBranch> putJobSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.putJobSpecs, Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        public Builder putJobSpecs(JobSpecAndBranch putJobSpecs) {
            checkNotBuilt();
            this.putJobSpecs.add(putJobSpecs);
            return this;
        }

        /**
         * Marks the builder as spent before constructing, so further setter calls or a second
         * build fail and the wrapped set stays fixed.
         */
        @CheckReturnValue
        public PutJobSpecsResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PutJobSpecsResponse(putJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
