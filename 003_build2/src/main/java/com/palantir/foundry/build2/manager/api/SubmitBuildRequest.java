/*
 * Holds an immutable request to submit a build: a set of job spec selections, a branch with its
 * fallbacks, and optional flags, limits and parameters, read from and written to JSON by Jackson.
 * Instances come only from the nested Builder, whose setters collect values, mostly reject null
 * arguments, and refuse every call once build() has run. build() hands the collected values to the
 * private constructor, which runs validateFields and throws one exception naming every field still
 * null. The constructor wraps the builder's set and map in unmodifiable views, and those views
 * stay fixed because the builder is locked from then on. Equality compares all sixteen fields, and
 * hashCode is computed once and cached in memoizedHashCode, which equalTo also reads to reject
 * unequal pairs early.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.foundry.build2.api.InputStrategy;
import com.palantir.logsafe.Arg;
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

/** SubmitBuildRequests specify a set of job specs, along with a branch and any requested build or job parameters. */
@SuppressWarnings({"all", "checkstyle:line-length", "unchecked"})
@Unsafe
@JsonDeserialize(builder = SubmitBuildRequest.Builder.class)
public final class SubmitBuildRequest {
    // Unmodifiable view over the set the builder collected; never null here, because
    // validateFields runs before this is assigned and rejects null.
    private final Set<JobSpecSelection> jobSpecSelections;

    private final Optional<String> submissionId;

    private final Optional<ResourceIdentifier> buildGroupRid;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    private final Optional<Boolean> forceBuild;

    private final Optional<Boolean> ignoreBuildPolicy;

    private final Optional<Boolean> finishOnFailure;

    // OptionalInt, so empty means no attempt count was given. This class places no range check on
    // the count; any int, zero or negative included, is stored as given.
    private final OptionalInt numRunJobAttempts;

    private final Optional<Boolean> forceRetry;

    private final Optional<Duration> retryBackoffDuration;

    // Values are typed Object, so equals and hashCode of this request depend on the equals and
    // hashCode of whatever values were put in.
    private final Map<String, Object> buildParameters;

    private final Optional<Boolean> suppressNotifications;

    private final Optional<ExceededDurationMode> exceededDurationMode;

    private final Set<InputStrategy> inputFailureStrategies;

    private final Optional<OutputQueueStrategy> outputQueueStrategy;

    // Zero means the hash has not been computed yet. hashCode writes it and equalTo reads it; it
    // is the only field that changes after construction.
    private int memoizedHashCode;

    // Private, so the only caller is Builder.build(). Validation comes first: if any argument is
    // null the exception leaves the constructor before a field is assigned, so no partial instance
    // is ever returned.
    private SubmitBuildRequest(
            Set<JobSpecSelection> jobSpecSelections,
            Optional<String> submissionId,
            Optional<ResourceIdentifier> buildGroupRid,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<Boolean> forceBuild,
            Optional<Boolean> ignoreBuildPolicy,
            Optional<Boolean> finishOnFailure,
            OptionalInt numRunJobAttempts,
            Optional<Boolean> forceRetry,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<Boolean> suppressNotifications,
            Optional<ExceededDurationMode> exceededDurationMode,
            Set<InputStrategy> inputFailureStrategies,
            Optional<OutputQueueStrategy> outputQueueStrategy) {
        // Checks only for null, not for emptiness; an empty set, empty map or Optional.empty() all
        // pass.
        validateFields(
                jobSpecSelections,
                submissionId,
                buildGroupRid,
                branch,
                branchFallbacks,
                forceBuild,
                ignoreBuildPolicy,
                finishOnFailure,
                numRunJobAttempts,
                forceRetry,
                retryBackoffDuration,
                buildParameters,
                suppressNotifications,
                exceededDurationMode,
                inputFailureStrategies,
                outputQueueStrategy);
        // Collections.unmodifiableSet wraps rather than copies, so this view reads through to the
        // builder's own set. It stays stable because every builder mutator calls checkNotBuilt,
        // which fails once build() has run.
        this.jobSpecSelections = Collections.unmodifiableSet(jobSpecSelections);
        this.submissionId = submissionId;
        this.buildGroupRid = buildGroupRid;
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
        this.forceBuild = forceBuild;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        this.finishOnFailure = finishOnFailure;
        this.numRunJobAttempts = numRunJobAttempts;
        this.forceRetry = forceRetry;
        this.retryBackoffDuration = retryBackoffDuration;
        // Same wrapping for the map; iteration order follows the builder's LinkedHashMap, that is,
        // insertion order.
        this.buildParameters = Collections.unmodifiableMap(buildParameters);
        this.suppressNotifications = suppressNotifications;
        this.exceededDurationMode = exceededDurationMode;
        this.inputFailureStrategies = Collections.unmodifiableSet(inputFailureStrategies);
        this.outputQueueStrategy = outputQueueStrategy;
    }

    // Returns the unmodifiable view, so any attempt by a caller to add or remove elements throws
    // UnsupportedOperationException.
    @JsonProperty("jobSpecSelections")
    public Set<JobSpecSelection> getJobSpecSelections() {
        return jobSpecSelections;
    }

    @JsonProperty("submissionId")
    @Safe
    public Optional<String> getSubmissionId() {
        return submissionId;
    }

    /**
     * Optional client specified field naming the build group of this request.
     */
    @JsonProperty("buildGroupRid")
    @Safe
    public Optional<ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    // Empty means the client did not set the flag. This class supplies no default, so what an
    // empty value means is left to the code that reads the request; the same holds for the other
    // Optional<Boolean> fields.
    @JsonProperty("forceBuild")
    @Safe
    public Optional<Boolean> getForceBuild() {
        return forceBuild;
    }

    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public Optional<Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    @JsonProperty("finishOnFailure")
    @Safe
    public Optional<Boolean> getFinishOnFailure() {
        return finishOnFailure;
    }

    /**
     * The total number of attempts that a job may be executed.
     */
    @JsonProperty("numRunJobAttempts")
    @Safe
    public OptionalInt getNumRunJobAttempts() {
        return numRunJobAttempts;
    }

    @JsonProperty("forceRetry")
    @Safe
    public Optional<Boolean> getForceRetry() {
        return forceRetry;
    }

    /**
     * The length of time to wait between retry attempts.
     */
    @JsonProperty("retryBackoffDuration")
    public Optional<Duration> getRetryBackoffDuration() {
        return retryBackoffDuration;
    }

    // Read-only map in the order the entries were put into the builder.
    @JsonProperty("buildParameters")
    public Map<String, Object> getBuildParameters() {
        return buildParameters;
    }

    @JsonProperty("suppressNotifications")
    @Safe
    public Optional<Boolean> getSuppressNotifications() {
        return suppressNotifications;
    }

    /**
     * Defines how to handle a job that exceeds its configured duration.
     */
    @JsonProperty("exceededDurationMode")
    public Optional<ExceededDurationMode> getExceededDurationMode() {
        return exceededDurationMode;
    }

    @JsonProperty("inputFailureStrategies")
    public Set<InputStrategy> getInputFailureStrategies() {
        return inputFailureStrategies;
    }

    @JsonProperty("outputQueueStrategy")
    public Optional<OutputQueueStrategy> getOutputQueueStrategy() {
        return outputQueueStrategy;
    }

    // Identity check first, then a type check; only another SubmitBuildRequest can be equal, and a
    // null argument fails the instanceof test and gives false.
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SubmitBuildRequest && equalTo((SubmitBuildRequest) other));
    }

    private boolean equalTo(SubmitBuildRequest other) {
        // Early exit using cached hashes. If both sides have already been hashed, say to 17 and
        // 42, they cannot be equal and no field is compared. If either is still zero, because it
        // was never hashed or its real hash is zero, the full comparison below decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares field by field in declaration order and stops at the first mismatch; collection
        // fields compare by content, not by identity.
        return jobSpecSelections.equals(other.jobSpecSelections)
                && submissionId.equals(other.submissionId)
                && buildGroupRid.equals(other.buildGroupRid)
                && branch.equals(other.branch)
                && branchFallbacks.equals(other.branchFallbacks)
                && forceBuild.equals(other.forceBuild)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy)
                && finishOnFailure.equals(other.finishOnFailure)
                && numRunJobAttempts.equals(other.numRunJobAttempts)
                && forceRetry.equals(other.forceRetry)
                && retryBackoffDuration.equals(other.retryBackoffDuration)
                && buildParameters.equals(other.buildParameters)
                && suppressNotifications.equals(other.suppressNotifications)
                && exceededDurationMode.equals(other.exceededDurationMode)
                && inputFailureStrategies.equals(other.inputFailureStrategies)
                && outputQueueStrategy.equals(other.outputQueueStrategy);
    }

    @Override
    public int hashCode() {
        // Reads the cache. A request whose computed hash is truly zero gets no benefit from
        // caching and recomputes on every call, producing the same value each time since all
        // inputs are immutable.
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds each field with the usual multiply-by-31 step. Example: an empty
            // jobSpecSelections set hashes to 0, giving 31*1+0 = 31; an empty submissionId has
            // hash 0, giving 31*31+0 = 961; and so on through all sixteen fields.
            int hash = 1;
            hash = 31 * hash + jobSpecSelections.hashCode();
            hash = 31 * hash + submissionId.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + forceBuild.hashCode();
            hash = 31 * hash + ignoreBuildPolicy.hashCode();
            hash = 31 * hash + finishOnFailure.hashCode();
            hash = 31 * hash + numRunJobAttempts.hashCode();
            hash = 31 * hash + forceRetry.hashCode();
            hash = 31 * hash + retryBackoffDuration.hashCode();
            hash = 31 * hash + buildParameters.hashCode();
            hash = 31 * hash + suppressNotifications.hashCode();
            hash = 31 * hash + exceededDurationMode.hashCode();
            hash = 31 * hash + inputFailureStrategies.hashCode();
            hash = 31 * hash + outputQueueStrategy.hashCode();
            result = hash;
            // Stored only after the full fold, so equalTo never sees a partly computed value in
            // this field.
            memoizedHashCode = result;
        }
        return result;
    }

    // Includes every field, buildParameters and the branch among them, which is why the method is
    // marked @Unsafe: the text may hold values not marked safe to log.
    @Override
    @Unsafe
    public String toString() {
        return "SubmitBuildRequest{" + "jobSpecSelections: "
                + jobSpecSelections + ", submissionId: "
                + submissionId + ", buildGroupRid: "
                + buildGroupRid + ", branch: "
                + branch + ", branchFallbacks: "
                + branchFallbacks + ", forceBuild: "
                + forceBuild + ", ignoreBuildPolicy: "
                + ignoreBuildPolicy + ", finishOnFailure: "
                + finishOnFailure + ", numRunJobAttempts: "
                + numRunJobAttempts + ", forceRetry: "
                + forceRetry + ", retryBackoffDuration: "
                + retryBackoffDuration + ", buildParameters: "
                + buildParameters + ", suppressNotifications: "
                + suppressNotifications + ", exceededDurationMode: "
                + exceededDurationMode + ", inputFailureStrategies: "
                + inputFailureStrategies + ", outputQueueStrategy: "
                + outputQueueStrategy + "}";
    }

    // Takes each field as its declared type but hands it to addFieldIfMissing as Object, so the
    // OptionalInt is boxed and checked only for null.
    private static void validateFields(
            Set<JobSpecSelection> jobSpecSelections,
            Optional<String> submissionId,
            Optional<ResourceIdentifier> buildGroupRid,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<Boolean> forceBuild,
            Optional<Boolean> ignoreBuildPolicy,
            Optional<Boolean> finishOnFailure,
            OptionalInt numRunJobAttempts,
            Optional<Boolean> forceRetry,
            Optional<Duration> retryBackoffDuration,
            Map<String, Object> buildParameters,
            Optional<Boolean> suppressNotifications,
            Optional<ExceededDurationMode> exceededDurationMode,
            Set<InputStrategy> inputFailureStrategies,
            Optional<OutputQueueStrategy> outputQueueStrategy) {
        // Null stands for no missing field so far; a list is allocated only when the first null is
        // found.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecSelections, "jobSpecSelections");
        missingFields = addFieldIfMissing(missingFields, submissionId, "submissionId");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, finishOnFailure, "finishOnFailure");
        missingFields = addFieldIfMissing(missingFields, numRunJobAttempts, "numRunJobAttempts");
        missingFields = addFieldIfMissing(missingFields, forceRetry, "forceRetry");
        missingFields = addFieldIfMissing(missingFields, retryBackoffDuration, "retryBackoffDuration");
        missingFields = addFieldIfMissing(missingFields, buildParameters, "buildParameters");
        missingFields = addFieldIfMissing(missingFields, suppressNotifications, "suppressNotifications");
        missingFields = addFieldIfMissing(missingFields, exceededDurationMode, "exceededDurationMode");
        missingFields = addFieldIfMissing(missingFields, inputFailureStrategies, "inputFailureStrategies");
        missingFields = addFieldIfMissing(missingFields, outputQueueStrategy, "outputQueueStrategy");
        // One exception reports all missing fields at once. Example: a builder on which neither
        // branch nor branchFallbacks was set fails with missingFields = [branch, branchFallbacks],
        // since every other field starts with a non-null default in the builder.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", new Arg[] {SafeArg.of("missingFields", missingFields)});
        }
    }

    // Returns prev unchanged when the value is present. On the first null it allocates a list of
    // capacity 16, one slot per field, so the list never has to grow, and appends the field name.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(16);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    // Each call gives an independent builder with all defaults reset; this and the builder class
    // are the only public way to obtain an instance.
    public static Builder builder() {
        return new Builder();
    }

    // Jackson builds this type through this class: unknown JSON properties are ignored, each
    // present property goes to its @JsonSetter method, and build() produces the result.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starting empty means a request whose JSON omits jobSpecSelections deserializes to an
         * empty set rather than failing validation.
         */
        private Set<JobSpecSelection> jobSpecSelections = ConjureCollections.newSet();

        private Optional<@Safe String> submissionId = Optional.empty();

        private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        /**
         * branch and branchFallbacks have no default and stay null until set, so build() throws
         * naming them unless both setters were called.
         */
        private Branch branch;

        private BranchFallbacks branchFallbacks;

        private Optional<@Safe Boolean> forceBuild = Optional.empty();

        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        private Optional<@Safe Boolean> finishOnFailure = Optional.empty();

        @Safe private OptionalInt numRunJobAttempts = OptionalInt.empty();

        private Optional<@Safe Boolean> forceRetry = Optional.empty();

        private Optional<Duration> retryBackoffDuration = Optional.empty();

        /**
         * LinkedHashMap keeps parameters in the order they were put.
         */
        private Map<String, Object> buildParameters = new LinkedHashMap<>();

        private Optional<@Safe Boolean> suppressNotifications = Optional.empty();

        private Optional<ExceededDurationMode> exceededDurationMode = Optional.empty();

        private Set<InputStrategy> inputFailureStrategies = ConjureCollections.newSet();

        private Optional<OutputQueueStrategy> outputQueueStrategy = Optional.empty();

        private Builder() {}

        /**
         * Copies all sixteen fields from other through the public setters, overwriting whatever
         * this builder held; collections are replaced, not merged. The set setters pass the values
         * through ConjureCollections.newSet and the map setter copies into a new LinkedHashMap, so
         * later additions on this builder do not land in other's unmodifiable views, which would
         * throw.
         */
        public Builder from(SubmitBuildRequest other) {
            checkNotBuilt();
            jobSpecSelections(other.getJobSpecSelections());
            submissionId(other.getSubmissionId());
            buildGroupRid(other.getBuildGroupRid());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            forceBuild(other.getForceBuild());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            finishOnFailure(other.getFinishOnFailure());
            numRunJobAttempts(other.getNumRunJobAttempts());
            forceRetry(other.getForceRetry());
            retryBackoffDuration(other.getRetryBackoffDuration());
            buildParameters(other.getBuildParameters());
            suppressNotifications(other.getSuppressNotifications());
            exceededDurationMode(other.getExceededDurationMode());
            inputFailureStrategies(other.getInputFailureStrategies());
            outputQueueStrategy(other.getOutputQueueStrategy());
            return this;
        }

        /**
         * Nulls.SKIP makes an explicit JSON null leave the default empty set in place, while a
         * null passed from Java code is rejected by checkNotNull.
         */
        @JsonSetter(
                value = "jobSpecSelections",
                nulls = Nulls.SKIP)
        public Builder jobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            this.jobSpecSelections =
                    ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it, so it can follow a replacing call
         * without losing earlier elements.
         */
        public Builder addAllJobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.jobSpecSelections,
                    Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the current set; unlike the Iterable overloads, it has no null
         * check of its own.
         */
        public Builder jobSpecSelections(JobSpecSelection jobSpecSelections) {
            checkNotBuilt();
            this.jobSpecSelections.add(jobSpecSelections);
            return this;
        }

        /**
         * The Optional overload is the one Jackson uses; Optional.empty() clears a previously set
         * id.
         */
        @JsonSetter(
                value = "submissionId",
                nulls = Nulls.SKIP)
        public Builder submissionId(@Nonnull Optional<@Safe String> submissionId) {
            checkNotBuilt();
            this.submissionId = Preconditions.checkNotNull(submissionId, "submissionId cannot be null");
            return this;
        }

        /**
         * Convenience overload wrapping a non-null value in a present Optional.
         */
        public Builder submissionId(@Nonnull @Safe String submissionId) {
            checkNotBuilt();
            this.submissionId = Optional.of(Preconditions.checkNotNull(submissionId, "submissionId cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildGroupRid",
                nulls = Nulls.SKIP)
        public Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid =
                    Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        /**
         * No Nulls.SKIP here, so an explicit JSON null reaches this method and checkNotNull
         * throws, instead of the field silently staying unset.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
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

        /**
         * Primitive parameter, so no null check is needed and the stored Optional is always
         * present.
         */
        public Builder forceBuild(@Safe boolean forceBuild) {
            checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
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

        public Builder ignoreBuildPolicy(@Safe boolean ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Optional.of(ignoreBuildPolicy);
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
         * Wraps any int as given; see the field for the lack of a range check.
         */
        public Builder numRunJobAttempts(@Safe int numRunJobAttempts) {
            checkNotBuilt();
            this.numRunJobAttempts = OptionalInt.of(numRunJobAttempts);
            return this;
        }

        @JsonSetter(
                value = "forceRetry",
                nulls = Nulls.SKIP)
        public Builder forceRetry(@Nonnull Optional<@Safe Boolean> forceRetry) {
            checkNotBuilt();
            this.forceRetry = Preconditions.checkNotNull(forceRetry, "forceRetry cannot be null");
            return this;
        }

        public Builder forceRetry(@Safe boolean forceRetry) {
            checkNotBuilt();
            this.forceRetry = Optional.of(forceRetry);
            return this;
        }

        @JsonSetter(
                value = "retryBackoffDuration",
                nulls = Nulls.SKIP)
        public Builder retryBackoffDuration(@Nonnull Optional<? extends Duration> retryBackoffDuration) {
            checkNotBuilt();
            // map(Function.identity()) turns an Optional of some Duration subtype into an
            // Optional<Duration> without an unchecked cast; an empty Optional stays empty.
            this.retryBackoffDuration = Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null").map(Function.identity());
            return this;
        }

        public Builder retryBackoffDuration(@Nonnull Duration retryBackoffDuration) {
            checkNotBuilt();
            this.retryBackoffDuration = Optional.of(Preconditions.checkNotNull(retryBackoffDuration, "retryBackoffDuration cannot be null"));
            return this;
        }

        /**
         * Copies the argument into a new LinkedHashMap, so later changes to the caller's map do
         * not reach the builder and later puts on the builder do not reach the caller's map.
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
         * Existing keys are overwritten by the argument's values. Example: builder holds {a=1};
         * putAll({a=2, b=3}) leaves {a=2, b=3}.
         */
        public Builder putAllBuildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            this.buildParameters.putAll(
                    Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * Replaces any existing value under the same key; neither key nor value is checked for
         * null here.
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
            this.suppressNotifications =
                    Preconditions.checkNotNull(suppressNotifications, "suppressNotifications cannot be null");
            return this;
        }

        public Builder suppressNotifications(@Safe boolean suppressNotifications) {
            checkNotBuilt();
            this.suppressNotifications = Optional.of(suppressNotifications);
            return this;
        }

        @JsonSetter(
                value = "exceededDurationMode",
                nulls = Nulls.SKIP)
        public Builder exceededDurationMode(@Nonnull Optional<ExceededDurationMode> exceededDurationMode) {
            checkNotBuilt();
            this.exceededDurationMode =
                    Preconditions.checkNotNull(exceededDurationMode, "exceededDurationMode cannot be null");
            return this;
        }

        public Builder exceededDurationMode(@Nonnull ExceededDurationMode exceededDurationMode) {
            checkNotBuilt();
            this.exceededDurationMode =
                    Optional.of(Preconditions.checkNotNull(exceededDurationMode, "exceededDurationMode cannot be null"));
            return this;
        }

        /**
         * Replaces the whole set, with the same null handling as jobSpecSelections: a JSON null is
         * skipped, a Java null throws.
         */
        @JsonSetter(
                value = "inputFailureStrategies",
                nulls = Nulls.SKIP)
        public Builder inputFailureStrategies(@Nonnull Iterable<InputStrategy> inputFailureStrategies) {
            checkNotBuilt();
            this.inputFailureStrategies =
                    ConjureCollections.newSet(Preconditions.checkNotNull(inputFailureStrategies, "inputFailureStrategies cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it.
         */
        public Builder addAllInputFailureStrategies(@Nonnull Iterable<InputStrategy> inputFailureStrategies) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.inputFailureStrategies,
                    Preconditions.checkNotNull(inputFailureStrategies, "inputFailureStrategies cannot be null"));
            return this;
        }

        /**
         * Single-element add with no null check, like the jobSpecSelections counterpart.
         */
        public Builder inputFailureStrategies(InputStrategy inputFailureStrategies) {
            checkNotBuilt();
            this.inputFailureStrategies.add(inputFailureStrategies);
            return this;
        }

        @JsonSetter(
                value = "outputQueueStrategy",
                nulls = Nulls.SKIP)
        public Builder outputQueueStrategy(@Nonnull Optional<OutputQueueStrategy> outputQueueStrategy) {
            checkNotBuilt();
            this.outputQueueStrategy =
                    Preconditions.checkNotNull(outputQueueStrategy, "outputQueueStrategy cannot be null");
            return this;
        }

        public Builder outputQueueStrategy(@Nonnull OutputQueueStrategy outputQueueStrategy) {
            checkNotBuilt();
            this.outputQueueStrategy =
                    Optional.of(Preconditions.checkNotNull(outputQueueStrategy, "outputQueueStrategy cannot be null"));
            return this;
        }

        /**
         * Callers must use the returned request; errorprone's CheckReturnValue flags a discarded
         * result.
         */
        @CheckReturnValue
        public SubmitBuildRequest build() {
            checkNotBuilt();
            // Set before the constructor runs, so even when validation throws the builder stays
            // locked and a new builder is needed for another attempt.
            _buildInvoked = true;
            return new SubmitBuildRequest(
                    jobSpecSelections,
                    submissionId,
                    buildGroupRid,
                    branch,
                    branchFallbacks,
                    forceBuild,
                    ignoreBuildPolicy,
                    finishOnFailure,
                    numRunJobAttempts,
                    forceRetry,
                    retryBackoffDuration,
                    buildParameters,
                    suppressNotifications,
                    exceededDurationMode,
                    inputFailureStrategies,
                    outputQueueStrategy);
        }

        /**
         * Package-private lock flag, false on a new builder; build() sets it and checkNotBuilt
         * reads it.
         */
        boolean _buildInvoked;

        /**
         * Every mutator, from() and build() call this first, so any call after a build() fails
         * with an IllegalStateException-style error from Preconditions.checkState.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
