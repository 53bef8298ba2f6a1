package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked unsafe for logging because toString prints every job spec in the map, so instances belong
 * only in unsafe log arguments.
 */
@Unsafe
@JsonDeserialize(builder = GetTypedJobSpecsResponse.Builder.class)
public final class GetTypedJobSpecsResponse {
  /**
   * This is an unmodifiable view over the builder's LinkedHashMap, so iteration follows insertion
   * order.
   */
  private final Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs;
  /**
   * Zero means the hash has not been computed yet. An empty map hashes to 0, so its hash is
   * recomputed on every call, which costs almost nothing.
   */
  private int memoizedHashCode;

  private GetTypedJobSpecsResponse(Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs) {
    validateFields(typedJobSpecs);
    // This wraps the builder's map rather than copying it. The map cannot change afterwards
    // because the builder rejects every call once build() has run.
    this.typedJobSpecs = Collections.unmodifiableMap(typedJobSpecs);
  }

  /**
   * @return The value of the {@code typedJobSpecs} attribute
   */
  @JsonProperty("typedJobSpecs")
  public Map<ResourceIdentifier, TypedJobSpec> getTypedJobSpecs() {
    // Callers get a read-only view, so put or remove throws UnsupportedOperationException.
    return typedJobSpecs;
  }

  /**
   * This instance is equal to all instances of {@code GetTypedJobSpecsResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof GetTypedJobSpecsResponse
        && equalTo((GetTypedJobSpecsResponse) another);
  }

  private boolean equalTo(GetTypedJobSpecsResponse another) {
    // Differing cached hash codes mean the values cannot be equal
    if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
      return false;
    }
    // Map equality ignores order, so the same entries inserted in a different order compare equal.
    return typedJobSpecs.equals(another.typedJobSpecs);
  }

  /**
   * Returns a hash code value for this object.
   * @return A hash code value for this object.
   */
  @Override
  public int hashCode() {
    int h = memoizedHashCode;
    if (h == 0) {
      h = typedJobSpecs.hashCode();
      memoizedHashCode = h;
    }
    return h;
  }

  /**
   * Prints the immutable value {@code GetTypedJobSpecsResponse} with attribute values.
   * @return A string representation of this object.
   */
  @Override
  @Unsafe
  public String toString() {
    return "GetTypedJobSpecsResponse{"
        + "typedJobSpecs: " + typedJobSpecs + "}";
  }

  /**
   * Creates an instance with the given {@code typedJobSpecs}.
   * @param typedJobSpecs The value for typedJobSpecs
   * @return A new GetTypedJobSpecsResponse
   */
  public static GetTypedJobSpecsResponse of(Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs) {
    // The map is copied into the builder, so later changes to the caller's map do not reach the
    // instance. A null map fails in the builder's null check.
    return builder().typedJobSpecs(typedJobSpecs).build();
  }

  private static void validateFields(Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs) {
    List<String> _missingFields = null;

    // Through the builder the map is never null, because it starts empty and every setter rejects
    // null. This check keeps the invariant for the constructor on its own.
    _missingFields = addFieldIfMissing(_missingFields, typedJobSpecs, "typedJobSpecs");
    if (_missingFields != null) {
      throw new SafeIllegalArgumentException(
          "Some required fields have not been set",
          SafeArg.of("missingFields", _missingFields));
    }
  }

  /**
   * Returns null while nothing is missing and allocates the list only on the first missing field.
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
   * Creates a builder for {@link GetTypedJobSpecsResponse GetTypedJobSpecsResponse}.
   * @return A new GetTypedJobSpecsResponse builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link GetTypedJobSpecsResponse GetTypedJobSpecsResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   */
  @JsonIgnoreProperties(
      ignoreUnknown = true
  )
  public static final class Builder {
    /**
     * Starts empty, so building without any entries yields an empty response instead of a
     * validation failure.
     */
    private Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs = new LinkedHashMap<ResourceIdentifier, TypedJobSpec>();

    boolean _buildInvoked;

    private Builder() {}

    /**
     * Fill a builder with attribute values from the provided {@code GetTypedJobSpecsResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return This {@code Builder} instance
     */
    public Builder from(GetTypedJobSpecsResponse instance) {
      checkNotBuilt();
      typedJobSpecs(instance.getTypedJobSpecs());
      return this;
    }

    /**
     * Sets the {@link GetTypedJobSpecsResponse#getTypedJobSpecs() typedJobSpecs} map, replacing previously set entries.
     * @param typedJobSpecs The entries to associate with the attribute
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "typedJobSpecs", nulls = Nulls.SKIP)
    public Builder typedJobSpecs(@Nonnull Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs) {
      // Nulls are skipped, so a JSON null for typedJobSpecs leaves the current map in place and
      // deserializes as empty.
      checkNotBuilt();
      this.typedJobSpecs = new LinkedHashMap<ResourceIdentifier, TypedJobSpec>(Preconditions.checkNotNull(typedJobSpecs, "typedJobSpecs cannot be null"));
      return this;
    }

    /**
     * Put all mappings from the given map into the {@link GetTypedJobSpecsResponse#getTypedJobSpecs() typedJobSpecs} map.
     * @param typedJobSpecs The entries that will be added to the typedJobSpecs map
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder putAllTypedJobSpecs(@Nonnull Map<ResourceIdentifier, TypedJobSpec> typedJobSpecs) {
      checkNotBuilt();
      // Merges into the current entries, and a key already present takes the new value.
      this.typedJobSpecs.putAll(Preconditions.checkNotNull(typedJobSpecs, "typedJobSpecs cannot be null"));
      return this;
    }

    /**
     * Put a single mapping from specified {@code key} to {@code value} in the {@link GetTypedJobSpecsResponse#getTypedJobSpecs() typedJobSpecs} map.
     * @param key the key in the typedJobSpecs map
     * @param value the associated value in the typedJobSpecs map to put
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder typedJobSpecs(ResourceIdentifier key, TypedJobSpec value) {
      checkNotBuilt();
      // Putting an existing key replaces its value but keeps its original position in iteration
      // order.
      this.typedJobSpecs.put(key, value);
      return this;
    }

    /**
     * Builds a new {@link GetTypedJobSpecsResponse GetTypedJobSpecsResponse}.
     * @return An immutable instance of GetTypedJobSpecsResponse
     */
    @CheckReturnValue
    public GetTypedJobSpecsResponse build() {
      checkNotBuilt();
      // The flag is set before construction, so a builder whose build() threw still refuses every
      // later call.
      _buildInvoked = true;
      return new GetTypedJobSpecsResponse(typedJobSpecs);
    }

    private void checkNotBuilt() {
      // Builders are single-use: every mutator and build() fails once build() has run.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
