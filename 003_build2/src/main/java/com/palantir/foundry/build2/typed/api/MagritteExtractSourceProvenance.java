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
 * Annotated as loggable. toString prints only extractRid, which carries the same annotation.
 */
@Safe
@JsonDeserialize(builder = MagritteExtractSourceProvenance.Builder.class)
public final class MagritteExtractSourceProvenance {
  /**
   * Never null after construction, because validateFields rejects a builder that never set it.
   */
  private final ResourceIdentifier extractRid;

  private MagritteExtractSourceProvenance(ResourceIdentifier extractRid) {
    validateFields(extractRid);
    this.extractRid = extractRid;
  }

  /**
   * @return The value of the {@code extractRid} attribute
   */
  @JsonProperty("extractRid")
  @Safe
  public ResourceIdentifier getExtractRid() {
    return extractRid;
  }

  /**
   * This instance is equal to all instances of {@code MagritteExtractSourceProvenance} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof MagritteExtractSourceProvenance
        && equalTo((MagritteExtractSourceProvenance) another);
  }

  private boolean equalTo(MagritteExtractSourceProvenance another) {
    // No null guard is needed here, since the constructor guarantees extractRid is set.
    return extractRid.equals(another.extractRid);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    // Not memoized; it delegates directly to the single field.
    return extractRid.hashCode();
  }

  /**
   * Prints the immutable value {@code MagritteExtractSourceProvenance} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Safe
  public String toString() {
    return "MagritteExtractSourceProvenance{"
        + "extractRid: " + extractRid + "}";
  }

  /**
   * Creates an instance with the given {@code extractRid}.
   * @param extractRid The value for extractRid
   * @return A new MagritteExtractSourceProvenance
   */
  public static MagritteExtractSourceProvenance of(@Safe ResourceIdentifier extractRid) {
    // A null argument fails at once in the builder setter, before validateFields sees it.
    return builder().extractRid(extractRid).build();
  }

  private static void validateFields(ResourceIdentifier extractRid) {
    List<String> _missingFields = null;

    // This sees null only when build() runs before extractRid was set, for example when the JSON
    // omits the property. The exception then lists ["extractRid"].
    _missingFields = addFieldIfMissing(_missingFields, extractRid, "extractRid");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null when nothing is missing, allocating the list only for the first missing name.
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
   * Creates a builder for {@link MagritteExtractSourceProvenance MagritteExtractSourceProvenance}.
   * @return A new MagritteExtractSourceProvenance builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link MagritteExtractSourceProvenance MagritteExtractSourceProvenance}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Stays null until set. There is no default, so build() without a value fails validation.
     */
    @Safe
    private ResourceIdentifier extractRid;

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code MagritteExtractSourceProvenance} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(MagritteExtractSourceProvenance instance) {
      checkNotBuilt();
      // Overwrites any extractRid already set on this builder.
      extractRid(instance.getExtractRid());
      return this;
    }

    /**
     * Initializes the value for the {@link MagritteExtractSourceProvenance#getExtractRid() extractRid} attribute.
     * @param extractRid The value for extractRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("extractRid")
    public Builder extractRid(@Nonnull @Safe ResourceIdentifier extractRid) {
      checkNotBuilt();
      // Null is rejected here, so a JSON null for extractRid fails during deserialization rather
      // than at build().
      this.extractRid = Preconditions.checkNotNull(extractRid, "extractRid cannot be null");
      return this;
    }

    /**
     * Builds a new {@link MagritteExtractSourceProvenance MagritteExtractSourceProvenance}.
     * @return An immutable instance of MagritteExtractSourceProvenance
     */
    @CheckReturnValue
    public MagritteExtractSourceProvenance build() {
      checkNotBuilt();
      // Set before the constructor runs, so a failed build still leaves the builder unusable.
      _buildInvoked = true;
      return new MagritteExtractSourceProvenance(extractRid);
    }

    private void checkNotBuilt() {
      // Each builder produces at most one instance; any call after build() throws.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
