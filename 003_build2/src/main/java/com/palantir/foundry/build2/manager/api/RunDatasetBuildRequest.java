/*
 * Holds one request to build a single dataset: its branch fallbacks plus optional switches for
 * dependencies, forced builds, build policy, dry run, early finish, job retries, free-form
 * parameters and notifications. Values are gathered in the nested Builder, either by direct setter
 * calls or by Jackson, which the class annotation points at that Builder when reading JSON.
 * build() passes the builder's fields to the private constructor, which checks each one for null
 * and wraps the set and map in read-only views. After build() the builder refuses every call, so
 * those wrapped collections can no longer change through it.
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
@JsonDeserialize(builder = RunDatasetBuildRequest.Builder.class)
public final class RunDatasetBuildRequest {
    private final ResourceIdentifier datasetRid;

    private final BranchFallbacks branchFallbacks;

    /**
     * Optional.empty() means no value was given. The builder starts every Optional field empty, so
     * an absent JSON key and an explicit JSON null both end up empty here.
     */
    private final Optional<Boolean> ignoreAllDependencies;

    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    private final Optional<Boolean> forceBuild;

    private final Optional<Boolean> ignoreBuildPolicy;

    private final Optional<Boolean> dryRun;

    private final Optional<Boolean> finishOnFailure;

    /**
     * OptionalInt keeps an unset count apart from any given int value.
     */
    private final OptionalInt numRunJobAttempts;

    private final Optional<Duration> retryBackoffDuration;

    /**
     * Values are arbitrary objects. The map comes from the builder's LinkedHashMap, so iteration,
     * toString and JSON output follow insertion order.
     */
    private final Map<String, Object> buildParameters;

    private final Optional<Boolean> suppressNotifications;

    /**
     * Cache for hashCode(), where 0 means not yet computed. It is not volatile, but every other
     * field is final and the hash is deterministic, so a thread that still sees 0 just computes
     * the same value again.
     */
    private int memoizedHashCode;

    private RunDatasetBuildRequest(
            ResourceIdentifier datasetRid,
            BranchFallbacks branchFallbacks,
            Optional<Boolean> ignoreAllDependencies,
            Set<ResourceIdentifier> datasetRidsToIgnore,
            Optional<Boolean> forceBuild,
            Optional<Boolean> ignoreBuildPolicy,
            Optional<Boolean> dryRun,
            Optional<Boolean> finishOnFailure,
            OptionalInt numRunJobAttempts,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<Boolean> suppressNotifications) {
        // Runs before any assignment, so missing fields throw SafeIllegalArgumentException and no
        // half-built instance exists.
        validateFields(
                datasetRid,
                branchFallbacks,
                ignoreAllDependencies,
                datasetRidsToIgnore,
                forceBuild,
                ignoreBuildPolicy,
                dryRun,
                finishOnFailure,
                numRunJobAttempts,
                retryBackoffDuration,
                buildParameters,
                suppressNotifications);
        this.datasetRid = datasetRid;
        this.branchFallbacks = branchFallbacks;
        this.ignoreAllDependencies = ignoreAllDependencies;
        // Collections.unmodifiableSet gives a read-only view over the builder's own set, not a
        // copy. The view stays unchanged only because the builder rejects every mutating call once
        // build() has run.
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
        this.forceBuild = forceBuild;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        this.dryRun = dryRun;
        this.finishOnFailure = finishOnFailure;
        this.numRunJobAttempts = numRunJobAttempts;
        this.retryBackoffDuration = retryBackoffDuration;
        // Same kind of read-only view over the builder's LinkedHashMap, which keeps its insertion
        // order.
        this.buildParameters = Collections.unmodifiableMap(buildParameters);
        this.suppressNotifications = suppressNotifications;
    }

    /**
     * A single top-level dataset to build.
     */
    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    /**
     * An ordered set of fallback branches to use.
     */
    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    /**
     * If true, and if valid, ignore all dependencies.
     */
    @JsonProperty("ignoreAllDependencies")
    @Safe
    public Optional<Boolean> getIgnoreAllDependencies() {
        return ignoreAllDependencies;
    }

    /**
     * Set of dataset RIDs, each of which represents a dependency to ignore
     */
    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    /**
     * Forces jobs to be built, even if they are unstale.
     */
    @JsonProperty("forceBuild")
    @Safe
    public Optional<Boolean> getForceBuild() {
        return forceBuild;
    }

    /**
     * Disables any build policies that would otherwise apply to a build.
     */
    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public Optional<Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    @JsonProperty("dryRun")
    @Safe
    public Optional<Boolean> getDryRun() {
        return dryRun;
    }

    /**
     * If true, cancel the build as soon as the first job fails in the build and finish the build early.
     */
    @JsonProperty("finishOnFailure")
    @Safe
    public Optional<Boolean> getFinishOnFailure() {
        return finishOnFailure;
    }

    /**
     * Number of times to attempt to run a single job in the case of job failure.
     */
    @JsonProperty("numRunJobAttempts")
    @Safe
    public OptionalInt getNumRunJobAttempts() {
        return numRunJobAttempts;
    }

    /**
     * Duration to wait after a job failure before the job is re-attempted.
     */
    @JsonProperty("retryBackoffDuration")
    public Optional<Duration> getRetryBackoffDuration() {
        return retryBackoffDuration;
    }

    @JsonProperty("buildParameters")
    public Map<String, Object> getBuildParameters() {
        return buildParameters;
    }

    /**
     * Suppress notifications that would otherwise be emitted on build completion.
     */
    @JsonProperty("suppressNotifications")
    @Safe
    public Optional<Boolean> getSuppressNotifications() {
        return suppressNotifications;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // instanceof is false for null, so equals(null) returns false without reaching equalTo.
        return this == other || (other instanceof RunDatasetBuildRequest && equalTo((RunDatasetBuildRequest) other));
    }

    private boolean equalTo(RunDatasetBuildRequest other) {
        // Cached hashes are compared only when both sides have computed one. Equal requests hash
        // equally, so two different nonzero caches prove inequality without comparing fields.
        // Example: caches 17 and 42 return false at once, while 0 on either side falls through to
        // the field comparison.
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // All fields are non-null after validation, so each equals call needs no null guard. Set
        // and map equality ignore element order, so two requests whose parameters were put in
        // different orders still compare equal.
        return datasetRid.equals(other.datasetRid)
                && branchFallbacks.equals(other.branchFallbacks)
                && ignoreAllDependencies.equals(other.ignoreAllDependencies)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore)
                && forceBuild.equals(other.forceBuild)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy)
                && dryRun.equals(other.dryRun)
                && finishOnFailure.equals(other.finishOnFailure)
                && numRunJobAttempts.equals(other.numRunJobAttempts)
                && retryBackoffDuration.equals(other.retryBackoffDuration)
                && buildParameters.equals(other.buildParameters)
                && suppressNotifications.equals(other.suppressNotifications);
    }

    @java.lang.Override
    public int hashCode() {
        // Reads the cache once into a local, so the zero check and the returned value use the same
        // read.
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-based combination over the fields in declaration order, starting from 1,
            // with int overflow simply wrapping. With only two fields hashing to 5 and 7, the
            // result would be 31*(31*1+5)+7 = 1123. If the final hash is 0 it is never cached, so
            // it is recomputed on each call but stays correct.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + ignoreAllDependencies.hashCode();
            hash = 31 * hash + datasetRidsToIgnore.hashCode();
            hash = 31 * hash + forceBuild.hashCode();
            hash = 31 * hash + ignoreBuildPolicy.hashCode();
            hash = 31 * hash + dryRun.hashCode();
            hash = 31 * hash + finishOnFailure.hashCode();
            hash = 31 * hash + numRunJobAttempts.hashCode();
            hash = 31 * hash + retryBackoffDuration.hashCode();
            hash = 31 * hash + buildParameters.hashCode();
            hash = 31 * hash + suppressNotifications.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        // Prints every field, including buildParameters, whose arbitrary values render through
        // their own toString; hence the @Unsafe marker on this method.
        return "RunDatasetBuildRequest{" + "datasetRid: "
                + datasetRid + ", branchFallbacks: "
                + branchFallbacks + ", ignoreAllDependencies: "
                + ignoreAllDependencies + ", datasetRidsToIgnore: "
                + datasetRidsToIgnore + ", forceBuild: "
                + forceBuild + ", ignoreBuildPolicy: "
                + ignoreBuildPolicy + ", dryRun: "
                + dryRun + ", finishOnFailure: "
                + finishOnFailure + ", numRunJobAttempts: "
                + numRunJobAttempts + ", retryBackoffDuration: "
                + retryBackoffDuration + ", buildParameters: "
                + buildParameters + ", suppressNotifications: "
                + suppressNotifications + "}";
    }

    /**
     * Checks all twelve arguments and reports every missing name together rather than stopping at
     * the first. In the builder only datasetRid and branchFallbacks start out null; the others
     * begin as empty Optionals or empty collections.
     */
    private static void validateFields(
            ResourceIdentifier datasetRid,
            BranchFallbacks branchFallbacks,
            Optional<Boolean> ignoreAllDependencies,
            Set<ResourceIdentifier> datasetRidsToIgnore,
            Optional<Boolean> forceBuild,
            Optional<Boolean> ignoreBuildPolicy,
            Optional<Boolean> dryRun,
            Optional<Boolean> finishOnFailure,
            OptionalInt numRunJobAttempts,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<Boolean> suppressNotifications) {
        // Stays null until the first missing field is found, so a complete request allocates no
        // list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, ignoreAllDependencies, "ignoreAllDependencies");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, dryRun, "dryRun");
        missingFields = addFieldIfMissing(missingFields, finishOnFailure, "finishOnFailure");
        missingFields = addFieldIfMissing(missingFields, numRunJobAttempts, "numRunJobAttempts");
        missingFields = addFieldIfMissing(missingFields, retryBackoffDuration, "retryBackoffDuration");
        missingFields = addFieldIfMissing(missingFields, buildParameters, "buildParameters");
        missingFields = addFieldIfMissing(missingFields, suppressNotifications, "suppressNotifications");
        // Example: a builder given only datasetRid yields missingFields [branchFallbacks]. One
        // given neither yields [datasetRid, branchFallbacks], in check order.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads the list through successive calls. It returns prev unchanged when the value is
     * present, otherwise it appends the name, creating the list on first use. Capacity 12 matches
     * the number of fields checked, so the list never grows.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;

        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(12);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call returns a fresh, unbuilt builder, and one builder produces at most one instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization, so input with extra
     * keys still builds.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        private BranchFallbacks branchFallbacks;

        /**
         * Optional fields start empty, and the set and map start empty, so fields the caller never
         * sets still pass the constructor's null check.
         */
        private Optional<@Safe Boolean> ignoreAllDependencies = Optional.empty();

        /**
         * Mutable set that later becomes the request's read-only view. As a Set it collapses
         * duplicates, so adding the same RID twice leaves one entry.
         */
        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        private Optional<@Safe Boolean> forceBuild = Optional.empty();

        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        private Optional<@Safe Boolean> dryRun = Optional.empty();

        private Optional<@Safe Boolean> finishOnFailure = Optional.empty();

        @Safe
        private OptionalInt numRunJobAttempts = OptionalInt.empty();

        private Optional<Duration> retryBackoffDuration = Optional.empty();

        /**
         * LinkedHashMap keeps parameters in the order they were first put.
         */
        private Map<String, Object> buildParameters = new LinkedHashMap<>();

        private Optional<@Safe Boolean> suppressNotifications = Optional.empty();

        private Builder() {}

        /**
         * Copies every field of other through the public setters, so the same null checks apply.
         * It replaces values set earlier, including the whole set and map, rather than merging,
         * and any setter called afterwards overrides the copied value.
         */
        public Builder from(RunDatasetBuildRequest other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchFallbacks(other.getBranchFallbacks());
            ignoreAllDependencies(other.getIgnoreAllDependencies());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            forceBuild(other.getForceBuild());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            dryRun(other.getDryRun());
            finishOnFailure(other.getFinishOnFailure());
            numRunJobAttempts(other.getNumRunJobAttempts());
            retryBackoffDuration(other.getRetryBackoffDuration());
            // Goes through the Map setter, which copies into a new LinkedHashMap, so later putAll
            // or put calls write into that copy rather than into other's read-only map.
            buildParameters(other.getBuildParameters());
            suppressNotifications(other.getSuppressNotifications());
            return this;
        }

        /**
         * A single top-level dataset to build.
         */
        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Rejects null at once with a message naming the field. This setter has no nulls =
            // SKIP, so a JSON null reaches it and fails here rather than at build(); the same
            // holds for branchFallbacks.
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * An ordered set of fallback branches to use.
         */
        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks =
                    Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * If true, and if valid, ignore all dependencies.
         */
        @JsonSetter(
                value = "ignoreAllDependencies",
                nulls = Nulls.SKIP)
        public Builder ignoreAllDependencies(@Nonnull Optional<@Safe Boolean> ignoreAllDependencies) {
            checkNotBuilt();
            this.ignoreAllDependencies =
                    Preconditions.checkNotNull(ignoreAllDependencies, "ignoreAllDependencies cannot be null");
            return this;
        }

        /**
         * If true, and if valid, ignore all dependencies.
         */
        public Builder ignoreAllDependencies(@Safe boolean ignoreAllDependencies) {
            checkNotBuilt();
            this.ignoreAllDependencies = Optional.of(ignoreAllDependencies);
            return this;
        }

        /**
         * Set of dataset RIDs, each of which represents a dependency to ignore
         */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            // Replaces the current set with one built from the iterable and drops earlier entries;
            // addAllDatasetRidsToIgnore merges instead.
            checkNotBuilt();
            this.datasetRidsToIgnore =
                    ConjureCollections.newSet(Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /**
         * Set of dataset RIDs, each of which represents a dependency to ignore
         */
        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            // Adds to the existing set instead of replacing it, and RIDs already present stay
            // once.
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /**
         * Set of dataset RIDs, each of which represents a dependency to ignore
         */
        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            // Adds one RID to the current set, keeping what is already there.
            checkNotBuilt();
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        /**
         * Forces jobs to be built, even if they are unstale.
         */
        @JsonSetter(
                value = "forceBuild",
                nulls = Nulls.SKIP)
        public Builder forceBuild(@Nonnull Optional<@Safe Boolean> forceBuild) {
            checkNotBuilt();
            this.forceBuild = Preconditions.checkNotNull(forceBuild, "forceBuild cannot be null");
            return this;
        }

        /**
         * Forces jobs to be built, even if they are unstale.
         */
        public Builder forceBuild(@Safe boolean forceBuild) {
            checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
            return this;
        }

        /**
         * Disables any build policies that would otherwise apply to a build.
         */
        @JsonSetter(
                value = "ignoreBuildPolicy",
                nulls = Nulls.SKIP)
        public Builder ignoreBuildPolicy(@Nonnull Optional<@Safe Boolean> ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy =
                    Preconditions.checkNotNull(ignoreBuildPolicy, "ignoreBuildPolicy cannot be null");
            return this;
        }

        /**
         * Disables any build policies that would otherwise apply to a build.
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

        /**
         * If true, cancel the build as soon as the first job fails in the build and finish the build early.
         */
        @JsonSetter(
                value = "finishOnFailure",
                nulls = Nulls.SKIP)
        public Builder finishOnFailure(@Nonnull Optional<@Safe Boolean> finishOnFailure) {
            checkNotBuilt();
            this.finishOnFailure =
                    Preconditions.checkNotNull(finishOnFailure, "finishOnFailure cannot be null");
            return this;
        }

        /**
         * If true, cancel the build as soon as the first job fails in the build and finish the build early.
         */
        public Builder finishOnFailure(@Safe boolean finishOnFailure) {
            checkNotBuilt();
            this.finishOnFailure = Optional.of(finishOnFailure);
            return this;
        }

        /**
         * Number of times to attempt to run a single job in the case of job failure.
         */
        @JsonSetter(
                value = "numRunJobAttempts",
                nulls = Nulls.SKIP)
        public Builder numRunJobAttempts(@Nonnull @Safe OptionalInt numRunJobAttempts) {
            checkNotBuilt();
            this.numRunJobAttempts =
                    Preconditions.checkNotNull(numRunJobAttempts, "numRunJobAttempts cannot be null");
            return this;
        }

        /**
         * Number of times to attempt to run a single job in the case of job failure.
         */
        public Builder numRunJobAttempts(@Safe int numRunJobAttempts) {
            // OptionalInt.of accepts any int, so 0 or -1 is stored as a present value with no
            // range check in this class.
            checkNotBuilt();
            this.numRunJobAttempts = OptionalInt.of(numRunJobAttempts);
            return this;
        }

        /**
         * Duration to wait after a job failure before the job is re-attempted.
         */
        @JsonSetter(
                value = "retryBackoffDuration",
                nulls = Nulls.SKIP)
        public Builder retryBackoffDuration(@Nonnull Optional<? extends Duration> retryBackoffDuration) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Duration> into Optional<Duration>
            // without an unchecked cast. An empty input stays empty and a present one keeps the
            // same Duration.
            this.retryBackoffDuration = Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Duration to wait after a job failure before the job is re-attempted.
         */
        public Builder retryBackoffDuration(@Nonnull Duration retryBackoffDuration) {
            checkNotBuilt();
            // Unlike the boolean and int overloads, this one takes an object and so rejects null
            // before wrapping it.
            this.retryBackoffDuration = Optional.of(Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildParameters",
                nulls = Nulls.SKIP)
        public Builder buildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap and discards earlier entries. Later changes to the
            // caller's map do not reach this builder, and the builder's later puts do not reach
            // the caller's map.
            this.buildParameters =
                    new LinkedHashMap<>(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        public Builder putAllBuildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            // Merges into the current map. A key already present takes the new value but keeps its
            // original position.
            this.buildParameters.putAll(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        public Builder buildParameters(String key, Object value) {
            checkNotBuilt();
            // Adds or overwrites one entry. Key and value go straight into the LinkedHashMap with
            // no null check.
            this.buildParameters.put(key, value);
            return this;
        }

        /**
         * Suppress notifications that would otherwise be emitted on build completion.
         */
        @JsonSetter(
                value = "suppressNotifications",
                nulls = Nulls.SKIP)
        public Builder suppressNotifications(@Nonnull Optional<@Safe Boolean> suppressNotifications) {
            checkNotBuilt();
            this.suppressNotifications =
                    Preconditions.checkNotNull(suppressNotifications, "suppressNotifications cannot be null");
            return this;
        }

        /**
         * Suppress notifications that would otherwise be emitted on build completion.
         */
        public Builder suppressNotifications(@Safe boolean suppressNotifications) {
            checkNotBuilt();
            this.suppressNotifications = Optional.of(suppressNotifications);
            return this;
        }

        @CheckReturnValue
        public RunDatasetBuildRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even when validation throws, this
            // builder stays spent and any later call, including build(), fails in checkNotBuilt.
            // This also stops setters from changing the set and map that the new instance now
            // views.
            this._buildInvoked = true;
            return new RunDatasetBuildRequest(
                    datasetRid,
                    branchFallbacks,
                    ignoreAllDependencies,
                    datasetRidsToIgnore,
                    forceBuild,
                    ignoreBuildPolicy,
                    dryRun,
                    finishOnFailure,
                    numRunJobAttempts,
                    retryBackoffDuration,
                    buildParameters,
                    suppressNotifications);
        }

        /**
         * Starts false; build() sets it to true and nothing resets it.
         */
        boolean _buildInvoked;

        private void checkNotBuilt() {
            // Every setter, from() and build() call this first, so any use after build() throws an
            // illegal-state exception with this message.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
