package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Annotated as loggable. toString prints only objectiveRid, which carries the same annotation.
 */
@Safe
@JsonDeserialize(builder = ModelingSourceProvenance.Builder.class)
public final class ModelingSourceProvenance {
  /**
   * Never null once constructed, because validateFields rejects a builder that left it unset.
   */
  private final ResourceIdentifier objectiveRid;

  private ModelingSourceProvenance(ResourceIdentifier objectiveRid) {
    validateFields(objectiveRid);
    this.objectiveRid = objectiveRid;
  }

  /**
   * @return The value of the {@code objectiveRid} attribute
   */
  @JsonProperty("objectiveRid")
  @Safe
  public ResourceIdentifier getObjectiveRid() {
    return objectiveRid;
  }

  /**
   * This instance is equal to all instances of {@code ModelingSourceProvenance} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ModelingSourceProvenance
        && equalTo((ModelingSourceProvenance) another);
  }

  private boolean equalTo(ModelingSourceProvenance another) {
    // The constructor guarantees objectiveRid is present, so it is dereferenced without a check.
    return objectiveRid.equals(another.objectiveRid);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    // Not memoized; it delegates to the single field's hash.
    return objectiveRid.hashCode();
  }

  /**
   * Prints the immutable value {@code ModelingSourceProvenance} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Safe
  public String toString() {
    return "ModelingSourceProvenance{"
        + "objectiveRid: " + objectiveRid + "}";
  }

  /**
   * Creates an instance with the given {@code objectiveRid}.
   * @param objectiveRid The value for objectiveRid
   * @return A new ModelingSourceProvenance
   */
  public static ModelingSourceProvenance of(@Safe ResourceIdentifier objectiveRid) {
    // A null argument fails in the builder setter before validateFields is reached.
    return builder().objectiveRid(objectiveRid).build();
  }

  private static void validateFields(ResourceIdentifier objectiveRid) {
    List<String> _missingFields = null;

    // Null reaches this check only when build() runs before objectiveRid was set, for example when
    // the JSON omits it. The exception then reports ["objectiveRid"].
    _missingFields = addFieldIfMissing(_missingFields, objectiveRid, "objectiveRid");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null when nothing is missing and creates the list only on the first missing name.
   */
  @Nullable
  private static List<String> addFieldIfMissing(@Nullable List<String> _missingFields, Object value, String name) {
    List<String> _missing = _missingFields;
    if (value == null) {
      if (_missing == null) {
        _missing = new ArrayList<>(1);
      }
      _missing.add(name);
    }
    return _missing;
  }

  /**
   * Creates a builder for {@link ModelingSourceProvenance ModelingSourceProvenance}.
   * @return A new ModelingSourceProvenance builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ModelingSourceProvenance ModelingSourceProvenance}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Stays null until assigned. With no default, build() fails validation if it is never set.
     */
    @Safe
    private ResourceIdentifier objectiveRid;

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code ModelingSourceProvenance} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(ModelingSourceProvenance instance) {
      checkNotBuilt();
      // Overwrites any objectiveRid set earlier on this builder.
      objectiveRid(instance.getObjectiveRid());
      return this;
    }

    /**
     * Initializes the value for the {@link ModelingSourceProvenance#getObjectiveRid() objectiveRid} attribute.
     * @param objectiveRid The value for objectiveRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("objectiveRid")
    public Builder objectiveRid(@Nonnull @Safe ResourceIdentifier objectiveRid) {
      checkNotBuilt();
      // Null is rejected immediately, so a JSON null for objectiveRid fails during deserialization
      // rather than at build().
      this.objectiveRid = Preconditions.checkNotNull(objectiveRid, "objectiveRid cannot be null");
      return this;
    }

    /**
     * Builds a new {@link ModelingSourceProvenance ModelingSourceProvenance}.
     * @return An immutable instance of ModelingSourceProvenance
     */
    @CheckReturnValue
    public ModelingSourceProvenance build() {
      checkNotBuilt();
      // The flag is raised before validation, so a build that throws still leaves the builder
      // unusable.
      _buildInvoked = true;
      return new ModelingSourceProvenance(objectiveRid);
    }

    private void checkNotBuilt() {
      // Each builder produces at most one instance, and any call after build() throws.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
