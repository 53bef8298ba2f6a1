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
@JsonDeserialize(builder = MagritteSyncSourceProvenance.Builder.class)
public final class MagritteSyncSourceProvenance {
  /**
   * Never null after construction, because validateFields rejects a builder that never set it.
   */
  private final ResourceIdentifier extractRid;

  private MagritteSyncSourceProvenance(ResourceIdentifier extractRid) {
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
   * This instance is equal to all instances of {@code MagritteSyncSourceProvenance} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof MagritteSyncSourceProvenance
        && equalTo((MagritteSyncSourceProvenance) another);
  }

  private boolean equalTo(MagritteSyncSourceProvenance another) {
    // The constructor guarantees extractRid is set, so no null check is needed.
    return extractRid.equals(another.extractRid);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    // Not memoized; it uses the single field's hash directly.
    return extractRid.hashCode();
  }

  /**
   * Prints the immutable value {@code MagritteSyncSourceProvenance} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Safe
  public String toString() {
    return "MagritteSyncSourceProvenance{"
        + "extractRid: " + extractRid + "}";
  }

  /**
   * Creates an instance with the given {@code extractRid}.
   * @param extractRid The value for extractRid
   * @return A new MagritteSyncSourceProvenance
   */
  public static MagritteSyncSourceProvenance of(@Safe ResourceIdentifier extractRid) {
    // A null argument fails in the builder setter before construction.
    return builder().extractRid(extractRid).build();
  }

  private static void validateFields(ResourceIdentifier extractRid) {
    List<String> _missingFields = null;

    // Null arrives here only if build() ran without extractRid being set, as when the JSON lacks
    // the property. The exception then lists ["extractRid"].
    _missingFields = addFieldIfMissing(_missingFields, extractRid, "extractRid");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null if the value is present and allocates the list only for the first missing name.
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
   * Creates a builder for {@link MagritteSyncSourceProvenance MagritteSyncSourceProvenance}.
   * @return A new MagritteSyncSourceProvenance builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link MagritteSyncSourceProvenance MagritteSyncSourceProvenance}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Null until set. There is no default, so build() without a value fails validation.
     */
    @Safe
    private ResourceIdentifier extractRid;

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code MagritteSyncSourceProvenance} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(MagritteSyncSourceProvenance instance) {
      checkNotBuilt();
      // Replaces any extractRid this builder already held.
      extractRid(instance.getExtractRid());
      return this;
    }

    /**
     * Initializes the value for the {@link MagritteSyncSourceProvenance#getExtractRid() extractRid} attribute.
     * @param extractRid The value for extractRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("extractRid")
    public Builder extractRid(@Nonnull @Safe ResourceIdentifier extractRid) {
      checkNotBuilt();
      // Null is refused at once, so a JSON null for extractRid fails during deserialization rather
      // than at build().
      this.extractRid = Preconditions.checkNotNull(extractRid, "extractRid cannot be null");
      return this;
    }

    /**
     * Builds a new {@link MagritteSyncSourceProvenance MagritteSyncSourceProvenance}.
     * @return An immutable instance of MagritteSyncSourceProvenance
     */
    @CheckReturnValue
    public MagritteSyncSourceProvenance build() {
      checkNotBuilt();
      // Set before the constructor runs, so a failed build still leaves the builder spent.
      _buildInvoked = true;
      return new MagritteSyncSourceProvenance(extractRid);
    }

    private void checkNotBuilt() {
      // Single-use guard: mutators and build() throw after the first build().
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
