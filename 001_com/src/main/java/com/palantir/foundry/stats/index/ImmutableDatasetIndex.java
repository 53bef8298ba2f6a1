package com.palantir.foundry.stats.index;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

/**
 * Immutable implementation of {@link DatasetIndex}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDatasetIndex.builder()}.
 */
@Generated(from = "DatasetIndex", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableDatasetIndex implements DatasetIndex {
  private final ImmutableMap<String, ColumnIndex> columns;
  private final Long rowCount;
  private final @Nullable Long maybeSizeInBytes;
  private final @Nullable Integer maybeMergeVersion;

  private ImmutableDatasetIndex(
      ImmutableMap<String, ColumnIndex> columns,
      Long rowCount,
      @Nullable Long maybeSizeInBytes,
      @Nullable Integer maybeMergeVersion) {
    this.columns = columns;
    this.rowCount = rowCount;
    this.maybeSizeInBytes = maybeSizeInBytes;
    this.maybeMergeVersion = maybeMergeVersion;
  }

  /**
   * @return The value of the {@code columns} attribute
   */
  @JsonProperty("columns")
  @Override
  public ImmutableMap<String, ColumnIndex> columns() {
    return columns;
  }

  /**
   * @return The value of the {@code rowCount} attribute
   */
  @JsonProperty("rowCount")
  @Override
  public Long rowCount() {
    return rowCount;
  }

  /**
   * @return The value of the {@code maybeSizeInBytes} attribute
   */
  @JsonProperty("maybeSizeInBytes")
  @Override
  public Optional<Long> maybeSizeInBytes() {
    return Optional.ofNullable(maybeSizeInBytes);
  }

  /**
   * @return The value of the {@code maybeMergeVersion} attribute
   */
  @JsonProperty("maybeMergeVersion")
  @Override
  public Optional<Integer> maybeMergeVersion() {
    return Optional.ofNullable(maybeMergeVersion);
  }

  /**
   * Copy the current immutable object by replacing the {@link DatasetIndex#columns() columns} map with the given entries.
   *
   * @param entries The entries that will be set as the columns map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDatasetIndex withColumns(Map<String, ? extends ColumnIndex> entries) {
    if (this.columns == entries) return this;
    ImmutableMap<String, ColumnIndex> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableDatasetIndex(newValue, this.rowCount, this.maybeSizeInBytes, this.maybeMergeVersion);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DatasetIndex#rowCount() rowCount} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rowCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDatasetIndex withRowCount(Long value) {
    Long newValue = Objects.requireNonNull(value, "rowCount");
    if (this.rowCount.equals(newValue)) return this;
    return new ImmutableDatasetIndex(this.columns, newValue, this.maybeSizeInBytes, this.maybeMergeVersion);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DatasetIndex#maybeSizeInBytes() maybeSizeInBytes} attribute.
   * @param value The value for maybeSizeInBytes
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDatasetIndex withMaybeSizeInBytes(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.maybeSizeInBytes, newValue)) return this;
    return new ImmutableDatasetIndex(this.columns, this.rowCount, newValue, this.maybeMergeVersion);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DatasetIndex#maybeSizeInBytes() maybeSizeInBytes} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeSizeInBytes
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDatasetIndex withMaybeSizeInBytes(Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.maybeSizeInBytes, value)) return this;
    return new ImmutableDatasetIndex(this.columns, this.rowCount, value, this.maybeMergeVersion);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DatasetIndex#maybeMergeVersion() maybeMergeVersion} attribute.
   * @param value The value for maybeMergeVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDatasetIndex withMaybeMergeVersion(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.maybeMergeVersion, newValue)) return this;
    return new ImmutableDatasetIndex(this.columns, this.rowCount, this.maybeSizeInBytes, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link DatasetIndex#maybeMergeVersion() maybeMergeVersion} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for maybeMergeVersion
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDatasetIndex withMaybeMergeVersion(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.maybeMergeVersion, value)) return this;
    return new ImmutableDatasetIndex(this.columns, this.rowCount, this.maybeSizeInBytes, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDatasetIndex} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDatasetIndex
        && equalTo((ImmutableDatasetIndex) another);
  }

  private boolean equalTo(ImmutableDatasetIndex another) {
    return columns.equals(another.columns)
        && rowCount.equals(another.rowCount)
        && Objects.equals(maybeSizeInBytes, another.maybeSizeInBytes)
        && Objects.equals(maybeMergeVersion, another.maybeMergeVersion);
  }

  /**
   * Computes a hash code from attributes: {@code columns}, {@code rowCount}, {@code maybeSizeInBytes}, {@code maybeMergeVersion}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + columns.hashCode();
    h += (h << 5) + rowCount.hashCode();
    h += (h << 5) + Objects.hashCode(maybeSizeInBytes);
    h += (h << 5) + Objects.hashCode(maybeMergeVersion);
    return h;
  }

  /**
   * Prints the immutable value {@code DatasetIndex} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("DatasetIndex")
        .omitNullValues()
        .add("columns", columns)
        .add("rowCount", rowCount)
        .add("maybeSizeInBytes", maybeSizeInBytes)
        .add("maybeMergeVersion", maybeMergeVersion)
        .toString();
  }

  @SuppressWarnings("ProtectedMembersInFinalClass")
  @Generated(from = "DatasetIndex", generator = "Immutables")
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements DatasetIndex {
    @Nullable Map<String, ColumnIndex> columns = ImmutableMap.of();
    @Nullable Long rowCount;
    @Nullable Optional<Long> maybeSizeInBytes = Optional.empty();
    @Nullable Optional<Integer> maybeMergeVersion = Optional.empty();
    /**
     * @param columns of the property
     */
    @JsonProperty("columns")
    public void setColumns(Map<String, ColumnIndex> columns) {
      this.columns = columns;
    }
    /**
     * @param rowCount of the property
     */
    @JsonProperty("rowCount")
    public void setRowCount(Long rowCount) {
      this.rowCount = rowCount;
    }
    /**
     * @param maybeSizeInBytes of the property
     */
    @JsonProperty("maybeSizeInBytes")
    public void setMaybeSizeInBytes(Optional<Long> maybeSizeInBytes) {
      this.maybeSizeInBytes = maybeSizeInBytes;
    }
    /**
     * @param maybeMergeVersion of the property
     */
    @JsonProperty("maybeMergeVersion")
    public void setMaybeMergeVersion(Optional<Integer> maybeMergeVersion) {
      this.maybeMergeVersion = maybeMergeVersion;
    }
    @Override
    public Map<String, ColumnIndex> columns() { throw new UnsupportedOperationException(); }
    @Override
    public Long rowCount() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Long> maybeSizeInBytes() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Integer> maybeMergeVersion() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDatasetIndex fromJson(Json json) {
    ImmutableDatasetIndex.Builder builder = ImmutableDatasetIndex.builder();
    if (json.columns != null) {
      builder.putAllColumns(json.columns);
    }
    if (json.rowCount != null) {
      builder.rowCount(json.rowCount);
    }
    if (json.maybeSizeInBytes != null) {
      builder.maybeSizeInBytes(json.maybeSizeInBytes);
    }
    if (json.maybeMergeVersion != null) {
      builder.maybeMergeVersion(json.maybeMergeVersion);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link DatasetIndex} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DatasetIndex instance
   */
  public static ImmutableDatasetIndex copyOf(DatasetIndex instance) {
    if (instance instanceof ImmutableDatasetIndex) {
      return (ImmutableDatasetIndex) instance;
    }
    return ImmutableDatasetIndex.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDatasetIndex ImmutableDatasetIndex}.
   * <pre>
   * ImmutableDatasetIndex.builder()
   *    .putColumns|putAllColumns(String =&gt; com.palantir.foundry.stats.index.ColumnIndex) // {@link DatasetIndex#columns() columns} mappings
   *    .rowCount(Long) // required {@link DatasetIndex#rowCount() rowCount}
   *    .maybeSizeInBytes(long) // optional {@link DatasetIndex#maybeSizeInBytes() maybeSizeInBytes}
   *    .maybeMergeVersion(int) // optional {@link DatasetIndex#maybeMergeVersion() maybeMergeVersion}
   *    .build();
   * </pre>
   * @return A new ImmutableDatasetIndex builder
   */
  public static ImmutableDatasetIndex.Builder builder() {
    return new ImmutableDatasetIndex.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDatasetIndex ImmutableDatasetIndex}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DatasetIndex", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ROW_COUNT = 0x1L;
    private long initBits = 0x1L;

    private ImmutableMap.Builder<String, ColumnIndex> columns = ImmutableMap.builder();
    private @Nullable Long rowCount;
    private @Nullable Long maybeSizeInBytes;
    private @Nullable Integer maybeMergeVersion;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DatasetIndex} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(DatasetIndex instance) {
      Objects.requireNonNull(instance, "instance");
      putAllColumns(instance.columns());
      rowCount(instance.rowCount());
      Optional<Long> maybeSizeInBytesOptional = instance.maybeSizeInBytes();
      if (maybeSizeInBytesOptional.isPresent()) {
        maybeSizeInBytes(maybeSizeInBytesOptional);
      }
      Optional<Integer> maybeMergeVersionOptional = instance.maybeMergeVersion();
      if (maybeMergeVersionOptional.isPresent()) {
        maybeMergeVersion(maybeMergeVersionOptional);
      }
      return this;
    }

    /**
     * Put one entry to the {@link DatasetIndex#columns() columns} map.
     * @param key The key in the columns map
     * @param value The associated value in the columns map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putColumns(String key, ColumnIndex value) {
      this.columns.put(key, value);
      return this;
    }

    /**
     * Put one entry to the {@link DatasetIndex#columns() columns} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putColumns(Map.Entry<String, ? extends ColumnIndex> entry) {
      this.columns.put(entry);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link DatasetIndex#columns() columns} map. Nulls are not permitted
     * @param entries The entries that will be added to the columns map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("columns")
    @CanIgnoreReturnValue 
    public final Builder columns(Map<String, ? extends ColumnIndex> entries) {
      this.columns = ImmutableMap.builder();
      return putAllColumns(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link DatasetIndex#columns() columns} map. Nulls are not permitted
     * @param entries The entries that will be added to the columns map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder putAllColumns(Map<String, ? extends ColumnIndex> entries) {
      this.columns.putAll(entries);
      return this;
    }

    /**
     * Initializes the value for the {@link DatasetIndex#rowCount() rowCount} attribute.
     * @param rowCount The value for rowCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("rowCount")
    @CanIgnoreReturnValue 
    public final Builder rowCount(Long rowCount) {
      this.rowCount = Objects.requireNonNull(rowCount, "rowCount");
      initBits &= ~INIT_BIT_ROW_COUNT;
      return this;
    }

    /**
     * Initializes the optional value {@link DatasetIndex#maybeSizeInBytes() maybeSizeInBytes} to maybeSizeInBytes.
     * @param maybeSizeInBytes The value for maybeSizeInBytes
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeSizeInBytes(long maybeSizeInBytes) {
      this.maybeSizeInBytes = maybeSizeInBytes;
      return this;
    }

    /**
     * Initializes the optional value {@link DatasetIndex#maybeSizeInBytes() maybeSizeInBytes} to maybeSizeInBytes.
     * @param maybeSizeInBytes The value for maybeSizeInBytes
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeSizeInBytes")
    @CanIgnoreReturnValue 
    public final Builder maybeSizeInBytes(Optional<Long> maybeSizeInBytes) {
      this.maybeSizeInBytes = maybeSizeInBytes.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link DatasetIndex#maybeMergeVersion() maybeMergeVersion} to maybeMergeVersion.
     * @param maybeMergeVersion The value for maybeMergeVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder maybeMergeVersion(int maybeMergeVersion) {
      this.maybeMergeVersion = maybeMergeVersion;
      return this;
    }

    /**
     * Initializes the optional value {@link DatasetIndex#maybeMergeVersion() maybeMergeVersion} to maybeMergeVersion.
     * @param maybeMergeVersion The value for maybeMergeVersion
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maybeMergeVersion")
    @CanIgnoreReturnValue 
    public final Builder maybeMergeVersion(Optional<Integer> maybeMergeVersion) {
      this.maybeMergeVersion = maybeMergeVersion.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableDatasetIndex ImmutableDatasetIndex}.
     * @return An immutable instance of DatasetIndex
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDatasetIndex build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDatasetIndex(columns.build(), rowCount, maybeSizeInBytes, maybeMergeVersion);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ROW_COUNT) != 0) attributes.add("rowCount");
      return "Cannot build DatasetIndex, some of required attributes are not set " + attributes;
    }
  }
}
