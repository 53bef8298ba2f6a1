/*
 * Holds an immutable record of one build run: its identifiers, job sets, timing, status, retry
 * settings, failure handling, parameters and run type. A one-shot Builder creates it, either from
 * Java calls or from JSON through Jackson. Builder setters accumulate values, and the optional and
 * collection fields start empty. build() first checks that the primitive attempt count was set;
 * the private constructor then rejects any null reference field and wraps the collections as
 * read-only views. Equality compares all sixteen fields and uses a lazily cached hash to reject
 * mismatches early, and once build() has run every further builder call throws.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Attribution;
import com.palantir.foundry.build2.api.BuildStatus;
import com.palantir.foundry.build2.api.InputStrategy;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson deserializes JSON by filling a Builder and calling its build method, so JSON input
 * passes through the same null checks and missing-field validation as Java callers. A document
 * lacking startedTime, for example, fails in build() instead of yielding a partial report.
 */
@JsonDeserialize(builder = BuildReport.Builder.class)
public final class BuildReport {
    /**
     * After construction every reference field is non-null: the Optionals hold absence as empty
     * rather than null, and the collection fields are read-only views.
     */
    private final ResourceIdentifier buildRid;
    private final ResourceIdentifier buildGroupRid;
    private final Optional<Boolean> ignoreBuildPolicy;
    private final Set<ResourceIdentifier> jobRids;
    private final Set<ResourceIdentifier> jobRidsInOtherBuilds;
    private final String startedTime;
    private final Optional<String> finishedTime;
    private final BuildStatus buildStatus;
    private final Attribution attribution;
    /**
     * Primitive, so validateFields cannot see whether it was supplied; the builder tracks that
     * with a separate flag.
     */
    private final int numRunJobAttempts;
    private final Duration retryBackoffDuration;
    private final Optional<Boolean> finishOnFailure;
    private final Set<ResourceIdentifier> continueOnFailureInputDatasetRids;
    private final Set<InputStrategy> inputFailureStrategies;
    /**
     * Values are untyped Objects, so equals, hashCode and toString of the report delegate to
     * whatever those objects implement.
     */
    private final Map<String, Object> buildParameters;
    private final RunType runType;

    /**
     * Private, so the only way in is Builder.build(), which hands over the builder's own
     * collection instances.
     */
    private BuildReport(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            Optional<Boolean> ignoreBuildPolicy,
            Set<ResourceIdentifier> jobRids,
            Set<ResourceIdentifier> jobRidsInOtherBuilds,
            String startedTime,
            Optional<String> finishedTime,
            BuildStatus buildStatus,
            Attribution attribution,
            int numRunJobAttempts,
            Duration retryBackoffDuration,
            Optional<Boolean> finishOnFailure,
            Set<ResourceIdentifier> continueOnFailureInputDatasetRids,
            Set<InputStrategy> inputFailureStrategies,
            Map<String, Object> buildParameters,
            RunType runType) {
        // Runs before any assignment, so invalid arguments never yield a partly initialized
        // instance, and every missing field is reported together in one exception.
        validateFields(
                buildRid,
                buildGroupRid,
                ignoreBuildPolicy,
                jobRids,
                jobRidsInOtherBuilds,
                startedTime,
                finishedTime,
                buildStatus,
                attribution,
                retryBackoffDuration,
                finishOnFailure,
                continueOnFailureInputDatasetRids,
                inputFailureStrategies,
                buildParameters,
                runType);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        // unmodifiableSet wraps rather than copies, so the report reads through to the builder's
        // set. The builder no longer changes that set after build(), because every mutator calls
        // checkNotBuilt first. Callers that try to modify a returned set get
        // UnsupportedOperationException.
        this.jobRids = Collections.unmodifiableSet(jobRids);
        this.jobRidsInOtherBuilds = Collections.unmodifiableSet(jobRidsInOtherBuilds);
        this.startedTime = startedTime;
        this.finishedTime = finishedTime;
        this.buildStatus = buildStatus;
        this.attribution = attribution;
        this.numRunJobAttempts = numRunJobAttempts;
        this.retryBackoffDuration = retryBackoffDuration;
        this.finishOnFailure = finishOnFailure;
        this.continueOnFailureInputDatasetRids = Collections.unmodifiableSet(continueOnFailureInputDatasetRids);
        this.inputFailureStrategies = Collections.unmodifiableSet(inputFailureStrategies);
        // The wrapped map keeps the builder's LinkedHashMap insertion order, and toString and
        // serialization follow that order.
        this.buildParameters = Collections.unmodifiableMap(buildParameters);
        this.runType = runType;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public Optional<Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    /**
     * Returns the read-only view; any attempt to mutate it throws UnsupportedOperationException.
     */
    @JsonProperty("jobRids")
    @Safe
    public Set<ResourceIdentifier> getJobRids() {
        return jobRids;
    }

    @JsonProperty("jobRidsInOtherBuilds")
    @Safe
    public Set<ResourceIdentifier> getJobRidsInOtherBuilds() {
        return jobRidsInOtherBuilds;
    }

    @JsonProperty("startedTime")
    @Safe
    public String getStartedTime() {
        return startedTime;
    }

    /**
     * Empty when the report carries no finish time. The builder defaults this field to empty, so
     * it is never null.
     */
    @JsonProperty("finishedTime")
    @Safe
    public Optional<String> getFinishedTime() {
        return finishedTime;
    }

    @JsonProperty("buildStatus")
    public BuildStatus getBuildStatus() {
        return buildStatus;
    }

    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    /**
     * Stored exactly as given to the builder, with no range check, so zero or negative counts pass
     * through unchanged.
     */
    @JsonProperty("numRunJobAttempts")
    @Safe
    public int getNumRunJobAttempts() {
        return numRunJobAttempts;
    }

    @JsonProperty("retryBackoffDuration")
    public Duration getRetryBackoffDuration() {
        return retryBackoffDuration;
    }

    @JsonProperty("finishOnFailure")
    @Safe
    public Optional<Boolean> getFinishOnFailure() {
        return finishOnFailure;
    }

    @JsonProperty("continueOnFailureInputDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getContinueOnFailureInputDatasetRids() {
        return continueOnFailureInputDatasetRids;
    }

    @JsonProperty("inputFailureStrategies")
    public Set<InputStrategy> getInputFailureStrategies() {
        return inputFailureStrategies;
    }

    @JsonProperty("buildParameters")
    public Map<String, Object> getBuildParameters() {
        return buildParameters;
    }

    @JsonProperty("runType")
    public RunType getRunType() {
        return runType;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // The identity check short-circuits first. Because the class is final, an instanceof match
        // always means an exact BuildReport.
        return this == other || (other instanceof BuildReport && equalTo((BuildReport) other));
    }

    /**
     * Cache for hashCode(), where 0 means not yet computed. It is not volatile, so threads that
     * race on it each compute the hash themselves.
     */
    private int memoizedHashCode;

    private boolean equalTo(BuildReport other) {
        // Equal reports always have equal hashes, so two cached hashes that differ prove
        // inequality without comparing fields. A zero on either side means that side is uncached,
        // and the full comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares all sixteen fields, the int attempt count by ==. Set and map equality ignore
        // element order, so the same jobs added in a different order still compare equal.
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy)
                && jobRids.equals(other.jobRids)
                && jobRidsInOtherBuilds.equals(other.jobRidsInOtherBuilds)
                && startedTime.equals(other.startedTime)
                && finishedTime.equals(other.finishedTime)
                && buildStatus.equals(other.buildStatus)
                && attribution.equals(other.attribution)
                && numRunJobAttempts == other.numRunJobAttempts
                && retryBackoffDuration.equals(other.retryBackoffDuration)
                && finishOnFailure.equals(other.finishOnFailure)
                && continueOnFailureInputDatasetRids.equals(other.continueOnFailureInputDatasetRids)
                && inputFailureStrategies.equals(other.inputFailureStrategies)
                && buildParameters.equals(other.buildParameters)
                && runType.equals(other.runType);
    }

    @java.lang.Override
    public int hashCode() {
        // Computed once and then cached: a 31-multiplier fold starting at 1, with int overflow
        // wrapping silently. For example, if buildRid hashed to 5 and buildGroupRid to 7, h would
        // go 1 → 36 → 1123 before the next field is folded in.
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            h = h * 31 + buildRid.hashCode();
            h = h * 31 + buildGroupRid.hashCode();
            h = h * 31 + ignoreBuildPolicy.hashCode();
            h = h * 31 + jobRids.hashCode();
            h = h * 31 + jobRidsInOtherBuilds.hashCode();
            h = h * 31 + startedTime.hashCode();
            h = h * 31 + finishedTime.hashCode();
            h = h * 31 + buildStatus.hashCode();
            h = h * 31 + attribution.hashCode();
            // The primitive is added directly, since it has no hashCode method to call.
            h = h * 31 + numRunJobAttempts;
            h = h * 31 + retryBackoffDuration.hashCode();
            h = h * 31 + finishOnFailure.hashCode();
            h = h * 31 + continueOnFailureInputDatasetRids.hashCode();
            h = h * 31 + inputFailureStrategies.hashCode();
            h = h * 31 + buildParameters.hashCode();
            h = h * 31 + runType.hashCode();
            // A hash that really computes to 0 looks the same as "not computed", so such a report
            // recomputes it on each call with the same result.
            memoizedHashCode = h;
        }
        return h;
    }

    @java.lang.Override
    public String toString() {
        // Lists all sixteen fields in declaration order; the Optionals print as Optional[value] or
        // Optional.empty.
        return "BuildReport{"
                + "buildRid: " + buildRid
                + ", buildGroupRid: " + buildGroupRid
                + ", ignoreBuildPolicy: " + ignoreBuildPolicy
                + ", jobRids: " + jobRids
                + ", jobRidsInOtherBuilds: " + jobRidsInOtherBuilds
                + ", startedTime: " + startedTime
                + ", finishedTime: " + finishedTime
                + ", buildStatus: " + buildStatus
                + ", attribution: " + attribution
                + ", numRunJobAttempts: " + numRunJobAttempts
                + ", retryBackoffDuration: " + retryBackoffDuration
                + ", finishOnFailure: " + finishOnFailure
                + ", continueOnFailureInputDatasetRids: " + continueOnFailureInputDatasetRids
                + ", inputFailureStrategies: " + inputFailureStrategies
                + ", buildParameters: " + buildParameters
                + ", runType: " + runType
                + "}";
    }

    /**
     * Checks the fifteen reference-typed arguments; numRunJobAttempts is left out because an int
     * cannot be null, and Builder checks it before this runs. The list is threaded through
     * addFieldIfMissing, so every null is collected before the single throw. Example: with
     * buildRid and runType null, missingFields ends as [buildRid, runType], and one
     * SafeIllegalArgumentException names both.
     */
    private static void validateFields(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            Optional<Boolean> ignoreBuildPolicy,
            Set<ResourceIdentifier> jobRids,
            Set<ResourceIdentifier> jobRidsInOtherBuilds,
            String startedTime,
            Optional<String> finishedTime,
            BuildStatus buildStatus,
            Attribution attribution,
            Duration retryBackoffDuration,
            Optional<Boolean> finishOnFailure,
            Set<ResourceIdentifier> continueOnFailureInputDatasetRids,
            Set<InputStrategy> inputFailureStrategies,
            Map<String, Object> buildParameters,
            RunType runType) {
        // null stands for "nothing missing", so the list is only allocated once a field is
        // actually absent.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, jobRids, "jobRids");
        missingFields = addFieldIfMissing(missingFields, jobRidsInOtherBuilds, "jobRidsInOtherBuilds");
        missingFields = addFieldIfMissing(missingFields, startedTime, "startedTime");
        missingFields = addFieldIfMissing(missingFields, finishedTime, "finishedTime");
        missingFields = addFieldIfMissing(missingFields, buildStatus, "buildStatus");
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        missingFields = addFieldIfMissing(missingFields, retryBackoffDuration, "retryBackoffDuration");
        missingFields = addFieldIfMissing(missingFields, finishOnFailure, "finishOnFailure");
        missingFields = addFieldIfMissing(
                missingFields, continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids");
        missingFields = addFieldIfMissing(missingFields, inputFailureStrategies, "inputFailureStrategies");
        missingFields = addFieldIfMissing(missingFields, buildParameters, "buildParameters");
        missingFields = addFieldIfMissing(missingFields, runType, "runType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list it was given, or a new one on the first missing field, so callers must
     * reassign the result. The capacity of 15 matches the number of fields validateFields checks,
     * so the list never needs to grow.
     */
    private static List<String> addFieldIfMissing(List<String> missingFields, Object fieldValue, String fieldName) {
        List<String> ret = missingFields;
        if (fieldValue == null) {
            if (ret == null) {
                ret = new ArrayList<String>(15);
            }
            ret.add(fieldName);
        }
        return ret;
    }

    /**
     * Entry point for Java callers; each Builder serves exactly one successful build() call.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * ignoreUnknown lets JSON that carries properties this class does not declare still
     * deserialize; those properties are dropped.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build() and checked by from(), every setter and build() itself, which makes the
         * builder single-use.
         */
        boolean _buildInvoked;

        /**
         * Required fields start null and stay null until set; the constructor's validation reports
         * any that remain null.
         */
        @Safe private ResourceIdentifier buildRid;

        @Safe private ResourceIdentifier buildGroupRid;

        /**
         * Optional and collection fields start empty, so omitting them is allowed and gives empty
         * values, never null.
         */
        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        private Set<@Safe ResourceIdentifier> jobRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> jobRidsInOtherBuilds = ConjureCollections.newSet();

        @Safe private String startedTime;

        private Optional<@Safe String> finishedTime = Optional.empty();

        private BuildStatus buildStatus;

        private Attribution attribution;

        /**
         * Defaults to 0, which looks the same as an explicit 0, so _numRunJobAttemptsInitialized
         * records whether a setter actually ran.
         */
        @Safe private int numRunJobAttempts;

        private Duration retryBackoffDuration;

        private Optional<@Safe Boolean> finishOnFailure = Optional.empty();

        private Set<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids = ConjureCollections.newSet();

        private Set<InputStrategy> inputFailureStrategies = ConjureCollections.newSet();

        /**
         * A LinkedHashMap keeps insertion order; putting an existing key again replaces its value
         * but keeps its original position.
         */
        private Map<String, Object> buildParameters = new LinkedHashMap<>();

        private RunType runType;

        private boolean _numRunJobAttemptsInitialized = false;

        private Builder() {}

        /**
         * Copies every field of an existing report, including numRunJobAttempts, so the builder
         * passes validation with no further calls. Collection fields are replaced, not merged, and
         * later setters override single values. Example: builder().from(r).runType(t).build()
         * gives a copy of r with only runType changed.
         */
        public Builder from(BuildReport other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            // A Set argument picks the Iterable overload, which replaces the builder's set instead
            // of adding the set as one element.
            jobRids(other.getJobRids());
            jobRidsInOtherBuilds(other.getJobRidsInOtherBuilds());
            startedTime(other.getStartedTime());
            finishedTime(other.getFinishedTime());
            buildStatus(other.getBuildStatus());
            attribution(other.getAttribution());
            // Goes through the setter so that the initialized flag is set as well.
            numRunJobAttempts(other.getNumRunJobAttempts());
            retryBackoffDuration(other.getRetryBackoffDuration());
            finishOnFailure(other.getFinishOnFailure());
            continueOnFailureInputDatasetRids(other.getContinueOnFailureInputDatasetRids());
            inputFailureStrategies(other.getInputFailureStrategies());
            buildParameters(other.getBuildParameters());
            runType(other.getRunType());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            // Rejects null here, naming the field, instead of leaving it to the missing-field
            // report in build().
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for an explicit JSON null, keeping the empty
         * default. Setters without it, such as buildRid, receive the null and fail their null
         * check.
         */
        @JsonSetter(
                value = "ignoreBuildPolicy",
                nulls = Nulls.SKIP)
        public Builder ignoreBuildPolicy(@Nonnull Optional<@Safe Boolean> ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Preconditions.checkNotNull(ignoreBuildPolicy, "ignoreBuildPolicy cannot be null");
            return this;
        }

        /**
         * Convenience overload that always produces a present Optional; clearing the value needs
         * the Optional overload with Optional.empty().
         */
        public Builder ignoreBuildPolicy(@Safe boolean ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Optional.of(ignoreBuildPolicy);
            return this;
        }

        /**
         * Replaces the whole set with the given elements, dropping anything added earlier.
         */
        @JsonSetter(
                value = "jobRids",
                nulls = Nulls.SKIP)
        public Builder jobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            this.jobRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; elements already present stay once, as a set holds no
         * duplicates.
         */
        public Builder addAllJobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobRids, Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        /**
         * Adds one element to the current set and keeps what was already there.
         */
        public Builder jobRids(@Safe ResourceIdentifier jobRids) {
            checkNotBuilt();
            this.jobRids.add(jobRids);
            return this;
        }

        @JsonSetter(
                value = "jobRidsInOtherBuilds",
                nulls = Nulls.SKIP)
        public Builder jobRidsInOtherBuilds(@Nonnull Iterable<@Safe ResourceIdentifier> jobRidsInOtherBuilds) {
            checkNotBuilt();
            this.jobRidsInOtherBuilds = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobRidsInOtherBuilds, "jobRidsInOtherBuilds cannot be null"));
            return this;
        }

        public Builder addAllJobRidsInOtherBuilds(@Nonnull Iterable<@Safe ResourceIdentifier> jobRidsInOtherBuilds) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.jobRidsInOtherBuilds,
                    Preconditions.checkNotNull(jobRidsInOtherBuilds, "jobRidsInOtherBuilds cannot be null"));
            return this;
        }

        public Builder jobRidsInOtherBuilds(@Safe ResourceIdentifier jobRidsInOtherBuilds) {
            checkNotBuilt();
            this.jobRidsInOtherBuilds.add(jobRidsInOtherBuilds);
            return this;
        }

        /**
         * Stored as a plain String; no time format is checked here.
         */
        @JsonSetter("startedTime")
        public Builder startedTime(@Nonnull @Safe String startedTime) {
            checkNotBuilt();
            this.startedTime = Preconditions.checkNotNull(startedTime, "startedTime cannot be null");
            return this;
        }

        /**
         * Both an absent and a null JSON finishedTime leave the field empty.
         */
        @JsonSetter(
                value = "finishedTime",
                nulls = Nulls.SKIP)
        public Builder finishedTime(@Nonnull Optional<@Safe String> finishedTime) {
            checkNotBuilt();
            this.finishedTime = Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null");
            return this;
        }

        /**
         * Wraps a non-null string; a null is rejected rather than turned into an empty Optional.
         */
        public Builder finishedTime(@Nonnull @Safe String finishedTime) {
            checkNotBuilt();
            this.finishedTime = Optional.of(Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null"));
            return this;
        }

        @JsonSetter("buildStatus")
        public Builder buildStatus(@Nonnull BuildStatus buildStatus) {
            checkNotBuilt();
            this.buildStatus = Preconditions.checkNotNull(buildStatus, "buildStatus cannot be null");
            return this;
        }

        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        /**
         * Accepts any int, including 0 and negative values.
         */
        @JsonSetter("numRunJobAttempts")
        public Builder numRunJobAttempts(@Safe int numRunJobAttempts) {
            checkNotBuilt();
            this.numRunJobAttempts = numRunJobAttempts;
            // Marks the field as set, so build() also accepts an explicit value of 0.
            this._numRunJobAttemptsInitialized = true;
            return this;
        }

        @JsonSetter("retryBackoffDuration")
        public Builder retryBackoffDuration(@Nonnull Duration retryBackoffDuration) {
            checkNotBuilt();
            this.retryBackoffDuration =
                    Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null");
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
                value = "continueOnFailureInputDatasetRids",
                nulls = Nulls.SKIP)
        public Builder continueOnFailureInputDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            this.continueOnFailureInputDatasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(
                    continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllContinueOnFailureInputDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.continueOnFailureInputDatasetRids,
                    Preconditions.checkNotNull(
                            continueOnFailureInputDatasetRids, "continueOnFailureInputDatasetRids cannot be null"));
            return this;
        }

        public Builder continueOnFailureInputDatasetRids(@Safe ResourceIdentifier continueOnFailureInputDatasetRids) {
            checkNotBuilt();
            this.continueOnFailureInputDatasetRids.add(continueOnFailureInputDatasetRids);
            return this;
        }

        @JsonSetter(
                value = "inputFailureStrategies",
                nulls = Nulls.SKIP)
        public Builder inputFailureStrategies(@Nonnull Iterable<InputStrategy> inputFailureStrategies) {
            checkNotBuilt();
            this.inputFailureStrategies = ConjureCollections.newSet(
                    Preconditions.checkNotNull(inputFailureStrategies, "inputFailureStrategies cannot be null"));
            return this;
        }

        public Builder addAllInputFailureStrategies(@Nonnull Iterable<InputStrategy> inputFailureStrategies) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.inputFailureStrategies,
                    Preconditions.checkNotNull(inputFailureStrategies, "inputFailureStrategies cannot be null"));
            return this;
        }

        public Builder inputFailureStrategies(InputStrategy inputFailureStrategies) {
            checkNotBuilt();
            this.inputFailureStrategies.add(inputFailureStrategies);
            return this;
        }

        /**
         * Copies the given map into a fresh LinkedHashMap, so later changes to the caller's map do
         * not reach the builder; the copy's key order follows the source map's iteration order.
         */
        @JsonSetter(
                value = "buildParameters",
                nulls = Nulls.SKIP)
        public Builder buildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            this.buildParameters =
                    new LinkedHashMap<>(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * Merges into the current map; keys already present take the new values.
         */
        public Builder putAllBuildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            this.buildParameters.putAll(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites a single entry; LinkedHashMap itself permits null keys and values.
         */
        public Builder buildParameters(String key, Object value) {
            checkNotBuilt();
            this.buildParameters.put(key, value);
            return this;
        }

        @JsonSetter("runType")
        public Builder runType(@Nonnull RunType runType) {
            checkNotBuilt();
            this.runType = Preconditions.checkNotNull(runType, "runType cannot be null");
            return this;
        }

        /**
         * Runs in build() before the constructor's checks. So when numRunJobAttempts and a
         * reference field are both missing, only numRunJobAttempts is reported; the reference
         * fields are only reported by a build that gets past this check.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _numRunJobAttemptsInitialized, "numRunJobAttempts");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Boolean overload for primitives that tests a set-flag instead of null. Declared inside
         * Builder, it hides the outer addFieldIfMissing by name, so calls from Builder resolve
         * here. A capacity of 1 fits the single primitive field.
         */
        private static List<String> addFieldIfMissing(
                List<String> missingFields, boolean fieldInitialized, String fieldName) {
            List<String> ret = missingFields;
            if (!fieldInitialized) {
                if (ret == null) {
                    ret = new ArrayList<String>(1);
                }
                ret.add(fieldName);
            }
            return ret;
        }

        /**
         * @return the built {@link BuildReport}
         * @throws SafeIllegalArgumentException if some required fields have not been set
         */
        @CheckReturnValue
        public BuildReport build() {
            // The flag is set before validation, so a build() that throws still leaves this
            // builder unusable; a retry needs a new builder.
            checkNotBuilt();
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // Passes the builder's collection instances straight through; the constructor
            // validates them and wraps them read-only.
            return new BuildReport(
                    buildRid,
                    buildGroupRid,
                    ignoreBuildPolicy,
                    jobRids,
                    jobRidsInOtherBuilds,
                    startedTime,
                    finishedTime,
                    buildStatus,
                    attribution,
                    numRunJobAttempts,
                    retryBackoffDuration,
                    finishOnFailure,
                    continueOnFailureInputDatasetRids,
                    inputFailureStrategies,
                    buildParameters,
                    runType);
        }

        /**
         * Throws an illegal-state exception once build() has run, whether or not that build
         * succeeded.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
