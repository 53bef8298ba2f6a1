/*
 * Immutable value holding five optional maps keyed by ResourceIdentifier: build reports, build
 * group reports, job reports, lists of run reports, and job specs. Instances come only from the
 * nested Builder, which Jackson also uses to deserialize JSON. Builder setters take either an
 * Optional or a bare map, reject null arguments, and throw once build() has run. build() hands the
 * fields to the private constructor, which validates them. equals compares all five fields, using
 * cached hash codes as a shortcut, and hashCode computes its value once and then caches it.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.JobSpec;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson builds instances through Builder, so a JSON property that is absent or null leaves its
 * field as Optional.empty rather than null.
 */
@JsonDeserialize(builder = DecoratedReports.Builder.class)
@Unsafe
public final class DecoratedReports {
  private final Optional<Map<ResourceIdentifier, BuildReport>> buildReports;

  private final Optional<Map<ResourceIdentifier, BuildGroupReport>> buildGroupReports;

  private final Optional<Map<ResourceIdentifier, JobReport>> jobReports;

  private final Optional<Map<ResourceIdentifier, List<RunReport>>> runReports;

  private final Optional<Map<ResourceIdentifier, JobSpec>> jobSpecs;

  /**
   * Zero means the hash has not been computed yet; if a hash really works out to 0 it is
   * recomputed on every call, with the same result each time.
   */
  private int memoizedHashCode;

  private DecoratedReports(
      Optional<Map<ResourceIdentifier, BuildReport>> buildReports,
      Optional<Map<ResourceIdentifier, BuildGroupReport>> buildGroupReports,
      Optional<Map<ResourceIdentifier, JobReport>> jobReports,
      Optional<Map<ResourceIdentifier, List<RunReport>>> runReports,
      Optional<Map<ResourceIdentifier, JobSpec>> jobSpecs) {
    // Runs before any assignment, so an instance with a null field is never created; the exception
    // lists the names of every null field, not just the first one.
    validateFields(buildReports, buildGroupReports, jobReports, runReports, jobSpecs);
    this.buildReports = buildReports;
    this.buildGroupReports = buildGroupReports;
    this.jobReports = jobReports;
    this.runReports = runReports;
    this.jobSpecs = jobSpecs;
  }

  @JsonProperty("buildReports")
  public Optional<Map<ResourceIdentifier, BuildReport>> getBuildReports() {
    return buildReports;
  }

  @JsonProperty("buildGroupReports")
  public Optional<Map<ResourceIdentifier, BuildGroupReport>> getBuildGroupReports() {
    return buildGroupReports;
  }

  @JsonProperty("jobReports")
  public Optional<Map<ResourceIdentifier, JobReport>> getJobReports() {
    return jobReports;
  }

  @JsonProperty("runReports")
  public Optional<Map<ResourceIdentifier, List<RunReport>>> getRunReports() {
    return runReports;
  }

  @JsonProperty("jobSpecs")
  public Optional<Map<ResourceIdentifier, JobSpec>> getJobSpecs() {
    return jobSpecs;
  }

  @Override
  public boolean equals(@Nullable Object other) {
    // instanceof is false for null, so equals(null) returns false without reaching equalTo.
    return this == other || other instanceof DecoratedReports && equalTo((DecoratedReports) other);
  }

  private boolean equalTo(DecoratedReports other) {
    // The shortcut applies only when both hashes are cached: differing hashes prove the objects
    // are unequal, so the map comparisons are skipped.
    if (memoizedHashCode != 0
        && other.memoizedHashCode != 0
        && memoizedHashCode != other.memoizedHashCode) {
      return false;
    }
    // Optional.equals compares the contained maps with Map.equals, so equality is by content; two
    // unset fields compare equal.
    return buildReports.equals(other.buildReports)
        && buildGroupReports.equals(other.buildGroupReports)
        && jobReports.equals(other.jobReports)
        && runReports.equals(other.runReports)
        && jobSpecs.equals(other.jobSpecs);
  }

  @Override
  public int hashCode() {
    // Example: with all five fields Optional.empty (each hash 0), h goes 1, 31, 961, 29791,
    // 923521, 28629151, and 28629151 is cached.
    int result = memoizedHashCode;
    if (result == 0) {
      int h = 1;
      h *= 31;
      h += buildReports.hashCode();
      h *= 31;
      h += buildGroupReports.hashCode();
      h *= 31;
      h += jobReports.hashCode();
      h *= 31;
      h += runReports.hashCode();
      h *= 31;
      h += jobSpecs.hashCode();
      result = h;
      memoizedHashCode = result;
    }
    return result;
  }

  @Override
  @Unsafe
  public String toString() {
    // Unset fields print as Optional.empty; set fields print the full map contents through their
    // own toString.
    return "DecoratedReports{"
        + "buildReports: "
        + buildReports
        + ", buildGroupReports: "
        + buildGroupReports
        + ", jobReports: "
        + jobReports
        + ", runReports: "
        + runReports
        + ", jobSpecs: "
        + jobSpecs
        + "}";
  }

  private static void validateFields(
      Optional<Map<ResourceIdentifier, BuildReport>> buildReports,
      Optional<Map<ResourceIdentifier, BuildGroupReport>> buildGroupReports,
      Optional<Map<ResourceIdentifier, JobReport>> jobReports,
      Optional<Map<ResourceIdentifier, List<RunReport>>> runReports,
      Optional<Map<ResourceIdentifier, JobSpec>> jobSpecs) {
    // The list stays null unless some field is missing, so a valid object allocates nothing here.
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, buildReports, "buildReports");
    missingFields = addFieldIfMissing(missingFields, buildGroupReports, "buildGroupReports");
    missingFields = addFieldIfMissing(missingFields, jobReports, "jobReports");
    missingFields = addFieldIfMissing(missingFields, runReports, "runReports");
    missingFields = addFieldIfMissing(missingFields, jobSpecs, "jobSpecs");
    if (missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", missingFields));
    }
  }

  /**
   * Returns prev unchanged when fieldValue is non-null; otherwise it creates the list on first
   * use, sized 5 for the five fields, and appends the name.
   */
  private static List<String> addFieldIfMissing(
      List<String> prev, Object fieldValue, String fieldName) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        missingFields = new ArrayList<>(5);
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
      ignoreUnknown = true)
  public static final class Builder {
    /**
     * Every field starts as Optional.empty, so a setter that is never called leaves an empty value
     * that passes validation.
     */
    private Optional<Map<ResourceIdentifier, BuildReport>> buildReports = Optional.empty();

    private Optional<Map<ResourceIdentifier, BuildGroupReport>> buildGroupReports = Optional.empty();

    private Optional<Map<ResourceIdentifier, JobReport>> jobReports = Optional.empty();

    private Optional<Map<ResourceIdentifier, List<RunReport>>> runReports = Optional.empty();

    private Optional<Map<ResourceIdentifier, JobSpec>> jobSpecs = Optional.empty();

    /**
     * Set by build(); once true, checkNotBuilt makes every further call on this builder throw.
     */
    boolean _buildInvoked;

    private Builder() {
    }

    /**
     * Copies all five Optionals from other; the maps inside are the same instances as other's, not
     * copies.
     */
    public Builder from(DecoratedReports other) {
      checkNotBuilt();
      buildReports(other.getBuildReports());
      buildGroupReports(other.getBuildGroupReports());
      jobReports(other.getJobReports());
      runReports(other.getRunReports());
      jobSpecs(other.getJobSpecs());
      return this;
    }

    /**
     * With Nulls.SKIP, a JSON null does not call this setter, so the field keeps its current
     * value.
     */
    @JsonSetter(
        value = "buildReports",
        nulls = Nulls.SKIP)
    public Builder buildReports(@Nonnull Optional<? extends Map<ResourceIdentifier, BuildReport>> buildReports) {
      checkNotBuilt();
      // map(Function.identity()) turns Optional<? extends Map> into Optional<Map> without a cast;
      // an empty Optional stays empty.
      this.buildReports = Preconditions.checkNotNull(buildReports, "buildReports cannot be null").map(Function.identity());
      return this;
    }

    /**
     * A null map is rejected here instead of becoming Optional.empty; call the Optional overload
     * to clear the field.
     */
    public Builder buildReports(@Nonnull Map<ResourceIdentifier, BuildReport> buildReports) {
      checkNotBuilt();
      this.buildReports = Optional.of(Preconditions.checkNotNull(buildReports, "buildReports cannot be null"));
      return this;
    }

    @JsonSetter(
        value = "buildGroupReports",
        nulls = Nulls.SKIP)
    public Builder buildGroupReports(@Nonnull Optional<? extends Map<ResourceIdentifier, BuildGroupReport>> buildGroupReports) {
      checkNotBuilt();
      // Same widening as buildReports: an empty Optional clears the field, and a present one
      // stores its map as is.
      this.buildGroupReports = Preconditions.checkNotNull(buildGroupReports, "buildGroupReports cannot be null").map(Function.identity());
      return this;
    }

    public Builder buildGroupReports(@Nonnull Map<ResourceIdentifier, BuildGroupReport> buildGroupReports) {
      checkNotBuilt();
      // Wraps the map in Optional.of after the null check, so the field is always present after
      // this call.
      this.buildGroupReports = Optional.of(Preconditions.checkNotNull(buildGroupReports, "buildGroupReports cannot be null"));
      return this;
    }

    @JsonSetter(
        value = "jobReports",
        nulls = Nulls.SKIP)
    public Builder jobReports(@Nonnull Optional<? extends Map<ResourceIdentifier, JobReport>> jobReports) {
      checkNotBuilt();
      // A null Optional throws here, and the builder's previous jobReports value is kept.
      this.jobReports = Preconditions.checkNotNull(jobReports, "jobReports cannot be null").map(Function.identity());
      return this;
    }

    public Builder jobReports(@Nonnull Map<ResourceIdentifier, JobReport> jobReports) {
      checkNotBuilt();
      this.jobReports = Optional.of(Preconditions.checkNotNull(jobReports, "jobReports cannot be null"));
      return this;
    }

    @JsonSetter(
        value = "runReports",
        nulls = Nulls.SKIP)
    public Builder runReports(@Nonnull Optional<? extends Map<ResourceIdentifier, List<RunReport>>> runReports) {
      checkNotBuilt();
      // Each identifier maps to a list of RunReport; the list is stored as given.
      this.runReports = Preconditions.checkNotNull(runReports, "runReports cannot be null").map(Function.identity());
      return this;
    }

    public Builder runReports(@Nonnull Map<ResourceIdentifier, List<RunReport>> runReports) {
      checkNotBuilt();
      // Replaces any earlier runReports value completely; maps are not merged.
      this.runReports = Optional.of(Preconditions.checkNotNull(runReports, "runReports cannot be null"));
      return this;
    }

    @JsonSetter(
        value = "jobSpecs",
        nulls = Nulls.SKIP)
    public Builder jobSpecs(@Nonnull Optional<? extends Map<ResourceIdentifier, JobSpec>> jobSpecs) {
      checkNotBuilt();
      // Same handling as the other Optional setters; a JSON null is skipped through Nulls.SKIP.
      this.jobSpecs = Preconditions.checkNotNull(jobSpecs, "jobSpecs cannot be null").map(Function.identity());
      return this;
    }

    public Builder jobSpecs(@Nonnull Map<ResourceIdentifier, JobSpec> jobSpecs) {
      checkNotBuilt();
      // Overwrites any jobSpecs value set earlier on this builder, including one copied by from().
      this.jobSpecs = Optional.of(Preconditions.checkNotNull(jobSpecs, "jobSpecs cannot be null"));
      return this;
    }

    @CheckReturnValue
    public DecoratedReports build() {
      // A second build() call throws here, so each builder yields at most one instance.
      checkNotBuilt();
      // The flag is set before the constructor runs, so the builder counts as used even if
      // validation throws.
      _buildInvoked = true;
      return new DecoratedReports(buildReports, buildGroupReports, jobReports, runReports, jobSpecs);
    }

    private void checkNotBuilt() {
      // Called first by from(), every setter and build(), before any field changes.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
