package com.palantir.foundry.sql.driver.catalog;

import java.util.Objects;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link PatternValue.EmptyPatternValue}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableEmptyPatternValue.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "PatternValue.EmptyPatternValue", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableEmptyPatternValue implements PatternValue.EmptyPatternValue {

  private ImmutableEmptyPatternValue(Builder builder) {
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEmptyPatternValue} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @SuppressWarnings("ArrayEquality")
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEmptyPatternValue
        && equalsByValue((ImmutableEmptyPatternValue) another);
  }

  private boolean equalsByValue(ImmutableEmptyPatternValue another) {
    return true;
  }

  /**
   * Returns a constant hash code value.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = -1765247798;
    return h;
  }

  /**
   * Prints the immutable value {@code EmptyPatternValue}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EmptyPatternValue{}";
  }

  /**
   * Creates an immutable copy of a {@link PatternValue.EmptyPatternValue} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EmptyPatternValue instance
   */
  public static ImmutableEmptyPatternValue copyOf(PatternValue.EmptyPatternValue instance) {
    if (instance instanceof ImmutableEmptyPatternValue) {
      return (ImmutableEmptyPatternValue) instance;
    }
    return ImmutableEmptyPatternValue.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEmptyPatternValue ImmutableEmptyPatternValue}.
   * @return A new ImmutableEmptyPatternValue builder
   */
  public static ImmutableEmptyPatternValue.Builder builder() {
    return new ImmutableEmptyPatternValue.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEmptyPatternValue ImmutableEmptyPatternValue}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PatternValue.EmptyPatternValue", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PatternValue.EmptyPatternValue} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(PatternValue.EmptyPatternValue instance) {
      Objects.requireNonNull(instance, "instance");
      return this;
    }

    /**
     * Builds a new {@link ImmutableEmptyPatternValue ImmutableEmptyPatternValue}.
     * @return An immutable instance of EmptyPatternValue
     */
    public ImmutableEmptyPatternValue build() {
      return new ImmutableEmptyPatternValue(this);
    }
  }
}
