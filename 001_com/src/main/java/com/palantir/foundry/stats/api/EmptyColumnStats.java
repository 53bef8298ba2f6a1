package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Immutable record holding only a column type, a null count and the two optional length values.
 * JSON is read through Builder, so deserialized instances pass the same null checks as ones built
 * in code.
 */
@JsonDeserialize(builder = EmptyColumnStats.Builder.class)
public final class EmptyColumnStats {
  private final ColumnType type;
  private final Value nullCount;
  private final Optional<Value> totalLength;
  private final Optional<Value> maxLength;
  /**
   * Cached hash, where 0 means not yet computed. volatile makes one thread's cached value visible
   * to others; a thread still reading 0 recomputes the same result.
   */
  private volatile int memoizedHashCode;

  private EmptyColumnStats(
      ColumnType type,
      Value nullCount,
      Optional<Value> totalLength,
      Optional<Value> maxLength) {
    // After this check all four fields are non-null, which equalTo and hashCode depend on, since
    // neither guards against null.
    validateFields(
            type,
            nullCount,
            totalLength,
            maxLength);
    this.type = type;
    this.nullCount = nullCount;
    this.totalLength = totalLength;
    this.maxLength = maxLength;
  }

  @JsonProperty("type")
  public ColumnType getType() {
    return type;
  }

  @JsonProperty("nullCount")
  public Value getNullCount() {
    return nullCount;
  }

  @JsonProperty("totalLength")
  public Optional<Value> getTotalLength() {
    return totalLength;
  }

  @JsonProperty("maxLength")
  public Optional<Value> getMaxLength() {
    return maxLength;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof EmptyColumnStats && equalTo((EmptyColumnStats) another);
  }

  private boolean equalTo(EmptyColumnStats another) {
    return type.equals(another.type)
        && nullCount.equals(another.nullCount)
        && totalLength.equals(another.totalLength)
        && maxLength.equals(another.maxLength);
  }

  @Override
  public int hashCode() {
    int h = memoizedHashCode;
    if (h == 0) {
      // A combined hash of exactly 0 is recomputed on each call; the value stays correct.
      h = Objects.hash(type, nullCount, totalLength, maxLength);
      memoizedHashCode = h;
    }
    return h;
  }

  @Override
  public String toString() {
    return "EmptyColumnStats{"
        + "type: " + type
        + ", nullCount: " + nullCount
        + ", totalLength: " + totalLength
        + ", maxLength: " + maxLength
        + '}';
  }

  /**
   * Reports every null argument in one exception. Coming from Builder, only type and nullCount can
   * be missing, because the Optionals start empty and their setters reject null.
   */
  private static void validateFields(ColumnType type, Value nullCount, Optional<Value> totalLength, Optional<Value> maxLength) {
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, "type", type);
    missingFields = addFieldIfMissing(missingFields, "nullCount", nullCount);
    missingFields = addFieldIfMissing(missingFields, "totalLength", totalLength);
    missingFields = addFieldIfMissing(missingFields, "maxLength", maxLength);
    if (missingFields != null) {
      throw new SafeIllegalArgumentException(
            "Some required fields have not been set",
            SafeArg.of("missingFields", missingFields));
    }
  }

  private static List<String> addFieldIfMissing(List<String> prev, String fieldName, Object fieldValue) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        // Capacity 4 is one slot per checked field.
        missingFields = new ArrayList<>(4);
      }
      missingFields.add(fieldName);
    }
    return missingFields;
  }

  /**
   * Creates a builder for {@link EmptyColumnStats EmptyColumnStats}.
   * <pre>
   * EmptyColumnStats.builder()
   *    .type(com.palantir.foundry.stats.api.ColumnType) // required {@link EmptyColumnStats#getType() type}
   *    .nullCount(com.palantir.foundry.stats.api.Value) // required {@link EmptyColumnStats#getNullCount() nullCount}
   *    .totalLength(com.palantir.foundry.stats.api.Value) // optional {@link EmptyColumnStats#getTotalLength() totalLength}
   *    .maxLength(com.palantir.foundry.stats.api.Value) // optional {@link EmptyColumnStats#getMaxLength() maxLength}
   *    .build();
   * </pre>
   * @return A new EmptyColumnStats builder
   */
  public static Builder builder() {
    return new Builder();
  }


  /**
   * Builds instances of type {@link EmptyColumnStats EmptyColumnStats}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class Builder {
    /**
     * type and nullCount stay null until set and are only checked in build(); the Optionals
     * default to empty.
     */
    private ColumnType type;
    private Value nullCount;
    private Optional<Value> totalLength = Optional.empty();
    private Optional<Value> maxLength = Optional.empty();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EmptyColumnStats} instance.
     * All attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder from(EmptyColumnStats instance) {
      // Replaces every field through the setters, so the usual null checks apply.
      type(instance.getType());
      nullCount(instance.getNullCount());
      totalLength(instance.getTotalLength());
      maxLength(instance.getMaxLength());
      return this;
    }

    /**
     * Initializes the value for the {@link EmptyColumnStats#getType() type} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("type")
    public Builder type(ColumnType type) {
      this.type = Preconditions.checkNotNull(type, "type cannot be null");
      return this;
    }

    /**
     * Initializes the value for the {@link EmptyColumnStats#getNullCount() nullCount} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param nullCount The value for nullCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("nullCount")
    public Builder nullCount(Value nullCount) {
      this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link EmptyColumnStats#getTotalLength() totalLength} to totalLength.
     * <p><em>Regular attribute, optional</em>
     * @param totalLength The value for totalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
    public Builder totalLength(Optional<Value> totalLength) {
      // Optional.empty() clears an earlier value. A JSON null is skipped by Nulls.SKIP and leaves
      // the field as it was.
      this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link EmptyColumnStats#getTotalLength() totalLength} to totalLength.
     * <p><em>Regular attribute, optional</em>
     * @param totalLength The value for totalLength
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder totalLength(Value totalLength) {
      // A null Value is rejected rather than mapped to empty.
      this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link EmptyColumnStats#getMaxLength() maxLength} to maxLength.
     * <p><em>Regular attribute, optional</em>
     * @param maxLength The value for maxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
    public Builder maxLength(Optional<Value> maxLength) {
      this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link EmptyColumnStats#getMaxLength() maxLength} to maxLength.
     * <p><em>Regular attribute, optional</em>
     * @param maxLength The value for maxLength
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder maxLength(Value maxLength) {
      this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
      return this;
    }

    /**
     * Builds a new {@link EmptyColumnStats EmptyColumnStats}.
     * @return An immutable instance of EmptyColumnStats
     * @throws SafeIllegalArgumentException if any required attributes are missing
     */
    public EmptyColumnStats build() {
      return new EmptyColumnStats(type, nullCount, totalLength, maxLength);
    }
  }
}
