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
 * Immutable implementation of {@link PatternValue.PatternPatternValue}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePatternPatternValue.builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "PatternValue.PatternPatternValue", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutablePatternPatternValue implements PatternValue.PatternPatternValue {
  private final String value;
  private final String escape;
  private transient volatile long lazyInitBitmap;
  private static final long ASAPI_LAZY_INIT_BIT = 0x1L;
  private transient Optional<String> asApi;
  private static final long ASREGEX_LAZY_INIT_BIT = 0x2L;
  private transient Pattern asRegex;

  private ImmutablePatternPatternValue(String value, String escape) {
    this.value = value;
    this.escape = escape;
  }

  /**
   * @return the value of the {@code value} attribute
   */
  @Override
  public String value() {
    return value;
  }

  /**
   * @return the value of the {@code escape} attribute
   */
  @Override
  public String escape() {
    return escape;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PatternValue.PatternPatternValue#value() value} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePatternPatternValue withValue(String value) {
    String newValue = Objects.requireNonNull(value, "value");
    if (this.value.equals(newValue)) return this;
    return new ImmutablePatternPatternValue(newValue, this.escape);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PatternValue.PatternPatternValue#escape() escape} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for escape
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePatternPatternValue withEscape(String value) {
    String newValue = Objects.requireNonNull(value, "escape");
    if (this.escape.equals(newValue)) return this;
    return new ImmutablePatternPatternValue(this.value, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePatternPatternValue} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @SuppressWarnings("ArrayEquality")
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePatternPatternValue
        && equalsByValue((ImmutablePatternPatternValue) another);
  }

  private boolean equalsByValue(ImmutablePatternPatternValue another) {
    return value.equals(another.value)
        && escape.equals(another.escape);
  }

  /**
   * Computes a hash code from attributes: {@code value}, {@code escape}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + value.hashCode();
    h += (h << 5) + escape.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PatternPatternValue} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("PatternPatternValue")
        .omitNullValues()
        .add("value", value)
        .add("escape", escape)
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
          this.asApi = Objects.requireNonNull(PatternValue.PatternPatternValue.super.asApi(), "asApi");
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
          this.asRegex = Objects.requireNonNull(PatternValue.PatternPatternValue.super.asRegex(), "asRegex");
          lazyInitBitmap |= ASREGEX_LAZY_INIT_BIT;
        }
      }
    }
    return asRegex;
  }

  /**
   * Creates an immutable copy of a {@link PatternValue.PatternPatternValue} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PatternPatternValue instance
   */
  public static ImmutablePatternPatternValue copyOf(PatternValue.PatternPatternValue instance) {
    if (instance instanceof ImmutablePatternPatternValue) {
      return (ImmutablePatternPatternValue) instance;
    }
    return ImmutablePatternPatternValue.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePatternPatternValue ImmutablePatternPatternValue}.
   * @return A new ImmutablePatternPatternValue builder
   */
  public static ImmutablePatternPatternValue.Builder builder() {
    return new ImmutablePatternPatternValue.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePatternPatternValue ImmutablePatternPatternValue}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "PatternValue.PatternPatternValue", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_VALUE = 0x1L;
    private static final long INIT_BIT_ESCAPE = 0x2L;
    private long initBits = 0x3L;

    private @Nullable String value;
    private @Nullable String escape;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PatternValue.PatternPatternValue} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(PatternValue.PatternPatternValue instance) {
      Objects.requireNonNull(instance, "instance");
      value(instance.value());
      escape(instance.escape());
      return this;
    }

    /**
     * Initializes the value for the {@link PatternValue.PatternPatternValue#value() value} attribute.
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
     * Initializes the value for the {@link PatternValue.PatternPatternValue#escape() escape} attribute.
     * @param escape The value for escape 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder escape(String escape) {
      this.escape = Objects.requireNonNull(escape, "escape");
      initBits &= ~INIT_BIT_ESCAPE;
      return this;
    }

    /**
     * Builds a new {@link ImmutablePatternPatternValue ImmutablePatternPatternValue}.
     * @return An immutable instance of PatternPatternValue
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePatternPatternValue build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePatternPatternValue(value, escape);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_VALUE) != 0) attributes.add("value");
      if ((initBits & INIT_BIT_ESCAPE) != 0) attributes.add("escape");
      return "Cannot build PatternPatternValue, some of required attributes are not set " + attributes;
    }
  }
}
