package shadow.palantir.driver.com.palantir.conjure.java.api.config.ssl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

@Generated(from = "SslConfiguration", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
final class ImmutableSslConfiguration extends SslConfiguration {
  private final Path trustStorePath;
  private final StoreType trustStoreType;
  private final @Nullable Path keyStorePath;
  private final @Nullable String keyStorePassword;
  private final StoreType keyStoreType;
  private final @Nullable String keyStoreKeyAlias;

  private ImmutableSslConfiguration(ImmutableSslConfiguration.Builder builder) {
    this.trustStorePath = builder.trustStorePath;
    this.keyStorePath = builder.keyStorePath;
    this.keyStorePassword = builder.keyStorePassword;
    this.keyStoreKeyAlias = builder.keyStoreKeyAlias;
    if (builder.trustStoreType != null) {
      initShim.trustStoreType(builder.trustStoreType);
    }
    if (builder.keyStoreType != null) {
      initShim.keyStoreType(builder.keyStoreType);
    }
    this.trustStoreType = initShim.trustStoreType();
    this.keyStoreType = initShim.keyStoreType();
    this.initShim = null;
  }

  private ImmutableSslConfiguration(
      Path trustStorePath,
      StoreType trustStoreType,
      @Nullable Path keyStorePath,
      @Nullable String keyStorePassword,
      StoreType keyStoreType,
      @Nullable String keyStoreKeyAlias) {
    this.trustStorePath = trustStorePath;
    this.trustStoreType = trustStoreType;
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
    this.keyStoreType = keyStoreType;
    this.keyStoreKeyAlias = keyStoreKeyAlias;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;
  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "SslConfiguration", generator = "Immutables")
  private final class InitShim {
    private byte trustStoreTypeBuildStage = STAGE_UNINITIALIZED;
    private StoreType trustStoreType;

    StoreType trustStoreType() {
      if (trustStoreTypeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (trustStoreTypeBuildStage == STAGE_UNINITIALIZED) {
        trustStoreTypeBuildStage = STAGE_INITIALIZING;
        this.trustStoreType = Objects.requireNonNull(ImmutableSslConfiguration.super.trustStoreType(), "trustStoreType");
        trustStoreTypeBuildStage = STAGE_INITIALIZED;
      }
      return this.trustStoreType;
    }

    void trustStoreType(StoreType trustStoreType) {
      this.trustStoreType = trustStoreType;
      trustStoreTypeBuildStage = STAGE_INITIALIZED;
    }

    private byte keyStoreTypeBuildStage = STAGE_UNINITIALIZED;
    private StoreType keyStoreType;

    StoreType keyStoreType() {
      if (keyStoreTypeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (keyStoreTypeBuildStage == STAGE_UNINITIALIZED) {
        keyStoreTypeBuildStage = STAGE_INITIALIZING;
        this.keyStoreType = Objects.requireNonNull(ImmutableSslConfiguration.super.keyStoreType(), "keyStoreType");
        keyStoreTypeBuildStage = STAGE_INITIALIZED;
      }
      return this.keyStoreType;
    }

    void keyStoreType(StoreType keyStoreType) {
      this.keyStoreType = keyStoreType;
      keyStoreTypeBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (trustStoreTypeBuildStage == STAGE_INITIALIZING) attributes.add("trustStoreType");
      if (keyStoreTypeBuildStage == STAGE_INITIALIZING) attributes.add("keyStoreType");
      return "Cannot build SslConfiguration, attribute initializers form cycle " + attributes;
    }
  }

  /**
   * The path to the file containing the trust store.
   * @return trustStorePath
   */
  @JsonProperty("trustStorePath")
  @JsonAlias("trust-store-path")
  @Override
  public Path trustStorePath() {
    return trustStorePath;
  }

  /**
   * The type of the trust store.
   * @return trustStoreType
   */
  @JsonProperty("trustStoreType")
  @JsonAlias("trust-store-type")
  @Override
  public StoreType trustStoreType() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.trustStoreType()
        : this.trustStoreType;
  }

  /**
   * The path to the file containing the key store.
   * @return keyStorePath
   */
  @JsonProperty("keyStorePath")
  @JsonAlias("key-store-path")
  @Override
  public Optional<Path> keyStorePath() {
    return Optional.ofNullable(keyStorePath);
  }

  /**
   * The password used to access the key store.
   * @return keyStorePassword
   */
  @JsonProperty("keyStorePassword")
  @JsonAlias("key-store-password")
  @Override
  public Optional<String> keyStorePassword() {
    return Optional.ofNullable(keyStorePassword);
  }

  /**
   * The type of the key store.
   * @return keyStoreType
   */
  @JsonProperty("keyStoreType")
  @JsonAlias("key-store-type")
  @Override
  public StoreType keyStoreType() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.keyStoreType()
        : this.keyStoreType;
  }

  /**
   * The alias identifying the key to use when more than one key is present in a key store.
   * @return keyStoreKeyAlias
   */
  @JsonProperty("keyStoreKeyAlias")
  @JsonAlias("key-store-key-alias")
  @Override
  public Optional<String> keyStoreKeyAlias() {
    return Optional.ofNullable(keyStoreKeyAlias);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SslConfiguration#trustStorePath() trustStorePath} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trustStorePath
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSslConfiguration withTrustStorePath(Path value) {
    if (this.trustStorePath == value) return this;
    Path newValue = Objects.requireNonNull(value, "trustStorePath");
    return validate(new ImmutableSslConfiguration(newValue, this.trustStoreType, this.keyStorePath, this.keyStorePassword, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SslConfiguration#trustStoreType() trustStoreType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for trustStoreType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSslConfiguration withTrustStoreType(StoreType value) {
    StoreType newValue = Objects.requireNonNull(value, "trustStoreType");
    if (this.trustStoreType == newValue) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, newValue, this.keyStorePath, this.keyStorePassword, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link SslConfiguration#keyStorePath() keyStorePath} attribute.
   * @param value The value for keyStorePath
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStorePath(Path value) {
    Path newValue = Objects.requireNonNull(value, "keyStorePath");
    if (this.keyStorePath == newValue) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, newValue, this.keyStorePassword, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SslConfiguration#keyStorePath() keyStorePath} attribute.
   * A shallow reference equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for keyStorePath
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStorePath(Optional<? extends Path> optional) {
    Path value = optional.orElse(null);
    if (this.keyStorePath == value) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, value, this.keyStorePassword, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link SslConfiguration#keyStorePassword() keyStorePassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for keyStorePassword
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStorePassword(String value) {
    String newValue = Objects.requireNonNull(value, "keyStorePassword");
    if (Objects.equals(this.keyStorePassword, newValue)) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, this.keyStorePath, newValue, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SslConfiguration#keyStorePassword() keyStorePassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for keyStorePassword
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStorePassword(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.keyStorePassword, value)) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, this.keyStorePath, value, this.keyStoreType, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SslConfiguration#keyStoreType() keyStoreType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for keyStoreType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStoreType(StoreType value) {
    StoreType newValue = Objects.requireNonNull(value, "keyStoreType");
    if (this.keyStoreType == newValue) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, this.keyStorePath, this.keyStorePassword, newValue, this.keyStoreKeyAlias));
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link SslConfiguration#keyStoreKeyAlias() keyStoreKeyAlias} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for keyStoreKeyAlias
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStoreKeyAlias(String value) {
    String newValue = Objects.requireNonNull(value, "keyStoreKeyAlias");
    if (Objects.equals(this.keyStoreKeyAlias, newValue)) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, this.keyStorePath, this.keyStorePassword, this.keyStoreType, newValue));
  }

  /**
   * Copy the current immutable object with an optional value for the {@link SslConfiguration#keyStoreKeyAlias() keyStoreKeyAlias} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for keyStoreKeyAlias
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSslConfiguration withKeyStoreKeyAlias(Optional<String> optional) {
    String value = optional.orElse(null);
    if (Objects.equals(this.keyStoreKeyAlias, value)) return this;
    return validate(new ImmutableSslConfiguration(this.trustStorePath, this.trustStoreType, this.keyStorePath, this.keyStorePassword, this.keyStoreType, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSslConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSslConfiguration
        && equalTo(0, (ImmutableSslConfiguration) another);
  }

  private boolean equalTo(int synthetic, ImmutableSslConfiguration another) {
    return trustStorePath.equals(another.trustStorePath)
        && trustStoreType.equals(another.trustStoreType)
        && Objects.equals(keyStorePath, another.keyStorePath)
        && Objects.equals(keyStorePassword, another.keyStorePassword)
        && keyStoreType.equals(another.keyStoreType)
        && Objects.equals(keyStoreKeyAlias, another.keyStoreKeyAlias);
  }

  /**
   * Computes a hash code from attributes: {@code trustStorePath}, {@code trustStoreType}, {@code keyStorePath}, {@code keyStorePassword}, {@code keyStoreType}, {@code keyStoreKeyAlias}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + trustStorePath.hashCode();
    h += (h << 5) + trustStoreType.hashCode();
    h += (h << 5) + Objects.hashCode(keyStorePath);
    h += (h << 5) + Objects.hashCode(keyStorePassword);
    h += (h << 5) + keyStoreType.hashCode();
    h += (h << 5) + Objects.hashCode(keyStoreKeyAlias);
    return h;
  }

  /**
   * Prints the immutable value {@code SslConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("SslConfiguration{");
    builder.append("trustStorePath=").append(trustStorePath);
    builder.append(", ");
    builder.append("trustStoreType=").append(trustStoreType);
    if (keyStorePath != null) {
      builder.append(", ");
      builder.append("keyStorePath=").append(keyStorePath);
    }
    builder.append(", ");
    builder.append("keyStoreType=").append(keyStoreType);
    if (keyStoreKeyAlias != null) {
      builder.append(", ");
      builder.append("keyStoreKeyAlias=").append(keyStoreKeyAlias);
    }
    return builder.append("}").toString();
  }

  private static ImmutableSslConfiguration validate(ImmutableSslConfiguration instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link SslConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SslConfiguration instance
   */
  public static SslConfiguration copyOf(SslConfiguration instance) {
    if (instance instanceof ImmutableSslConfiguration) {
      return (ImmutableSslConfiguration) instance;
    }
    return new SslConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link SslConfiguration SslConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SslConfiguration", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_TRUST_STORE_PATH = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Path trustStorePath;
    private @Nullable StoreType trustStoreType;
    private @Nullable Path keyStorePath;
    private @Nullable String keyStorePassword;
    private @Nullable StoreType keyStoreType;
    private @Nullable String keyStoreKeyAlias;

    /**
     * Creates a builder for {@link SslConfiguration SslConfiguration}.
     * <pre>
     * new SslConfiguration.Builder()
     *    .trustStorePath(java.nio.file.Path) // required {@link SslConfiguration#trustStorePath() trustStorePath}
     *    .trustStoreType(StoreType) // optional {@link SslConfiguration#trustStoreType() trustStoreType}
     *    .keyStorePath(java.nio.file.Path) // optional {@link SslConfiguration#keyStorePath() keyStorePath}
     *    .keyStorePassword(String) // optional {@link SslConfiguration#keyStorePassword() keyStorePassword}
     *    .keyStoreType(StoreType) // optional {@link SslConfiguration#keyStoreType() keyStoreType}
     *    .keyStoreKeyAlias(String) // optional {@link SslConfiguration#keyStoreKeyAlias() keyStoreKeyAlias}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof SslConfiguration.Builder)) {
        throw new UnsupportedOperationException("Use: new SslConfiguration.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.palantir.conjure.java.api.config.ssl.SslConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder from(SslConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      trustStorePath(instance.trustStorePath());
      trustStoreType(instance.trustStoreType());
      Optional<Path> keyStorePathOptional = instance.keyStorePath();
      if (keyStorePathOptional.isPresent()) {
        keyStorePath(keyStorePathOptional);
      }
      Optional<String> keyStorePasswordOptional = instance.keyStorePassword();
      if (keyStorePasswordOptional.isPresent()) {
        keyStorePassword(keyStorePasswordOptional);
      }
      keyStoreType(instance.keyStoreType());
      Optional<String> keyStoreKeyAliasOptional = instance.keyStoreKeyAlias();
      if (keyStoreKeyAliasOptional.isPresent()) {
        keyStoreKeyAlias(keyStoreKeyAliasOptional);
      }
      return ((SslConfiguration.Builder) this);
    }

    /**
     * Initializes the value for the {@link SslConfiguration#trustStorePath() trustStorePath} attribute.
     * @param trustStorePath The value for trustStorePath 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("trustStorePath")
    @JsonAlias("trust-store-path")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder trustStorePath(Path trustStorePath) {
      this.trustStorePath = Objects.requireNonNull(trustStorePath, "trustStorePath");
      initBits &= ~INIT_BIT_TRUST_STORE_PATH;
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link SslConfiguration#trustStoreType() trustStoreType} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SslConfiguration#trustStoreType() trustStoreType}.</em>
     * @param trustStoreType The value for trustStoreType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("trustStoreType")
    @JsonAlias("trust-store-type")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder trustStoreType(StoreType trustStoreType) {
      this.trustStoreType = Objects.requireNonNull(trustStoreType, "trustStoreType");
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStorePath() keyStorePath} to keyStorePath.
     * @param keyStorePath The value for keyStorePath
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStorePath(Path keyStorePath) {
      this.keyStorePath = Objects.requireNonNull(keyStorePath, "keyStorePath");
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStorePath() keyStorePath} to keyStorePath.
     * @param keyStorePath The value for keyStorePath
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keyStorePath")
    @JsonAlias("key-store-path")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStorePath(Optional<? extends Path> keyStorePath) {
      this.keyStorePath = keyStorePath.orElse(null);
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStorePassword() keyStorePassword} to keyStorePassword.
     * @param keyStorePassword The value for keyStorePassword
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStorePassword(String keyStorePassword) {
      this.keyStorePassword = Objects.requireNonNull(keyStorePassword, "keyStorePassword");
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStorePassword() keyStorePassword} to keyStorePassword.
     * @param keyStorePassword The value for keyStorePassword
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keyStorePassword")
    @JsonAlias("key-store-password")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStorePassword(Optional<String> keyStorePassword) {
      this.keyStorePassword = keyStorePassword.orElse(null);
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link SslConfiguration#keyStoreType() keyStoreType} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SslConfiguration#keyStoreType() keyStoreType}.</em>
     * @param keyStoreType The value for keyStoreType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keyStoreType")
    @JsonAlias("key-store-type")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStoreType(StoreType keyStoreType) {
      this.keyStoreType = Objects.requireNonNull(keyStoreType, "keyStoreType");
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStoreKeyAlias() keyStoreKeyAlias} to keyStoreKeyAlias.
     * @param keyStoreKeyAlias The value for keyStoreKeyAlias
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStoreKeyAlias(String keyStoreKeyAlias) {
      this.keyStoreKeyAlias = Objects.requireNonNull(keyStoreKeyAlias, "keyStoreKeyAlias");
      return (SslConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link SslConfiguration#keyStoreKeyAlias() keyStoreKeyAlias} to keyStoreKeyAlias.
     * @param keyStoreKeyAlias The value for keyStoreKeyAlias
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keyStoreKeyAlias")
    @JsonAlias("key-store-key-alias")
    @CanIgnoreReturnValue 
    public final SslConfiguration.Builder keyStoreKeyAlias(Optional<String> keyStoreKeyAlias) {
      this.keyStoreKeyAlias = keyStoreKeyAlias.orElse(null);
      return (SslConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link SslConfiguration SslConfiguration}.
     * @return An immutable instance of SslConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public SslConfiguration build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableSslConfiguration.validate(new ImmutableSslConfiguration(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TRUST_STORE_PATH) != 0) attributes.add("trustStorePath");
      return "Cannot build SslConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
