package com.palantir.foundry.sql.jdbc.config;

import java.util.Map;
import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JdbcIniFile}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new JdbcIniFile.Builder()}.
 */
@Generated(from = "JdbcIniFile", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableJdbcIniFile implements JdbcIniFile {
  private final ImmutableMap<String, String> highPriority;
  private final ImmutableMap<String, String> lowPriority;

  private ImmutableJdbcIniFile(
      ImmutableMap<String, String> highPriority,
      ImmutableMap<String, String> lowPriority) {
    this.highPriority = highPriority;
    this.lowPriority = lowPriority;
  }

  /**
   * @return The value of the {@code highPriority} attribute
   */
  @Override
  public ImmutableMap<String, String> highPriority() {
    return highPriority;
  }

  /**
   * @return The value of the {@code lowPriority} attribute
   */
  @Override
  public ImmutableMap<String, String> lowPriority() {
    return lowPriority;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JdbcIniFile#highPriority() highPriority} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the highPriority map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJdbcIniFile withHighPriority(Map<String, ? extends String> entries) {
    if (this.highPriority == entries) return this;
    ImmutableMap<String, String> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableJdbcIniFile(newValue, this.lowPriority);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link JdbcIniFile#lowPriority() lowPriority} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the lowPriority map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJdbcIniFile withLowPriority(Map<String, ? extends String> entries) {
    if (this.lowPriority == entries) return this;
    ImmutableMap<String, String> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableJdbcIniFile(this.highPriority, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJdbcIniFile} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJdbcIniFile
        && equalsByValue((ImmutableJdbcIniFile) another);
  }

  private boolean equalsByValue(ImmutableJdbcIniFile another) {
    return highPriority.equals(another.highPriority)
        && lowPriority.equals(another.lowPriority);
  }

  /**
   * Computes a hash code from attributes: {@code highPriority}, {@code lowPriority}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + highPriority.hashCode();
    h += (h << 5) + lowPriority.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code JdbcIniFile} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("JdbcIniFile")
        .omitNullValues()
        .add("highPriority", highPriority)
        .add("lowPriority", lowPriority)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link JdbcIniFile} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JdbcIniFile instance
   */
  public static ImmutableJdbcIniFile copyOf(JdbcIniFile instance) {
    if (instance instanceof ImmutableJdbcIniFile) {
      return (ImmutableJdbcIniFile) instance;
    }
    return new JdbcIniFile.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableJdbcIniFile ImmutableJdbcIniFile}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "JdbcIniFile", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private ImmutableMap.Builder<String, String> highPriority = ImmutableMap.builder();
    private ImmutableMap.Builder<String, String> lowPriority = ImmutableMap.builder();

    /**
     * Creates a builder for {@link ImmutableJdbcIniFile ImmutableJdbcIniFile} instances.
     * Only the {@code JdbcIniFile.Builder} subclass may be instantiated.
     * <pre>
     * new JdbcIniFile.Builder()
     *    .highPriority(Map&lt;String, ? extends String&gt;) // optional {@link JdbcIniFile#highPriority() highPriority} map elements
     *    .lowPriority(Map&lt;String, ? extends String&gt;) // optional {@link JdbcIniFile#lowPriority() lowPriority} map elements
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof JdbcIniFile.Builder)) {
        throw new UnsupportedOperationException("Use: new JdbcIniFile.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code JdbcIniFile} instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder from(JdbcIniFile instance) {
      Objects.requireNonNull(instance, "instance");
      putAllHighPriority(instance.highPriority());
      putAllLowPriority(instance.lowPriority());
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Put one entry to the {@link JdbcIniFile#highPriority() highPriority} map.
     * @param key The key in the highPriority map
     * @param value The associated value in the highPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putHighPriority(String key, String value) {
      this.highPriority.put(key, value);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Put one entry to the {@link JdbcIniFile#highPriority() highPriority} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putHighPriority(Map.Entry<String, ? extends String> entry) {
      this.highPriority.put(entry);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link JdbcIniFile#highPriority() highPriority} map. Nulls are not permitted
     * @param entries The entries that will be added to the highPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder highPriority(Map<String, ? extends String> entries) {
      this.highPriority = ImmutableMap.builder();
      return putAllHighPriority(entries);
    }

    /**
     * Put all mappings from the specified map as entries to the {@link JdbcIniFile#highPriority() highPriority} map. Nulls are not permitted
     * @param entries The entries that will be added to the highPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putAllHighPriority(Map<String, ? extends String> entries) {
      this.highPriority.putAll(entries);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Put one entry to the {@link JdbcIniFile#lowPriority() lowPriority} map.
     * @param key The key in the lowPriority map
     * @param value The associated value in the lowPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putLowPriority(String key, String value) {
      this.lowPriority.put(key, value);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Put one entry to the {@link JdbcIniFile#lowPriority() lowPriority} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putLowPriority(Map.Entry<String, ? extends String> entry) {
      this.lowPriority.put(entry);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link JdbcIniFile#lowPriority() lowPriority} map. Nulls are not permitted
     * @param entries The entries that will be added to the lowPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder lowPriority(Map<String, ? extends String> entries) {
      this.lowPriority = ImmutableMap.builder();
      return putAllLowPriority(entries);
    }

    /**
     * Put all mappings from the specified map as entries to the {@link JdbcIniFile#lowPriority() lowPriority} map. Nulls are not permitted
     * @param entries The entries that will be added to the lowPriority map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final JdbcIniFile.Builder putAllLowPriority(Map<String, ? extends String> entries) {
      this.lowPriority.putAll(entries);
      return (JdbcIniFile.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableJdbcIniFile ImmutableJdbcIniFile}.
     * @return An immutable instance of JdbcIniFile
     */
    public ImmutableJdbcIniFile build() {
      return new ImmutableJdbcIniFile(highPriority.build(), lowPriority.build());
    }
  }
}
