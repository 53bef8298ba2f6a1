package shadow.palantir.driver.com.palantir.dialogue.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

import com.github.benmanes.caffeine.cache.Ticker;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.refreshable.Refreshable;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Config}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableConfig.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "Config", generator = "Immutables")
@Immutable
final class ImmutableConfig implements Config {
  private final String channelName;
  private final DialogueChannelFactory channelFactory;
  private final ClientConfiguration rawConfig;
  private final transient ClientConfiguration clientConf;
  private final Refreshable<List<TargetUri>> uris;
  private final transient MeshMode mesh;
  private final transient boolean isConcurrencyLimitingEnabled;
  private final Random random;
  private final ScheduledExecutorService scheduler;
  private final Ticker ticker;
  private final int maxQueueSize;
  private final @Nullable Integer overrideSingleHostIndex;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private ImmutableConfig(ImmutableConfig.Builder builder) {
    this.channelName = builder.channelName;
    this.channelFactory = builder.channelFactory;
    this.rawConfig = builder.rawConfig;
    this.overrideSingleHostIndex = builder.overrideSingleHostIndex;
    if (builder.uris != null) {
      initShim.uris(builder.uris);
    }
    if (builder.random != null) {
      initShim.random(builder.random);
    }
    if (builder.scheduler != null) {
      initShim.scheduler(builder.scheduler);
    }
    if (builder.ticker != null) {
      initShim.ticker(builder.ticker);
    }
    if (builder.maxQueueSizeIsSet()) {
      initShim.maxQueueSize(builder.maxQueueSize);
    }
    this.clientConf = initShim.clientConf();
    this.uris = initShim.uris();
    this.mesh = initShim.mesh();
    this.isConcurrencyLimitingEnabled = initShim.isConcurrencyLimitingEnabled();
    this.random = initShim.random();
    this.scheduler = initShim.scheduler();
    this.ticker = initShim.ticker();
    this.maxQueueSize = initShim.maxQueueSize();
    this.initShim = null;
  }

  private ImmutableConfig(
      String channelName,
      DialogueChannelFactory channelFactory,
      ClientConfiguration rawConfig,
      Refreshable<List<TargetUri>> uris,
      Random random,
      ScheduledExecutorService scheduler,
      Ticker ticker,
      int maxQueueSize,
      @Nullable Integer overrideSingleHostIndex) {
    this.channelName = channelName;
    this.channelFactory = channelFactory;
    this.rawConfig = rawConfig;
    this.initShim.uris(uris);
    this.initShim.random(random);
    this.initShim.scheduler(scheduler);
    this.initShim.ticker(ticker);
    this.initShim.maxQueueSize(maxQueueSize);
    this.overrideSingleHostIndex = overrideSingleHostIndex;
    this.clientConf = initShim.clientConf();
    this.uris = initShim.uris();
    this.mesh = initShim.mesh();
    this.isConcurrencyLimitingEnabled = initShim.isConcurrencyLimitingEnabled();
    this.random = initShim.random();
    this.scheduler = initShim.scheduler();
    this.ticker = initShim.ticker();
    this.maxQueueSize = initShim.maxQueueSize();
    this.initShim = null;
  }

  private transient volatile ImmutableConfig.InitShim initShim = new ImmutableConfig.InitShim();

  @Generated(from = "Config", generator = "Immutables")
  private final class InitShim {
    private byte clientConfBuildStage = STAGE_UNINITIALIZED;
    private ClientConfiguration clientConf;

    ClientConfiguration clientConf() {
      if (clientConfBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (clientConfBuildStage == STAGE_UNINITIALIZED) {
        clientConfBuildStage = STAGE_INITIALIZING;
        this.clientConf = Objects.requireNonNull(clientConfInitialize(), "clientConf");
        clientConfBuildStage = STAGE_INITIALIZED;
      }
      return this.clientConf;
    }

    private byte urisBuildStage = STAGE_UNINITIALIZED;
    private Refreshable<List<TargetUri>> uris;

    Refreshable<List<TargetUri>> uris() {
      if (urisBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (urisBuildStage == STAGE_UNINITIALIZED) {
        urisBuildStage = STAGE_INITIALIZING;
        this.uris = Objects.requireNonNull(urisInitialize(), "uris");
        urisBuildStage = STAGE_INITIALIZED;
      }
      return this.uris;
    }

    void uris(Refreshable<List<TargetUri>> uris) {
      this.uris = uris;
      urisBuildStage = STAGE_INITIALIZED;
    }

    private byte meshBuildStage = STAGE_UNINITIALIZED;
    private MeshMode mesh;

    MeshMode mesh() {
      if (meshBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (meshBuildStage == STAGE_UNINITIALIZED) {
        meshBuildStage = STAGE_INITIALIZING;
        this.mesh = Objects.requireNonNull(meshInitialize(), "mesh");
        meshBuildStage = STAGE_INITIALIZED;
      }
      return this.mesh;
    }

    private byte isConcurrencyLimitingEnabledBuildStage = STAGE_UNINITIALIZED;
    private boolean isConcurrencyLimitingEnabled;

    boolean isConcurrencyLimitingEnabled() {
      if (isConcurrencyLimitingEnabledBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isConcurrencyLimitingEnabledBuildStage == STAGE_UNINITIALIZED) {
        isConcurrencyLimitingEnabledBuildStage = STAGE_INITIALIZING;
        this.isConcurrencyLimitingEnabled = isConcurrencyLimitingEnabledInitialize();
        isConcurrencyLimitingEnabledBuildStage = STAGE_INITIALIZED;
      }
      return this.isConcurrencyLimitingEnabled;
    }

    private byte randomBuildStage = STAGE_UNINITIALIZED;
    private Random random;

    Random random() {
      if (randomBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (randomBuildStage == STAGE_UNINITIALIZED) {
        randomBuildStage = STAGE_INITIALIZING;
        this.random = Objects.requireNonNull(randomInitialize(), "random");
        randomBuildStage = STAGE_INITIALIZED;
      }
      return this.random;
    }

    void random(Random random) {
      this.random = random;
      randomBuildStage = STAGE_INITIALIZED;
    }

    private byte schedulerBuildStage = STAGE_UNINITIALIZED;
    private ScheduledExecutorService scheduler;

    ScheduledExecutorService scheduler() {
      if (schedulerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (schedulerBuildStage == STAGE_UNINITIALIZED) {
        schedulerBuildStage = STAGE_INITIALIZING;
        this.scheduler = Objects.requireNonNull(schedulerInitialize(), "scheduler");
        schedulerBuildStage = STAGE_INITIALIZED;
      }
      return this.scheduler;
    }

    void scheduler(ScheduledExecutorService scheduler) {
      this.scheduler = scheduler;
      schedulerBuildStage = STAGE_INITIALIZED;
    }

    private byte tickerBuildStage = STAGE_UNINITIALIZED;
    private Ticker ticker;

    Ticker ticker() {
      if (tickerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (tickerBuildStage == STAGE_UNINITIALIZED) {
        tickerBuildStage = STAGE_INITIALIZING;
        this.ticker = Objects.requireNonNull(tickerInitialize(), "ticker");
        tickerBuildStage = STAGE_INITIALIZED;
      }
      return this.ticker;
    }

    void ticker(Ticker ticker) {
      this.ticker = ticker;
      tickerBuildStage = STAGE_INITIALIZED;
    }

    private byte maxQueueSizeBuildStage = STAGE_UNINITIALIZED;
    private int maxQueueSize;

    int maxQueueSize() {
      if (maxQueueSizeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxQueueSizeBuildStage == STAGE_UNINITIALIZED) {
        maxQueueSizeBuildStage = STAGE_INITIALIZING;
        this.maxQueueSize = maxQueueSizeInitialize();
        maxQueueSizeBuildStage = STAGE_INITIALIZED;
      }
      return this.maxQueueSize;
    }

    void maxQueueSize(int maxQueueSize) {
      this.maxQueueSize = maxQueueSize;
      maxQueueSizeBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (clientConfBuildStage == STAGE_INITIALIZING) attributes.add("clientConf");
      if (urisBuildStage == STAGE_INITIALIZING) attributes.add("uris");
      if (meshBuildStage == STAGE_INITIALIZING) attributes.add("mesh");
      if (isConcurrencyLimitingEnabledBuildStage == STAGE_INITIALIZING) attributes.add("isConcurrencyLimitingEnabled");
      if (randomBuildStage == STAGE_INITIALIZING) attributes.add("random");
      if (schedulerBuildStage == STAGE_INITIALIZING) attributes.add("scheduler");
      if (tickerBuildStage == STAGE_INITIALIZING) attributes.add("ticker");
      if (maxQueueSizeBuildStage == STAGE_INITIALIZING) attributes.add("maxQueueSize");
      return "Cannot build Config, attribute initializers form cycle " + attributes;
    }
  }

  private ClientConfiguration clientConfInitialize() {
    return Config.super.clientConf();
  }

  private Refreshable<List<TargetUri>> urisInitialize() {
    return Config.super.uris();
  }

  private MeshMode meshInitialize() {
    return Config.super.mesh();
  }

  private boolean isConcurrencyLimitingEnabledInitialize() {
    return Config.super.isConcurrencyLimitingEnabled();
  }

  private Random randomInitialize() {
    return Config.super.random();
  }

  private ScheduledExecutorService schedulerInitialize() {
    return Config.super.scheduler();
  }

  private Ticker tickerInitialize() {
    return Config.super.ticker();
  }

  private int maxQueueSizeInitialize() {
    return Config.super.maxQueueSize();
  }

  /**
   * @return The value of the {@code channelName} attribute
   */
  @Override
  public String channelName() {
    return channelName;
  }

  /**
   * @return The value of the {@code channelFactory} attribute
   */
  @Override
  public DialogueChannelFactory channelFactory() {
    return channelFactory;
  }

  /**
   * @return The value of the {@code rawConfig} attribute
   */
  @Override
  public ClientConfiguration rawConfig() {
    return rawConfig;
  }

  /**
   * @return The computed-at-construction value of the {@code clientConf} attribute
   */
  @Override
  public ClientConfiguration clientConf() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.clientConf()
        : this.clientConf;
  }

  /**
   * @return The value of the {@code uris} attribute
   */
  @Override
  public Refreshable<List<TargetUri>> uris() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.uris()
        : this.uris;
  }

  /**
   * @return The computed-at-construction value of the {@code mesh} attribute
   */
  @Override
  public MeshMode mesh() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.mesh()
        : this.mesh;
  }

  /**
   * @return The computed-at-construction value of the {@code isConcurrencyLimitingEnabled} attribute
   */
  @Override
  public boolean isConcurrencyLimitingEnabled() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.isConcurrencyLimitingEnabled()
        : this.isConcurrencyLimitingEnabled;
  }

  /**
   * @return The value of the {@code random} attribute
   */
  @Override
  public Random random() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.random()
        : this.random;
  }

  /**
   * @return The value of the {@code scheduler} attribute
   */
  @Override
  public ScheduledExecutorService scheduler() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.scheduler()
        : this.scheduler;
  }

  /**
   * @return The value of the {@code ticker} attribute
   */
  @Override
  public Ticker ticker() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.ticker()
        : this.ticker;
  }

  /**
   * @return The value of the {@code maxQueueSize} attribute
   */
  @Override
  public int maxQueueSize() {
    ImmutableConfig.InitShim shim = this.initShim;
    return shim != null
        ? shim.maxQueueSize()
        : this.maxQueueSize;
  }

  /**
   * @return The value of the {@code overrideSingleHostIndex} attribute
   */
  @Override
  public OptionalInt overrideSingleHostIndex() {
    Integer optional = this.overrideSingleHostIndex;
    return optional != null
        ? OptionalInt.of(optional)
        : OptionalInt.empty();
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#channelName() channelName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for channelName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withChannelName(String value) {
    String newValue = Objects.requireNonNull(value, "channelName");
    if (this.channelName.equals(newValue)) {
      return this;
    }
    return validate(new ImmutableConfig(
        newValue,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#channelFactory() channelFactory} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for channelFactory
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withChannelFactory(DialogueChannelFactory value) {
    if (this.channelFactory == value) {
      return this;
    }
    DialogueChannelFactory newValue = Objects.requireNonNull(value, "channelFactory");
    return validate(new ImmutableConfig(
        this.channelName,
        newValue,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#rawConfig() rawConfig} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rawConfig
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withRawConfig(ClientConfiguration value) {
    if (this.rawConfig == value) {
      return this;
    }
    ClientConfiguration newValue = Objects.requireNonNull(value, "rawConfig");
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        newValue,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#uris() uris} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for uris
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withUris(Refreshable<List<TargetUri>> value) {
    if (this.uris == value) {
      return this;
    }
    Refreshable<List<TargetUri>> newValue = Objects.requireNonNull(value, "uris");
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        newValue,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#random() random} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for random
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withRandom(Random value) {
    if (this.random == value) {
      return this;
    }
    Random newValue = Objects.requireNonNull(value, "random");
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        newValue,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#scheduler() scheduler} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for scheduler
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withScheduler(ScheduledExecutorService value) {
    if (this.scheduler == value) {
      return this;
    }
    ScheduledExecutorService newValue = Objects.requireNonNull(value, "scheduler");
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        newValue,
        this.ticker,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#ticker() ticker} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for ticker
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withTicker(Ticker value) {
    if (this.ticker == value) {
      return this;
    }
    Ticker newValue = Objects.requireNonNull(value, "ticker");
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        newValue,
        this.maxQueueSize,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Config#maxQueueSize() maxQueueSize} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxQueueSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfig withMaxQueueSize(int value) {
    if (this.maxQueueSize == value) {
      return this;
    }
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        value,
        this.overrideSingleHostIndex));
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link Config#overrideSingleHostIndex() overrideSingleHostIndex} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for overrideSingleHostIndex
   * @return A modified copy of {@code this} object
   */
  public final ImmutableConfig withOverrideSingleHostIndex(int value) {
    @Nullable Integer newValue = value;
    if (Objects.equals(this.overrideSingleHostIndex, newValue)) {
      return this;
    }
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        newValue));
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Config#overrideSingleHostIndex() overrideSingleHostIndex} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for overrideSingleHostIndex
   * @return A modified copy of {@code this} object
   */
  public final ImmutableConfig withOverrideSingleHostIndex(OptionalInt optional) {
    @Nullable Integer value = optional.isPresent() ? optional.getAsInt() : null;
    if (Objects.equals(this.overrideSingleHostIndex, value)) {
      return this;
    }
    return validate(new ImmutableConfig(
        this.channelName,
        this.channelFactory,
        this.rawConfig,
        this.uris,
        this.random,
        this.scheduler,
        this.ticker,
        this.maxQueueSize,
        value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableConfig
        && equalTo(0, (ImmutableConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableConfig another) {
    return channelName.equals(another.channelName)
        && channelFactory.equals(another.channelFactory)
        && rawConfig.equals(another.rawConfig)
        && clientConf.equals(another.clientConf)
        && uris.equals(another.uris)
        && mesh.equals(another.mesh)
        && isConcurrencyLimitingEnabled == another.isConcurrencyLimitingEnabled
        && random.equals(another.random)
        && scheduler.equals(another.scheduler)
        && ticker.equals(another.ticker)
        && maxQueueSize == another.maxQueueSize
        && Objects.equals(overrideSingleHostIndex, another.overrideSingleHostIndex);
  }

  /**
   * Computes a hash code from attributes: {@code channelName}, {@code channelFactory}, {@code rawConfig}, {@code clientConf}, {@code uris}, {@code mesh}, {@code isConcurrencyLimitingEnabled}, {@code random}, {@code scheduler}, {@code ticker}, {@code maxQueueSize}, {@code overrideSingleHostIndex}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + channelName.hashCode();
    h += (h << 5) + channelFactory.hashCode();
    h += (h << 5) + rawConfig.hashCode();
    h += (h << 5) + clientConf.hashCode();
    h += (h << 5) + uris.hashCode();
    h += (h << 5) + mesh.hashCode();
    h += (h << 5) + Booleans.hashCode(isConcurrencyLimitingEnabled);
    h += (h << 5) + random.hashCode();
    h += (h << 5) + scheduler.hashCode();
    h += (h << 5) + ticker.hashCode();
    h += (h << 5) + maxQueueSize;
    h += (h << 5) + Objects.hashCode(overrideSingleHostIndex);
    return h;
  }

  /**
   * Prints the immutable value {@code Config} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Config")
        .omitNullValues()
        .add("channelName", channelName)
        .add("channelFactory", channelFactory)
        .add("rawConfig", rawConfig)
        .add("clientConf", clientConf)
        .add("uris", uris)
        .add("mesh", mesh)
        .add("isConcurrencyLimitingEnabled", isConcurrencyLimitingEnabled)
        .add("random", random)
        .add("scheduler", scheduler)
        .add("ticker", ticker)
        .add("maxQueueSize", maxQueueSize)
        .add("overrideSingleHostIndex", overrideSingleHostIndex)
        .toString();
  }

  private static ImmutableConfig validate(ImmutableConfig instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link Config} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Config instance
   */
  public static ImmutableConfig copyOf(Config instance) {
    if (instance instanceof ImmutableConfig) {
      return (ImmutableConfig) instance;
    }
    return ImmutableConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableConfig ImmutableConfig}.
   * <pre>
   * ImmutableConfig.builder()
   *    .channelName(String) // required {@link Config#channelName() channelName}
   *    .channelFactory(com.palantir.dialogue.core.DialogueChannelFactory) // required {@link Config#channelFactory() channelFactory}
   *    .rawConfig(com.palantir.conjure.java.client.config.ClientConfiguration) // required {@link Config#rawConfig() rawConfig}
   *    .uris(com.palantir.refreshable.Refreshable&lt;java.util.List&lt;com.palantir.dialogue.core.TargetUri&gt;&gt;) // optional {@link Config#uris() uris}
   *    .random(Random) // optional {@link Config#random() random}
   *    .scheduler(java.util.concurrent.ScheduledExecutorService) // optional {@link Config#scheduler() scheduler}
   *    .ticker(Ticker) // optional {@link Config#ticker() ticker}
   *    .maxQueueSize(int) // optional {@link Config#maxQueueSize() maxQueueSize}
   *    .overrideSingleHostIndex(int) // optional {@link Config#overrideSingleHostIndex() overrideSingleHostIndex}
   *    .build();
   * </pre>
   * @return A new ImmutableConfig builder
   */
  public static ImmutableConfig.Builder builder() {
    return new ImmutableConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableConfig ImmutableConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "Config", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CHANNEL_NAME = 0x1L;
    private static final long INIT_BIT_CHANNEL_FACTORY = 0x2L;
    private static final long INIT_BIT_RAW_CONFIG = 0x4L;
    private static final long OPT_BIT_MAX_QUEUE_SIZE = 0x1L;
    private long initBits = 0x7L;
    private long optBits;

    private @Nullable String channelName;
    private @Nullable DialogueChannelFactory channelFactory;
    private @Nullable ClientConfiguration rawConfig;
    private @Nullable Refreshable<List<TargetUri>> uris;
    private @Nullable Random random;
    private @Nullable ScheduledExecutorService scheduler;
    private @Nullable Ticker ticker;
    private int maxQueueSize;
    private @Nullable Integer overrideSingleHostIndex;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Config} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder from(Config instance) {
      Objects.requireNonNull(instance, "instance");
      channelName(instance.channelName());
      channelFactory(instance.channelFactory());
      rawConfig(instance.rawConfig());
      uris(instance.uris());
      random(instance.random());
      scheduler(instance.scheduler());
      ticker(instance.ticker());
      maxQueueSize(instance.maxQueueSize());
      OptionalInt overrideSingleHostIndexOptional = instance.overrideSingleHostIndex();
      if (overrideSingleHostIndexOptional.isPresent()) {
        overrideSingleHostIndex(overrideSingleHostIndexOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Config#channelName() channelName} attribute.
     * @param channelName The value for channelName 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder channelName(String channelName) {
      this.channelName = Objects.requireNonNull(channelName, "channelName");
      initBits &= ~INIT_BIT_CHANNEL_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link Config#channelFactory() channelFactory} attribute.
     * @param channelFactory The value for channelFactory 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder channelFactory(DialogueChannelFactory channelFactory) {
      this.channelFactory = Objects.requireNonNull(channelFactory, "channelFactory");
      initBits &= ~INIT_BIT_CHANNEL_FACTORY;
      return this;
    }

    /**
     * Initializes the value for the {@link Config#rawConfig() rawConfig} attribute.
     * @param rawConfig The value for rawConfig 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder rawConfig(ClientConfiguration rawConfig) {
      this.rawConfig = Objects.requireNonNull(rawConfig, "rawConfig");
      initBits &= ~INIT_BIT_RAW_CONFIG;
      return this;
    }

    /**
     * Initializes the value for the {@link Config#uris() uris} attribute.
     * @param uris The value for uris 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder uris(Refreshable<List<TargetUri>> uris) {
      this.uris = Objects.requireNonNull(uris, "uris");
      return this;
    }

    /**
     * Initializes the value for the {@link Config#random() random} attribute.
     * @param random The value for random 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder random(Random random) {
      this.random = Objects.requireNonNull(random, "random");
      return this;
    }

    /**
     * Initializes the value for the {@link Config#scheduler() scheduler} attribute.
     * @param scheduler The value for scheduler 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder scheduler(ScheduledExecutorService scheduler) {
      this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
      return this;
    }

    /**
     * Initializes the value for the {@link Config#ticker() ticker} attribute.
     * @param ticker The value for ticker 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder ticker(Ticker ticker) {
      this.ticker = Objects.requireNonNull(ticker, "ticker");
      return this;
    }

    /**
     * Initializes the value for the {@link Config#maxQueueSize() maxQueueSize} attribute.
     * @param maxQueueSize The value for maxQueueSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder maxQueueSize(int maxQueueSize) {
      this.maxQueueSize = maxQueueSize;
      optBits |= OPT_BIT_MAX_QUEUE_SIZE;
      return this;
    }

    /**
     * Initializes the optional value {@link Config#overrideSingleHostIndex() overrideSingleHostIndex} to overrideSingleHostIndex.
     * @param overrideSingleHostIndex The value for overrideSingleHostIndex
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder overrideSingleHostIndex(int overrideSingleHostIndex) {
      this.overrideSingleHostIndex = overrideSingleHostIndex;
      return this;
    }

    /**
     * Initializes the optional value {@link Config#overrideSingleHostIndex() overrideSingleHostIndex} to overrideSingleHostIndex.
     * @param overrideSingleHostIndex The value for overrideSingleHostIndex
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue 
    public final ImmutableConfig.Builder overrideSingleHostIndex(OptionalInt overrideSingleHostIndex) {
      this.overrideSingleHostIndex = overrideSingleHostIndex.isPresent() ? overrideSingleHostIndex.getAsInt() : null;
      return this;
    }

    /**
     * Builds a new {@link ImmutableConfig ImmutableConfig}.
     * @return An immutable instance of Config
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableConfig build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableConfig.validate(new ImmutableConfig(this));
    }

    private boolean maxQueueSizeIsSet() {
      return (optBits & OPT_BIT_MAX_QUEUE_SIZE) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CHANNEL_NAME) != 0) attributes.add("channelName");
      if ((initBits & INIT_BIT_CHANNEL_FACTORY) != 0) attributes.add("channelFactory");
      if ((initBits & INIT_BIT_RAW_CONFIG) != 0) attributes.add("rawConfig");
      return "Cannot build Config, some of required attributes are not set " + attributes;
    }
  }
}
