package com.palantir.foundry.stats.util;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

/**
 * Immutable implementation of {@link ZonedDateTimeWrapper}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableZonedDateTimeWrapper.builder()}.
 */
@Generated(from = "ZonedDateTimeWrapper", generator = "Immutables")
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableZonedDateTimeWrapper extends ZonedDateTimeWrapper {
  private final ZonedDateTime zdt;

  private ImmutableZonedDateTimeWrapper(ZonedDateTime zdt) {
    this.zdt = Objects.requireNonNull(zdt, "zdt");
  }

  private ImmutableZonedDateTimeWrapper(ImmutableZonedDateTimeWrapper original, ZonedDateTime zdt) {
    this.zdt = zdt;
  }

  /**
   * @return The value of the {@code zdt} attribute
   */
  @JsonProperty("zdt")
  @Override
  public ZonedDateTime zdt() {
    return zdt;
  }

  /**
   * Copy of the old objects with an updated value of the {@code zdt} attribute.
   * A value strict equality check (using {@code ==} reference comparison) is used to determine if change is needed,
   * if they are equal by that check, same object will be returned (No copy).
   * @param value A new value for zdt
   * @return A copy of the old objects with the attribute value set
   */
  public final ImmutableZonedDateTimeWrapper withZdt(ZonedDateTime value) {
    if (this.zdt == value) return this;
    ZonedDateTime newValue = Objects.requireNonNull(value, "zdt");
    return new ImmutableZonedDateTimeWrapper(this, newValue);
  }

  /**
   * @deprecated Do not use this constructor, for restricted use by generated code only. Construct using
   * the {@link #builder() builder} object.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "ZonedDateTimeWrapper", generator = "Immutables")
  static final class Json extends ZonedDateTimeWrapper {
    @Nullable ZonedDateTime zdt;
    @JsonProperty("zdt")
    public void setZdt(ZonedDateTime zdt) {
      this.zdt = zdt;
    }
    @Override
    public ZonedDateTime zdt() { throw new UnsupportedOperationException(); } // Non-used method
  }

  /**
   * @deprecated Do not use this constructor, for restricted use by generated code only. Construct using
   * the {@link #builder() builder} object.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableZonedDateTimeWrapper fromJson(Json json) {
    Builder builder = ImmutableZonedDateTimeWrapper.builder();
    if (json.zdt != null) {
      builder.zdt(json.zdt);
    }
    return builder.build();
  }

  /**
   * Construct a new immutable {@code ZonedDateTimeWrapper} instance.
   * @param zdt The value for the {@code zdt} attribute
   * @return An immutable ZonedDateTimeWrapper instance
   */
  public static ImmutableZonedDateTimeWrapper of(ZonedDateTime zdt) {
    return new ImmutableZonedDateTimeWrapper(zdt);
  }

  /**
   * Creates an immutable copy of a {@link ZonedDateTimeWrapper} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ZonedDateTimeWrapper instance
   */
  public static ImmutableZonedDateTimeWrapper copyOf(ZonedDateTimeWrapper instance) {
    if (instance instanceof ImmutableZonedDateTimeWrapper) {
      return (ImmutableZonedDateTimeWrapper) instance;
    }
    return ImmutableZonedDateTimeWrapper.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableZonedDateTimeWrapper ImmutableZonedDateTimeWrapper}.
   * <pre>
   * ImmutableZonedDateTimeWrapper.builder()
   *    .zdt(java.time.ZonedDateTime) // required {@link ZonedDateTimeWrapper#zdt() zdt}
   *    .build();
   * </pre>
   * @return A new ImmutableZonedDateTimeWrapper builder
   */
  public static ImmutableZonedDateTimeWrapper.Builder builder() {
    return new ImmutableZonedDateTimeWrapper.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableZonedDateTimeWrapper ImmutableZonedDateTimeWrapper}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "ZonedDateTimeWrapper", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ZDT = 0x1L;
    private long initBits = 0x1L;

    private @Nullable ZonedDateTime zdt;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ZonedDateTimeWrapper} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ZonedDateTimeWrapper instance) {
      Objects.requireNonNull(instance, "instance");
      zdt(instance.zdt());
      return this;
    }

    /**
     * Initializes the value for the {@link ZonedDateTimeWrapper#zdt() zdt} attribute.
     * @param zdt The value for zdt 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("zdt")
    @CanIgnoreReturnValue 
    public final Builder zdt(ZonedDateTime zdt) {
      this.zdt = Objects.requireNonNull(zdt, "zdt");
      initBits &= ~INIT_BIT_ZDT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableZonedDateTimeWrapper ImmutableZonedDateTimeWrapper}.
     * @return An immutable instance of ZonedDateTimeWrapper
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableZonedDateTimeWrapper build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableZonedDateTimeWrapper(null, zdt);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ZDT) != 0) attributes.add("zdt");
      return "Cannot build ZonedDateTimeWrapper, some of required attributes are not set " + attributes;
    }
  }
}
