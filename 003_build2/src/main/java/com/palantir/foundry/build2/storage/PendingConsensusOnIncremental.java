/*
 * Pairs a job id with a map from input resource identifiers to incremental input resolutions, and
 * both are required. Instances come only from the nested Builder, used directly, through of(), or
 * by Jackson. The builder gathers entries into an insertion-ordered map, and build() passes it to
 * the private constructor, which rejects null fields and wraps the map read-only. Equality and
 * hashing cover both fields, and the hash is cached after its first use.
 */
package com.palantir.foundry.build2.storage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.IncrementalInputResolution;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = PendingConsensusOnIncremental.Builder.class)
public final class PendingConsensusOnIncremental {
    private final Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions;

    private final UUID jobRid;

    private PendingConsensusOnIncremental(
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions, UUID jobRid) {
        validateFields(incrementalInputResolutions, jobRid);
        // A read-only view over the builder's map; build() has already marked the builder as
        // built, so its methods can no longer change the entries.
        this.incrementalInputResolutions = Collections.unmodifiableMap(incrementalInputResolutions);
        this.jobRid = jobRid;
    }

    @JsonProperty("incrementalInputResolutions")
    public Map<ResourceIdentifier, IncrementalInputResolution> getIncrementalInputResolutions() {
        return incrementalInputResolutions;
    }

    @Safe
    @JsonProperty("jobRid")
    public UUID getJobRid() {
        return jobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PendingConsensusOnIncremental
                        && equalTo((PendingConsensusOnIncremental) other));
    }

    /**
     * Cached hash where 0 means not yet computed; a real hash of 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private boolean equalTo(PendingConsensusOnIncremental other) {
        // An early false is possible only when both hashes are cached and differ; otherwise the
        // fields are compared.
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality ignores insertion order, so two instances whose maps hold the same entries
        // added in different orders are equal.
        return incrementalInputResolutions.equals(other.incrementalInputResolutions)
                && jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        if (memoizedHashCode == 0) {
            int hashCode = 1;
            // The map's hash depends only on its entries, not their order, which keeps the hash
            // consistent with equals.
            hashCode = 31 * hashCode + incrementalInputResolutions.hashCode();
            hashCode = 31 * hashCode + jobRid.hashCode();
            this.memoizedHashCode = hashCode;
        }
        return memoizedHashCode;
    }

    @Override
    public String toString() {
        return "PendingConsensusOnIncremental{" + "incrementalInputResolutions: " + incrementalInputResolutions
                + ", jobRid: " + jobRid + "}";
    }

    /**
     * A shortcut through the builder, so the same null checks and validation apply.
     */
    public static PendingConsensusOnIncremental of(
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions,
            @Safe UUID jobRid) {
        return builder()
                .incrementalInputResolutions(incrementalInputResolutions)
                .jobRid(jobRid)
                .build();
    }

    /**
     * Through the builder the map is never null, since it starts empty and its setters reject
     * null, so in practice a missing jobRid gives missingFields [jobRid].
     */
    private static void validateFields(
            Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions, UUID jobRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, incrementalInputResolutions, "incrementalInputResolutions");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Allocated only on the first missing field; a capacity of 2 matches the field
                // count.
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
         * An insertion-ordered map that starts empty, so a payload without this property builds
         * with an empty map and iteration and toString follow the order of insertion.
         */
        private Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions = new LinkedHashMap<>();

        @Safe
        private UUID jobRid;

        /**
         * Set by build(); all mutators check it, so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces any entries already in the builder with the other instance's map, then copies
         * its jobRid.
         */
        public Builder from(PendingConsensusOnIncremental other) {
            checkNotBuilt();
            incrementalInputResolutions(other.getIncrementalInputResolutions());
            jobRid(other.getJobRid());
            return this;
        }

        /**
         * With Nulls.SKIP, an explicit JSON null keeps the current map instead of failing the null
         * check.
         */
        @JsonSetter(
                value = "incrementalInputResolutions",
                nulls = Nulls.SKIP)
        public Builder incrementalInputResolutions(
                @Nonnull
                        Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
            checkNotBuilt();
            // Copies into a new map, which drops earlier entries and detaches the builder from the
            // caller's map, so later changes to the argument do not reach it.
            this.incrementalInputResolutions = new LinkedHashMap<>(Preconditions.checkNotNull(
                    incrementalInputResolutions, "incrementalInputResolutions cannot be null"));
            return this;
        }

        public Builder putAllIncrementalInputResolutions(
                @Nonnull
                        Map<ResourceIdentifier, IncrementalInputResolution> incrementalInputResolutions) {
            checkNotBuilt();
            // Merges with existing entries, and a later value wins for a repeated key: putting k
            // to a and then putAll with k to b leaves k mapped to b.
            this.incrementalInputResolutions.putAll(Preconditions.checkNotNull(
                    incrementalInputResolutions, "incrementalInputResolutions cannot be null"));
            return this;
        }

        public Builder incrementalInputResolutions(
                ResourceIdentifier key,
                IncrementalInputResolution value) {
            checkNotBuilt();
            // Adds one entry and replaces the value if the key is already present.
            this.incrementalInputResolutions.put(key, value);
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe UUID jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public PendingConsensusOnIncremental build() {
            // A second call fails here before anything is built.
            checkNotBuilt();
            _buildInvoked = true;
            // A null jobRid is caught in the constructor and reported as a missing field, after
            // this builder is already marked built.
            return new PendingConsensusOnIncremental(incrementalInputResolutions, jobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
