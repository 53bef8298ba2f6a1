package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.driver.config.CommonDriverConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

@CheckReturnValue
@Generated(from = "JdbcConnectionStringConfig", generator = "Immutables")
@Immutable
@ParametersAreNonnullByDefault
final class ImmutableJdbcConnectionStringConfig implements JdbcConnectionStringConfig {
  private final CommonDriverConfig common;
  private final @Nullable Path logDirectory;
  private final @Nullable Path nativeLibTempDirectory;

  private ImmutableJdbcConnectionStringConfig(
      CommonDriverConfig common,
      @Nullable Path logDirectory,
      @Nullable Path nativeLibTempDirectory) {
    this.common = common;
    this.logDirectory = logDirectory;
    this.nativeLibTempDirectory = nativeLibTempDirectory;
  }

  @Override
  public CommonDriverConfig common() {
    return common;
  }

  @Override
  public Optional<Path> logDirectory() {
    return Optional.ofNullable(logDirectory);
  }

  @Override
  public Optional<Path> nativeLibTempDirectory() {
    return Optional.ofNullable(nativeLibTempDirectory);
  }

  public final ImmutableJdbcConnectionStringConfig withCommon(CommonDriverConfig value) {
    if (this.common == value) return this;
    CommonDriverConfig newValue = Objects.requireNonNull(value, "common");
    return new ImmutableJdbcConnectionStringConfig(newValue, this.logDirectory, this.nativeLibTempDirectory);
  }

  public final ImmutableJdbcConnectionStringConfig withLogDirectory(Path value) {
    Path newValue = Objects.requireNonNull(value, "logDirectory");
    if (this.logDirectory == newValue) return this;
    return new ImmutableJdbcConnectionStringConfig(this.common, newValue, this.nativeLibTempDirectory);
  }

  public final ImmutableJdbcConnectionStringConfig withLogDirectory(Optional<? extends Path> optional) {
    Path value = optional.orElse(null);
    if (this.logDirectory == value) return this;
    return new ImmutableJdbcConnectionStringConfig(this.common, value, this.nativeLibTempDirectory);
  }

  public final ImmutableJdbcConnectionStringConfig withNativeLibTempDirectory(Path value) {
    Path newValue = Objects.requireNonNull(value, "nativeLibTempDirectory");
    if (this.nativeLibTempDirectory == newValue) return this;
    return new ImmutableJdbcConnectionStringConfig(this.common, this.logDirectory, newValue);
  }

  public final ImmutableJdbcConnectionStringConfig withNativeLibTempDirectory(Optional<? extends Path> optional) {
    Path value = optional.orElse(null);
    if (this.nativeLibTempDirectory == value) return this;
    return new ImmutableJdbcConnectionStringConfig(this.common, this.logDirectory, value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJdbcConnectionStringConfig
        && equalsByValue((ImmutableJdbcConnectionStringConfig) another);
  }

  private boolean equalsByValue(ImmutableJdbcConnectionStringConfig another) {
    return common.equals(another.common)
        && Objects.equals(logDirectory, another.logDirectory)
        && Objects.equals(nativeLibTempDirectory, another.nativeLibTempDirectory);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + common.hashCode();
    h += (h << 5) + Objects.hashCode(logDirectory);
    h += (h << 5) + Objects.hashCode(nativeLibTempDirectory);
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("JdbcConnectionStringConfig")
        .omitNullValues()
        .add("common", common)
        .add("logDirectory", logDirectory)
        .add("nativeLibTempDirectory", nativeLibTempDirectory)
        .toString();
  }

  public static ImmutableJdbcConnectionStringConfig copyOf(JdbcConnectionStringConfig instance) {
    if (instance instanceof ImmutableJdbcConnectionStringConfig) {
      return (ImmutableJdbcConnectionStringConfig) instance;
    }
    return new JdbcConnectionStringConfig.Builder()
        .from(instance)
        .build();
  }

  @Generated(from = "JdbcConnectionStringConfig", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_COMMON = 0x1L;
    private long initBits = 0x1L;

    private @Nullable CommonDriverConfig common;
    private @Nullable Path logDirectory;
    private @Nullable Path nativeLibTempDirectory;

    public Builder() {
      if (!(this instanceof JdbcConnectionStringConfig.Builder)) {
        throw new UnsupportedOperationException("Use: new JdbcConnectionStringConfig.Builder()");
      }
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder from(JdbcConnectionStringConfig instance) {
      Objects.requireNonNull(instance, "instance");
      common(instance.common());
      Optional<Path> logDirectoryOptional = instance.logDirectory();
      if (logDirectoryOptional.isPresent()) {
        logDirectory(logDirectoryOptional);
      }
      Optional<Path> nativeLibTempDirectoryOptional = instance.nativeLibTempDirectory();
      if (nativeLibTempDirectoryOptional.isPresent()) {
        nativeLibTempDirectory(nativeLibTempDirectoryOptional);
      }
      return (JdbcConnectionStringConfig.Builder) this;
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder common(CommonDriverConfig common) {
      this.common = Objects.requireNonNull(common, "common");
      initBits &= ~INIT_BIT_COMMON;
      return (JdbcConnectionStringConfig.Builder) this;
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder logDirectory(Path logDirectory) {
      this.logDirectory = Objects.requireNonNull(logDirectory, "logDirectory");
      return (JdbcConnectionStringConfig.Builder) this;
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder logDirectory(Optional<? extends Path> logDirectory) {
      this.logDirectory = logDirectory.orElse(null);
      return (JdbcConnectionStringConfig.Builder) this;
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder nativeLibTempDirectory(Path nativeLibTempDirectory) {
      this.nativeLibTempDirectory = Objects.requireNonNull(nativeLibTempDirectory, "nativeLibTempDirectory");
      return (JdbcConnectionStringConfig.Builder) this;
    }

    @CanIgnoreReturnValue
    public final JdbcConnectionStringConfig.Builder nativeLibTempDirectory(Optional<? extends Path> nativeLibTempDirectory) {
      this.nativeLibTempDirectory = nativeLibTempDirectory.orElse(null);
      return (JdbcConnectionStringConfig.Builder) this;
    }

    public ImmutableJdbcConnectionStringConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableJdbcConnectionStringConfig(common, logDirectory, nativeLibTempDirectory);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_COMMON) != 0) attributes.add("common");
      return "Cannot build JdbcConnectionStringConfig, some of required attributes are not set " + attributes;
    }
  }
}
