package com.palantir.foundry.sql.driver.statement;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.sql.driver.results.DriverRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

@Generated(from = "StatementResult", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableStatementResult implements StatementResult {
  private final @Nullable Integer rowCount;
  private final ImmutableList<FoundryFieldSchema> columnTypes;
  private final Iterator<DriverRow> rowIterator;

  private ImmutableStatementResult(
      @Nullable Integer rowCount,
      ImmutableList<FoundryFieldSchema> columnTypes,
      Iterator<DriverRow> rowIterator) {
    this.rowCount = rowCount;
    this.columnTypes = columnTypes;
    this.rowIterator = rowIterator;
  }

  /**
   * @return The value of the {@code rowCount} attribute
   */
  @Override
  public Optional<Integer> rowCount() {
    return Optional.ofNullable(rowCount);
  }

  /**
   * @return The value of the {@code columnTypes} attribute
   */
  @Override
  public ImmutableList<FoundryFieldSchema> columnTypes() {
    return columnTypes;
  }

  /**
   * @return The value of the {@code rowIterator} attribute
   */
  @Override
  public Iterator<DriverRow> rowIterator() {
    return rowIterator;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatementResult#rowCount() rowCount} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rowCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatementResult withRowCount(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.rowCount, newValue)) return this;
    return new ImmutableStatementResult(newValue, this.columnTypes, this.rowIterator);
  }

  /**
   * Copy the current immutable object with an optional attribute set.
   * An equality check on the optional value is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for rowCount
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStatementResult withRowCount(Optional<Integer> optional) {
    @Nullable Integer value = optional.orElse(null);
    if (Objects.equals(this.rowCount, value)) return this;
    return new ImmutableStatementResult(value, this.columnTypes, this.rowIterator);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StatementResult#columnTypes() columnTypes}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStatementResult withColumnTypes(FoundryFieldSchema... elements) {
    ImmutableList<FoundryFieldSchema> newValue = ImmutableList.copyOf(elements);
    return new ImmutableStatementResult(this.rowCount, newValue, this.rowIterator);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StatementResult#columnTypes() columnTypes}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of columnTypes elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStatementResult withColumnTypes(Iterable<? extends FoundryFieldSchema> elements) {
    if (this.columnTypes == elements) return this;
    ImmutableList<FoundryFieldSchema> newValue = ImmutableList.copyOf(elements);
    return new ImmutableStatementResult(this.rowCount, newValue, this.rowIterator);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatementResult#rowIterator() rowIterator} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rowIterator
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatementResult withRowIterator(Iterator<DriverRow> value) {
    if (this.rowIterator == value) return this;
    Iterator<DriverRow> newValue = Objects.requireNonNull(value, "rowIterator");
    return new ImmutableStatementResult(this.rowCount, this.columnTypes, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatementResult} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatementResult
        && equalTo((ImmutableStatementResult) another);
  }

  private boolean equalTo(ImmutableStatementResult another) {
    return Objects.equals(rowCount, another.rowCount)
        && columnTypes.equals(another.columnTypes)
        && rowIterator.equals(another.rowIterator);
  }

  /**
   * Computes a hash code from attributes: {@code rowCount}, {@code columnTypes}, {@code rowIterator}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(rowCount);
    h += (h << 5) + columnTypes.hashCode();
    h += (h << 5) + rowIterator.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code StatementResult} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("StatementResult")
        .omitNullValues()
        .add("rowCount", rowCount)
        .add("columnTypes", columnTypes)
        .add("rowIterator", rowIterator)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link StatementResult} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StatementResult instance
   */
  public static ImmutableStatementResult copyOf(StatementResult instance) {
    if (instance instanceof ImmutableStatementResult) {
      return (ImmutableStatementResult) instance;
    }
    return ImmutableStatementResult.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableStatementResult ImmutableStatementResult}.
   * <pre>
   * ImmutableStatementResult.builder()
   *    .rowCount(Integer) // optional {@link StatementResult#rowCount() rowCount}
   *    .addColumnTypes|addAllColumnTypes(com.palantir.foundry.schemas.api.types.FoundryFieldSchema) // {@link StatementResult#columnTypes() columnTypes} elements
   *    .rowIterator(Iterator&amp;lt;com.palantir.foundry.sql.driver.results.DriverRow&amp;gt;) // required {@link StatementResult#rowIterator() rowIterator}
   *    .build();
   * </pre>
   * @return A new ImmutableStatementResult builder
   */
  public static ImmutableStatementResult.Builder builder() {
    return new ImmutableStatementResult.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableStatementResult ImmutableStatementResult}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "StatementResult", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ROW_ITERATOR = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Integer rowCount;
    private ImmutableList.Builder<FoundryFieldSchema> columnTypes = ImmutableList.builder();
    private @Nullable Iterator<DriverRow> rowIterator;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code StatementResult} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(StatementResult instance) {
      Objects.requireNonNull(instance, "instance");
      Optional<Integer> rowCountOptional = instance.rowCount();
      if (rowCountOptional.isPresent()) {
        rowCount(rowCountOptional);
      }
      addAllColumnTypes(instance.columnTypes());
      rowIterator(instance.rowIterator());
      return this;
    }

    /**
     * Initializes the optional value {@link StatementResult#rowCount() rowCount} to rowCount.
     * @param rowCount The value for rowCount
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder rowCount(int rowCount) {
      this.rowCount = rowCount;
      return this;
    }

    /**
     * Initializes the optional value {@link StatementResult#rowCount() rowCount} to rowCount.
     * @param rowCount The value for rowCount
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder rowCount(Optional<Integer> rowCount) {
      this.rowCount = rowCount.orElse(null);
      return this;
    }

    /**
     * Adds one element to {@link StatementResult#columnTypes() columnTypes} list.
     * @param element A columnTypes element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addColumnTypes(FoundryFieldSchema element) {
      this.columnTypes.add(element);
      return this;
    }

    /**
     * Adds elements to {@link StatementResult#columnTypes() columnTypes} list.
     * @param elements An array of columnTypes elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addColumnTypes(FoundryFieldSchema... elements) {
      this.columnTypes.add(elements);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link StatementResult#columnTypes() columnTypes} list.
     * @param elements An iterable of columnTypes elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder columnTypes(Iterable<? extends FoundryFieldSchema> elements) {
      this.columnTypes = ImmutableList.builder();
      return addAllColumnTypes(elements);
    }

    /**
     * Adds elements to {@link StatementResult#columnTypes() columnTypes} list.
     * @param elements An iterable of columnTypes elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllColumnTypes(Iterable<? extends FoundryFieldSchema> elements) {
      this.columnTypes.addAll(elements);
      return this;
    }

    /**
     * Initializes the value for the {@link StatementResult#rowIterator() rowIterator} attribute.
     * @param rowIterator The value for rowIterator 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder rowIterator(Iterator<DriverRow> rowIterator) {
      this.rowIterator = Objects.requireNonNull(rowIterator, "rowIterator");
      initBits &= ~INIT_BIT_ROW_ITERATOR;
      return this;
    }

    /**
     * Builds a new {@link ImmutableStatementResult ImmutableStatementResult}.
     * @return An immutable instance of StatementResult
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatementResult build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStatementResult(rowCount, columnTypes.build(), rowIterator);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ROW_ITERATOR) != 0) attributes.add("rowIterator");
      return "Cannot build StatementResult, some of required attributes are not set " + attributes;
    }
  }
}
