/*
 * Holds one immutable report of a build job: its identifiers, spec, resolved inputs and outputs,
 * timing strings, status, failure count, per-resource result maps and optional worker progress.
 * Instances are created only through the nested Builder, either by chained setter calls or by
 * Jackson, which deserializes through that builder. Builder.build() first checks that the
 * primitive failure count was set, then calls the private constructor, which rejects any null
 * reference field before storing read-only views. A builder can produce at most one instance.
 * After that, every mutator refuses to run, so the collections shared with the built report can no
 * longer change through it.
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
import com.palantir.foundry.build2.api.OutputSpec;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
    builder = DeprecatedJobReport.Builder.class)
@Unsafe
public final class DeprecatedJobReport {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    private final JobSpec jobSpec;

    /**
     * Read-only view over the set the builder collected; only Builder.build() supplies it, so only
     * that builder holds a writable reference.
     */
    private final Set<InputSpec> resolvedInputSpecs;

    private final Set<OutputSpec> resolvedOutputSpecs;

    /**
     * Stored exactly as given; nothing here parses or orders the time strings.
     */
    private final String startedWaitingTime;

    /**
     * Optional.empty() unless the builder was given a value; the builder's default is empty, so
     * this is never null.
     */
    private final Optional<String> submittedToWorkerTime;

    private final Optional<String> finishedTime;

    private final DeprecatedJobStatus jobStatus;

    private final String jobStatusDetails;

    /**
     * Keyed by resource identifier, with untyped inner values. Only the outer map is wrapped
     * read-only, so the inner maps are stored as supplied.
     */
    private final Map<ResourceIdentifier, Map<String, Object>> jobResults;

    /**
     * A primitive cannot be null, so validateFields does not check it; the builder tracks whether
     * it was set with a separate flag.
     */
    private final int jobFailureCount;

    private final Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties;

    private final Optional<DeprecatedWorkerJobProgress> workerJobProgress;

    /**
     * Reached only from Builder.build(), which has already checked that jobFailureCount was set.
     */
    private DeprecatedJobReport(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobSpec jobSpec,
            Set<InputSpec> resolvedInputSpecs, Set<OutputSpec> resolvedOutputSpecs, String startedWaitingTime,
            Optional<String> submittedToWorkerTime, Optional<String> finishedTime, DeprecatedJobStatus jobStatus,
            String jobStatusDetails, Map<ResourceIdentifier, Map<String, Object>> jobResults, int jobFailureCount,
            Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties,
            Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
        // Validation runs before any assignment, so a null required field throws before an object
        // exists. The exception lists every null field, not just the first one found.
        validateFields(jobRid, buildRid, jobSpec, resolvedInputSpecs, resolvedOutputSpecs, startedWaitingTime, submittedToWorkerTime, finishedTime, jobStatus, jobStatusDetails, jobResults, translatedOutputDatasetProperties, workerJobProgress);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.jobSpec = jobSpec;
        // Collections.unmodifiableSet wraps without copying. The builder's set stays shared, but
        // the builder cannot alter it after build because each mutator calls checkNotBuilt.
        this.resolvedInputSpecs = Collections.unmodifiableSet(resolvedInputSpecs);
        this.resolvedOutputSpecs = Collections.unmodifiableSet(resolvedOutputSpecs);
        this.startedWaitingTime = startedWaitingTime;
        this.submittedToWorkerTime = submittedToWorkerTime;
        this.finishedTime = finishedTime;
        this.jobStatus = jobStatus;
        this.jobStatusDetails = jobStatusDetails;
        // Wrapping is shallow: callers cannot add or remove keys, but the inner Map values are the
        // objects that were put into the builder.
        this.jobResults = Collections.unmodifiableMap(jobResults);
        this.jobFailureCount = jobFailureCount;
        this.translatedOutputDatasetProperties = Collections.unmodifiableMap(translatedOutputDatasetProperties);
        this.workerJobProgress = workerJobProgress;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("jobSpec")
    public JobSpec getJobSpec() {
        return jobSpec;
    }

    @JsonProperty("resolvedInputSpecs")
    public Set<InputSpec> getResolvedInputSpecs() {
        return resolvedInputSpecs;
    }

    @JsonProperty("resolvedOutputSpecs")
    public Set<OutputSpec> getResolvedOutputSpecs() {
        return resolvedOutputSpecs;
    }

    @JsonProperty("startedWaitingTime")
    @Safe
    public String getStartedWaitingTime() {
        return startedWaitingTime;
    }

    @JsonProperty("submittedToWorkerTime")
    @Safe
    public Optional<String> getSubmittedToWorkerTime() {
        return submittedToWorkerTime;
    }

    @JsonProperty("finishedTime")
    @Safe
    public Optional<String> getFinishedTime() {
        return finishedTime;
    }

    @JsonProperty("jobStatus")
    public DeprecatedJobStatus getJobStatus() {
        return jobStatus;
    }

    @JsonProperty("jobStatusDetails")
    @Unsafe
    public String getJobStatusDetails() {
        return jobStatusDetails;
    }

    /**
     * Returns the read-only view, so put or remove calls on it throw
     * UnsupportedOperationException.
     */
    @JsonProperty("jobResults")
    public Map<ResourceIdentifier, Map<String, Object>> getJobResults() {
        return jobResults;
    }

    @JsonProperty("jobFailureCount")
    @Safe
    public int getJobFailureCount() {
        return jobFailureCount;
    }

    @JsonProperty("translatedOutputDatasetProperties")
    public Map<ResourceIdentifier, Map<String, Object>> getTranslatedOutputDatasetProperties() {
        return translatedOutputDatasetProperties;
    }

    @JsonProperty("workerJobProgress")
    public Optional<DeprecatedWorkerJobProgress> getWorkerJobProgress() {
        return workerJobProgress;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check returns quickly for the same instance. Any other type, or null, fails
        // instanceof and yields false.
        return this == other || (other instanceof DeprecatedJobReport && equalTo((DeprecatedJobReport) other));
    }

    private boolean equalTo(DeprecatedJobReport other) {
        // Equal objects have equal hash codes, so two already-cached, differing codes prove
        // inequality without comparing fields. A cached 0 means "not computed yet", so the
        // shortcut applies only when both sides have been hashed.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every field is compared. Set and Map equality ignore iteration order, so two reports
        // whose maps were filled in different orders are still equal.
        return this.jobRid.equals(other.jobRid) && this.buildRid.equals(other.buildRid) && this.jobSpec.equals(other.jobSpec) && this.resolvedInputSpecs.equals(other.resolvedInputSpecs) && this.resolvedOutputSpecs.equals(other.resolvedOutputSpecs) && this.startedWaitingTime.equals(other.startedWaitingTime) && this.submittedToWorkerTime.equals(other.submittedToWorkerTime) && this.finishedTime.equals(other.finishedTime) && this.jobStatus.equals(other.jobStatus) && this.jobStatusDetails.equals(other.jobStatusDetails) && this.jobResults.equals(other.jobResults) && this.jobFailureCount == other.jobFailureCount && this.translatedOutputDatasetProperties.equals(other.translatedOutputDatasetProperties) && this.workerJobProgress.equals(other.workerJobProgress);
    }

    /**
     * Cache for hashCode(); 0 means not yet computed, and it starts at 0 because ints default to
     * 0.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        // If the real hash happens to be 0, it is recomputed on each call, because 0 cannot be
        // told apart from "not cached".
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold over all fields, in declaration order. The first two
            // steps give h = 31 + jobRid.hashCode(), then h = 31*h + buildRid.hashCode(), and so
            // on, with int overflow wrapping silently.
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
            h += jobStatus.hashCode();
            h *= 31;
            h += jobStatusDetails.hashCode();
            h *= 31;
            h += jobResults.hashCode();
            h *= 31;
            // The int count is added as its own value, with no hashCode call needed.
            h += jobFailureCount;
            h *= 31;
            h += translatedOutputDatasetProperties.hashCode();
            h *= 31;
            h += workerJobProgress.hashCode();
            result = h;
            // The write is unsynchronized, but every thread computes the same value from immutable
            // fields, so at worst a thread repeats the work.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Concatenates every field, including the @Unsafe jobStatusDetails and the raw result
        // maps, so the whole string carries that marking.
        return "DeprecatedJobReport{jobRid: " + jobRid + ", buildRid: " + buildRid + ", jobSpec: " + jobSpec + ", resolvedInputSpecs: " + resolvedInputSpecs + ", resolvedOutputSpecs: " + resolvedOutputSpecs + ", startedWaitingTime: " + startedWaitingTime + ", submittedToWorkerTime: " + submittedToWorkerTime + ", finishedTime: " + finishedTime + ", jobStatus: " + jobStatus + ", jobStatusDetails: " + jobStatusDetails + ", jobResults: " + jobResults + ", jobFailureCount: " + jobFailureCount + ", translatedOutputDatasetProperties: " + translatedOutputDatasetProperties + ", workerJobProgress: " + workerJobProgress + '}';
    }

    /**
     * jobFailureCount is absent from this list because a primitive cannot be null;
     * Builder.validatePrimitiveFieldsHaveBeenInitialized covers it instead.
     */
    private static void validateFields(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobSpec jobSpec,
            Set<InputSpec> resolvedInputSpecs, Set<OutputSpec> resolvedOutputSpecs, String startedWaitingTime,
            Optional<String> submittedToWorkerTime, Optional<String> finishedTime, DeprecatedJobStatus jobStatus,
            String jobStatusDetails, Map<ResourceIdentifier, Map<String, Object>> jobResults,
            Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties,
            Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
        // The list stays null while nothing is missing, so a fully populated report allocates
        // nothing here.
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
        missingFields = addFieldIfMissing(missingFields, jobResults, "jobResults");
        missingFields = addFieldIfMissing(missingFields, translatedOutputDatasetProperties, "translatedOutputDatasetProperties");
        missingFields = addFieldIfMissing(missingFields, workerJobProgress, "workerJobProgress");
        if (missingFields != null) {
            // Thrown once, after all thirteen checks, with the collected names in a SafeArg. With
            // jobRid and jobStatus both null, the exception lists both names.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("CyclomaticComplexity")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized 13, the number of reference fields validateFields checks, so the list
                // never grows even if all of them are null.
                missingFields = new ArrayList<>(13);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call returns a fresh, unbuilt builder with empty collections and unset required fields.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier buildRid;

        private JobSpec jobSpec;

        /**
         * The empty default means a report built without any input specs is valid and holds an
         * empty set.
         */
        private Set<InputSpec> resolvedInputSpecs = ConjureCollections.newSet();

        private Set<OutputSpec> resolvedOutputSpecs = ConjureCollections.newSet();

        @Safe
        private String startedWaitingTime;

        /**
         * Defaults to empty, so the field is optional in both JSON and builder use.
         */
        private Optional<@Safe String> submittedToWorkerTime = Optional.empty();

        private Optional<@Safe String> finishedTime = Optional.empty();

        private DeprecatedJobStatus jobStatus;

        @Unsafe
        private String jobStatusDetails;

        /**
         * LinkedHashMap keeps insertion order, which then governs iteration over the built
         * report's map and its toString output.
         */
        private Map<ResourceIdentifier, Map<String, Object>> jobResults = new LinkedHashMap<>();

        @Safe
        private int jobFailureCount;

        private Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties = new LinkedHashMap<>();

        private Optional<DeprecatedWorkerJobProgress> workerJobProgress = Optional.empty();

        /**
         * Records whether jobFailureCount was explicitly set, since its default 0 looks the same
         * as a set 0.
         */
        private boolean _jobFailureCountInitialized = false;

        private Builder() {
        }

        /**
         * Copies every field of an existing report through the normal setters, including
         * jobFailureCount, which also sets its initialized flag. The copy can then be built once
         * setters adjust it.
         */
        public Builder from(DeprecatedJobReport other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            jobSpec(other.getJobSpec());
            resolvedInputSpecs(other.getResolvedInputSpecs());
            resolvedOutputSpecs(other.getResolvedOutputSpecs());
            startedWaitingTime(other.getStartedWaitingTime());
            submittedToWorkerTime(other.getSubmittedToWorkerTime());
            finishedTime(other.getFinishedTime());
            jobStatus(other.getJobStatus());
            jobStatusDetails(other.getJobStatusDetails());
            jobResults(other.getJobResults());
            jobFailureCount(other.getJobFailureCount());
            translatedOutputDatasetProperties(other.getTranslatedOutputDatasetProperties());
            workerJobProgress(other.getWorkerJobProgress());
            return this;
        }

        /**
         * A null argument throws right away from Preconditions.checkNotNull, rather than surfacing
         * later at build time.
         */
        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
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
         * Nulls.SKIP makes a JSON null leave the current value, normally the empty default, in
         * place instead of failing.
         */
        @JsonSetter(
            value = "resolvedInputSpecs",
            nulls = Nulls.SKIP)
        public Builder resolvedInputSpecs(@Nonnull Iterable<InputSpec> resolvedInputSpecs) {
            checkNotBuilt();
            // Replaces whatever was collected so far; use addAllResolvedInputSpecs to append
            // instead.
            this.resolvedInputSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null"));
            return this;
        }

        /**
         * Appends to the current set, so elements already present are kept and duplicates collapse
         * under set semantics.
         */
        public Builder addAllResolvedInputSpecs(@Nonnull Iterable<InputSpec> resolvedInputSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.resolvedInputSpecs, Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null"));
            return this;
        }

        /**
         * Adds one element to the existing set and has no null check of its own.
         */
        public Builder resolvedInputSpecs(InputSpec resolvedInputSpecs) {
            checkNotBuilt();
            this.resolvedInputSpecs.add(resolvedInputSpecs);
            return this;
        }

        @JsonSetter(
            value = "resolvedOutputSpecs",
            nulls = Nulls.SKIP)
        public Builder resolvedOutputSpecs(@Nonnull Iterable<OutputSpec> resolvedOutputSpecs) {
            checkNotBuilt();
            this.resolvedOutputSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null"));
            return this;
        }

        public Builder addAllResolvedOutputSpecs(@Nonnull Iterable<OutputSpec> resolvedOutputSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.resolvedOutputSpecs, Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null"));
            return this;
        }

        public Builder resolvedOutputSpecs(OutputSpec resolvedOutputSpecs) {
            checkNotBuilt();
            this.resolvedOutputSpecs.add(resolvedOutputSpecs);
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
            this.submittedToWorkerTime = Preconditions.checkNotNull(submittedToWorkerTime, "submittedToWorkerTime cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a non-null string in Optional.of, replacing any earlier
         * value.
         */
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

        @JsonSetter("jobStatus")
        public Builder jobStatus(@Nonnull DeprecatedJobStatus jobStatus) {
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

        @JsonSetter(
            value = "jobResults",
            nulls = Nulls.SKIP)
        public Builder jobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            this.jobResults = new LinkedHashMap<>(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Merges into the current map; for a key already present, the incoming inner map
         * overwrites the old one.
         */
        public Builder putAllJobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
            checkNotBuilt();
            this.jobResults.putAll(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
            return this;
        }

        /**
         * Puts one entry, overwriting any existing value for the same key.
         */
        public Builder jobResults(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            this.jobResults.put(key, value);
            return this;
        }

        @JsonSetter("jobFailureCount")
        public Builder jobFailureCount(@Safe int jobFailureCount) {
            checkNotBuilt();
            this.jobFailureCount = jobFailureCount;
            this._jobFailureCountInitialized = true;
            return this;
        }

        @JsonSetter(
            value = "translatedOutputDatasetProperties",
            nulls = Nulls.SKIP)
        public Builder translatedOutputDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties) {
            checkNotBuilt();
            this.translatedOutputDatasetProperties = new LinkedHashMap<>(Preconditions.checkNotNull(translatedOutputDatasetProperties, "translatedOutputDatasetProperties cannot be null"));
            return this;
        }

        public Builder putAllTranslatedOutputDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> translatedOutputDatasetProperties) {
            checkNotBuilt();
            this.translatedOutputDatasetProperties.putAll(Preconditions.checkNotNull(translatedOutputDatasetProperties, "translatedOutputDatasetProperties cannot be null"));
            return this;
        }

        public Builder translatedOutputDatasetProperties(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            this.translatedOutputDatasetProperties.put(key, value);
            return this;
        }

        @JsonSetter(
            value = "workerJobProgress",
            nulls = Nulls.SKIP)
        public Builder workerJobProgress(@Nonnull Optional<DeprecatedWorkerJobProgress> workerJobProgress) {
            checkNotBuilt();
            this.workerJobProgress = Preconditions.checkNotNull(workerJobProgress, "workerJobProgress cannot be null");
            return this;
        }

        public Builder workerJobProgress(@Nonnull DeprecatedWorkerJobProgress workerJobProgress) {
            checkNotBuilt();
            this.workerJobProgress = Optional.of(Preconditions.checkNotNull(workerJobProgress, "workerJobProgress cannot be null"));
            return this;
        }

        /**
         * Because build() calls this before the constructor, a builder missing both
         * jobFailureCount and jobRid reports only jobFailureCount; jobRid is reported on the next
         * attempt with a fresh builder.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Inside Builder, this name resolves to the nested boolean overload, which hides the
            // outer Object version. The flag is therefore tested for false rather than checked for
            // null.
            missingFields = addFieldIfMissing(missingFields, _jobFailureCountInitialized, "jobFailureCount");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        @SuppressWarnings("CyclomaticComplexity")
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
        public DeprecatedJobReport build() {
            checkNotBuilt();
            // The flag is set before validation, so even a failed build leaves the builder spent,
            // and a retry throws "Build has already been called".
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new DeprecatedJobReport(jobRid, buildRid, jobSpec, resolvedInputSpecs, resolvedOutputSpecs, startedWaitingTime, submittedToWorkerTime, finishedTime, jobStatus, jobStatusDetails, jobResults, jobFailureCount, translatedOutputDatasetProperties, workerJobProgress);
        }

        /**
         * Called first by every mutator and by build(), which keeps the collections shared with a
         * built report from changing.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and false by default; it becomes true on the first build() call and
         * never resets.
         */
        boolean _buildInvoked;
    }
}
