/*
 * Holds one immutable change event for a job-spec graph: an offset string, sets of job specs put
 * and job-spec rids removed, and an optional set of removed output datasets per branch. Values are
 * collected in the mutable Builder, either by chained setter calls or by Jackson, which
 * deserializes through the Builder's @JsonSetter methods. build() hands the Builder's collections
 * to the private constructor, which checks required fields and wraps the sets as read-only views.
 * Each Builder builds at most once, and equality and hashing cover all four fields with a cached
 * hash.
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
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson reads this type through Builder, so JSON input passes the same null checks and field
 * validation as instances built in code.
 */
@Unsafe
@JsonDeserialize(
        builder = JobSpecEvent.Builder.class
)
public final class JobSpecEvent {
    /**
     * Required, and the only field the Builder leaves null until it is set, so in practice it is
     * the field validateFields reports missing.
     */
    private final String offset;

    private final Set<JobSpecAndBranch> putJobSpecs;

    private final Set<ResourceIdentifier> removedJobSpecRids;

    /**
     * Optional rather than a nullable set; Optional.empty() is the Builder default and is not
     * equal to Optional.of(an empty set) when events are compared.
     */
    private final Optional<Set<BranchAndOutputDatasetRids>> removedOutputDatasetRids;

    /**
     * Cached hashCode where 0 means not yet computed, so an event whose real hash is 0 recomputes
     * it on every call.
     */
    private int memoizedHashCode;

    private JobSpecEvent(
            String offset,
            Set<JobSpecAndBranch> putJobSpecs,
            Set<ResourceIdentifier> removedJobSpecRids,
            Optional<Set<BranchAndOutputDatasetRids>> removedOutputDatasetRids) {
        // Validation runs before any field is assigned, so a missing field throws before a partly
        // set instance exists.
        validateFields(offset, putJobSpecs, removedJobSpecRids, removedOutputDatasetRids);
        this.offset = offset;
        // unmodifiableSet gives a read-only view, not a copy; the underlying set still belongs to
        // the Builder, which checkNotBuilt stops from changing after build().
        this.putJobSpecs = Collections.unmodifiableSet(putJobSpecs);
        this.removedJobSpecRids = Collections.unmodifiableSet(removedJobSpecRids);
        // The Optional and its set are stored as given, so a set passed to the Builder's Set
        // overload stays shared with the caller who passed it.
        this.removedOutputDatasetRids = removedOutputDatasetRids;
    }

    @JsonProperty("offset")
    @Safe
    public String getOffset() {
        return offset;
    }

    @JsonProperty("putJobSpecs")
    public Set<JobSpecAndBranch> getPutJobSpecs() {
        return putJobSpecs;
    }

    @JsonProperty("removedJobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getRemovedJobSpecRids() {
        return removedJobSpecRids;
    }

    @JsonProperty("removedOutputDatasetRids")
    public Optional<Set<BranchAndOutputDatasetRids>> getRemovedOutputDatasetRids() {
        return removedOutputDatasetRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof JobSpecEvent && equalTo((JobSpecEvent) other));
    }

    private boolean equalTo(JobSpecEvent other) {
        // Equal objects must have equal hashes, so two different cached non-zero hashes prove
        // inequality without comparing the sets; if either hash is uncached the full comparison
        // runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return offset.equals(other.offset) && putJobSpecs.equals(other.putJobSpecs) && removedJobSpecRids.equals(other.removedJobSpecRids) && removedOutputDatasetRids.equals(other.removedOutputDatasetRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Starting from 1 and multiplying by 31 per field in declaration order gives 31^4 +
        // 31^3*h(offset) + 31^2*h(putJobSpecs) + 31*h(removedJobSpecRids) +
        // h(removedOutputDatasetRids), with int overflow wrapping.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + offset.hashCode();
            hash = 31 * hash + putJobSpecs.hashCode();
            hash = 31 * hash + removedJobSpecRids.hashCode();
            hash = 31 * hash + removedOutputDatasetRids.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including putJobSpecs and removedOutputDatasetRids, which carry no
        // @Safe mark; hence the @Unsafe on this method.
        return "JobSpecEvent{"
                + "offset: " + offset
                + ", putJobSpecs: " + putJobSpecs
                + ", removedJobSpecRids: " + removedJobSpecRids
                + ", removedOutputDatasetRids: " + removedOutputDatasetRids
                + "}";
    }

    private static void validateFields(
            String offset,
            Set<JobSpecAndBranch> putJobSpecs,
            Set<ResourceIdentifier> removedJobSpecRids,
            Optional<Set<BranchAndOutputDatasetRids>> removedOutputDatasetRids) {
        // The list is created only when the first missing field is found, so the all-present case
        // allocates nothing and a null list at the end means success.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, offset, "offset");
        missingFields = addFieldIfMissing(missingFields, putJobSpecs, "putJobSpecs");
        missingFields = addFieldIfMissing(missingFields, removedJobSpecRids, "removedJobSpecRids");
        missingFields = addFieldIfMissing(missingFields, removedOutputDatasetRids, "removedOutputDatasetRids");
        // All missing names are gathered before throwing, so one exception lists every gap rather
        // than stopping at the first.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is non-null; otherwise appends fieldName, creating a
     * list sized for the four fields on first use.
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

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private String offset;

        /**
         * Collections start empty, so an event built without setting them gets empty sets and
         * empty Optional, and only offset can fail validation.
         */
        private Set<JobSpecAndBranch> putJobSpecs = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> removedJobSpecRids = ConjureCollections.newSet();

        private Optional<Set<BranchAndOutputDatasetRids>> removedOutputDatasetRids = Optional.empty();

        private Builder() {}

        /**
         * Goes through the public setters, so every field's earlier builder value is replaced and
         * the same null checks apply as for direct calls.
         */
        public Builder from(JobSpecEvent other) {
            checkNotBuilt();
            offset(other.getOffset());
            putJobSpecs(other.getPutJobSpecs());
            removedJobSpecRids(other.getRemovedJobSpecRids());
            removedOutputDatasetRids(other.getRemovedOutputDatasetRids());
            return this;
        }

        @JsonSetter("offset")
        public Builder offset(@Nonnull @Safe String offset) {
            checkNotBuilt();
            this.offset = Preconditions.checkNotNull(offset, "offset cannot be null");
            return this;
        }

        @JsonSetter(
                value = "putJobSpecs",
                nulls = Nulls.SKIP
        )
        public Builder putJobSpecs(@Nonnull Iterable<JobSpecAndBranch> putJobSpecs) {
            checkNotBuilt();
            // Replaces whatever was collected before: addAllPutJobSpecs([a]) followed by
            // putJobSpecs([b]) leaves only b. With Nulls.SKIP a JSON null skips this setter and
            // keeps the current set.
            this.putJobSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        public Builder addAllPutJobSpecs(@Nonnull Iterable<JobSpecAndBranch> putJobSpecs) {
            checkNotBuilt();
            // Adds to the existing set instead of replacing it; elements already present are not
            // stored twice.
            ConjureCollections.addAll(this.putJobSpecs, Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        public Builder putJobSpecs(JobSpecAndBranch putJobSpecs) {
            checkNotBuilt();
            // Single-element overload: adds to the current set and, unlike the Iterable overload,
            // keeps what is already there.
            this.putJobSpecs.add(putJobSpecs);
            return this;
        }

        @JsonSetter(
                value = "removedJobSpecRids",
                nulls = Nulls.SKIP
        )
        public Builder removedJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> removedJobSpecRids) {
            checkNotBuilt();
            this.removedJobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(removedJobSpecRids, "removedJobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllRemovedJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> removedJobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.removedJobSpecRids, Preconditions.checkNotNull(removedJobSpecRids, "removedJobSpecRids cannot be null"));
            return this;
        }

        public Builder removedJobSpecRids(@Safe ResourceIdentifier removedJobSpecRids) {
            checkNotBuilt();
            this.removedJobSpecRids.add(removedJobSpecRids);
            return this;
        }

        @JsonSetter(
                value = "removedOutputDatasetRids",
                nulls = Nulls.SKIP
        )
        public Builder removedOutputDatasetRids(@Nonnull Optional<? extends Set<BranchAndOutputDatasetRids>> removedOutputDatasetRids) {
            checkNotBuilt();
            // map(Function.identity()) only re-types Optional<? extends Set> as Optional<Set>; the
            // contained set is the caller's own.
            this.removedOutputDatasetRids = Preconditions.checkNotNull(removedOutputDatasetRids, "removedOutputDatasetRids cannot be null").map(Function.identity());
            return this;
        }

        public Builder removedOutputDatasetRids(@Nonnull Set<BranchAndOutputDatasetRids> removedOutputDatasetRids) {
            checkNotBuilt();
            // Optional.of cannot hold null, so checkNotNull first reports a null argument with a
            // named message.
            this.removedOutputDatasetRids = Optional.of(Preconditions.checkNotNull(removedOutputDatasetRids, "removedOutputDatasetRids cannot be null"));
            return this;
        }

        @CheckReturnValue
        public JobSpecEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so if build() throws for a missing
            // field this builder cannot be retried and a new one is needed.
            this._buildInvoked = true;
            return new JobSpecEvent(offset, putJobSpecs, removedJobSpecRids, removedOutputDatasetRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and false by default; once true, every setter and build() fail through
         * checkNotBuilt.
         */
        boolean _buildInvoked;
    }
}
