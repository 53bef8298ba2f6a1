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
@JsonDeserialize(builder = MagritteMediaExtractSourceProvenance.Builder.class)
public final class MagritteMediaExtractSourceProvenance {
  /**
   * Never null once constructed, because validateFields rejects a builder that left it unset.
   */
  private final ResourceIdentifier extractRid;

  private MagritteMediaExtractSourceProvenance(ResourceIdentifier extractRid) {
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
   * This instance is equal to all instances of {@code MagritteMediaExtractSourceProvenance} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof MagritteMediaExtractSourceProvenance
        && equalTo((MagritteMediaExtractSourceProvenance) another);
  }

  private boolean equalTo(MagritteMediaExtractSourceProvenance another) {
    // The constructor guarantees extractRid is present, so it can be dereferenced without a check.
    return extractRid.equals(another.extractRid);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    // Not memoized; the hash comes straight from the single field.
    return extractRid.hashCode();
  }

  /**
   * Prints the immutable value {@code MagritteMediaExtractSourceProvenance} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Safe
  public String toString() {
    return "MagritteMediaExtractSourceProvenance{"
        + "extractRid: " + extractRid + "}";
  }

  /**
   * Creates an instance with the given {@code extractRid}.
   * @param extractRid The value for extractRid
   * @return A new MagritteMediaExtractSourceProvenance
   */
  public static MagritteMediaExtractSourceProvenance of(@Safe ResourceIdentifier extractRid) {
    // A null argument fails in the builder setter before construction is attempted.
    return builder().extractRid(extractRid).build();
  }

  private static void validateFields(ResourceIdentifier extractRid) {
    List<String> _missingFields = null;

    // Null arrives here only if build() was called without setting extractRid, such as when the
    // JSON lacks the property. The exception then reports ["extractRid"].
    _missingFields = addFieldIfMissing(_missingFields, extractRid, "extractRid");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null when the value is present and creates the list only when the first missing name
   * is added.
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
   * Creates a builder for {@link MagritteMediaExtractSourceProvenance MagritteMediaExtractSourceProvenance}.
   * @return A new MagritteMediaExtractSourceProvenance builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link MagritteMediaExtractSourceProvenance MagritteMediaExtractSourceProvenance}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Null until a value is set. With no default, build() fails validation if it is never
     * assigned.
     */
    @Safe
    private ResourceIdentifier extractRid;

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code MagritteMediaExtractSourceProvenance} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(MagritteMediaExtractSourceProvenance instance) {
      checkNotBuilt();
      // Replaces whatever extractRid this builder held before.
      extractRid(instance.getExtractRid());
      return this;
    }

    /**
     * Initializes the value for the {@link MagritteMediaExtractSourceProvenance#getExtractRid() extractRid} attribute.
     * @param extractRid The value for extractRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("extractRid")
    public Builder extractRid(@Nonnull @Safe ResourceIdentifier extractRid) {
      checkNotBuilt();
      // Null is refused immediately, so a JSON null for extractRid fails while deserializing
      // instead of at build().
      this.extractRid = Preconditions.checkNotNull(extractRid, "extractRid cannot be null");
      return this;
    }

    /**
     * Builds a new {@link MagritteMediaExtractSourceProvenance MagritteMediaExtractSourceProvenance}.
     * @return An immutable instance of MagritteMediaExtractSourceProvenance
     */
    @CheckReturnValue
    public MagritteMediaExtractSourceProvenance build() {
      checkNotBuilt();
      // The flag is raised before the constructor validates, so a build that throws still leaves
      // the builder spent.
      _buildInvoked = true;
      return new MagritteMediaExtractSourceProvenance(extractRid);
    }

    private void checkNotBuilt() {
      // Single-use guard: every mutator and build() throws after the first build().
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
