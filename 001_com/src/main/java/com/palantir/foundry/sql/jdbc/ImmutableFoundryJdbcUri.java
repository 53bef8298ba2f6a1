package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.jdbc.JdbcConnectionStringParser.FoundryJdbcUri;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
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

@CheckReturnValue
@Generated(from = "JdbcConnectionStringParser.FoundryJdbcUri", generator = "Immutables")
@Immutable
@ParametersAreNonnullByDefault
final class ImmutableFoundryJdbcUri implements FoundryJdbcUri {
  private final URI hostPort;
  private final ImmutableMap<String, String> parameters;

  private ImmutableFoundryJdbcUri(
      URI hostPort,
      Map<String, ? extends String> parameters) {
    this.hostPort = Objects.requireNonNull(hostPort, "hostPort");
    this.parameters = ImmutableMap.copyOf(parameters);
  }

  private ImmutableFoundryJdbcUri(
      ImmutableFoundryJdbcUri original,
      URI hostPort,
      ImmutableMap<String, String> parameters) {
    this.hostPort = hostPort;
    this.parameters = parameters;
  }

  @Override
  public URI hostPort() {
    return hostPort;
  }

  @Override
  public ImmutableMap<String, String> parameters() {
    return parameters;
  }

  public final ImmutableFoundryJdbcUri withHostPort(URI value) {
    if (this.hostPort == value) return this;
    URI newValue = Objects.requireNonNull(value, "hostPort");
    return new ImmutableFoundryJdbcUri(this, newValue, this.parameters);
  }

  public final ImmutableFoundryJdbcUri withParameters(Map<String, ? extends String> entries) {
    if (this.parameters == entries) return this;
    ImmutableMap<String, String> newValue = ImmutableMap.copyOf(entries);
    return new ImmutableFoundryJdbcUri(this, this.hostPort, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFoundryJdbcUri
        && equalsByValue((ImmutableFoundryJdbcUri) another);
  }

  private boolean equalsByValue(ImmutableFoundryJdbcUri another) {
    return hostPort.equals(another.hostPort)
        && parameters.equals(another.parameters);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + hostPort.hashCode();
    h += (h << 5) + parameters.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("FoundryJdbcUri")
        .omitNullValues()
        .add("hostPort", hostPort)
        .add("parameters", parameters)
        .toString();
  }

  public static ImmutableFoundryJdbcUri of(URI hostPort, Map<String, ? extends String> parameters) {
    return new ImmutableFoundryJdbcUri(hostPort, parameters);
  }

  public static ImmutableFoundryJdbcUri copyOf(FoundryJdbcUri instance) {
    if (instance instanceof ImmutableFoundryJdbcUri) {
      return (ImmutableFoundryJdbcUri) instance;
    }
    return ImmutableFoundryJdbcUri.builder()
        .from(instance)
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Generated(from = "JdbcConnectionStringParser.FoundryJdbcUri", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_HOST_PORT = 0x1L;
    private long initBits = 0x1L;

    private @Nullable URI hostPort;
    private ImmutableMap.Builder<String, String> parameters = ImmutableMap.builder();

    private Builder() {
    }

    @CanIgnoreReturnValue
    public final Builder from(FoundryJdbcUri instance) {
      Objects.requireNonNull(instance, "instance");
      hostPort(instance.hostPort());
      putAllParameters(instance.parameters());
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder hostPort(URI hostPort) {
      this.hostPort = Objects.requireNonNull(hostPort, "hostPort");
      initBits &= ~INIT_BIT_HOST_PORT;
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putParameters(String key, String value) {
      this.parameters.put(key, value);
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder putParameters(
        Map.Entry<String, ? extends String> entry) {
      this.parameters.put(entry);
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder parameters(Map<String, ? extends String> entries) {
      this.parameters = ImmutableMap.builder();
      return putAllParameters(entries);
    }

    @CanIgnoreReturnValue
    public final Builder putAllParameters(
        Map<String, ? extends String> entries) {
      this.parameters.putAll(entries);
      return this;
    }

    public ImmutableFoundryJdbcUri build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFoundryJdbcUri(null, hostPort, parameters.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_HOST_PORT) != 0) attributes.add("hostPort");
      return "Cannot build FoundryJdbcUri, some of required attributes are not set " + attributes;
    }
  }
}
