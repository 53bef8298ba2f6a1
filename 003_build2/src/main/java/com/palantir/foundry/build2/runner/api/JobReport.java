package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Attribution;
import com.palantir.foundry.build2.api.ConnectionInfo;
import com.palantir.foundry.build2.api.InputSpec;
import com.palantir.foundry.build2.api.JobStatus;
import com.palantir.foundry.build2.api.OutputSpec;
import com.palantir.foundry.build2.api.constraints.ConstraintInfo;
import com.palantir.logsafe.Arg;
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
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * JobReport reports the current state of a job.
 */
@Unsafe
@JsonDeserialize(builder = JobReport.Builder.class)
public final class JobReport {
  /**
   * Immutable report of one job's state. Every reference field is non-null once constructed.
   * Absent values are held as an empty Optional, never as null. The only way to create one is
   * through Builder, either directly or when Jackson deserializes.
   */
  private final ResourceIdentifier jobRid;
  private final ResourceIdentifier buildRid;
  private final ResourceIdentifier jobSpecRid;
  /**
   * An empty Optional and a present empty set are different values. equals and hashCode tell them
   * apart, so a report with no resolved inputs differs from one resolved to zero inputs.
   */
  private final Optional<Set<InputSpec>> resolvedInputSpecs;
  private final Optional<Set<OutputSpec>> resolvedOutputSpecs;
  private final Optional<Set<OutputSpec>> finishedOutputSpecs;
  private final Optional<Set<InputSpec>> extraResolvedInputSpecs;
  private final Optional<ConnectionInfo> resolvedConnectionInfo;
  private final String startedTime;
  private final Optional<String> submittedToWorkerTime;
  private final Optional<String> finishedTime;
  private final OptionalInt retryCount;
  private final JobStatus jobStatus;
  private final Optional<JobStatusReason> jobStatusReason;
  private final String jobDetails;
  /**
   * Unlike most collection fields this one is not Optional. The builder starts it as an empty map,
   * so a report built without queues carries an empty map rather than failing validation.
   */
  private final Map<ResourceIdentifier, List<ResourceIdentifier>> jobQueues;
  private final Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults;
  private final Optional<JobError> jobError;
  private final Optional<Attribution> canceledAttribution;
  private final Optional<Map<String, Object>> debugParameters;
  private final Optional<ConstraintInfo> constraintInfo;
  /**
   * A primitive field cannot express "unset". The builder tracks that separately with
   * _isRedactedInitialized, so this field is required even though it defaults to false.
   */
  private final boolean isRedacted;
  /**
   * Zero means "not yet computed". The field is neither final nor volatile. Concurrent callers may
   * each compute and write the hash, but they all write the same value, so the race only costs
   * repeated work.
   */
  private int memoizedHashCode;

  private JobReport(
      ResourceIdentifier jobRid,
      ResourceIdentifier buildRid,
      ResourceIdentifier jobSpecRid,
      Optional<Set<InputSpec>> resolvedInputSpecs,
      Optional<Set<OutputSpec>> resolvedOutputSpecs,
      Optional<Set<OutputSpec>> finishedOutputSpecs,
      Optional<Set<InputSpec>> extraResolvedInputSpecs,
      Optional<ConnectionInfo> resolvedConnectionInfo,
      String startedTime,
      Optional<String> submittedToWorkerTime,
      Optional<String> finishedTime,
      OptionalInt retryCount,
      JobStatus jobStatus,
      Optional<JobStatusReason> jobStatusReason,
      String jobDetails,
      Map<ResourceIdentifier, List<ResourceIdentifier>> jobQueues,
      Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults,
      Optional<JobError> jobError,
      Optional<Attribution> canceledAttribution,
      Optional<Map<String, Object>> debugParameters,
      Optional<ConstraintInfo> constraintInfo,
      boolean isRedacted) {
    // Validation runs before any field is assigned. A missing required value therefore throws
    // before an object exists, and no half-filled instance can escape.
    validateFields(
        jobRid,
        buildRid,
        jobSpecRid,
        resolvedInputSpecs,
        resolvedOutputSpecs,
        finishedOutputSpecs,
        extraResolvedInputSpecs,
        resolvedConnectionInfo,
        startedTime,
        submittedToWorkerTime,
        finishedTime,
        retryCount,
        jobStatus,
        jobStatusReason,
        jobDetails,
        jobQueues,
        jobResults,
        jobError,
        canceledAttribution,
        debugParameters,
        constraintInfo);
    this.jobRid = jobRid;
    this.buildRid = buildRid;
    this.jobSpecRid = jobSpecRid;
    this.resolvedInputSpecs = resolvedInputSpecs;
    this.resolvedOutputSpecs = resolvedOutputSpecs;
    this.finishedOutputSpecs = finishedOutputSpecs;
    this.extraResolvedInputSpecs = extraResolvedInputSpecs;
    this.resolvedConnectionInfo = resolvedConnectionInfo;
    this.startedTime = startedTime;
    this.submittedToWorkerTime = submittedToWorkerTime;
    this.finishedTime = finishedTime;
    this.retryCount = retryCount;
    this.jobStatus = jobStatus;
    this.jobStatusReason = jobStatusReason;
    this.jobDetails = jobDetails;
    // The builder's own LinkedHashMap is wrapped, not copied. That is enough because every builder
    // mutator calls checkNotBuilt, so after build() no builder path can change it. The lists
    // inside the map are shared as given.
    this.jobQueues = Collections.unmodifiableMap(jobQueues);
    this.jobResults = jobResults;
    this.jobError = jobError;
    this.canceledAttribution = canceledAttribution;
    this.debugParameters = debugParameters;
    this.constraintInfo = constraintInfo;
    this.isRedacted = isRedacted;
  }

  /**
   * @return The rid of the job.
   */
  @JsonProperty("jobRid")
  @Safe
  public ResourceIdentifier getJobRid() {
    return jobRid;
  }

  /**
   * @return The rid of the build of which this job is part.
   */
  @JsonProperty("buildRid")
  @Safe
  public ResourceIdentifier getBuildRid() {
    return buildRid;
  }

  /**
   * @return The rid of the jobspec.
   */
  @JsonProperty("jobSpecRid")
  @Safe
  public ResourceIdentifier getJobSpecRid() {
    return jobSpecRid;
  }

  /**
   * @return The input specs resolved for this job.
   */
  @JsonProperty("resolvedInputSpecs")
  public Optional<Set<InputSpec>> getResolvedInputSpecs() {
    return resolvedInputSpecs;
  }

  /**
   * @return The output specs resolved for this job.
   */
  @JsonProperty("resolvedOutputSpecs")
  public Optional<Set<OutputSpec>> getResolvedOutputSpecs() {
    return resolvedOutputSpecs;
  }

  /**
   * @return The output specs with finished information.
   */
  @JsonProperty("finishedOutputSpecs")
  public Optional<Set<OutputSpec>> getFinishedOutputSpecs() {
    return finishedOutputSpecs;
  }

  /**
   * @return The extra resolved input specs of the job.
   */
  @JsonProperty("extraResolvedInputSpecs")
  public Optional<Set<InputSpec>> getExtraResolvedInputSpecs() {
    return extraResolvedInputSpecs;
  }

  /**
   * @return The resolved connection info of the job.
   */
  @JsonProperty("resolvedConnectionInfo")
  public Optional<ConnectionInfo> getResolvedConnectionInfo() {
    return resolvedConnectionInfo;
  }

  /**
   * @return The time at which the job started.
   */
  @JsonProperty("startedTime")
  @Safe
  public String getStartedTime() {
    return startedTime;
  }

  /**
   * @return The time at which the job was submitted to worker.
   */
  @JsonProperty("submittedToWorkerTime")
  @Safe
  public Optional<String> getSubmittedToWorkerTime() {
    return submittedToWorkerTime;
  }

  /**
   * @return The time at which the job finished.
   */
  @JsonProperty("finishedTime")
  @Safe
  public Optional<String> getFinishedTime() {
    return finishedTime;
  }

  /**
   * @return The retry count of the job.
   */
  @JsonProperty("retryCount")
  @Safe
  public OptionalInt getRetryCount() {
    return retryCount;
  }

  /**
   * @return Status of the job.
   */
  @JsonProperty("jobStatus")
  public JobStatus getJobStatus() {
    return jobStatus;
  }

  /**
   * @return The reason the job is in its current status.
   */
  @JsonProperty("jobStatusReason")
  public Optional<JobStatusReason> getJobStatusReason() {
    return jobStatusReason;
  }

  /**
   * @return Additional information about the job.
   */
  @JsonProperty("jobDetails")
  @Unsafe
  public String getJobDetails() {
    return jobDetails;
  }

  /**
   * @return The job queues, each mapped to a list of rids.
   */
  @JsonProperty("jobQueues")
  public Map<ResourceIdentifier, List<ResourceIdentifier>> getJobQueues() {
    return jobQueues;
  }

  /**
   * @return Results of the job.
   */
  @JsonProperty("jobResults")
  public Optional<Map<ResourceIdentifier, Map<String, Object>>> getJobResults() {
    return jobResults;
  }

  /**
   * @return The error of the job.
   */
  @JsonProperty("jobError")
  public Optional<JobError> getJobError() {
    return jobError;
  }

  /**
   * @return The attribution of the job's cancellation.
   */
  @JsonProperty("canceledAttribution")
  public Optional<Attribution> getCanceledAttribution() {
    return canceledAttribution;
  }

  /**
   * @return Debug parameters for the job.
   */
  @JsonProperty("debugParameters")
  public Optional<Map<String, Object>> getDebugParameters() {
    return debugParameters;
  }

  /**
   * @return Constraint information associated with the job.
   */
  @Deprecated
  @JsonProperty("constraintInfo")
  public Optional<ConstraintInfo> getConstraintInfo() {
    return constraintInfo;
  }

  /**
   * @return Whether the job report is redacted.
   */
  @JsonProperty("isRedacted")
  @Safe
  public boolean getIsRedacted() {
    return isRedacted;
  }

  /**
   * Identity short-circuits first. instanceof is false for null, so equals(null) returns false
   * without touching any field.
   */
  @Override
  public boolean equals(@Nullable Object other) {
    // && binds tighter than ||, so this reads as "same object, or a JobReport whose fields all
    // match".
    return this == other || other instanceof JobReport
        && equalTo((JobReport) other);
  }

  /**
   * Compares every field in declaration order, including isRedacted. Keep this list in step with
   * hashCode and the constructor when fields are added.
   */
  private boolean equalTo(JobReport other) {
    // differing cached hash codes mean the reports cannot be equal
    if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
      // Both hashes must be non-zero, since zero only means "not computed". If either side has not
      // cached a hash, the full field comparison decides.
      return false;
    }
    // Optional and OptionalInt equality compare presence as well as value. Empty versus
    // present-but-empty collections are therefore unequal.
    return jobRid.equals(other.jobRid)
        && buildRid.equals(other.buildRid)
        && jobSpecRid.equals(other.jobSpecRid)
        && resolvedInputSpecs.equals(other.resolvedInputSpecs)
        && resolvedOutputSpecs.equals(other.resolvedOutputSpecs)
        && finishedOutputSpecs.equals(other.finishedOutputSpecs)
        && extraResolvedInputSpecs.equals(other.extraResolvedInputSpecs)
        && resolvedConnectionInfo.equals(other.resolvedConnectionInfo)
        && startedTime.equals(other.startedTime)
        && submittedToWorkerTime.equals(other.submittedToWorkerTime)
        && finishedTime.equals(other.finishedTime)
        && retryCount.equals(other.retryCount)
        && jobStatus.equals(other.jobStatus)
        && jobStatusReason.equals(other.jobStatusReason)
        && jobDetails.equals(other.jobDetails)
        && jobQueues.equals(other.jobQueues)
        && jobResults.equals(other.jobResults)
        && jobError.equals(other.jobError)
        && canceledAttribution.equals(other.canceledAttribution)
        && debugParameters.equals(other.debugParameters)
        && constraintInfo.equals(other.constraintInfo)
        && isRedacted == other.isRedacted;
  }

  @Override
  public int hashCode() {
    // Reads the cache once into a local so the method returns a consistent value even if another
    // thread writes the field meanwhile.
    int result = memoizedHashCode;
    // A report whose fields happen to hash to exactly 0 is recomputed on every call. That is
    // correct, only slower.
    if (result == 0) {
      // Standard 31-multiplier fold, seeded with 1, over the fields in declaration order.
      // Reordering these lines changes every hash value, so hashes must not be stored across
      // changes to this class.
      int hash = 1;
      hash = 31 * hash + jobRid.hashCode();
      hash = 31 * hash + buildRid.hashCode();
      hash = 31 * hash + jobSpecRid.hashCode();
      hash = 31 * hash + resolvedInputSpecs.hashCode();
      hash = 31 * hash + resolvedOutputSpecs.hashCode();
      hash = 31 * hash + finishedOutputSpecs.hashCode();
      hash = 31 * hash + extraResolvedInputSpecs.hashCode();
      hash = 31 * hash + resolvedConnectionInfo.hashCode();
      hash = 31 * hash + startedTime.hashCode();
      hash = 31 * hash + submittedToWorkerTime.hashCode();
      hash = 31 * hash + finishedTime.hashCode();
      hash = 31 * hash + retryCount.hashCode();
      hash = 31 * hash + jobStatus.hashCode();
      hash = 31 * hash + jobStatusReason.hashCode();
      hash = 31 * hash + jobDetails.hashCode();
      hash = 31 * hash + jobQueues.hashCode();
      hash = 31 * hash + jobResults.hashCode();
      hash = 31 * hash + jobError.hashCode();
      hash = 31 * hash + canceledAttribution.hashCode();
      hash = 31 * hash + debugParameters.hashCode();
      hash = 31 * hash + constraintInfo.hashCode();
      // Boolean.hashCode gives 1231 for true and 1237 for false, so redacted and unredacted copies
      // of otherwise equal reports hash differently.
      hash = 31 * hash + Boolean.hashCode(isRedacted);
      result = hash;
      // Cached only after the full value is computed, so other threads never see a partial sum.
      memoizedHashCode = result;
    }
    return result;
  }

  @Override
  @Unsafe
  public String toString() {
    return "JobReport{"
        + "jobRid: " + jobRid
        + ", buildRid: " + buildRid
        + ", jobSpecRid: " + jobSpecRid
        + ", resolvedInputSpecs: " + resolvedInputSpecs
        + ", resolvedOutputSpecs: " + resolvedOutputSpecs
        + ", finishedOutputSpecs: " + finishedOutputSpecs
        + ", extraResolvedInputSpecs: " + extraResolvedInputSpecs
        + ", resolvedConnectionInfo: " + resolvedConnectionInfo
        + ", startedTime: " + startedTime
        + ", submittedToWorkerTime: " + submittedToWorkerTime
        + ", finishedTime: " + finishedTime
        + ", retryCount: " + retryCount
        + ", jobStatus: " + jobStatus
        + ", jobStatusReason: " + jobStatusReason
        + ", jobDetails: " + jobDetails
        + ", jobQueues: " + jobQueues
        + ", jobResults: " + jobResults
        + ", jobError: " + jobError
        + ", canceledAttribution: " + canceledAttribution
        + ", debugParameters: " + debugParameters
        + ", constraintInfo: " + constraintInfo
        + ", isRedacted: " + isRedacted
        + "}";
  }

  private static void validateFields(
      ResourceIdentifier jobRid,
      ResourceIdentifier buildRid,
      ResourceIdentifier jobSpecRid,
      Optional<Set<InputSpec>> resolvedInputSpecs,
      Optional<Set<OutputSpec>> resolvedOutputSpecs,
      Optional<Set<OutputSpec>> finishedOutputSpecs,
      Optional<Set<InputSpec>> extraResolvedInputSpecs,
      Optional<ConnectionInfo> resolvedConnectionInfo,
      String startedTime,
      Optional<String> submittedToWorkerTime,
      Optional<String> finishedTime,
      OptionalInt retryCount,
      JobStatus jobStatus,
      Optional<JobStatusReason> jobStatusReason,
      String jobDetails,
      Map<ResourceIdentifier, List<ResourceIdentifier>> jobQueues,
      Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults,
      Optional<JobError> jobError,
      Optional<Attribution> canceledAttribution,
      Optional<Map<String, Object>> debugParameters,
      Optional<ConstraintInfo> constraintInfo) {
    // null stands for "nothing missing yet", so the common all-present case allocates no list.
    // Every field is checked before throwing, so one exception names all missing fields at once.
    List<String> missingFields = null;
    // Only the non-Optional fields can really be null here. The builder defaults each Optional
    // field to empty and jobQueues to an empty map, and every setter rejects null. Through the
    // builder, that leaves jobRid, buildRid, jobSpecRid, startedTime, jobStatus and jobDetails.
    missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
    missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
    missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
    missingFields = addFieldIfMissing(missingFields, resolvedInputSpecs, "resolvedInputSpecs");
    missingFields = addFieldIfMissing(missingFields, resolvedOutputSpecs, "resolvedOutputSpecs");
    missingFields = addFieldIfMissing(missingFields, finishedOutputSpecs, "finishedOutputSpecs");
    missingFields = addFieldIfMissing(missingFields, extraResolvedInputSpecs, "extraResolvedInputSpecs");
    missingFields = addFieldIfMissing(missingFields, resolvedConnectionInfo, "resolvedConnectionInfo");
    missingFields = addFieldIfMissing(missingFields, startedTime, "startedTime");
    missingFields = addFieldIfMissing(missingFields, submittedToWorkerTime, "submittedToWorkerTime");
    missingFields = addFieldIfMissing(missingFields, finishedTime, "finishedTime");
    missingFields = addFieldIfMissing(missingFields, retryCount, "retryCount");
    missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
    missingFields = addFieldIfMissing(missingFields, jobStatusReason, "jobStatusReason");
    missingFields = addFieldIfMissing(missingFields, jobDetails, "jobDetails");
    missingFields = addFieldIfMissing(missingFields, jobQueues, "jobQueues");
    missingFields = addFieldIfMissing(missingFields, jobResults, "jobResults");
    missingFields = addFieldIfMissing(missingFields, jobError, "jobError");
    missingFields = addFieldIfMissing(missingFields, canceledAttribution, "canceledAttribution");
    missingFields = addFieldIfMissing(missingFields, debugParameters, "debugParameters");
    missingFields = addFieldIfMissing(missingFields, constraintInfo, "constraintInfo");
    if (missingFields != null) {
      // Only field names go into the SafeArg, never field values, which keeps the message loggable
      // as safe.
      throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
    }
  }

  /**
   * Returns the list it was given, or a new one the first time a null is found. Callers must
   * reassign the result, as validateFields does on every line.
   */
  private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        // Capacity 21 matches the number of reference fields validateFields checks. The list can
        // never need to grow.
        missingFields = new ArrayList<String>(21);
      }
      missingFields.add(fieldName);
    }
    return missingFields;
  }

  /**
   * Creates a builder for {@link JobReport JobReport}.
   * @return A new JobReport builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link JobReport JobReport}.
   * Initialize attributes and then invoke the {@link #build()} method to create an 
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class Builder {

    /**
     * Builder collects values, then build() validates and freezes them. Unknown JSON properties
     * are ignored, so payloads with extra keys still deserialize. A builder is single-use: every
     * method fails once build() has been called.
     */
    private @Safe ResourceIdentifier jobRid;
    private @Safe ResourceIdentifier buildRid;
    private @Safe ResourceIdentifier jobSpecRid;
    private Optional<Set<InputSpec>> resolvedInputSpecs = Optional.empty();
    private Optional<Set<OutputSpec>> resolvedOutputSpecs = Optional.empty();
    private Optional<Set<OutputSpec>> finishedOutputSpecs = Optional.empty();
    private Optional<Set<InputSpec>> extraResolvedInputSpecs = Optional.empty();
    private Optional<ConnectionInfo> resolvedConnectionInfo = Optional.empty();
    private @Safe String startedTime;
    private Optional<@Safe String> submittedToWorkerTime = Optional.empty();
    private Optional<@Safe String> finishedTime = Optional.empty();
    /**
     * An empty OptionalInt means no retry count was reported. It is distinct from a count of 0.
     */
    private @Safe OptionalInt retryCount = OptionalInt.empty();
    private JobStatus jobStatus;
    private Optional<JobStatusReason> jobStatusReason = Optional.empty();
    private @Unsafe String jobDetails;
    /**
     * Insertion-ordered, so toString lists queues in the order they were added. Map equality does
     * not depend on that order.
     */
    private Map<ResourceIdentifier, List<ResourceIdentifier>> jobQueues = new LinkedHashMap<ResourceIdentifier, List<ResourceIdentifier>>();
    private Optional<Map<ResourceIdentifier, Map<String, Object>>> jobResults = Optional.empty();
    private Optional<JobError> jobError = Optional.empty();
    private Optional<Attribution> canceledAttribution = Optional.empty();
    private Optional<Map<String, Object>> debugParameters = Optional.empty();
    private Optional<ConstraintInfo> constraintInfo = Optional.empty();
    private @Safe boolean isRedacted;
    /**
     * Records whether isRedacted was set explicitly. build() rejects the builder if it was not,
     * even though the field's default would be false.
     */
    private boolean _isRedactedInitialized = false;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code JobReport} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder from(JobReport instance) {
      // Every value goes through the normal setters, so their null checks and the not-built check
      // still apply. Values already set on this builder are overwritten. jobQueues is replaced,
      // not merged, and isRedacted is marked as initialized.
      checkNotBuilt();
      jobRid(instance.getJobRid());
      buildRid(instance.getBuildRid());
      jobSpecRid(instance.getJobSpecRid());
      resolvedInputSpecs(instance.getResolvedInputSpecs());
      resolvedOutputSpecs(instance.getResolvedOutputSpecs());
      finishedOutputSpecs(instance.getFinishedOutputSpecs());
      extraResolvedInputSpecs(instance.getExtraResolvedInputSpecs());
      resolvedConnectionInfo(instance.getResolvedConnectionInfo());
      startedTime(instance.getStartedTime());
      submittedToWorkerTime(instance.getSubmittedToWorkerTime());
      finishedTime(instance.getFinishedTime());
      retryCount(instance.getRetryCount());
      jobStatus(instance.getJobStatus());
      jobStatusReason(instance.getJobStatusReason());
      jobDetails(instance.getJobDetails());
      // Goes through the replacing overload, so the builder gets its own LinkedHashMap copy of the
      // instance's unmodifiable map.
      jobQueues(instance.getJobQueues());
      jobResults(instance.getJobResults());
      jobError(instance.getJobError());
      canceledAttribution(instance.getCanceledAttribution());
      debugParameters(instance.getDebugParameters());
      constraintInfo(instance.getConstraintInfo());
      // Also sets _isRedactedInitialized, so a builder filled from an instance passes build()'s
      // primitive check.
      isRedacted(instance.getIsRedacted());
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getJobRid() jobRid} attribute.
     * @param jobRid The value for jobRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("jobRid")
    public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
      checkNotBuilt();
      // Rejects null immediately, so a missing rid fails at the setter rather than later in
      // validateFields. This setter has no Nulls.SKIP, so a JSON null for jobRid also fails here.
      this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getBuildRid() buildRid} attribute.
     * @param buildRid The value for buildRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("buildRid")
    public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
      checkNotBuilt();
      this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getJobSpecRid() jobSpecRid} attribute.
     * @param jobSpecRid The value for jobSpecRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("jobSpecRid")
    public Builder jobSpecRid(@Nonnull @Safe ResourceIdentifier jobSpecRid) {
      checkNotBuilt();
      this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedInputSpecs() resolvedInputSpecs} to resolvedInputSpecs.
     * @param resolvedInputSpecs The value for resolvedInputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "resolvedInputSpecs", nulls = Nulls.SKIP)
    public Builder resolvedInputSpecs(@Nonnull Optional<? extends Set<InputSpec>> resolvedInputSpecs) {
      checkNotBuilt();
      // map(Function.identity()) turns Optional<? extends Set<InputSpec>> into
      // Optional<Set<InputSpec>> without an unchecked cast. Empty stays empty, and a present value
      // is kept as the same set.
      this.resolvedInputSpecs = Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedInputSpecs() resolvedInputSpecs} to resolvedInputSpecs.
     * @param resolvedInputSpecs The value for resolvedInputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder resolvedInputSpecs(@Nonnull Set<InputSpec> resolvedInputSpecs) {
      checkNotBuilt();
      // The set is wrapped, not copied. Later changes the caller makes to it are visible through
      // the built report.
      this.resolvedInputSpecs = Optional.of(Preconditions.checkNotNull(resolvedInputSpecs, "resolvedInputSpecs cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedOutputSpecs() resolvedOutputSpecs} to resolvedOutputSpecs.
     * @param resolvedOutputSpecs The value for resolvedOutputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "resolvedOutputSpecs", nulls = Nulls.SKIP)
    public Builder resolvedOutputSpecs(@Nonnull Optional<? extends Set<OutputSpec>> resolvedOutputSpecs) {
      checkNotBuilt();
      this.resolvedOutputSpecs = Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedOutputSpecs() resolvedOutputSpecs} to resolvedOutputSpecs.
     * @param resolvedOutputSpecs The value for resolvedOutputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder resolvedOutputSpecs(@Nonnull Set<OutputSpec> resolvedOutputSpecs) {
      checkNotBuilt();
      this.resolvedOutputSpecs = Optional.of(Preconditions.checkNotNull(resolvedOutputSpecs, "resolvedOutputSpecs cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getFinishedOutputSpecs() finishedOutputSpecs} to finishedOutputSpecs.
     * @param finishedOutputSpecs The value for finishedOutputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "finishedOutputSpecs", nulls = Nulls.SKIP)
    public Builder finishedOutputSpecs(@Nonnull Optional<? extends Set<OutputSpec>> finishedOutputSpecs) {
      checkNotBuilt();
      this.finishedOutputSpecs = Preconditions.checkNotNull(finishedOutputSpecs, "finishedOutputSpecs cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getFinishedOutputSpecs() finishedOutputSpecs} to finishedOutputSpecs.
     * @param finishedOutputSpecs The value for finishedOutputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder finishedOutputSpecs(@Nonnull Set<OutputSpec> finishedOutputSpecs) {
      checkNotBuilt();
      this.finishedOutputSpecs = Optional.of(Preconditions.checkNotNull(finishedOutputSpecs, "finishedOutputSpecs cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getExtraResolvedInputSpecs() extraResolvedInputSpecs} to extraResolvedInputSpecs.
     * @param extraResolvedInputSpecs The value for extraResolvedInputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "extraResolvedInputSpecs", nulls = Nulls.SKIP)
    public Builder extraResolvedInputSpecs(@Nonnull Optional<? extends Set<InputSpec>> extraResolvedInputSpecs) {
      checkNotBuilt();
      this.extraResolvedInputSpecs = Preconditions.checkNotNull(extraResolvedInputSpecs, "extraResolvedInputSpecs cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getExtraResolvedInputSpecs() extraResolvedInputSpecs} to extraResolvedInputSpecs.
     * @param extraResolvedInputSpecs The value for extraResolvedInputSpecs
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder extraResolvedInputSpecs(@Nonnull Set<InputSpec> extraResolvedInputSpecs) {
      checkNotBuilt();
      this.extraResolvedInputSpecs = Optional.of(Preconditions.checkNotNull(extraResolvedInputSpecs, "extraResolvedInputSpecs cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedConnectionInfo() resolvedConnectionInfo} to resolvedConnectionInfo.
     * @param resolvedConnectionInfo The value for resolvedConnectionInfo
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "resolvedConnectionInfo", nulls = Nulls.SKIP)
    public Builder resolvedConnectionInfo(@Nonnull Optional<ConnectionInfo> resolvedConnectionInfo) {
      checkNotBuilt();
      this.resolvedConnectionInfo = Preconditions.checkNotNull(resolvedConnectionInfo, "resolvedConnectionInfo cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getResolvedConnectionInfo() resolvedConnectionInfo} to resolvedConnectionInfo.
     * @param resolvedConnectionInfo The value for resolvedConnectionInfo
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder resolvedConnectionInfo(@Nonnull ConnectionInfo resolvedConnectionInfo) {
      checkNotBuilt();
      this.resolvedConnectionInfo = Optional.of(Preconditions.checkNotNull(resolvedConnectionInfo, "resolvedConnectionInfo cannot be null"));
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getStartedTime() startedTime} attribute.
     * @param startedTime The value for startedTime 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("startedTime")
    public Builder startedTime(@Nonnull @Safe String startedTime) {
      checkNotBuilt();
      this.startedTime = Preconditions.checkNotNull(startedTime, "startedTime cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getSubmittedToWorkerTime() submittedToWorkerTime} to submittedToWorkerTime.
     * @param submittedToWorkerTime The value for submittedToWorkerTime
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "submittedToWorkerTime", nulls = Nulls.SKIP)
    public Builder submittedToWorkerTime(@Nonnull Optional<@Safe String> submittedToWorkerTime) {
      checkNotBuilt();
      this.submittedToWorkerTime = Preconditions.checkNotNull(submittedToWorkerTime, "submittedToWorkerTime cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getSubmittedToWorkerTime() submittedToWorkerTime} to submittedToWorkerTime.
     * @param submittedToWorkerTime The value for submittedToWorkerTime
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder submittedToWorkerTime(@Nonnull @Safe String submittedToWorkerTime) {
      checkNotBuilt();
      this.submittedToWorkerTime = Optional.of(Preconditions.checkNotNull(submittedToWorkerTime, "submittedToWorkerTime cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getFinishedTime() finishedTime} to finishedTime.
     * @param finishedTime The value for finishedTime
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "finishedTime", nulls = Nulls.SKIP)
    public Builder finishedTime(@Nonnull Optional<@Safe String> finishedTime) {
      checkNotBuilt();
      this.finishedTime = Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getFinishedTime() finishedTime} to finishedTime.
     * @param finishedTime The value for finishedTime
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder finishedTime(@Nonnull @Safe String finishedTime) {
      checkNotBuilt();
      this.finishedTime = Optional.of(Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getRetryCount() retryCount} to retryCount.
     * @param retryCount The value for retryCount
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "retryCount", nulls = Nulls.SKIP)
    public Builder retryCount(@Nonnull @Safe OptionalInt retryCount) {
      checkNotBuilt();
      this.retryCount = Preconditions.checkNotNull(retryCount, "retryCount cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getRetryCount() retryCount} to retryCount.
     * @param retryCount The value for retryCount
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder retryCount(@Safe int retryCount) {
      checkNotBuilt();
      // Any int is accepted as given, including negative values. No range is enforced.
      this.retryCount = OptionalInt.of(retryCount);
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getJobStatus() jobStatus} attribute.
     * @param jobStatus The value for jobStatus 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("jobStatus")
    public Builder jobStatus(@Nonnull JobStatus jobStatus) {
      checkNotBuilt();
      this.jobStatus = Preconditions.checkNotNull(jobStatus, "jobStatus cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobStatusReason() jobStatusReason} to jobStatusReason.
     * @param jobStatusReason The value for jobStatusReason
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "jobStatusReason", nulls = Nulls.SKIP)
    public Builder jobStatusReason(@Nonnull Optional<JobStatusReason> jobStatusReason) {
      checkNotBuilt();
      this.jobStatusReason = Preconditions.checkNotNull(jobStatusReason, "jobStatusReason cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobStatusReason() jobStatusReason} to jobStatusReason.
     * @param jobStatusReason The value for jobStatusReason
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder jobStatusReason(@Nonnull JobStatusReason jobStatusReason) {
      checkNotBuilt();
      this.jobStatusReason = Optional.of(Preconditions.checkNotNull(jobStatusReason, "jobStatusReason cannot be null"));
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getJobDetails() jobDetails} attribute.
     * @param jobDetails The value for jobDetails 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("jobDetails")
    public Builder jobDetails(@Nonnull @Unsafe String jobDetails) {
      checkNotBuilt();
      this.jobDetails = Preconditions.checkNotNull(jobDetails, "jobDetails cannot be null");
      return this;
    }

    /**
     * Put one entry to the {@link JobReport#getJobQueues() jobQueues} map.
     * @param key The key in the jobQueues map
     * @param value The associated value in the jobQueues map
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder jobQueues(ResourceIdentifier key, List<ResourceIdentifier> value) {
      checkNotBuilt();
      // A second put with the same key replaces the earlier list. Neither key nor value is checked
      // for null here.
      this.jobQueues.put(key, value);
      return this;
    }

    /**
     * Replaces the {@link JobReport#getJobQueues() jobQueues} map with a copy of the specified map.
     * @param entries The entries of the new jobQueues map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "jobQueues", nulls = Nulls.SKIP)
    public Builder jobQueues(@Nonnull Map<ResourceIdentifier, List<ResourceIdentifier>> entries) {
      checkNotBuilt();
      // Replaces the whole map with a shallow copy. Later changes to the caller's map do not reach
      // the builder, but the lists inside are still shared.
      this.jobQueues = new LinkedHashMap<ResourceIdentifier, List<ResourceIdentifier>>(Preconditions.checkNotNull(entries, "jobQueues cannot be null"));
      return this;
    }

    /**
     * Put all mappings from the specified map as entries to {@link JobReport#getJobQueues() jobQueues} map.
     * @param entries The entries that will be added to the jobQueues map
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder putAllJobQueues(@Nonnull Map<ResourceIdentifier, List<ResourceIdentifier>> entries) {
      checkNotBuilt();
      // Merges into the current map. On a key collision the entry from the argument wins.
      this.jobQueues.putAll(Preconditions.checkNotNull(entries, "jobQueues cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobResults() jobResults} to jobResults.
     * @param jobResults The value for jobResults
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "jobResults", nulls = Nulls.SKIP)
    public Builder jobResults(@Nonnull Optional<? extends Map<ResourceIdentifier, Map<String, Object>>> jobResults) {
      checkNotBuilt();
      // Same widening trick as for the spec sets: identity map converts the wildcard Optional to
      // the exact field type without a cast.
      this.jobResults = Preconditions.checkNotNull(jobResults, "jobResults cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobResults() jobResults} to jobResults.
     * @param jobResults The value for jobResults
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder jobResults(@Nonnull Map<ResourceIdentifier, Map<String, Object>> jobResults) {
      checkNotBuilt();
      this.jobResults = Optional.of(Preconditions.checkNotNull(jobResults, "jobResults cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobError() jobError} to jobError.
     * @param jobError The value for jobError
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "jobError", nulls = Nulls.SKIP)
    public Builder jobError(@Nonnull Optional<JobError> jobError) {
      checkNotBuilt();
      this.jobError = Preconditions.checkNotNull(jobError, "jobError cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getJobError() jobError} to jobError.
     * @param jobError The value for jobError
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder jobError(@Nonnull JobError jobError) {
      checkNotBuilt();
      this.jobError = Optional.of(Preconditions.checkNotNull(jobError, "jobError cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getCanceledAttribution() canceledAttribution} to canceledAttribution.
     * @param canceledAttribution The value for canceledAttribution
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "canceledAttribution", nulls = Nulls.SKIP)
    public Builder canceledAttribution(@Nonnull Optional<Attribution> canceledAttribution) {
      checkNotBuilt();
      this.canceledAttribution = Preconditions.checkNotNull(canceledAttribution, "canceledAttribution cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getCanceledAttribution() canceledAttribution} to canceledAttribution.
     * @param canceledAttribution The value for canceledAttribution
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder canceledAttribution(@Nonnull Attribution canceledAttribution) {
      checkNotBuilt();
      this.canceledAttribution = Optional.of(Preconditions.checkNotNull(canceledAttribution, "canceledAttribution cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getDebugParameters() debugParameters} to debugParameters.
     * @param debugParameters The value for debugParameters
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "debugParameters", nulls = Nulls.SKIP)
    public Builder debugParameters(@Nonnull Optional<? extends Map<String, Object>> debugParameters) {
      checkNotBuilt();
      this.debugParameters = Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getDebugParameters() debugParameters} to debugParameters.
     * @param debugParameters The value for debugParameters
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder debugParameters(@Nonnull Map<String, Object> debugParameters) {
      checkNotBuilt();
      this.debugParameters = Optional.of(Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getConstraintInfo() constraintInfo} to constraintInfo.
     * @param constraintInfo The value for constraintInfo
     * @return {@code this} builder for use in a chained invocation
     */
    @Deprecated
    @JsonSetter(value = "constraintInfo", nulls = Nulls.SKIP)
    public Builder constraintInfo(@Nonnull Optional<ConstraintInfo> constraintInfo) {
      checkNotBuilt();
      this.constraintInfo = Preconditions.checkNotNull(constraintInfo, "constraintInfo cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link JobReport#getConstraintInfo() constraintInfo} to constraintInfo.
     * @param constraintInfo The value for constraintInfo
     * @return {@code this} builder for use in a chained invocation
     */
    @Deprecated
    public Builder constraintInfo(@Nonnull ConstraintInfo constraintInfo) {
      checkNotBuilt();
      this.constraintInfo = Optional.of(Preconditions.checkNotNull(constraintInfo, "constraintInfo cannot be null"));
      return this;
    }

    /**
     * Initializes the value for the {@link JobReport#getIsRedacted() isRedacted} attribute.
     * @param isRedacted The value for isRedacted 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("isRedacted")
    public Builder isRedacted(@Safe boolean isRedacted) {
      checkNotBuilt();
      this.isRedacted = isRedacted;
      // Without this flag build() cannot tell an explicit false from an untouched field.
      _isRedactedInitialized = true;
      return this;
    }

    /**
     * Only isRedacted needs this check. Reference fields are validated by the JobReport
     * constructor, which cannot see primitive defaults.
     */
    private void validatePrimitiveFieldsHaveBeenInitialized() {
      List<String> missingFields = null;
      // The boolean argument binds to the Builder's own addFieldIfMissing. If that overload were
      // removed, the outer Object overload would be used instead. It receives a boxed Boolean,
      // which is never null, so a missing isRedacted would never be reported.
      missingFields = addFieldIfMissing(missingFields, _isRedactedInitialized, "isRedacted");
      if (missingFields != null) {
        throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
      }
    }

    private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
      List<String> missingFields = prev;
      if (!initialized) {
        if (missingFields == null) {
          // Capacity 1 because only one primitive field is tracked.
          missingFields = new ArrayList<String>(1);
        }
        missingFields.add(fieldName);
      }
      return missingFields;
    }

    /**
     * Builds a new {@link JobReport JobReport}.
     * @return An immutable instance of JobReport
     * @throws SafeIllegalArgumentException if any required attributes are missing
     */
    @CheckReturnValue
    public JobReport build() {
      // Fails if build() already ran, so one builder yields at most one report.
      checkNotBuilt();
      // Set before validation, so even a build() that throws for missing fields uses up the
      // builder. A retry reports "Build has already been called" rather than the missing fields,
      // so create a fresh builder instead.
      _buildInvoked = true;
      validatePrimitiveFieldsHaveBeenInitialized();
      // Hands over the builder's own jobQueues map. That is fine only because _buildInvoked now
      // blocks every mutator.
      return new JobReport(
          jobRid,
          buildRid,
          jobSpecRid,
          resolvedInputSpecs,
          resolvedOutputSpecs,
          finishedOutputSpecs,
          extraResolvedInputSpecs,
          resolvedConnectionInfo,
          startedTime,
          submittedToWorkerTime,
          finishedTime,
          retryCount,
          jobStatus,
          jobStatusReason,
          jobDetails,
          jobQueues,
          jobResults,
          jobError,
          canceledAttribution,
          debugParameters,
          constraintInfo,
          isRedacted);
    }

    /**
     * Called first in every mutator and in from(). A new mutator that skips it could change a
     * built report's jobQueues through the shared map.
     */
    private void checkNotBuilt() {
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }

    /**
     * Plain field, not volatile. The builder is meant for use on one thread, so no cross-thread
     * visibility is needed.
     */
    boolean _buildInvoked;
  }
}
