package com.palantir.foundry.sql.driver.statement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ParameterizedQuery}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableParameterizedQuery.builder()}.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Generated(from = "ParameterizedQuery", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableParameterizedQuery extends ParameterizedQuery {
  private final String sql;
  private final int numUniqueParams;
  private final boolean hasNamedParameters;
  private final ImmutableList<String> parameterNames;

  private ImmutableParameterizedQuery(
      String sql,
      int numUniqueParams,
      boolean hasNamedParameters,
      ImmutableList<String> parameterNames) {
    this.sql = sql;
    this.numUniqueParams = numUniqueParams;
    this.hasNamedParameters = hasNamedParameters;
    this.parameterNames = parameterNames;
  }

  /**
   * @return The value of the {@code sql} attribute
   */
  @Override
  public String sql() {
    return sql;
  }

  /**
   * @return The value of the {@code numUniqueParams} attribute
   */
  @Override
  public int numUniqueParams() {
    return numUniqueParams;
  }

  /**
   * @return The value of the {@code hasNamedParameters} attribute
   */
  @Override
  public boolean hasNamedParameters() {
    return hasNamedParameters;
  }

  /**
   * @return The value of the {@code parameterNames} attribute
   */
  @Override
  public ImmutableList<String> parameterNames() {
    return parameterNames;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParameterizedQuery#sql() sql} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sql
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableParameterizedQuery withSql(String value) {
    String newValue = Objects.requireNonNull(value, "sql");
    if (this.sql.equals(newValue)) return this;
    return new ImmutableParameterizedQuery(
        newValue,
        this.numUniqueParams,
        this.hasNamedParameters,
        this.parameterNames);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParameterizedQuery#numUniqueParams() numUniqueParams} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for numUniqueParams
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableParameterizedQuery withNumUniqueParams(int value) {
    if (this.numUniqueParams == value) return this;
    return new ImmutableParameterizedQuery(this.sql, value, this.hasNamedParameters, this.parameterNames);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParameterizedQuery#hasNamedParameters() hasNamedParameters} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for hasNamedParameters
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableParameterizedQuery withHasNamedParameters(boolean value) {
    if (this.hasNamedParameters == value) return this;
    return new ImmutableParameterizedQuery(this.sql, this.numUniqueParams, value, this.parameterNames);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ParameterizedQuery#parameterNames() parameterNames}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableParameterizedQuery withParameterNames(String... elements) {
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableParameterizedQuery(this.sql, this.numUniqueParams, this.hasNamedParameters, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link ParameterizedQuery#parameterNames() parameterNames}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of parameterNames elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableParameterizedQuery withParameterNames(Iterable<String> elements) {
    if (this.parameterNames == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableParameterizedQuery(this.sql, this.numUniqueParams, this.hasNamedParameters, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableParameterizedQuery} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableParameterizedQuery
        && equalsByValue((ImmutableParameterizedQuery) another);
  }

  private boolean equalsByValue(ImmutableParameterizedQuery another) {
    return sql.equals(another.sql)
        && numUniqueParams == another.numUniqueParams
        && hasNamedParameters == another.hasNamedParameters
        && parameterNames.equals(another.parameterNames);
  }

  /**
   * Computes a hash code from attributes: {@code sql}, {@code numUniqueParams}, {@code hasNamedParameters}, {@code parameterNames}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sql.hashCode();
    h += (h << 5) + numUniqueParams;
    h += (h << 5) + Booleans.hashCode(hasNamedParameters);
    h += (h << 5) + parameterNames.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ParameterizedQuery} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ParameterizedQuery")
        .omitNullValues()
        .add("sql", sql)
        .add("numUniqueParams", numUniqueParams)
        .add("hasNamedParameters", hasNamedParameters)
        .add("parameterNames", parameterNames)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ParameterizedQuery} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ParameterizedQuery instance
   */
  public static ImmutableParameterizedQuery copyOf(ParameterizedQuery instance) {
    if (instance instanceof ImmutableParameterizedQuery) {
      return (ImmutableParameterizedQuery) instance;
    }
    return ImmutableParameterizedQuery.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableParameterizedQuery ImmutableParameterizedQuery}.
   * <pre>
   * ImmutableParameterizedQuery.builder()
   *    .sql(String) // required {@link ParameterizedQuery#sql() sql}
   *    .numUniqueParams(int) // required {@link ParameterizedQuery#numUniqueParams() numUniqueParams}
   *    .hasNamedParameters(boolean) // required {@link ParameterizedQuery#hasNamedParameters() hasNamedParameters}
   *    .addParameterNames|addAllParameterNames(String) // {@link ParameterizedQuery#parameterNames() parameterNames} elements
   *    .build();
   * </pre>
   * @return A new ImmutableParameterizedQuery builder
   */
  public static ImmutableParameterizedQuery.Builder builder() {
    return new ImmutableParameterizedQuery.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableParameterizedQuery ImmutableParameterizedQuery}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ParameterizedQuery", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SQL = 0x1L;
    private static final long INIT_BIT_NUM_UNIQUE_PARAMS = 0x2L;
    private static final long INIT_BIT_HAS_NAMED_PARAMETERS = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String sql;
    private int numUniqueParams;
    private boolean hasNamedParameters;
    private ImmutableList.Builder<String> parameterNames = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ParameterizedQuery} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ParameterizedQuery instance) {
      Objects.requireNonNull(instance, "instance");
      sql(instance.sql());
      numUniqueParams(instance.numUniqueParams());
      hasNamedParameters(instance.hasNamedParameters());
      addAllParameterNames(instance.parameterNames());
      return this;
    }

    /**
     * Initializes the value for the {@link ParameterizedQuery#sql() sql} attribute.
     * @param sql The value for sql 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder sql(String sql) {
      this.sql = Objects.requireNonNull(sql, "sql");
      initBits &= ~INIT_BIT_SQL;
      return this;
    }

    /**
     * Initializes the value for the {@link ParameterizedQuery#numUniqueParams() numUniqueParams} attribute.
     * @param numUniqueParams The value for numUniqueParams 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder numUniqueParams(int numUniqueParams) {
      this.numUniqueParams = numUniqueParams;
      initBits &= ~INIT_BIT_NUM_UNIQUE_PARAMS;
      return this;
    }

    /**
     * Initializes the value for the {@link ParameterizedQuery#hasNamedParameters() hasNamedParameters} attribute.
     * @param hasNamedParameters The value for hasNamedParameters 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder hasNamedParameters(boolean hasNamedParameters) {
      this.hasNamedParameters = hasNamedParameters;
      initBits &= ~INIT_BIT_HAS_NAMED_PARAMETERS;
      return this;
    }

    /**
     * Adds one element to {@link ParameterizedQuery#parameterNames() parameterNames} list.
     * @param element A parameterNames element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addParameterNames(String element) {
      this.parameterNames.add(element);
      return this;
    }

    /**
     * Adds elements to {@link ParameterizedQuery#parameterNames() parameterNames} list.
     * @param elements An array of parameterNames elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addParameterNames(String... elements) {
      this.parameterNames.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link ParameterizedQuery#parameterNames() parameterNames} list.
     * @param elements An iterable of parameterNames elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder parameterNames(Iterable<String> elements) {
      this.parameterNames = ImmutableList.builder();
      return addAllParameterNames(elements);
    }

    /**
     * Adds elements to {@link ParameterizedQuery#parameterNames() parameterNames} list.
     * @param elements An iterable of parameterNames elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder addAllParameterNames(Iterable<String> elements) {
      this.parameterNames.addAll(elements);
      return this;
    }

    /**
     * Builds a new {@link ImmutableParameterizedQuery ImmutableParameterizedQuery}.
     * @return An immutable instance of ParameterizedQuery
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableParameterizedQuery build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableParameterizedQuery(
          sql,
          numUniqueParams,
          hasNamedParameters,
          parameterNames.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SQL) != 0) attributes.add("sql");
      if ((initBits & INIT_BIT_NUM_UNIQUE_PARAMS) != 0) attributes.add("numUniqueParams");
      if ((initBits & INIT_BIT_HAS_NAMED_PARAMETERS) != 0) attributes.add("hasNamedParameters");
      return "Cannot build ParameterizedQuery, some of required attributes are not set " + attributes;
    }
  }
}
