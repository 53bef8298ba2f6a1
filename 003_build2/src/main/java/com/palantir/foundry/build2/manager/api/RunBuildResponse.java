/*
 * Immutable value holding the result of starting a build: an optional build identifier, an
 * optional build-group identifier, and two maps from one resource identifier to another. Instances
 * are created only through the nested Builder, which Jackson also uses for deserialization. The
 * builder's setters gather state in Optionals and LinkedHashMaps, and build() passes them to the
 * private constructor, which validates them and wraps the maps read-only. A builder can be built
 * only once: every setter and build() check a shared flag and throw once it is set. Equality and
 * hashing cover all four fields, and the hash is cached on first use.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = RunBuildResponse.Builder.class)
public final class RunBuildResponse {
  private final Optional<ResourceIdentifier> buildRid;
  private final Optional<ResourceIdentifier> buildGroupRid;
  private final Map<ResourceIdentifier, ResourceIdentifier> jobsCreated;
  private final Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds;

  private RunBuildResponse(
      Optional<ResourceIdentifier> buildRid,
      Optional<ResourceIdentifier> buildGroupRid,
      Map<ResourceIdentifier, ResourceIdentifier> jobsCreated,
      Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
    // Fails with one exception naming every null argument. Through the builder no argument can be
    // null, because its fields start non-null and its setters reject null.
    validateFields(buildRid, buildGroupRid, jobsCreated, jobsInOtherBuilds);
    this.buildRid = buildRid;
    this.buildGroupRid = buildGroupRid;
    // unmodifiableMap is a view over the builder's own LinkedHashMap, not a copy. Contents stay
    // fixed only because the builder refuses every change after build(). Insertion order is kept.
    this.jobsCreated = Collections.unmodifiableMap(jobsCreated);
    this.jobsInOtherBuilds = Collections.unmodifiableMap(jobsInOtherBuilds);
  }

  @JsonProperty("buildRid")
  @Safe
  public Optional<ResourceIdentifier> getBuildRid() {
    return buildRid;
  }

  @JsonProperty("buildGroupRid")
  @Safe
  public Optional<ResourceIdentifier> getBuildGroupRid() {
    return buildGroupRid;
  }

  /**
   * Callers get the read-only view, so put or remove on it throws.
   */
  @JsonProperty("jobsCreated")
  public Map<ResourceIdentifier, ResourceIdentifier> getJobsCreated() {
    return jobsCreated;
  }

  @JsonProperty("jobsInOtherBuilds")
  public Map<ResourceIdentifier, ResourceIdentifier> getJobsInOtherBuilds() {
    return jobsInOtherBuilds;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // instanceof is false for null, so equals(null) returns false without calling equalTo.
    return another instanceof RunBuildResponse
        && equalTo((RunBuildResponse) another);
  }

  private boolean equalTo(RunBuildResponse another) {
    // Differing cached hash codes mean the instances cannot be equal
    if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
                return false;
            }
    return buildRid.equals(another.buildRid)
        && buildGroupRid.equals(another.buildGroupRid)
        && jobsCreated.equals(another.jobsCreated)
        && jobsInOtherBuilds.equals(another.jobsInOtherBuilds);
  }

  /**
   * Filled lazily by hashCode(). A real hash of 0 cannot be told apart from "not computed", so it
   * is recomputed on each call.
   */
  private int memoizedHashCode;

  @Override
  public int hashCode() {
    int h = memoizedHashCode;
    if (h == 0) {
      // Each field folds in as h * 31 + field hash, with int overflow wrapping. For a default
      // response, empty Optionals and empty maps all hash to 0, giving 1 * 31^4 = 923521.
      h = 1;
      h = h * 31 + buildRid.hashCode();
      h = h * 31 + buildGroupRid.hashCode();
      h = h * 31 + jobsCreated.hashCode();
      h = h * 31 + jobsInOtherBuilds.hashCode();
      memoizedHashCode = h;
    }
    return h;
  }

  @Override
  public String toString() {
    // Prints both maps in full, in insertion order.
    return "RunBuildResponse{"
        + "buildRid: " + buildRid
        + ", buildGroupRid: " + buildGroupRid
        + ", jobsCreated: " + jobsCreated
        + ", jobsInOtherBuilds: " + jobsInOtherBuilds
        + "}";
  }

  private static void validateFields(Optional<ResourceIdentifier> buildRid, Optional<ResourceIdentifier> buildGroupRid, Map<ResourceIdentifier, ResourceIdentifier> jobsCreated, Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
    // The list stays null unless a field is missing, so the usual path allocates nothing.
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
    missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
    missingFields = addFieldIfMissing(missingFields, jobsCreated, "jobsCreated");
    missingFields = addFieldIfMissing(missingFields, jobsInOtherBuilds, "jobsInOtherBuilds");
    // Example: if only jobsCreated were null, the exception carries missingFields = [jobsCreated].
    if (missingFields != null) {
      throw new SafeIllegalArgumentException("Some required fields have not been set",
          SafeArg.of("missingFields", missingFields));
    }
  }

  private static List<String> addFieldIfMissing(List<String> nullableList, Object value, String name) {
    List<String> list = nullableList;
    if (value == null) {
      // Capacity 4 matches the four checked fields.
      list = list != null ? list : new ArrayList<String>(4);
      list.add(name);
    }
    return list;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * JSON properties with no matching setter are skipped instead of failing deserialization.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class Builder {
    /**
     * Set by build(). Once true, checkNotBuilt makes every further call on this builder throw.
     */
    boolean _buildInvoked;
    private Optional<@Safe ResourceIdentifier> buildRid = Optional.empty();
    private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();
    /**
     * Empty defaults mean that a property missing from JSON, or skipped as null, yields an empty
     * map instead of null.
     */
    private Map<ResourceIdentifier, ResourceIdentifier> jobsCreated = new LinkedHashMap<>();
    private Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds = new LinkedHashMap<>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RunBuildResponse} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RunBuildResponse instance) {
      // Replaces, not merges. Each value goes through the normal setter, so both maps are copied
      // into new LinkedHashMaps and any earlier builder state is overwritten.
      checkNotBuilt();
      buildRid(instance.getBuildRid());
      buildGroupRid(instance.getBuildGroupRid());
      jobsCreated(instance.getJobsCreated());
      jobsInOtherBuilds(instance.getJobsInOtherBuilds());
      return this;
    }

    /**
     * Initializes the optional value {@link RunBuildResponse#getBuildRid() buildRid} to buildRid.
     * @param buildRid The value for buildRid
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "buildRid", nulls = Nulls.SKIP)
    public final Builder buildRid(@Nonnull Optional<@Safe ResourceIdentifier> buildRid) {
      // With Nulls.SKIP, a JSON null never reaches this setter, and the field keeps its empty
      // default. A direct Java call with null throws instead.
      checkNotBuilt();
      this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link RunBuildResponse#getBuildRid() buildRid} to buildRid.
     * 
     * @param buildRid The value for buildRid
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
      checkNotBuilt();
      // A null identifier throws here rather than becoming Optional.empty(). Use the Optional
      // overload to clear the value.
      this.buildRid = Optional.of(Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link RunBuildResponse#getBuildGroupRid() buildGroupRid} to buildGroupRid.
     * @param buildGroupRid The value for buildGroupRid
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "buildGroupRid", nulls = Nulls.SKIP)
    public final Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
      // Same null rules as the buildRid Optional setter.
      checkNotBuilt();
      this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link RunBuildResponse#getBuildGroupRid() buildGroupRid} to buildGroupRid.
     * 
     * @param buildGroupRid The value for buildGroupRid
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
      checkNotBuilt();
      // As with buildRid, a null argument throws instead of clearing the field.
      this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
      return this;
    }

    @JsonSetter(value = "jobsCreated", nulls = Nulls.SKIP)
    public final Builder jobsCreated(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsCreated) {
      checkNotBuilt();
      // Copies the argument, so later changes to the caller's map do not reach the builder.
      // Entries set before this call are discarded.
      this.jobsCreated = new LinkedHashMap<>(Preconditions.checkNotNull(jobsCreated, "jobsCreated cannot be null"));
      return this;
    }

    public final Builder putAllJobsCreated(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsCreated) {
      checkNotBuilt();
      // Merges into the current map. On a duplicate key, the incoming value overwrites the
      // existing one.
      this.jobsCreated.putAll(Preconditions.checkNotNull(jobsCreated, "jobsCreated cannot be null"));
      return this;
    }

    public final Builder jobsCreated(ResourceIdentifier key, ResourceIdentifier value) {
      checkNotBuilt();
      // Adds or overwrites one entry. Neither key nor value is checked for null here.
      this.jobsCreated.put(key, value);
      return this;
    }

    @JsonSetter(value = "jobsInOtherBuilds", nulls = Nulls.SKIP)
    public final Builder jobsInOtherBuilds(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
      checkNotBuilt();
      // Same replace-and-copy behaviour as jobsCreated(Map).
      this.jobsInOtherBuilds = new LinkedHashMap<>(
          Preconditions.checkNotNull(jobsInOtherBuilds, "jobsInOtherBuilds cannot be null"));
      return this;
    }

    public final Builder putAllJobsInOtherBuilds(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
      checkNotBuilt();
      // Merges, with incoming values winning on duplicate keys.
      this.jobsInOtherBuilds.putAll(Preconditions.checkNotNull(jobsInOtherBuilds, "jobsInOtherBuilds cannot be null"));
      return this;
    }

    public final Builder jobsInOtherBuilds(ResourceIdentifier key, ResourceIdentifier value) {
      checkNotBuilt();
      // Single-entry add. A repeated key overwrites its earlier value.
      this.jobsInOtherBuilds.put(key, value);
      return this;
    }

    /**
     * Builds a new {@link RunBuildResponse RunBuildResponse}.
     * @return An immutable instance of RunBuildResponse
     * @throws java.lang.IllegalStateException if build has already been called
     */
    @CheckReturnValue
    public RunBuildResponse build() {
      checkNotBuilt();
      // The flag is set before the constructor runs. If validation throws, the builder still
      // counts as built and cannot be retried.
      _buildInvoked = true;
      return new RunBuildResponse(buildRid, buildGroupRid, jobsCreated, jobsInOtherBuilds);
    }

    private void checkNotBuilt() {
      // Every mutator and build() call this first, which keeps a built response's maps from
      // changing through the builder.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
