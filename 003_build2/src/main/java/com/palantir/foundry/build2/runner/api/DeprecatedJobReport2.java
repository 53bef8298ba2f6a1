/*
 * Holds one job's execution report as an immutable value, with a builder that is the only way to
 * create it, from Java code and from JSON alike, since Jackson is pointed at the builder for
 * deserialization. The builder collects fields through chained setters that reject null. It starts
 * the optional fields empty and the runs as an empty list. On build it checks that the primitive
 * retry count was set, then hands every field to the private constructor, which rejects any null
 * reference field. Equality compares all sixteen fields, and the hash is computed once and cached
 * in a mutable int that equality also reads as a shortcut.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.InputSpec;
import com.palantir.foundry.build2.api.JobSpec;
import com.palantir.foundry.build2.api.JobStatus;
import com.palantir.foundry.build2.api.OutputSpec;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Report for a job execution.
 */
@Unsafe
@JsonDeserialize(
        builder = DeprecatedJobReport2.Builder.class)
public final class DeprecatedJobReport2 {
    /**
     * Required: the builder has no default for this field, so a build fails if its setter was
     * never called; the same holds for buildRid, jobSpec, startedWaitingTime, jobStatus and
     * jobStatusDetails.
     */
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    private final JobSpec jobSpec;

    /**
     * Empty when the builder never received a value or the JSON carried null for it; never null
     * itself, because the constructor rejects null.
     */
    private final Optional<Set<InputSpec>> resolvedInputSpecs;

    private final Optional<Set<OutputSpec>> resolvedOutputSpecs;

    /**
     * Timestamps are kept as plain strings; nothing here parses them or checks their order against
     * the other timestamps.
     */
    private final String startedWaitingTime;

    private final Optional<String> submittedToWorkerTime;

    private final Optional<String> finishedTime;

    /**
     * Primitive, so the constructor's null check cannot see it; the builder tracks with a separate
     * flag whether it was set, and 0 is accepted as an explicit value.
     */
    private final int retryCount;

    private final JobStatus jobStatus;

    private final String jobStatusDetails;

    /**
     * An unmodifiable view over the list the builder held at build time.
     */
    private final List<RunReport> runs;

    /**
     * Keyed by resource id, each value an open map of string keys to arbitrary objects; no check
     * is made on keys or nesting.
     */
    private final Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults;

    /**
     * Same shape as jobResults; the three maps are held independently, with no check that their
     * keys agree.
     */
    private final Optional<Map<ResourceIdentifier, Map<String, Object>>> workerCreatedDatasetProperties;

    private final Optional<Map<ResourceIdentifier, Map<String, Object>>> translatedDatasetProperties;

    private final Optional<DeprecatedWorkerJobProgress> workerJobProgress;

    /**
     * Cache for hashCode, where 0 means not yet computed; it is neither final nor volatile because
     * it is written lazily after construction.
     */
    private int memoizedHashCode;

    /**
     * Reached only from Builder.build. Validation runs before any field is assigned, so a failed
     * check leaves no half-built object; retryCount is not passed to validation because an int
     * cannot be null.
     */
    private DeprecatedJobReport2(
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid,
            JobSpec jobSpec,
            Optional<Set<InputSpec>> resolvedInputSpecs,
            Optional<Set<OutputSpec>> resolvedOutputSpecs,
            String startedWaitingTime,
            Optional<String> submittedToWorkerTime,
            Optional<String> finishedTime,
            int retryCount,
            JobStatus jobStatus,
            String jobStatusDetails,
            List<RunReport> runs,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> workerCreatedDatasetProperties,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> translatedDatasetProperties,
            Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
        validateFields(
                jobRid,
                buildRid,
                jobSpec,
                resolvedInputSpecs,
                resolvedOutputSpecs,
                startedWaitingTime,
                submittedToWorkerTime,
                finishedTime,
                jobStatus,
                jobStatusDetails,
                runs,
                jobResults,
                workerCreatedDatasetProperties,
                translatedDatasetProperties,
                workerJobProgress);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.jobSpec = jobSpec;
        this.resolvedInputSpecs = resolvedInputSpecs;
        this.resolvedOutputSpecs = resolvedOutputSpecs;
        this.startedWaitingTime = startedWaitingTime;
        this.submittedToWorkerTime = submittedToWorkerTime;
        this.finishedTime = finishedTime;
        this.retryCount = retryCount;
        this.jobStatus = jobStatus;
        this.jobStatusDetails = jobStatusDetails;
        // Wrapping stops callers of getRuns from adding or removing runs; the elements themselves
        // are not wrapped.
        this.runs = Collections.unmodifiableList(runs);
        this.jobResults = jobResults;
        this.workerCreatedDatasetProperties = workerCreatedDatasetProperties;
        this.translatedDatasetProperties = translatedDatasetProperties;
        this.workerJobProgress = workerJobProgress;
    }

    /**
     * The resource id of the job
     */
    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    /**
     * The resource id of the build
     */
    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    /**
     * The specification of the job
     */
    @JsonProperty("jobSpec")
    public JobSpec getJobSpec() {
        return jobSpec;
    }

    /**
     * Input spec aliases resolved to concrete datasets
     */
    @JsonProperty("resolvedInputSpecs")
    public Optional<Set<InputSpec>> getResolvedInputSpecs() {
        return resolvedInputSpecs;
    }

    /**
     * Output spec aliases resolved to concrete datasets
     */
    @JsonProperty("resolvedOutputSpecs")
    public Optional<Set<OutputSpec>> getResolvedOutputSpecs() {
        return resolvedOutputSpecs;
    }

    /**
     * The timestamp for when a job started waiting for execution
     */
    @JsonProperty("startedWaitingTime")
    @Safe
    public String getStartedWaitingTime() {
        return startedWaitingTime;
    }

    /**
     * The timestamp for when the job was submitted to a worker
     */
    @JsonProperty("submittedToWorkerTime")
    @Safe
    public Optional<String> getSubmittedToWorkerTime() {
        return submittedToWorkerTime;
    }

    /**
     * The timestamp for when the job finished
     */
    @JsonProperty("finishedTime")
    @Safe
    public Optional<String> getFinishedTime() {
        return finishedTime;
    }

    /**
     * The retry count for the job
     */
    @JsonProperty("retryCount")
    @Safe
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The job status for the job
     */
    @JsonProperty("jobStatus")
    public JobStatus getJobStatus() {
        return jobStatus;
    }

    /**
     * Additional details about the job status
     */
    @JsonProperty("jobStatusDetails")
    @Unsafe
    public String getJobStatusDetails() {
        return jobStatusDetails;
    }

    /**
     * The list of runs for the job
     */
    @JsonProperty("runs")
    public List<RunReport> getRuns() {
        // Returns the unmodifiable view, so add or remove on the result throws
        // UnsupportedOperationException.
        return runs;
    }

    /**
     * An empty Optional and an Optional holding an empty map are kept apart and compare unequal.
     */
    @JsonProperty("jobResults")
    public Optional<Map<ResourceIdentifier, Map<String, Object>>> getJobResults() {
        return jobResults;
    }

    @JsonProperty("workerCreatedDatasetProperties")
    public Optional<Map<ResourceIdentifier, Map<String, Object>>> getWorkerCreatedDatasetProperties() {
        return workerCreatedDatasetProperties;
    }

    @JsonProperty("translatedDatasetProperties")
    public Optional<Map<ResourceIdentifier, Map<String, Object>>> getTranslatedDatasetProperties() {
        return translatedDatasetProperties;
    }

    /**
     * Progress reported by the worker for the job
     */
    @JsonProperty("workerJobProgress")
    public Optional<DeprecatedWorkerJobProgress> getWorkerJobProgress() {
        return workerJobProgress;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check skips the field walk for the same instance, and instanceof yields
        // false for null; the class is final, so no subclass can break symmetry.
        return this == other || (other instanceof DeprecatedJobReport2 && equalTo((DeprecatedJobReport2) other));
    }

    private boolean equalTo(DeprecatedJobReport2 other) {
        // Equal reports always hash equal, so two different cached hashes prove inequality without
        // comparing fields. A zero on either side means not cached yet, and the code then falls
        // through to the full comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Fields are compared in declaration order with &&, stopping at the first difference;
        // retryCount is compared by value because it is an int.
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && jobSpec.equals(other.jobSpec)
                && resolvedInputSpecs.equals(other.resolvedInputSpecs)
                && resolvedOutputSpecs.equals(other.resolvedOutputSpecs)
                && startedWaitingTime.equals(other.startedWaitingTime)
                && submittedToWorkerTime.equals(other.submittedToWorkerTime)
                && finishedTime.equals(other.finishedTime)
                && retryCount == other.retryCount
                && jobStatus.equals(other.jobStatus)
                && jobStatusDetails.equals(other.jobStatusDetails)
                && runs.equals(other.runs)
                && jobResults.equals(other.jobResults)
                && workerCreatedDatasetProperties.equals(other.workerCreatedDatasetProperties)
                && translatedDatasetProperties.equals(other.translatedDatasetProperties)
                && workerJobProgress.equals(other.workerJobProgress);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the returned value comes from a single read of the
        // field.
        int result = memoizedHashCode;
        // Zero doubles as "not computed", so a report whose hash really comes to 0 is recomputed
        // on every call, giving the same result each time.
        if (result == 0) {
            // Standard 31-multiplier fold: starting from 1, the running value is multiplied by 31
            // before each field's hash is added. With only two fields hashing to 5 and 7, h would
            // go 1, 31, 36, 1116, 1123; int overflow wraps silently.
            int h = 1;
            h *= 31;
            h += jobRid.hashCode();
            h *= 31;
            h += buildRid.hashCode();
            h *= 31;
            h += jobSpec.hashCode();
            h *= 31;
            h += resolvedInputSpecs.hashCode();
            h *= 31;
            h += resolvedOutputSpecs.hashCode();
            h *= 31;
            h += startedWaitingTime.hashCode();
            h *= 31;
            h += submittedToWorkerTime.hashCode();
            h *= 31;
            h += finishedTime.hashCode();
            h *= 31;
            // The int is added directly. Two reports differing only by a retry count of 2 versus 3
            // differ by 1 here, and that difference is then multiplied by 31 seven more times; as
            // an odd number modulo 2^32 it never becomes zero, so such reports always hash
            // differently.
            h += retryCount;
            h *= 31;
            h += jobStatus.hashCode();
            h *= 31;
            h += jobStatusDetails.hashCode();
            h *= 31;
            h += runs.hashCode();
            h *= 31;
            h += jobResults.hashCode();
            h *= 31;
            h += workerCreatedDatasetProperties.hashCode();
            h *= 31;
            h += translatedDatasetProperties.hashCode();
            h *= 31;
            h += workerJobProgress.hashCode();
            result = h;
            // Stored only after the full fold, so a concurrent reader of the field sees either 0
            // or the final value, never a partial sum.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes jobStatusDetails, which is marked @Unsafe, hence this method's own @Unsafe
        // marking; Optional fields print in Optional's own form, such as Optional.empty.
        return "DeprecatedJobReport2{"
                + "jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + ", jobSpec: " + jobSpec
                + ", resolvedInputSpecs: " + resolvedInputSpecs
                + ", resolvedOutputSpecs: " + resolvedOutputSpecs
                + ", startedWaitingTime: " + startedWaitingTime
                + ", submittedToWorkerTime: " + submittedToWorkerTime
                + ", finishedTime: " + finishedTime
                + ", retryCount: " + retryCount
                + ", jobStatus: " + jobStatus
                + ", jobStatusDetails: " + jobStatusDetails
                + ", runs: " + runs
                + ", jobResults: " + jobResults
                + ", workerCreatedDatasetProperties: " + workerCreatedDatasetProperties
                + ", translatedDatasetProperties: " + translatedDatasetProperties
                + ", workerJobProgress: " + workerJobProgress
                + "}";
    }

    /**
     * Collects every missing name before throwing, so a single exception lists all absent fields
     * rather than only the first.
     */
    private static void validateFields(
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid,
            JobSpec jobSpec,
            Optional<Set<InputSpec>> resolvedInputSpecs,
            Optional<Set<OutputSpec>> resolvedOutputSpecs,
            String startedWaitingTime,
            Optional<String> submittedToWorkerTime,
            Optional<String> finishedTime,
            JobStatus jobStatus,
            String jobStatusDetails,
            List<RunReport> runs,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> workerCreatedDatasetProperties,
            Optional<Map<ResourceIdentifier, Map<String, Object>>> translatedDatasetProperties,
            Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
        // Stays null until the first missing field, so the all-present case allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobSpec, "jobSpec");
        missingFields = addFieldIfMissing(missingFields, resolvedInputSpecs, "resolvedInputSpecs");
        missingFields = addFieldIfMissing(missingFields, resolvedOutputSpecs, "resolvedOutputSpecs");
        missingFields = addFieldIfMissing(missingFields, startedWaitingTime, "startedWaitingTime");
        missingFields = addFieldIfMissing(missingFields, submittedToWorkerTime, "submittedToWorkerTime");
        missingFields = addFieldIfMissing(missingFields, finishedTime, "finishedTime");
        missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
        missingFields = addFieldIfMissing(missingFields, jobStatusDetails, "jobStatusDetails");
        missingFields = addFieldIfMissing(missingFields, runs, "runs");
        missingFields = addFieldIfMissing(missingFields, jobResults, "jobResults");
        missingFields = addFieldIfMissing(missingFields, workerCreatedDatasetProperties, "workerCreatedDatasetProperties");
        missingFields = addFieldIfMissing(missingFields, translatedDatasetProperties, "translatedDatasetProperties");
        missingFields = addFieldIfMissing(missingFields, workerJobProgress, "workerJobProgress");
        if (missingFields != null) {
            // The list of names is attached as a SafeArg, which marks it as loggable under the
            // logsafe conventions.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads a possibly-null list through successive calls. When the value is present it returns
     * prev unchanged; otherwise it returns the same list, created on first need, with the name
     * appended. A capacity of 15 matches the number of reference fields checked. If only jobSpec
     * and jobStatus are null, the result is [jobSpec, jobStatus].
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(15);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call returns a fresh builder, and a builder can produce at most one report.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Jackson deserializes through this builder, and JSON keys that match no setter are dropped
     * rather than failing, so payloads with extra keys still parse.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Reference fields without defaults start null, and build fails unless their setters were
         * called.
         */
        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier buildRid;

        private JobSpec jobSpec;

        /**
         * Optional fields start empty and runs starts as an empty list, so a caller may leave all
         * of them unset.
         */
        private Optional<Set<InputSpec>> resolvedInputSpecs = Optional.empty();

        private Optional<Set<OutputSpec>> resolvedOutputSpecs = Optional.empty();

        private @Safe String startedWaitingTime;

        private Optional<@Safe String> submittedToWorkerTime = Optional.empty();

        private Optional<@Safe String> finishedTime = Optional.empty();

        /**
         * Starts at 0, which cannot be told apart from an explicit 0; _retryCountInitialized
         * records whether a value was actually set.
         */
        private @Safe int retryCount;

        private JobStatus jobStatus;

        private @Unsafe String jobStatusDetails;

        private List<RunReport> runs = ConjureCollections.newList();

        private Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults = Optional.empty();

        private Optional<Map<ResourceIdentifier, Map<String, Object>>> workerCreatedDatasetProperties = Optional.empty();

        private Optional<Map<ResourceIdentifier, Map<String, Object>>> translatedDatasetProperties = Optional.empty();

        private Optional<DeprecatedWorkerJobProgress> workerJobProgress = Optional.empty();

        /**
         * Package-private. Once it is true, every setter and build throw through checkNotBuilt.
         */
        boolean _buildInvoked;

        private boolean _retryCountInitialized = false;

        private Builder() {}

        /**
         * Copies every field of an existing report through the regular setters. The null checks
         * therefore apply, and any value already in this builder is overwritten, including runs,
         * which is replaced rather than appended. It also marks retryCount as set, and setters
         * called afterwards can change single fields.
         */
        public Builder from(DeprecatedJobReport2 other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            jobSpec(other.getJobSpec());
            resolvedInputSpecs(other.getResolvedInputSpecs());
            resolvedOutputSpecs(other.getResolvedOutputSpecs());
            startedWaitingTime(other.getStartedWaitingTime());
            submittedToWorkerTime(other.getSubmittedToWorkerTime());
            finishedTime(other.getFinishedTime());
            retryCount(other.getRetryCount());
            jobStatus(other.getJobStatus());
            jobStatusDetails(other.getJobStatusDetails());
            runs(other.getRuns());
            jobResults(other.getJobResults());
            workerCreatedDatasetProperties(other.getWorkerCreatedDatasetProperties());
            translatedDatasetProperties(other.getTranslatedDatasetProperties());
            workerJobProgress(other.getWorkerJobProgress());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            // A null argument fails here at the call rather than later at build.
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("jobSpec")
        public Builder jobSpec(@Nonnull JobSpec jobSpec) {
            checkNotBuilt();
            this.jobSpec = Preconditions.checkNotNull(jobSpec, "jobSpec cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, so the field keeps its empty
         * default instead of failing the null check.
         */
        @JsonSetter(
                value = "resolvedInputSpecs",
                nulls = Nulls.SKIP)
        public Builder resolvedInputSpecs(@Nonnull Optional<? extends Set<InputSpec>> resolvedInputSpecs) {
            checkNotBuilt();
            // map(Function.identity()) turns an Optional of a Set subtype into an
            // Optional<Set<InputSpec>> without an unchecked cast; the contained set is the same
            // object that was passed in.
            this.resolvedInputSpecs = Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Wraps a present set; passing null fails the check rather than producing an empty
         * Optional.
         */
        public Builder resolvedInputSpecs(@Nonnull Set<InputSpec> resolvedInputSpecs) {
            checkNotBuilt();
            this.resolvedInputSpecs = Optional.of(Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "resolvedOutputSpecs",
                nulls = Nulls.SKIP)
        public Builder resolvedOutputSpecs(@Nonnull Optional<? extends Set<OutputSpec>> resolvedOutputSpecs) {
            checkNotBuilt();
            this.resolvedOutputSpecs = Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null").map(Function.identity());
            return this;
        }

        public Builder resolvedOutputSpecs(@Nonnull Set<OutputSpec> resolvedOutputSpecs) {
            checkNotBuilt();
            this.resolvedOutputSpecs = Optional.of(Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null"));
            return this;
        }

        @JsonSetter("startedWaitingTime")
        public Builder startedWaitingTime(@Nonnull @Safe String startedWaitingTime) {
            checkNotBuilt();
            this.startedWaitingTime = Preconditions.checkNotNull(startedWaitingTime, "startedWaitingTime cannot be null");
            return this;
        }

        @JsonSetter(
                value = "submittedToWorkerTime",
                nulls = Nulls.SKIP)
        public Builder submittedToWorkerTime(@Nonnull Optional<@Safe String> submittedToWorkerTime) {
            checkNotBuilt();
            // Unlike the set and map setters, this Optional is stored directly, because its type
            // already matches the field.
            this.submittedToWorkerTime = Preconditions.checkNotNull(submittedToWorkerTime, "submittedToWorkerTime cannot be null");
            return this;
        }

        public Builder submittedToWorkerTime(@Nonnull @Safe String submittedToWorkerTime) {
            checkNotBuilt();
            this.submittedToWorkerTime = Optional.of(Preconditions.checkNotNull(submittedToWorkerTime, "submittedToWorkerTime cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "finishedTime",
                nulls = Nulls.SKIP)
        public Builder finishedTime(@Nonnull Optional<@Safe String> finishedTime) {
            checkNotBuilt();
            this.finishedTime = Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null");
            return this;
        }

        public Builder finishedTime(@Nonnull @Safe String finishedTime) {
            checkNotBuilt();
            this.finishedTime = Optional.of(Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null"));
            return this;
        }

        @JsonSetter("retryCount")
        public Builder retryCount(@Safe int retryCount) {
            checkNotBuilt();
            this.retryCount = retryCount;
            // Setting the flag is what lets build accept the value, including an explicit 0.
            this._retryCountInitialized = true;
            return this;
        }

        @JsonSetter("jobStatus")
        public Builder jobStatus(@Nonnull JobStatus jobStatus) {
            checkNotBuilt();
            this.jobStatus = Preconditions.checkNotNull(jobStatus, "jobStatus cannot be null");
            return this;
        }

        @JsonSetter("jobStatusDetails")
        public Builder jobStatusDetails(@Nonnull @Unsafe String jobStatusDetails) {
            checkNotBuilt();
            this.jobStatusDetails = Preconditions.checkNotNull(jobStatusDetails, "jobStatusDetails cannot be null");
            return this;
        }

        /**
         * Replaces the whole list. A JSON null is skipped, so runs stays at its current value,
         * empty by default.
         */
        @JsonSetter(
                value = "runs",
                nulls = Nulls.SKIP)
        public Builder runs(@Nonnull Iterable<RunReport> runs) {
            checkNotBuilt();
            this.runs = ConjureCollections.newList(Preconditions.checkNotNull(runs, "runs cannot be null"));
            return this;
        }

        /**
         * Appends to the current list instead of replacing it: runs(a) followed by addAllRuns([b,
         * c]) leaves [a, b, c].
         */
        public Builder addAllRuns(@Nonnull Iterable<RunReport> runs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.runs, Preconditions.checkNotNull(runs, "runs cannot be null"));
            return this;
        }

        /**
         * Single-element overload that appends, unlike the Iterable overload, which replaces; it
         * does not null-check the element.
         */
        public Builder runs(RunReport runs) {
            checkNotBuilt();
            this.runs.add(runs);
            return this;
        }

        @JsonSetter(
                value = "jobResults",
                nulls = Nulls.SKIP)
        public Builder jobResults(@Nonnull Optional<? extends Map<ResourceIdentifier, Map<String, Object>>> jobResults) {
            checkNotBuilt();
            // Same widening as for the input specs, so the contained map is the same object that
            // was passed in.
            this.jobResults = Preconditions.checkNotNull(jobResults, "jobResults cannot be null").map(Function.identity());
            return this;
        }

        public Builder jobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            this.jobResults = Optional.of(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "workerCreatedDatasetProperties",
                nulls = Nulls.SKIP)
        public Builder workerCreatedDatasetProperties(@Nonnull Optional<? extends Map<ResourceIdentifier, Map<String, Object>>> workerCreatedDatasetProperties) {
            checkNotBuilt();
            this.workerCreatedDatasetProperties = Preconditions.checkNotNull(workerCreatedDatasetProperties, "workerCreatedDatasetProperties cannot be null").map(Function.identity());
            return this;
        }

        public Builder workerCreatedDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> workerCreatedDatasetProperties) {
            checkNotBuilt();
            this.workerCreatedDatasetProperties = Optional.of(Preconditions.checkNotNull(workerCreatedDatasetProperties, "workerCreatedDatasetProperties cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "translatedDatasetProperties",
                nulls = Nulls.SKIP)
        public Builder translatedDatasetProperties(@Nonnull Optional<? extends Map<ResourceIdentifier, Map<String, Object>>> translatedDatasetProperties) {
            checkNotBuilt();
            this.translatedDatasetProperties = Preconditions.checkNotNull(translatedDatasetProperties, "translatedDatasetProperties cannot be null").map(Function.identity());
            return this;
        }

        public Builder translatedDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> translatedDatasetProperties) {
            checkNotBuilt();
            this.translatedDatasetProperties = Optional.of(Preconditions.checkNotNull(translatedDatasetProperties, "translatedDatasetProperties cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "workerJobProgress",
                nulls = Nulls.SKIP)
        public Builder workerJobProgress(@Nonnull Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
            checkNotBuilt();
            // The parameter has no wildcard, so it is stored directly without mapping.
            this.workerJobProgress = Preconditions.checkNotNull(workerJobProgress, "workerJobProgress cannot be null");
            return this;
        }

        public Builder workerJobProgress(@Nonnull DeprecatedWorkerJobProgress workerJobProgress) {
            checkNotBuilt();
            this.workerJobProgress = Optional.of(Preconditions.checkNotNull(workerJobProgress, "workerJobProgress cannot be null"));
            return this;
        }

        /**
         * Only retryCount is checked here because it is the only primitive; reference fields are
         * checked afterwards by the constructor. A build missing both retryCount and jobRid
         * therefore reports only retryCount.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _retryCountInitialized, "retryCount");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Boolean counterpart of the outer helper, sized 1 because there is only one flag.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public DeprecatedJobReport2 build() {
            checkNotBuilt();
            // The builder is marked as used before validation, so a build that throws still leaves
            // this builder unusable, and a caller must start a new builder after correcting the
            // inputs.
            this._buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // The builder's own runs list is passed to the constructor, which wraps it.
            return new DeprecatedJobReport2(
                    jobRid,
                    buildRid,
                    jobSpec,
                    resolvedInputSpecs,
                    resolvedOutputSpecs,
                    startedWaitingTime,
                    submittedToWorkerTime,
                    finishedTime,
                    retryCount,
                    jobStatus,
                    jobStatusDetails,
                    runs,
                    jobResults,
                    workerCreatedDatasetProperties,
                    translatedDatasetProperties,
                    workerJobProgress);
        }

        /**
         * Guards every setter and build, so a builder yields at most one report and cannot change
         * that report's runs list afterwards.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
