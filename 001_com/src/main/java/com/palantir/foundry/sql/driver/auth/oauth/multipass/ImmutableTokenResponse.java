package com.palantir.foundry.sql.driver.auth.oauth.multipass;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.tokens.auth.BearerToken;

import java.time.Duration;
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
import com.google.common.base.MoreObjects;

/**
 * Immutable implementation of {@link TokenResponse}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new TokenResponse.Builder()}.
 */
@ParametersAreNonnullByDefault
@Generated(from = "TokenResponse", generator = "Immutables")
@Immutable
@CheckReturnValue
public final class ImmutableTokenResponse implements TokenResponse {
  private final BearerToken accessToken;
  private final BearerToken refreshToken;
  private final Duration expiresIn;

  private ImmutableTokenResponse(BearerToken accessToken, BearerToken refreshToken, Duration expiresIn) {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.expiresIn = expiresIn;
  }

  /**
   * @return The value of the {@code accessToken} attribute
   */
  @JsonProperty("access_token")
  @Override
  public BearerToken getAccessToken() {
    return accessToken;
  }

  /**
   * @return The value of the {@code refreshToken} attribute
   */
  @JsonProperty("refresh_token")
  @Override
  public BearerToken getRefreshToken() {
    return refreshToken;
  }

  /**
   * @return The value of the {@code expiresIn} attribute
   */
  @JsonProperty("expires_in")
  @Override
  public Duration getExpiresIn() {
    return expiresIn;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TokenResponse#getAccessToken() accessToken} attribute.
   * A reference check is used on attribute value to determine whether to return the same instance.
   * @param value A new value for accessToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTokenResponse withAccessToken(BearerToken value) {
    if (this.accessToken == value) return this;
    BearerToken newValue = Objects.requireNonNull(value, "accessToken");
    return new ImmutableTokenResponse(newValue, this.refreshToken, this.expiresIn);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TokenResponse#getRefreshToken() refreshToken} attribute.
   * A reference check is used on attribute value to determine whether to return the same instance.
   * @param value A new value for refreshToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTokenResponse withRefreshToken(BearerToken value) {
    if (this.refreshToken == value) return this;
    BearerToken newValue = Objects.requireNonNull(value, "refreshToken");
    return new ImmutableTokenResponse(this.accessToken, newValue, this.expiresIn);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TokenResponse#getExpiresIn() expiresIn} attribute.
   * A reference check is used on attribute value to determine whether to return the same instance.
   * @param value A new value for expiresIn
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTokenResponse withExpiresIn(Duration value) {
    if (this.expiresIn == value) return this;
    Duration newValue = Objects.requireNonNull(value, "expiresIn");
    return new ImmutableTokenResponse(this.accessToken, this.refreshToken, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTokenResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTokenResponse
        && equalTo((ImmutableTokenResponse) another);
  }

  private boolean equalTo(ImmutableTokenResponse another) {
    return accessToken.equals(another.accessToken)
        && refreshToken.equals(another.refreshToken)
        && expiresIn.equals(another.expiresIn);
  }

  /**
   * Computes a hash code from attributes: {@code accessToken}, {@code refreshToken}, {@code expiresIn}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + accessToken.hashCode();
    h += (h << 5) + refreshToken.hashCode();
    h += (h << 5) + expiresIn.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TokenResponse} with attribute values, with the tokens masked.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("TokenResponse")
        .omitNullValues()
        .add("accessToken", "****")
        .add("refreshToken", "****")
        .add("expiresIn", expiresIn)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "TokenResponse", generator = "Immutables")
  static final class Json implements TokenResponse {
    @Nullable BearerToken accessToken;
    @Nullable BearerToken refreshToken;
    @Nullable Duration expiresIn;
    @JsonProperty("access_token")
    public void setAccessToken(BearerToken accessToken) {
      this.accessToken = accessToken;
    }
    @JsonProperty("refresh_token")
    public void setRefreshToken(BearerToken refreshToken) {
      this.refreshToken = refreshToken;
    }
    @JsonProperty("expires_in")
    public void setExpiresIn(Duration expiresIn) {
      this.expiresIn = expiresIn;
    }
    @Override
    public BearerToken getAccessToken() { throw new UnsupportedOperationException(); }
    @Override
    public BearerToken getRefreshToken() { throw new UnsupportedOperationException(); }
    @Override
    public Duration getExpiresIn() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableTokenResponse fromJson(Json json) {
    TokenResponse.Builder builder = new TokenResponse.Builder();
    if (json.accessToken != null) {
      builder.accessToken(json.accessToken);
    }
    if (json.refreshToken != null) {
      builder.refreshToken(json.refreshToken);
    }
    if (json.expiresIn != null) {
      builder.expiresIn(json.expiresIn);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link TokenResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TokenResponse instance
   */
  public static ImmutableTokenResponse copyOf(TokenResponse instance) {
    if (instance instanceof ImmutableTokenResponse) {
      return (ImmutableTokenResponse) instance;
    }
    return new TokenResponse.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableTokenResponse ImmutableTokenResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "TokenResponse", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_ACCESS_TOKEN = 0x1L;
    private static final long INIT_BIT_REFRESH_TOKEN = 0x2L;
    private static final long INIT_BIT_EXPIRES_IN = 0x4L;
    private long initBits = 0x7L;

    private @Nullable BearerToken accessToken;
    private @Nullable BearerToken refreshToken;
    private @Nullable Duration expiresIn;

    public Builder() {
      if (!(this instanceof TokenResponse.Builder)) {
        throw new UnsupportedOperationException("Use: new TokenResponse.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code TokenResponse} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final TokenResponse.Builder from(TokenResponse instance) {
      Objects.requireNonNull(instance, "instance");
      accessToken(instance.getAccessToken());
      refreshToken(instance.getRefreshToken());
      expiresIn(instance.getExpiresIn());
      return (TokenResponse.Builder) this;
    }

    /**
     * Initializes the value for the {@link TokenResponse#getAccessToken() accessToken} attribute.
     * @param accessToken The value for accessToken 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("access_token")
    @CanIgnoreReturnValue 
    public final TokenResponse.Builder accessToken(BearerToken accessToken) {
      this.accessToken = Objects.requireNonNull(accessToken, "accessToken");
      initBits &= ~INIT_BIT_ACCESS_TOKEN;
      return (TokenResponse.Builder) this;
    }

    /**
     * Initializes the value for the {@link TokenResponse#getRefreshToken() refreshToken} attribute.
     * @param refreshToken The value for refreshToken 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("refresh_token")
    @CanIgnoreReturnValue 
    public final TokenResponse.Builder refreshToken(BearerToken refreshToken) {
      this.refreshToken = Objects.requireNonNull(refreshToken, "refreshToken");
      initBits &= ~INIT_BIT_REFRESH_TOKEN;
      return (TokenResponse.Builder) this;
    }

    /**
     * Initializes the value for the {@link TokenResponse#getExpiresIn() expiresIn} attribute.
     * @param expiresIn The value for expiresIn 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("expires_in")
    @CanIgnoreReturnValue 
    public final TokenResponse.Builder expiresIn(Duration expiresIn) {
      this.expiresIn = Objects.requireNonNull(expiresIn, "expiresIn");
      initBits &= ~INIT_BIT_EXPIRES_IN;
      return (TokenResponse.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableTokenResponse ImmutableTokenResponse}.
     * @return An immutable instance of TokenResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTokenResponse build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTokenResponse(accessToken, refreshToken, expiresIn);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ACCESS_TOKEN) != 0) attributes.add("accessToken");
      if ((initBits & INIT_BIT_REFRESH_TOKEN) != 0) attributes.add("refreshToken");
      if ((initBits & INIT_BIT_EXPIRES_IN) != 0) attributes.add("expiresIn");
      return "Cannot build TokenResponse, some of required attributes are not set " + attributes;
    }
  }
}
