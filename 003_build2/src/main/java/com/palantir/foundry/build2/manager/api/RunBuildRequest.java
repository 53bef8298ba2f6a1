/*
 * Holds an immutable request describing a build to run: the job specs to build, branch fallbacks,
 * and optional flags, retry settings and free-form parameters. Callers and Jackson deserialization
 * both go through the nested Builder, whose setters fill mutable fields seeded with empty
 * defaults. build() hands those fields to the private constructor, which checks that no field is
 * null and wraps the collections in unmodifiable views. Each builder serves a single build() call,
 * after which every mutator throws. Equality and hashing compare all thirteen fields, and the hash
 * is cached on first use.
 */
package com.palantir.foundry.build2.manager.api;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = RunBuildRequest.Builder.class)
public final class RunBuildRequest {
    /**
     * Never null after construction, but may be empty: the builder starts it as an empty set and
     * validation only rejects null.
     */
    private final Set<@Safe ResourceIdentifier> jobSpecRids;

    private final Optional<@Safe ResourceIdentifier> buildGroupRid;

    /**
     * The only field without a builder default, so build() fails unless branchFallbacks was set,
     * either by its setter or by from().
     */
    private final BranchFallbacks branchFallbacks;

    private final Optional<@Safe Boolean> ignoreBuildPolicy;

    private final Optional<@Safe Boolean> dryRun;

    private final Set<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids;

    private final Optional<@Safe Boolean> forceBuild;

    private final Optional<@Safe Boolean> finishOnFailure;

    /**
     * Empty means no attempt count was given; any int is stored as given, with no range check in
     * this class.
     */
    private final @Safe OptionalInt numRunJobAttempts;

    private final Optional<Duration> retryBackoffDuration;

    /**
     * Values are untyped Objects, kept in insertion order by the builder's LinkedHashMap.
     * Validation checks only that the map itself is non-null, not its keys or values.
     */
    private final Map<String, Object> buildParameters;

    private final Optional<@Safe Boolean> suppressNotifications;

    private final Optional<@Safe Boolean> filterJobSpecs;

    private RunBuildRequest(
            Set<@Safe ResourceIdentifier> jobSpecRids,
            Optional<@Safe ResourceIdentifier> buildGroupRid,
            BranchFallbacks branchFallbacks,
            Optional<@Safe Boolean> ignoreBuildPolicy,
            Optional<@Safe Boolean> dryRun,
            Set<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids,
            Optional<@Safe Boolean> forceBuild,
            Optional<@Safe Boolean> finishOnFailure,
            @Safe OptionalInt numRunJobAttempts,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<@Safe Boolean> suppressNotifications,
            Optional<@Safe Boolean> filterJobSpecs) {
        // Runs before any field is assigned, so a request with a null field is never created. The
        // exception lists every missing field at once, not just the first.
        validateFields(
                jobSpecRids,
                buildGroupRid,
                branchFallbacks,
                ignoreBuildPolicy,
                dryRun,
                continueOnFailureInputDatasetRids,
                forceBuild,
                finishOnFailure,
                numRunJobAttempts,
                retryBackoffDuration,
                buildParameters,
                suppressNotifications,
                filterJobSpecs);
        // The unmodifiable wrapper is a view over the builder's own set, not a copy. The builder
        // cannot alter it afterwards only because checkNotBuilt blocks every mutator once build()
        // has run.
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
        this.buildGroupRid = buildGroupRid;
        this.branchFallbacks = branchFallbacks;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        this.dryRun = dryRun;
        this.continueOnFailureInputDatasetRids = Collections.unmodifiableSet(continueOnFailureInputDatasetRids);
        this.forceBuild = forceBuild;
        this.finishOnFailure = finishOnFailure;
        this.numRunJobAttempts = numRunJobAttempts;
        this.retryBackoffDuration = retryBackoffDuration;
        // Uses the same view-not-copy arrangement as the sets: the map from getBuildParameters is
        // read-only, and the builder's map behind it is frozen by the single-use builder.
        this.buildParameters = Collections.unmodifiableMap(buildParameters);
        this.suppressNotifications = suppressNotifications;
        this.filterJobSpecs = filterJobSpecs;
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<@Safe ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public Optional<@Safe ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public Optional<@Safe Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    @JsonProperty("dryRun")
    @Safe
    public Optional<@Safe Boolean> getDryRun() {
        return dryRun;
    }

    @JsonProperty("continueOnFailureInputDatasetRids")
    @Safe
    public Set<@Safe ResourceIdentifier> getContinueOnFailureInputDatasetRids() {
        return continueOnFailureInputDatasetRids;
    }

    @JsonProperty("forceBuild")
    @Safe
    public Optional<@Safe Boolean> getForceBuild() {
        return forceBuild;
    }

    @JsonProperty("finishOnFailure")
    @Safe
    public Optional<@Safe Boolean> getFinishOnFailure() {
        return finishOnFailure;
    }

    @JsonProperty("numRunJobAttempts")
    @Safe
    public OptionalInt getNumRunJobAttempts() {
        return numRunJobAttempts;
    }

    @JsonProperty("retryBackoffDuration")
    public Optional<Duration> getRetryBackoffDuration() {
        return retryBackoffDuration;
    }

    @JsonProperty("buildParameters")
    public Map<String, Object> getBuildParameters() {
        return buildParameters;
    }

    @JsonProperty("suppressNotifications")
    @Safe
    public Optional<@Safe Boolean> getSuppressNotifications() {
        return suppressNotifications;
    }

    @JsonProperty("filterJobSpecs")
    @Safe
    public Optional<@Safe Boolean> getFilterJobSpecs() {
        return filterJobSpecs;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        // The identity check makes self-comparison cheap; instanceof also rejects null, so
        // equals(null) returns false.
        return this == other
                || (other instanceof RunBuildRequest && equalTo((RunBuildRequest) other));
    }

    /**
     * Compares field by field after a shortcut on cached hashes. A cached value of 0 means
     * hashCode() has not yet run on that side, so the shortcut applies only when both sides hold a
     * nonzero hash.
     */
    private boolean equalTo(RunBuildRequest other) {
        // don't match if we know the hash codes are different
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // && stops at the first mismatch. Set and Map equality ignore iteration order, so two
        // requests whose job specs were added in different orders are equal.
        return jobSpecRids.equals(other.jobSpecRids)
                && buildGroupRid.equals(other.buildGroupRid)
                && branchFallbacks.equals(other.branchFallbacks)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy)
                && dryRun.equals(other.dryRun)
                && continueOnFailureInputDatasetRids.equals(other.continueOnFailureInputDatasetRids)
                && forceBuild.equals(other.forceBuild)
                && finishOnFailure.equals(other.finishOnFailure)
                && numRunJobAttempts.equals(other.numRunJobAttempts)
                && retryBackoffDuration.equals(other.retryBackoffDuration)
                && buildParameters.equals(other.buildParameters)
                && suppressNotifications.equals(other.suppressNotifications)
                && filterJobSpecs.equals(other.filterJobSpecs);
    }

    /**
     * Holds the result of hashCode() once computed, with 0 meaning not computed. All fields are
     * final, so reassignment can never make the cached value stale.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // If the fields happen to hash to 0, the cache never fills and the hash is recomputed on
        // every call, with the same result.
        if (result == 0) {
            int hash = 1;
            // Uses a 31-multiplier fold: hash starts at 1, so after the first field it is 31 +
            // jobSpecRids.hashCode(), and each later field multiplies the running total by 31
            // before adding. If every field hashed to 0, the result would be 31^13, wrapped by int
            // overflow.
            hash *= 31;
            hash += jobSpecRids.hashCode();
            hash *= 31;
            hash += buildGroupRid.hashCode();
            hash *= 31;
            hash += branchFallbacks.hashCode();
            hash *= 31;
            hash += ignoreBuildPolicy.hashCode();
            hash *= 31;
            hash += dryRun.hashCode();
            hash *= 31;
            hash += continueOnFailureInputDatasetRids.hashCode();
            hash *= 31;
            hash += forceBuild.hashCode();
            hash *= 31;
            hash += finishOnFailure.hashCode();
            hash *= 31;
            hash += numRunJobAttempts.hashCode();
            hash *= 31;
            hash += retryBackoffDuration.hashCode();
            hash *= 31;
            hash += buildParameters.hashCode();
            hash *= 31;
            hash += suppressNotifications.hashCode();
            hash *= 31;
            hash += filterJobSpecs.hashCode();
            result = hash;
            // This is a plain int store: concurrent callers may each compute the hash, but they
            // all store the same value.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "RunBuildRequest{"
                + "jobSpecRids: " + jobSpecRids
                + ", buildGroupRid: " + buildGroupRid
                + ", branchFallbacks: " + branchFallbacks
                + ", ignoreBuildPolicy: " + ignoreBuildPolicy
                + ", dryRun: " + dryRun
                + ", continueOnFailureInputDatasetRids: " + continueOnFailureInputDatasetRids
                + ", forceBuild: " + forceBuild
                + ", finishOnFailure: " + finishOnFailure
                + ", numRunJobAttempts: " + numRunJobAttempts
                + ", retryBackoffDuration: " + retryBackoffDuration
                + ", buildParameters: " + buildParameters
                + ", suppressNotifications: " + suppressNotifications
                + ", filterJobSpecs: " + filterJobSpecs
                + "}";
    }

    /**
     * Collects the names of all null arguments and throws one SafeIllegalArgumentException
     * carrying them as a loggable missingFields argument. For example, a builder that left only
     * branchFallbacks unset yields the list [branchFallbacks].
     */
    private static void validateFields(Set<@Safe ResourceIdentifier> jobSpecRids,
            Optional<@Safe ResourceIdentifier> buildGroupRid,
            BranchFallbacks branchFallbacks,
            Optional<@Safe Boolean> ignoreBuildPolicy,
            Optional<@Safe Boolean> dryRun,
            Set<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids,
            Optional<@Safe Boolean> forceBuild,
            Optional<@Safe Boolean> finishOnFailure,
            @Safe OptionalInt numRunJobAttempts,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<@Safe Boolean> suppressNotifications,
            Optional<@Safe Boolean> filterJobSpecs) {
        // Stays null until the first missing field, so the case where every field is present
        // allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, dryRun, "dryRun");
        missingFields = addFieldIfMissing(missingFields, continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, finishOnFailure, "finishOnFailure");
        missingFields = addFieldIfMissing(missingFields, numRunJobAttempts, "numRunJobAttempts");
        missingFields = addFieldIfMissing(missingFields, retryBackoffDuration, "retryBackoffDuration");
        missingFields = addFieldIfMissing(missingFields, buildParameters, "buildParameters");
        missingFields = addFieldIfMissing(missingFields, suppressNotifications, "suppressNotifications");
        missingFields = addFieldIfMissing(missingFields, filterJobSpecs, "filterJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is non-null; otherwise appends the name, creating the
     * list on first use. Callers must reassign the result, because the first missing field
     * replaces null with a new list.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 13 matches the number of fields, so the list never resizes even
                // when all of them are missing.
                missingFields = new ArrayList<>(13);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call gives a fresh builder, and one builder produces at most one request.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * ignoreUnknown lets Jackson drop JSON keys this type has no setter for, instead of failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * These defaults let JSON that omits a key still build: omitted sets and the map become
         * empty, and omitted optionals become empty.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        private BranchFallbacks branchFallbacks;

        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        private Optional<@Safe Boolean> dryRun = Optional.empty();

        private Set<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids = ConjureCollections.newSet();

        private Optional<@Safe Boolean> forceBuild = Optional.empty();

        private Optional<@Safe Boolean> finishOnFailure = Optional.empty();

        @Safe
        private OptionalInt numRunJobAttempts = OptionalInt.empty();

        private Optional<Duration> retryBackoffDuration = Optional.empty();

        private Map<String, Object> buildParameters = new LinkedHashMap<String, Object>();

        private Optional<@Safe Boolean> suppressNotifications = Optional.empty();

        private Optional<@Safe Boolean> filterJobSpecs = Optional.empty();

        private Builder() {
        }

        /**
         * Copies every field of other through the public setters, replacing anything set before
         * rather than merging. Earlier jobSpecRids additions are therefore discarded, and since
         * each setter calls checkNotBuilt, the call fails on a spent builder.
         */
        public Builder from(RunBuildRequest other) {
            checkNotBuilt();
            jobSpecRids(other.getJobSpecRids());
            buildGroupRid(other.getBuildGroupRid());
            branchFallbacks(other.getBranchFallbacks());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            dryRun(other.getDryRun());
            continueOnFailureInputDatasetRids(other.getContinueOnFailureInputDatasetRids());
            forceBuild(other.getForceBuild());
            finishOnFailure(other.getFinishOnFailure());
            numRunJobAttempts(other.getNumRunJobAttempts());
            retryBackoffDuration(other.getRetryBackoffDuration());
            buildParameters(other.getBuildParameters());
            suppressNotifications(other.getSuppressNotifications());
            filterJobSpecs(other.getFilterJobSpecs());
            return this;
        }

        /**
         * Replaces the whole set. With nulls = SKIP, a JSON null for this key is ignored and the
         * current set stays (empty by default); a Java null fails the null check.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Unlike the replacing setter, this appends to the current set; an element already present
         * is kept once, because it is a set.
         */
        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Appends one element; adding the same identifier twice leaves a single entry.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        /**
         * This Optional form is the one Jackson calls; passing an empty Optional clears a value
         * set earlier.
         */
        @JsonSetter(
                value = "buildGroupRid",
                nulls = Nulls.SKIP)
        public Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * A convenience form that wraps a non-null identifier; to clear the value, pass
         * Optional.empty() to the other overload.
         */
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        /**
         * Unlike the other setters, this has no nulls = SKIP, so a JSON null for branchFallbacks
         * reaches this method and fails its null check instead of leaving the field unset.
         */
        @JsonSetter(
                value = "branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @JsonSetter(
                value = "ignoreBuildPolicy",
                nulls = Nulls.SKIP)
        public Builder ignoreBuildPolicy(@Nonnull Optional<@Safe Boolean> ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Preconditions.checkNotNull(ignoreBuildPolicy, "ignoreBuildPolicy cannot be null");
            return this;
        }

        /**
         * The boolean overloads always produce a present Optional, so Optional.of(false) differs
         * from empty in equals and hashCode.
         */
        public Builder ignoreBuildPolicy(@Safe boolean ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Optional.of(ignoreBuildPolicy);
            return this;
        }

        @JsonSetter(
                value = "dryRun",
                nulls = Nulls.SKIP)
        public Builder dryRun(@Nonnull Optional<@Safe Boolean> dryRun) {
            checkNotBuilt();
            this.dryRun = Preconditions.checkNotNull(dryRun, "dryRun cannot be null");
            return this;
        }

        public Builder dryRun(@Safe boolean dryRun) {
            checkNotBuilt();
            this.dryRun = Optional.of(dryRun);
            return this;
        }

        @JsonSetter(
                value = "continueOnFailureInputDatasetRids",
                nulls = Nulls.SKIP)
        public Builder continueOnFailureInputDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            this.continueOnFailureInputDatasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllContinueOnFailureInputDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.continueOnFailureInputDatasetRids, Preconditions.checkNotNull(continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids cannot be null"));
            return this;
        }

        public Builder continueOnFailureInputDatasetRids(@Safe ResourceIdentifier continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            this.continueOnFailureInputDatasetRids.add(continueOnFailureInputDatasetRids);
            return this;
        }

        @JsonSetter(
                value = "forceBuild",
                nulls = Nulls.SKIP)
        public Builder forceBuild(@Nonnull Optional<@Safe Boolean> forceBuild) {
            checkNotBuilt();
            this.forceBuild = Preconditions.checkNotNull(forceBuild, "forceBuild cannot be null");
            return this;
        }

        public Builder forceBuild(@Safe boolean forceBuild) {
            checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
            return this;
        }

        @JsonSetter(
                value = "finishOnFailure",
                nulls = Nulls.SKIP)
        public Builder finishOnFailure(@Nonnull Optional<@Safe Boolean> finishOnFailure) {
            checkNotBuilt();
            this.finishOnFailure = Preconditions.checkNotNull(finishOnFailure, "finishOnFailure cannot be null");
            return this;
        }

        public Builder finishOnFailure(@Safe boolean finishOnFailure) {
            checkNotBuilt();
            this.finishOnFailure = Optional.of(finishOnFailure);
            return this;
        }

        @JsonSetter(
                value = "numRunJobAttempts",
                nulls = Nulls.SKIP)
        public Builder numRunJobAttempts(@Nonnull @Safe OptionalInt numRunJobAttempts) {
            checkNotBuilt();
            this.numRunJobAttempts = Preconditions.checkNotNull(numRunJobAttempts, "numRunJobAttempts cannot be null");
            return this;
        }

        /**
         * Stores the int as given; OptionalInt.of(0) is present and differs from an empty
         * OptionalInt.
         */
        public Builder numRunJobAttempts(@Safe int numRunJobAttempts) {
            checkNotBuilt();
            this.numRunJobAttempts = OptionalInt.of(numRunJobAttempts);
            return this;
        }

        @JsonSetter(
                value = "retryBackoffDuration",
                nulls = Nulls.SKIP)
        public Builder retryBackoffDuration(@Nonnull Optional<? extends Duration> retryBackoffDuration) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Duration> into Optional<Duration>
            // without an unchecked cast; an empty input stays empty.
            this.retryBackoffDuration = Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null").map(Function.identity());
            return this;
        }

        public Builder retryBackoffDuration(@Nonnull Duration retryBackoffDuration) {
            checkNotBuilt();
            this.retryBackoffDuration = Optional.of(Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildParameters",
                nulls = Nulls.SKIP)
        public Builder buildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, so later changes to the caller's map do not reach
            // the builder; the copy keeps the source's iteration order.
            this.buildParameters = new LinkedHashMap<String, Object>(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * Merges into the current map; on duplicate keys the incoming values win.
         */
        public Builder putAllBuildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            this.buildParameters.putAll(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * Adds or replaces one entry; neither key nor value is null-checked here.
         */
        public Builder buildParameters(String key, Object value) {
            checkNotBuilt();
            this.buildParameters.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "suppressNotifications",
                nulls = Nulls.SKIP)
        public Builder suppressNotifications(@Nonnull Optional<@Safe Boolean> suppressNotifications) {
            checkNotBuilt();
            this.suppressNotifications = Preconditions.checkNotNull(suppressNotifications, "suppressNotifications cannot be null");
            return this;
        }

        public Builder suppressNotifications(@Safe boolean suppressNotifications) {
            checkNotBuilt();
            this.suppressNotifications = Optional.of(suppressNotifications);
            return this;
        }

        @JsonSetter(
                value = "filterJobSpecs",
                nulls = Nulls.SKIP)
        public Builder filterJobSpecs(@Nonnull Optional<@Safe Boolean> filterJobSpecs) {
            checkNotBuilt();
            this.filterJobSpecs = Preconditions.checkNotNull(filterJobSpecs, "filterJobSpecs cannot be null");
            return this;
        }

        public Builder filterJobSpecs(@Safe boolean filterJobSpecs) {
            checkNotBuilt();
            this.filterJobSpecs = Optional.of(filterJobSpecs);
            return this;
        }

        @CheckReturnValue
        public RunBuildRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a build that throws for missing
            // fields still spends the builder, and retrying needs a new builder.
            this._buildInvoked = true;
            // Passes the builder's own collections, not copies; the constructor wraps them, and
            // the flag above keeps the builder from changing them afterwards.
            return new RunBuildRequest(
                    this.jobSpecRids,
                    this.buildGroupRid,
                    this.branchFallbacks,
                    this.ignoreBuildPolicy,
                    this.dryRun,
                    this.continueOnFailureInputDatasetRids,
                    this.forceBuild,
                    this.finishOnFailure,
                    this.numRunJobAttempts,
                    this.retryBackoffDuration,
                    this.buildParameters,
                    this.suppressNotifications,
                    this.filterJobSpecs);
        }

        /**
         * Package-private rather than private, so code in the same package can read or set it
         * directly.
         */
        boolean _buildInvoked;

        /**
         * Called first by every mutator and by build(); once build() has run, it throws a state
         * exception with the message shown.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
