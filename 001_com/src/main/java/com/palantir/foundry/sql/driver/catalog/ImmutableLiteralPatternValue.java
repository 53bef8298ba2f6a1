package com.palantir.foundry.sql.driver.catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link PatternValue.LiteralPatternValue}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableLiteralPatternValue.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "PatternValue.LiteralPatternValue", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableLiteralPatternValue implements PatternValue.LiteralPatternValue {
  private final String value;
  private transient volatile long lazyInitBitmap;
  private static final long ASAPI_LAZY_INIT_BIT = 0x1L;
  private transient Optional<String> asApi;
  private static final long ASREGEX_LAZY_INIT_BIT = 0x2L;
  private transient Pattern asRegex;

  private ImmutableLiteralPatternValue(String value) {
    this.value = value;
  }

  /**
   * @return the value of the {@code value} attribute
   */
  @Override
  public String value() {
    return value;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PatternValue.LiteralPatternValue#value() value} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLiteralPatternValue withValue(String value) {
    String newValue = Objects.requireNonNull(value, "value");
    if (this.value.equals(newValue)) return this;
    return new ImmutableLiteralPatternValue(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLiteralPatternValue} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @SuppressWarnings("ArrayEquality")
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLiteralPatternValue
        && equalsByValue((ImmutableLiteralPatternValue) another);
  }

  private boolean equalsByValue(ImmutableLiteralPatternValue another) {
    return value.equals(another.value);
  }

  /**
   * Computes a hash code from attributes: {@code value}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + value.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LiteralPatternValue} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("LiteralPatternValue")
        .omitNullValues()
        .add("value", value)
        .toString();
  }

  /**
   * Optional API string representation
   * @return api match or no match
   */
  @Override
  public Optional<String> asApi() {
    if ((lazyInitBitmap & ASAPI_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & ASAPI_LAZY_INIT_BIT) == 0) {
          this.asApi = Objects.requireNonNull(PatternValue.LiteralPatternValue.super.asApi(), "asApi");
          lazyInitBitmap |= ASAPI_LAZY_INIT_BIT;
        }
      }
    }
    return asApi;
  }

  /**
   * Regular expression match
   * @return regex match
   */
  @Override
  public Pattern asRegex() {
    if ((lazyInitBitmap & ASREGEX_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & ASREGEX_LAZY_INIT_BIT) == 0) {
          this.asRegex = Objects.requireNonNull(PatternValue.LiteralPatternValue.super.asRegex(), "asRegex");
          lazyInitBitmap |= ASREGEX_LAZY_INIT_BIT;
        }
      }
    }
    return asRegex;
  }

  /**
   * Creates an immutable copy of a {@link PatternValue.LiteralPatternValue} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LiteralPatternValue instance
   */
  public static ImmutableLiteralPatternValue copyOf(PatternValue.LiteralPatternValue instance) {
    if (instance instanceof ImmutableLiteralPatternValue) {
      return (ImmutableLiteralPatternValue) instance;
    }
    return ImmutableLiteralPatternValue.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLiteralPatternValue ImmutableLiteralPatternValue}.
   * @return A new ImmutableLiteralPatternValue builder
   */
  public static ImmutableLiteralPatternValue.Builder builder() {
    return new ImmutableLiteralPatternValue.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLiteralPatternValue ImmutableLiteralPatternValue}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PatternValue.LiteralPatternValue", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_VALUE = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String value;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PatternValue.LiteralPatternValue} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(PatternValue.LiteralPatternValue instance) {
      Objects.requireNonNull(instance, "instance");
      value(instance.value());
      return this;
    }

    /**
     * Initializes the value for the {@link PatternValue.LiteralPatternValue#value() value} attribute.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder value(String value) {
      this.value = Objects.requireNonNull(value, "value");
      initBits &= ~INIT_BIT_VALUE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLiteralPatternValue ImmutableLiteralPatternValue}.
     * @return An immutable instance of LiteralPatternValue
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLiteralPatternValue build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLiteralPatternValue(value);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_VALUE) != 0) attributes.add("value");
      return "Cannot build LiteralPatternValue, some of required attributes are not set " + attributes;
    }
  }
}
