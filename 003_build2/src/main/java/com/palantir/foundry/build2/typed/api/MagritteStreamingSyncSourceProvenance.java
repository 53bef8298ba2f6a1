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
 * Annotated as loggable. toString prints only streamingExtractRid, which carries the same
 * annotation.
 */
@Safe
@JsonDeserialize(builder = MagritteStreamingSyncSourceProvenance.Builder.class)
public final class MagritteStreamingSyncSourceProvenance {
  /**
   * Never null after construction, because validateFields rejects a builder in which it was never
   * set.
   */
  private final ResourceIdentifier streamingExtractRid;

  private MagritteStreamingSyncSourceProvenance(ResourceIdentifier streamingExtractRid) {
    validateFields(streamingExtractRid);
    this.streamingExtractRid = streamingExtractRid;
  }

  /**
   * @return The value of the {@code streamingExtractRid} attribute
   */
  @JsonProperty("streamingExtractRid")
  @Safe
  public ResourceIdentifier getStreamingExtractRid() {
    return streamingExtractRid;
  }

  /**
   * This instance is equal to all instances of {@code MagritteStreamingSyncSourceProvenance} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof MagritteStreamingSyncSourceProvenance
        && equalTo((MagritteStreamingSyncSourceProvenance) another);
  }

  private boolean equalTo(MagritteStreamingSyncSourceProvenance another) {
    // No null guard is needed, since the constructor ensures streamingExtractRid is present.
    return streamingExtractRid.equals(another.streamingExtractRid);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    // Not memoized; it delegates to the hash of the single field.
    return streamingExtractRid.hashCode();
  }

  /**
   * Prints the immutable value {@code MagritteStreamingSyncSourceProvenance} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Safe
  public String toString() {
    return "MagritteStreamingSyncSourceProvenance{"
        + "streamingExtractRid: " + streamingExtractRid + "}";
  }

  /**
   * Creates an instance with the given {@code streamingExtractRid}.
   * @param streamingExtractRid The value for streamingExtractRid
   * @return A new MagritteStreamingSyncSourceProvenance
   */
  public static MagritteStreamingSyncSourceProvenance of(@Safe ResourceIdentifier streamingExtractRid) {
    // A null argument is rejected by the builder setter before validateFields runs.
    return builder().streamingExtractRid(streamingExtractRid).build();
  }

  private static void validateFields(ResourceIdentifier streamingExtractRid) {
    List<String> _missingFields = null;

    // Null reaches this check only when build() is called before streamingExtractRid was set, for
    // instance when the JSON omits it. The exception then lists ["streamingExtractRid"].
    _missingFields = addFieldIfMissing(_missingFields, streamingExtractRid, "streamingExtractRid");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null when nothing is missing; the list is allocated only for the first missing name.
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
   * Creates a builder for {@link MagritteStreamingSyncSourceProvenance MagritteStreamingSyncSourceProvenance}.
   * @return A new MagritteStreamingSyncSourceProvenance builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link MagritteStreamingSyncSourceProvenance MagritteStreamingSyncSourceProvenance}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Stays null until assigned. There is no default, so build() without it fails validation.
     */
    @Safe
    private ResourceIdentifier streamingExtractRid;

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code MagritteStreamingSyncSourceProvenance} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(MagritteStreamingSyncSourceProvenance instance) {
      checkNotBuilt();
      // Overwrites any streamingExtractRid previously set on this builder.
      streamingExtractRid(instance.getStreamingExtractRid());
      return this;
    }

    /**
     * Initializes the value for the {@link MagritteStreamingSyncSourceProvenance#getStreamingExtractRid() streamingExtractRid} attribute.
     * @param streamingExtractRid The value for streamingExtractRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("streamingExtractRid")
    public Builder streamingExtractRid(@Nonnull @Safe ResourceIdentifier streamingExtractRid) {
      checkNotBuilt();
      // Null is rejected here, so a JSON null for streamingExtractRid fails during deserialization
      // rather than later at build().
      this.streamingExtractRid = Preconditions.checkNotNull(streamingExtractRid, "streamingExtractRid cannot be null");
      return this;
    }

    /**
     * Builds a new {@link MagritteStreamingSyncSourceProvenance MagritteStreamingSyncSourceProvenance}.
     * @return An immutable instance of MagritteStreamingSyncSourceProvenance
     */
    @CheckReturnValue
    public MagritteStreamingSyncSourceProvenance build() {
      checkNotBuilt();
      // Marked built before the constructor validates, so a failed build still makes the builder
      // unusable.
      _buildInvoked = true;
      return new MagritteStreamingSyncSourceProvenance(streamingExtractRid);
    }

    private void checkNotBuilt() {
      // Each builder yields at most one instance, and calls after build() throw.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
