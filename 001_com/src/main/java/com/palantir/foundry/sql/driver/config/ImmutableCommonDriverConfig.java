package com.palantir.foundry.sql.driver.config;

import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.foundry.sql.driver.auth.AuthMethod;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.humanreadabletypes.HumanReadableByteCount;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link CommonDriverConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new CommonDriverConfig.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "CommonDriverConfig", generator = "Immutables")
@Immutable
public final class ImmutableCommonDriverConfig
        extends CommonDriverConfig {
    private final AuthMethod authMethod;
    private final SqlDialect sqlDialect;
    private final SerializationProtocol serializationProtocol;
    private final NetworkClientConfig networkClientConfig;
    private final @Nullable String restrictedTable;
    private final @Nullable String restrictedDataset;
    private final @Nullable String catalog;
    private final @Nullable String schema;
    private final @Nullable Branch branch;
    private final @Nullable Duration failOnReadDelay;
    private final boolean reversedCatalogSchema;
    private final boolean enableStatementTracing;
    private final boolean reloadableStreams;
    private final boolean enableV2QueryApi;
    private final boolean enableV2QueryApiCompression;
    private final @Nullable Integer numStreamsToBuffer;
    private final @Nullable HumanReadableByteCount maxStreamSizeMbToBuffer;
    private final boolean retryStreamsOnError;
    private final transient ClientApp clientApp;
    private static final byte STAGE_INITIALIZING = -1;
    private static final byte STAGE_UNINITIALIZED = 0;
    private static final byte STAGE_INITIALIZED = 1;

    private ImmutableCommonDriverConfig(ImmutableCommonDriverConfig.Builder builder) {
        this.authMethod = builder.authMethod;
        this.sqlDialect = builder.sqlDialect;
        this.serializationProtocol = builder.serializationProtocol;
        this.networkClientConfig = builder.networkClientConfig;
        this.restrictedTable = builder.restrictedTable;
        this.restrictedDataset = builder.restrictedDataset;
        this.catalog = builder.catalog;
        this.schema = builder.schema;
        this.branch = builder.branch;
        this.failOnReadDelay = builder.failOnReadDelay;
        this.numStreamsToBuffer = builder.numStreamsToBuffer;
        this.maxStreamSizeMbToBuffer = builder.maxStreamSizeMbToBuffer;
        if (builder.reversedCatalogSchemaIsSet()) {
            initShim.reversedCatalogSchema(builder.reversedCatalogSchema);
        }
        if (builder.enableStatementTracingIsSet()) {
            initShim.enableStatementTracing(builder.enableStatementTracing);
        }
        if (builder.reloadableStreamsIsSet()) {
            initShim.reloadableStreams(builder.reloadableStreams);
        }
        if (builder.enableV2QueryApiIsSet()) {
            initShim.enableV2QueryApi(builder.enableV2QueryApi);
        }
        if (builder.enableV2QueryApiCompressionIsSet()) {
            initShim.enableV2QueryApiCompression(builder.enableV2QueryApiCompression);
        }
        if (builder.retryStreamsOnErrorIsSet()) {
            initShim.retryStreamsOnError(builder.retryStreamsOnError);
        }
        this.reversedCatalogSchema = initShim.reversedCatalogSchema();
        this.enableStatementTracing = initShim.enableStatementTracing();
        this.reloadableStreams = initShim.reloadableStreams();
        this.enableV2QueryApi = initShim.enableV2QueryApi();
        this.enableV2QueryApiCompression = initShim.enableV2QueryApiCompression();
        this.retryStreamsOnError = initShim.retryStreamsOnError();
        this.clientApp = initShim.clientApp();
        this.initShim = null;
    }

    private ImmutableCommonDriverConfig(
            AuthMethod authMethod,
            SqlDialect sqlDialect,
            SerializationProtocol serializationProtocol,
            NetworkClientConfig networkClientConfig,
            @Nullable String restrictedTable,
            @Nullable String restrictedDataset,
            @Nullable String catalog,
            @Nullable String schema,
            @Nullable Branch branch,
            @Nullable Duration failOnReadDelay,
            boolean reversedCatalogSchema,
            boolean enableStatementTracing,
            boolean reloadableStreams,
            boolean enableV2QueryApi,
            boolean enableV2QueryApiCompression,
            @Nullable Integer numStreamsToBuffer,
            @Nullable HumanReadableByteCount maxStreamSizeMbToBuffer,
            boolean retryStreamsOnError) {
        this.authMethod = authMethod;
        this.sqlDialect = sqlDialect;
        this.serializationProtocol = serializationProtocol;
        this.networkClientConfig = networkClientConfig;
        this.restrictedTable = restrictedTable;
        this.restrictedDataset = restrictedDataset;
        this.catalog = catalog;
        this.schema = schema;
        this.branch = branch;
        this.failOnReadDelay = failOnReadDelay;
        this.initShim.reversedCatalogSchema(reversedCatalogSchema);
        this.initShim.enableStatementTracing(enableStatementTracing);
        this.initShim.reloadableStreams(reloadableStreams);
        this.initShim.enableV2QueryApi(enableV2QueryApi);
        this.initShim.enableV2QueryApiCompression(enableV2QueryApiCompression);
        this.numStreamsToBuffer = numStreamsToBuffer;
        this.maxStreamSizeMbToBuffer = maxStreamSizeMbToBuffer;
        this.initShim.retryStreamsOnError(retryStreamsOnError);
        this.reversedCatalogSchema = this.initShim.reversedCatalogSchema();
        this.enableStatementTracing = this.initShim.enableStatementTracing();
        this.reloadableStreams = this.initShim.reloadableStreams();
        this.enableV2QueryApi = this.initShim.enableV2QueryApi();
        this.enableV2QueryApiCompression = this.initShim.enableV2QueryApiCompression();
        this.retryStreamsOnError = this.initShim.retryStreamsOnError();
        this.clientApp = this.initShim.clientApp();
        this.initShim = null;
    }

    @Generated(from = "CommonDriverConfig", generator = "Immutables")
    private final class InitShim {
        private byte reversedCatalogSchemaBuildStage = STAGE_UNINITIALIZED;
        private boolean reversedCatalogSchema;

        boolean reversedCatalogSchema() {
            if (reversedCatalogSchemaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (reversedCatalogSchemaBuildStage == STAGE_UNINITIALIZED) {
                reversedCatalogSchemaBuildStage = STAGE_INITIALIZING;
                this.reversedCatalogSchema = ImmutableCommonDriverConfig.super.reversedCatalogSchema();
                reversedCatalogSchemaBuildStage = STAGE_INITIALIZED;
            }
            return this.reversedCatalogSchema;
        }

        void reversedCatalogSchema(boolean reversedCatalogSchema) {
            this.reversedCatalogSchema = reversedCatalogSchema;
            reversedCatalogSchemaBuildStage = STAGE_INITIALIZED;
        }

        private byte enableStatementTracingBuildStage = STAGE_UNINITIALIZED;
        private boolean enableStatementTracing;

        boolean enableStatementTracing() {
            if (enableStatementTracingBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (enableStatementTracingBuildStage == STAGE_UNINITIALIZED) {
                enableStatementTracingBuildStage = STAGE_INITIALIZING;
                this.enableStatementTracing = ImmutableCommonDriverConfig.super.enableStatementTracing();
                enableStatementTracingBuildStage = STAGE_INITIALIZED;
            }
            return this.enableStatementTracing;
        }

        void enableStatementTracing(boolean enableStatementTracing) {
            this.enableStatementTracing = enableStatementTracing;
            enableStatementTracingBuildStage = STAGE_INITIALIZED;
        }

        private byte reloadableStreamsBuildStage = STAGE_UNINITIALIZED;
        private boolean reloadableStreams;

        boolean reloadableStreams() {
            if (reloadableStreamsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (reloadableStreamsBuildStage == STAGE_UNINITIALIZED) {
                reloadableStreamsBuildStage = STAGE_INITIALIZING;
                this.reloadableStreams = ImmutableCommonDriverConfig.super.reloadableStreams();
                reloadableStreamsBuildStage = STAGE_INITIALIZED;
            }
            return this.reloadableStreams;
        }

        void reloadableStreams(boolean reloadableStreams) {
            this.reloadableStreams = reloadableStreams;
            reloadableStreamsBuildStage = STAGE_INITIALIZED;
        }

        private byte enableV2QueryApiBuildStage = STAGE_UNINITIALIZED;
        private boolean enableV2QueryApi;

        boolean enableV2QueryApi() {
            if (enableV2QueryApiBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (enableV2QueryApiBuildStage == STAGE_UNINITIALIZED) {
                enableV2QueryApiBuildStage = STAGE_INITIALIZING;
                this.enableV2QueryApi = ImmutableCommonDriverConfig.super.enableV2QueryApi();
                enableV2QueryApiBuildStage = STAGE_INITIALIZED;
            }
            return this.enableV2QueryApi;
        }

        void enableV2QueryApi(boolean enableV2QueryApi) {
            this.enableV2QueryApi = enableV2QueryApi;
            enableV2QueryApiBuildStage = STAGE_INITIALIZED;
        }

        private byte enableV2QueryApiCompressionBuildStage = STAGE_UNINITIALIZED;
        private boolean enableV2QueryApiCompression;

        boolean enableV2QueryApiCompression() {
            if (enableV2QueryApiCompressionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (enableV2QueryApiCompressionBuildStage == STAGE_UNINITIALIZED) {
                enableV2QueryApiCompressionBuildStage = STAGE_INITIALIZING;
                this.enableV2QueryApiCompression = ImmutableCommonDriverConfig.super.enableV2QueryApiCompression();
                enableV2QueryApiCompressionBuildStage = STAGE_INITIALIZED;
            }
            return this.enableV2QueryApiCompression;
        }

        void enableV2QueryApiCompression(boolean enableV2QueryApiCompression) {
            this.enableV2QueryApiCompression = enableV2QueryApiCompression;
            enableV2QueryApiCompressionBuildStage = STAGE_INITIALIZED;
        }

        private byte retryStreamsOnErrorBuildStage = STAGE_UNINITIALIZED;
        private boolean retryStreamsOnError;

        boolean retryStreamsOnError() {
            if (retryStreamsOnErrorBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (retryStreamsOnErrorBuildStage == STAGE_UNINITIALIZED) {
                retryStreamsOnErrorBuildStage = STAGE_INITIALIZING;
                this.retryStreamsOnError = ImmutableCommonDriverConfig.super.retryStreamsOnError();
                retryStreamsOnErrorBuildStage = STAGE_INITIALIZED;
            }
            return this.retryStreamsOnError;
        }

        void retryStreamsOnError(boolean retryStreamsOnError) {
            this.retryStreamsOnError = retryStreamsOnError;
            retryStreamsOnErrorBuildStage = STAGE_INITIALIZED;
        }

        private byte clientAppBuildStage = STAGE_UNINITIALIZED;
        private ClientApp clientApp;

        ClientApp clientApp() {
            if (clientAppBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());

            if (clientAppBuildStage == STAGE_UNINITIALIZED) {
                clientAppBuildStage = STAGE_INITIALIZING;
                this.clientApp = Objects.requireNonNull(ImmutableCommonDriverConfig.super.clientApp(), "clientApp");
                clientAppBuildStage = STAGE_INITIALIZED;
            }
            return this.clientApp;
        }

        private String formatInitCycleMessage() {
            List<String> attributes = new ArrayList<>();
            if (reversedCatalogSchemaBuildStage == STAGE_INITIALIZING) attributes.add("reversedCatalogSchema");
            if (enableStatementTracingBuildStage == STAGE_INITIALIZING) attributes.add("enableStatementTracing");
            if (reloadableStreamsBuildStage == STAGE_INITIALIZING) attributes.add("reloadableStreams");
            if (enableV2QueryApiBuildStage == STAGE_INITIALIZING) attributes.add("enableV2QueryApi");
            if (enableV2QueryApiCompressionBuildStage == STAGE_INITIALIZING) attributes.add("enableV2QueryApiCompression");
            if (retryStreamsOnErrorBuildStage == STAGE_INITIALIZING) attributes.add("retryStreamsOnError");
            if (clientAppBuildStage == STAGE_INITIALIZING) attributes.add("clientApp");
            return "Cannot build CommonDriverConfig, attribute initializers form cycle " + attributes;
        }
    }

    private transient volatile InitShim initShim = new InitShim();

    /**
     * @return The value of the {@code authMethod} attribute
     */
    @Override
    public AuthMethod authMethod() {
        return authMethod;
    }

    /**
     * @return The value of the {@code sqlDialect} attribute
     */
    @Override
    public SqlDialect sqlDialect() {
        return sqlDialect;
    }

    /**
     * @return The value of the {@code serializationProtocol} attribute
     */
    @Override
    public SerializationProtocol serializationProtocol() {
        return serializationProtocol;
    }

    /**
     * @return The value of the {@code networkClientConfig} attribute
     */
    @Override
    public NetworkClientConfig networkClientConfig() {
        return networkClientConfig;
    }

    /**
     * @return The value of the {@code restrictedTable} attribute
     */
    @Override
    public Optional<String> restrictedTable() {
        return Optional.ofNullable(restrictedTable);
    }

    /**
     * @return The value of the {@code restrictedDataset} attribute
     */
    @Override
    public Optional<String> restrictedDataset() {
        return Optional.ofNullable(restrictedDataset);
    }

    /**
     * @return The value of the {@code catalog} attribute
     */
    @Override
    public Optional<String> catalog() {
        return Optional.ofNullable(catalog);
    }

    /**
     * @return The value of the {@code schema} attribute
     */
    @Override
    public Optional<String> schema() {
        return Optional.ofNullable(schema);
    }

    /**
     * @return The value of the {@code branch} attribute
     */
    @Override
    public Optional<Branch> branch() {
        return Optional.ofNullable(branch);
    }

    /**
     * @return The value of the {@code failOnReadDelay} attribute
     */
    @Override
    public Optional<Duration> failOnReadDelay() {
        return Optional.ofNullable(failOnReadDelay);
    }

    /**
     * @return The value of the {@code reversedCatalogSchema} attribute
     */
    @Override
    public boolean reversedCatalogSchema() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.reversedCatalogSchema()
            : this.reversedCatalogSchema;
    }

    /**
     * @return The value of the {@code enableStatementTracing} attribute
     */
    @Override
    public boolean enableStatementTracing() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.enableStatementTracing()
            : this.enableStatementTracing;
    }

    /**
     * @return The value of the {@code reloadableStreams} attribute
     */
    @Override
    public boolean reloadableStreams() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.reloadableStreams()
            : this.reloadableStreams;
    }

    /**
     * @return The value of the {@code enableV2QueryApi} attribute
     */
    @Override
    public boolean enableV2QueryApi() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.enableV2QueryApi()
            : this.enableV2QueryApi;
    }

    /**
     * @return The value of the {@code enableV2QueryApiCompression} attribute
     */
    @Override
    public boolean enableV2QueryApiCompression() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.enableV2QueryApiCompression()
            : this.enableV2QueryApiCompression;
    }

    /**
     * @return The value of the {@code numStreamsToBuffer} attribute
     */
    @Override
    public Optional<Integer> numStreamsToBuffer() {
        return Optional.ofNullable(numStreamsToBuffer);
    }

    /**
     * @return The value of the {@code maxStreamSizeMbToBuffer} attribute
     */
    @Override
    public Optional<HumanReadableByteCount> maxStreamSizeMbToBuffer() {
        return Optional.ofNullable(maxStreamSizeMbToBuffer);
    }

    /**
     * @return The value of the {@code retryStreamsOnError} attribute
     */
    @Override
    public boolean retryStreamsOnError() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.retryStreamsOnError()
            : this.retryStreamsOnError;
    }

    /**
     * @return The computed-at-construction value of the {@code clientApp} attribute
     */
    @Override
    public ClientApp clientApp() {
        InitShim shim = this.initShim;
        return shim != null
            ? shim.clientApp()
            : this.clientApp;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#authMethod() authMethod} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for authMethod
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withAuthMethod(AuthMethod value) {
        if (this.authMethod == value) return this;
        AuthMethod newValue = Objects.requireNonNull(value, "authMethod");
        return validate(new ImmutableCommonDriverConfig(
            newValue,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#sqlDialect() sqlDialect} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sqlDialect
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withSqlDialect(SqlDialect value) {
        if (this.sqlDialect == value) return this;
        SqlDialect newValue = Objects.requireNonNull(value, "sqlDialect");
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            newValue,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#serializationProtocol() serializationProtocol} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for serializationProtocol
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withSerializationProtocol(SerializationProtocol value) {
        if (this.serializationProtocol == value) return this;
        SerializationProtocol newValue = Objects.requireNonNull(value, "serializationProtocol");
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            newValue,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#networkClientConfig() networkClientConfig} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for networkClientConfig
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withNetworkClientConfig(NetworkClientConfig value) {
        if (this.networkClientConfig == value) return this;
        NetworkClientConfig newValue = Objects.requireNonNull(value, "networkClientConfig");
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            newValue,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#restrictedTable() restrictedTable} attribute.
     * @param value The value for restrictedTable
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withRestrictedTable(String value) {
        String newValue = Objects.requireNonNull(value, "restrictedTable");
        if (Objects.equals(this.restrictedTable, newValue)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            newValue,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#restrictedTable() restrictedTable} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for restrictedTable
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withRestrictedTable(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.restrictedTable, value)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            value,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#restrictedDataset() restrictedDataset} attribute.
     * @param value The value for restrictedDataset
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withRestrictedDataset(String value) {
        String newValue = Objects.requireNonNull(value, "restrictedDataset");
        if (Objects.equals(this.restrictedDataset, newValue)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            newValue,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#restrictedDataset() restrictedDataset} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for restrictedDataset
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withRestrictedDataset(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.restrictedDataset, value)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            value,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#catalog() catalog} attribute.
     * @param value The value for catalog
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withCatalog(String value) {
        String newValue = Objects.requireNonNull(value, "catalog");
        if (Objects.equals(this.catalog, newValue)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            newValue,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#catalog() catalog} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for catalog
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withCatalog(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.catalog, value)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            value,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#schema() schema} attribute.
     * @param value The value for schema
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withSchema(String value) {
        String newValue = Objects.requireNonNull(value, "schema");
        if (Objects.equals(this.schema, newValue)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            newValue,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#schema() schema} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for schema
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withSchema(Optional<String> optional) {
        String value = optional.orElse(null);
        if (Objects.equals(this.schema, value)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            value,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#branch() branch} attribute.
     * @param value The value for branch
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withBranch(Branch value) {
        Branch newValue = Objects.requireNonNull(value, "branch");
        if (this.branch == newValue) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            newValue,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#branch() branch} attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for branch
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withBranch(Optional<? extends Branch> optional) {
        Branch value = optional.orElse(null);
        if (this.branch == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            value,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#failOnReadDelay() failOnReadDelay} attribute.
     * @param value The value for failOnReadDelay
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withFailOnReadDelay(Duration value) {
        Duration newValue = Objects.requireNonNull(value, "failOnReadDelay");
        if (this.failOnReadDelay == newValue) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            newValue,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#failOnReadDelay() failOnReadDelay} attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for failOnReadDelay
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withFailOnReadDelay(Optional<? extends Duration> optional) {
        Duration value = optional.orElse(null);
        if (this.failOnReadDelay == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            value,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#reversedCatalogSchema() reversedCatalogSchema} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for reversedCatalogSchema
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withReversedCatalogSchema(boolean value) {
        if (this.reversedCatalogSchema == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            value,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#enableStatementTracing() enableStatementTracing} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for enableStatementTracing
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withEnableStatementTracing(boolean value) {
        if (this.enableStatementTracing == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            value,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#reloadableStreams() reloadableStreams} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for reloadableStreams
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withReloadableStreams(boolean value) {
        if (this.reloadableStreams == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            value,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#enableV2QueryApi() enableV2QueryApi} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for enableV2QueryApi
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withEnableV2QueryApi(boolean value) {
        if (this.enableV2QueryApi == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            value,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#enableV2QueryApiCompression() enableV2QueryApiCompression} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for enableV2QueryApiCompression
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withEnableV2QueryApiCompression(boolean value) {
        if (this.enableV2QueryApiCompression == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            value,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#numStreamsToBuffer() numStreamsToBuffer} attribute.
     * @param value The value for numStreamsToBuffer
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withNumStreamsToBuffer(int value) {
        Integer newValue = value;
        if (Objects.equals(this.numStreamsToBuffer, newValue)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            newValue,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#numStreamsToBuffer() numStreamsToBuffer} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for numStreamsToBuffer
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withNumStreamsToBuffer(Optional<Integer> optional) {
        Integer value = optional.orElse(null);
        if (Objects.equals(this.numStreamsToBuffer, value)) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            value,
            this.maxStreamSizeMbToBuffer,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link CommonDriverConfig#maxStreamSizeMbToBuffer() maxStreamSizeMbToBuffer} attribute.
     * @param value The value for maxStreamSizeMbToBuffer
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withMaxStreamSizeMbToBuffer(HumanReadableByteCount value) {
        HumanReadableByteCount newValue = Objects.requireNonNull(value, "maxStreamSizeMbToBuffer");
        if (this.maxStreamSizeMbToBuffer == newValue) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            newValue,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link CommonDriverConfig#maxStreamSizeMbToBuffer() maxStreamSizeMbToBuffer} attribute.
     * A shallow reference equality check on the inner value is used to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maxStreamSizeMbToBuffer
     * @return A modified copy of {@code this} object
     */
    public final ImmutableCommonDriverConfig withMaxStreamSizeMbToBuffer(Optional<? extends HumanReadableByteCount> optional) {
        HumanReadableByteCount value = optional.orElse(null);
        if (this.maxStreamSizeMbToBuffer == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            value,
            this.retryStreamsOnError));
    }

    /**
     * Copy the current immutable object by setting a value for the {@link CommonDriverConfig#retryStreamsOnError() retryStreamsOnError} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for retryStreamsOnError
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableCommonDriverConfig withRetryStreamsOnError(boolean value) {
        if (this.retryStreamsOnError == value) return this;
        return validate(new ImmutableCommonDriverConfig(
            this.authMethod,
            this.sqlDialect,
            this.serializationProtocol,
            this.networkClientConfig,
            this.restrictedTable,
            this.restrictedDataset,
            this.catalog,
            this.schema,
            this.branch,
            this.failOnReadDelay,
            this.reversedCatalogSchema,
            this.enableStatementTracing,
            this.reloadableStreams,
            this.enableV2QueryApi,
            this.enableV2QueryApiCompression,
            this.numStreamsToBuffer,
            this.maxStreamSizeMbToBuffer,
            value));
    }

    /**
     * This instance is equal to all instances of {@code ImmutableCommonDriverConfig} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableCommonDriverConfig
            && equalsByValue((ImmutableCommonDriverConfig) another);
    }

    private boolean equalsByValue(ImmutableCommonDriverConfig another) {
        return authMethod.equals(another.authMethod)
            && sqlDialect.equals(another.sqlDialect)
            && serializationProtocol.equals(another.serializationProtocol)
            && networkClientConfig.equals(another.networkClientConfig)
            && Objects.equals(restrictedTable, another.restrictedTable)
            && Objects.equals(restrictedDataset, another.restrictedDataset)
            && Objects.equals(catalog, another.catalog)
            && Objects.equals(schema, another.schema)
            && Objects.equals(branch, another.branch)
            && Objects.equals(failOnReadDelay, another.failOnReadDelay)
            && reversedCatalogSchema == another.reversedCatalogSchema
            && enableStatementTracing == another.enableStatementTracing
            && reloadableStreams == another.reloadableStreams
            && enableV2QueryApi == another.enableV2QueryApi
            && enableV2QueryApiCompression == another.enableV2QueryApiCompression
            && Objects.equals(numStreamsToBuffer, another.numStreamsToBuffer)
            && Objects.equals(maxStreamSizeMbToBuffer, another.maxStreamSizeMbToBuffer)
            && retryStreamsOnError == another.retryStreamsOnError
            && clientApp.equals(another.clientApp);
    }

    /**
     * Computes a hash code from attributes: {@code authMethod}, {@code sqlDialect}, {@code serializationProtocol}, {@code networkClientConfig}, {@code restrictedTable}, {@code restrictedDataset}, {@code catalog}, {@code schema}, {@code branch}, {@code failOnReadDelay}, {@code reversedCatalogSchema}, {@code enableStatementTracing}, {@code reloadableStreams}, {@code enableV2QueryApi}, {@code enableV2QueryApiCompression}, {@code numStreamsToBuffer}, {@code maxStreamSizeMbToBuffer}, {@code retryStreamsOnError}, {@code clientApp}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + authMethod.hashCode();
        h += (h << 5) + sqlDialect.hashCode();
        h += (h << 5) + serializationProtocol.hashCode();
        h += (h << 5) + networkClientConfig.hashCode();
        h += (h << 5) + Objects.hashCode(restrictedTable);
        h += (h << 5) + Objects.hashCode(restrictedDataset);
        h += (h << 5) + Objects.hashCode(catalog);
        h += (h << 5) + Objects.hashCode(schema);
        h += (h << 5) + Objects.hashCode(branch);
        h += (h << 5) + Objects.hashCode(failOnReadDelay);
        h += (h << 5) + Booleans.hashCode(reversedCatalogSchema);
        h += (h << 5) + Booleans.hashCode(enableStatementTracing);
        h += (h << 5) + Booleans.hashCode(reloadableStreams);
        h += (h << 5) + Booleans.hashCode(enableV2QueryApi);
        h += (h << 5) + Booleans.hashCode(enableV2QueryApiCompression);
        h += (h << 5) + Objects.hashCode(numStreamsToBuffer);
        h += (h << 5) + Objects.hashCode(maxStreamSizeMbToBuffer);
        h += (h << 5) + Booleans.hashCode(retryStreamsOnError);
        h += (h << 5) + clientApp.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code CommonDriverConfig} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("CommonDriverConfig")
            .omitNullValues()
            .add("authMethod", authMethod)
            .add("sqlDialect", sqlDialect)
            .add("serializationProtocol", serializationProtocol)
            .add("networkClientConfig", networkClientConfig)
            .add("restrictedTable", restrictedTable)
            .add("restrictedDataset", restrictedDataset)
            .add("catalog", catalog)
            .add("schema", schema)
            .add("branch", branch)
            .add("failOnReadDelay", failOnReadDelay)
            .add("reversedCatalogSchema", reversedCatalogSchema)
            .add("enableStatementTracing", enableStatementTracing)
            .add("reloadableStreams", reloadableStreams)
            .add("enableV2QueryApi", enableV2QueryApi)
            .add("enableV2QueryApiCompression", enableV2QueryApiCompression)
            .add("numStreamsToBuffer", numStreamsToBuffer)
            .add("maxStreamSizeMbToBuffer", maxStreamSizeMbToBuffer)
            .add("retryStreamsOnError", retryStreamsOnError)
            .add("clientApp", clientApp)
            .toString();
    }

    private static ImmutableCommonDriverConfig validate(ImmutableCommonDriverConfig instance) {
        instance.check();
        return instance;
    }

    /**
     * Creates an immutable copy of a {@link CommonDriverConfig} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable CommonDriverConfig instance
     */
    public static ImmutableCommonDriverConfig copyOf(CommonDriverConfig instance) {
        if (instance instanceof ImmutableCommonDriverConfig) {
            return (ImmutableCommonDriverConfig) instance;
        }
        return new CommonDriverConfig.Builder()
            .from(instance)
            .build();
    }

    /**
     * Builds instances of type {@link ImmutableCommonDriverConfig ImmutableCommonDriverConfig}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "CommonDriverConfig", generator = "Immutables")
    @NotThreadSafe
    public static class Builder {
        private static final long INIT_BIT_AUTH_METHOD = 0x1L;
        private static final long INIT_BIT_SQL_DIALECT = 0x2L;
        private static final long INIT_BIT_SERIALIZATION_PROTOCOL = 0x4L;
        private static final long INIT_BIT_NETWORK_CLIENT_CONFIG = 0x8L;
        private static final long OPT_BIT_REVERSED_CATALOG_SCHEMA = 0x1L;
        private static final long OPT_BIT_ENABLE_STATEMENT_TRACING = 0x2L;
        private static final long OPT_BIT_RELOADABLE_STREAMS = 0x4L;
        private static final long OPT_BIT_ENABLE_V2_QUERY_API = 0x8L;
        private static final long OPT_BIT_ENABLE_V2_QUERY_API_COMPRESSION = 0x10L;
        private static final long OPT_BIT_RETRY_STREAMS_ON_ERROR = 0x20L;
        private long initBits = 0xfL;
        private long optBits;

        private @Nullable AuthMethod authMethod;
        private @Nullable SqlDialect sqlDialect;
        private @Nullable SerializationProtocol serializationProtocol;
        private @Nullable NetworkClientConfig networkClientConfig;
        private @Nullable String restrictedTable;
        private @Nullable String restrictedDataset;
        private @Nullable String catalog;
        private @Nullable String schema;
        private @Nullable Branch branch;
        private @Nullable Duration failOnReadDelay;
        private boolean reversedCatalogSchema;
        private boolean enableStatementTracing;
        private boolean reloadableStreams;
        private boolean enableV2QueryApi;
        private boolean enableV2QueryApiCompression;
        private @Nullable Integer numStreamsToBuffer;
        private @Nullable HumanReadableByteCount maxStreamSizeMbToBuffer;
        private boolean retryStreamsOnError;

        /**
         * Creates a builder for {@link ImmutableCommonDriverConfig ImmutableCommonDriverConfig} instances.
         * Only the subclass {@code CommonDriverConfig.Builder} may be instantiated.
         * <pre>
         * new CommonDriverConfig.Builder()
         *    .authMethod(com.palantir.foundry.sql.driver.auth.AuthMethod) // required {@link CommonDriverConfig#authMethod() authMethod}
         *    .sqlDialect(com.palantir.foundry.sql.api.SqlDialect) // required {@link CommonDriverConfig#sqlDialect() sqlDialect}
         *    .serializationProtocol(com.palantir.foundry.sql.api.SerializationProtocol) // required {@link CommonDriverConfig#serializationProtocol() serializationProtocol}
         *    .networkClientConfig(com.palantir.foundry.sql.driver.config.NetworkClientConfig) // required {@link CommonDriverConfig#networkClientConfig() networkClientConfig}
         *    .restrictedTable(String) // optional {@link CommonDriverConfig#restrictedTable() restrictedTable}
         *    .restrictedDataset(String) // optional {@link CommonDriverConfig#restrictedDataset() restrictedDataset}
         *    .catalog(String) // optional {@link CommonDriverConfig#catalog() catalog}
         *    .schema(String) // optional {@link CommonDriverConfig#schema() schema}
         *    .branch(com.palantir.foundry.sql.api.types.Branch) // optional {@link CommonDriverConfig#branch() branch}
         *    .failOnReadDelay(java.time.Duration) // optional {@link CommonDriverConfig#failOnReadDelay() failOnReadDelay}
         *    .reversedCatalogSchema(boolean) // optional {@link CommonDriverConfig#reversedCatalogSchema() reversedCatalogSchema}
         *    .enableStatementTracing(boolean) // optional {@link CommonDriverConfig#enableStatementTracing() enableStatementTracing}
         *    .reloadableStreams(boolean) // optional {@link CommonDriverConfig#reloadableStreams() reloadableStreams}
         *    .enableV2QueryApi(boolean) // optional {@link CommonDriverConfig#enableV2QueryApi() enableV2QueryApi}
         *    .enableV2QueryApiCompression(boolean) // optional {@link CommonDriverConfig#enableV2QueryApiCompression() enableV2QueryApiCompression}
         *    .numStreamsToBuffer(int) // optional {@link CommonDriverConfig#numStreamsToBuffer() numStreamsToBuffer}
         *    .maxStreamSizeMbToBuffer(HumanReadableByteCount) // optional {@link CommonDriverConfig#maxStreamSizeMbToBuffer() maxStreamSizeMbToBuffer}
         *    .retryStreamsOnError(boolean) // optional {@link CommonDriverConfig#retryStreamsOnError() retryStreamsOnError}
         *    .build();
         * </pre>
         */
        public Builder() {
            if (!(this instanceof CommonDriverConfig.Builder)) {
                throw new UnsupportedOperationException("Use: new CommonDriverConfig.Builder()");
            }
        }

        /**
         * Fill a builder with attribute values from the provided {@code CommonDriverConfig} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder from(CommonDriverConfig instance) {
            Objects.requireNonNull(instance, "instance");
            authMethod(instance.authMethod());
            sqlDialect(instance.sqlDialect());
            serializationProtocol(instance.serializationProtocol());
            networkClientConfig(instance.networkClientConfig());
            java.util.Optional<String> restrictedTableOptional = instance.restrictedTable();
            if (restrictedTableOptional.isPresent()) {
                restrictedTable(restrictedTableOptional);
            }
            java.util.Optional<String> restrictedDatasetOptional = instance.restrictedDataset();
            if (restrictedDatasetOptional.isPresent()) {
                restrictedDataset(restrictedDatasetOptional);
            }
            java.util.Optional<String> catalogOptional = instance.catalog();
            if (catalogOptional.isPresent()) {
                catalog(catalogOptional);
            }
            java.util.Optional<String> schemaOptional = instance.schema();
            if (schemaOptional.isPresent()) {
                schema(schemaOptional);
            }
            java.util.Optional<Branch> branchOptional = instance.branch();
            if (branchOptional.isPresent()) {
                branch(branchOptional);
            }
            java.util.Optional<Duration> failOnReadDelayOptional = instance.failOnReadDelay();
            if (failOnReadDelayOptional.isPresent()) {
                failOnReadDelay(failOnReadDelayOptional);
            }
            reversedCatalogSchema(instance.reversedCatalogSchema());
            enableStatementTracing(instance.enableStatementTracing());
            reloadableStreams(instance.reloadableStreams());
            enableV2QueryApi(instance.enableV2QueryApi());
            enableV2QueryApiCompression(instance.enableV2QueryApiCompression());
            java.util.Optional<Integer> numStreamsToBufferOptional = instance.numStreamsToBuffer();
            if (numStreamsToBufferOptional.isPresent()) {
                numStreamsToBuffer(numStreamsToBufferOptional);
            }
            java.util.Optional<HumanReadableByteCount> maxStreamSizeMbToBufferOptional = instance.maxStreamSizeMbToBuffer();
            if (maxStreamSizeMbToBufferOptional.isPresent()) {
                maxStreamSizeMbToBuffer(maxStreamSizeMbToBufferOptional);
            }
            retryStreamsOnError(instance.retryStreamsOnError());
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#authMethod() authMethod} attribute.
         * @param authMethod The value for authMethod 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder authMethod(AuthMethod authMethod) {
            this.authMethod = Objects.requireNonNull(authMethod, "authMethod");
            initBits &= ~INIT_BIT_AUTH_METHOD;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#sqlDialect() sqlDialect} attribute.
         * @param sqlDialect The value for sqlDialect 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder sqlDialect(SqlDialect sqlDialect) {
            this.sqlDialect = Objects.requireNonNull(sqlDialect, "sqlDialect");
            initBits &= ~INIT_BIT_SQL_DIALECT;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#serializationProtocol() serializationProtocol} attribute.
         * @param serializationProtocol The value for serializationProtocol 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder serializationProtocol(SerializationProtocol serializationProtocol) {
            this.serializationProtocol = Objects.requireNonNull(serializationProtocol, "serializationProtocol");
            initBits &= ~INIT_BIT_SERIALIZATION_PROTOCOL;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#networkClientConfig() networkClientConfig} attribute.
         * @param networkClientConfig The value for networkClientConfig 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder networkClientConfig(NetworkClientConfig networkClientConfig) {
            this.networkClientConfig = Objects.requireNonNull(networkClientConfig, "networkClientConfig");
            initBits &= ~INIT_BIT_NETWORK_CLIENT_CONFIG;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#restrictedTable() restrictedTable} to restrictedTable.
         * @param restrictedTable The value for restrictedTable
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder restrictedTable(String restrictedTable) {
            this.restrictedTable = Objects.requireNonNull(restrictedTable, "restrictedTable");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#restrictedTable() restrictedTable} to restrictedTable.
         * @param restrictedTable The value for restrictedTable
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder restrictedTable(Optional<String> restrictedTable) {
            this.restrictedTable = restrictedTable.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#restrictedDataset() restrictedDataset} to restrictedDataset.
         * @param restrictedDataset The value for restrictedDataset
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder restrictedDataset(String restrictedDataset) {
            this.restrictedDataset = Objects.requireNonNull(restrictedDataset, "restrictedDataset");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#restrictedDataset() restrictedDataset} to restrictedDataset.
         * @param restrictedDataset The value for restrictedDataset
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder restrictedDataset(Optional<String> restrictedDataset) {
            this.restrictedDataset = restrictedDataset.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#catalog() catalog} to catalog.
         * @param catalog The value for catalog
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder catalog(String catalog) {
            this.catalog = Objects.requireNonNull(catalog, "catalog");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#catalog() catalog} to catalog.
         * @param catalog The value for catalog
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder catalog(Optional<String> catalog) {
            this.catalog = catalog.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#schema() schema} to schema.
         * @param schema The value for schema
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder schema(String schema) {
            this.schema = Objects.requireNonNull(schema, "schema");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#schema() schema} to schema.
         * @param schema The value for schema
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder schema(Optional<String> schema) {
            this.schema = schema.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#branch() branch} to branch.
         * @param branch The value for branch
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder branch(Branch branch) {
            this.branch = Objects.requireNonNull(branch, "branch");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#branch() branch} to branch.
         * @param branch The value for branch
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder branch(Optional<? extends Branch> branch) {
            this.branch = branch.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#failOnReadDelay() failOnReadDelay} to failOnReadDelay.
         * @param failOnReadDelay The value for failOnReadDelay
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder failOnReadDelay(Duration failOnReadDelay) {
            this.failOnReadDelay = Objects.requireNonNull(failOnReadDelay, "failOnReadDelay");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#failOnReadDelay() failOnReadDelay} to failOnReadDelay.
         * @param failOnReadDelay The value for failOnReadDelay
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder failOnReadDelay(Optional<? extends Duration> failOnReadDelay) {
            this.failOnReadDelay = failOnReadDelay.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#reversedCatalogSchema() reversedCatalogSchema} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#reversedCatalogSchema() reversedCatalogSchema}.</em>
         * @param reversedCatalogSchema The value for reversedCatalogSchema 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder reversedCatalogSchema(boolean reversedCatalogSchema) {
            this.reversedCatalogSchema = reversedCatalogSchema;
            optBits |= OPT_BIT_REVERSED_CATALOG_SCHEMA;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#enableStatementTracing() enableStatementTracing} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#enableStatementTracing() enableStatementTracing}.</em>
         * @param enableStatementTracing The value for enableStatementTracing 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder enableStatementTracing(boolean enableStatementTracing) {
            this.enableStatementTracing = enableStatementTracing;
            optBits |= OPT_BIT_ENABLE_STATEMENT_TRACING;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#reloadableStreams() reloadableStreams} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#reloadableStreams() reloadableStreams}.</em>
         * @param reloadableStreams The value for reloadableStreams 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder reloadableStreams(boolean reloadableStreams) {
            this.reloadableStreams = reloadableStreams;
            optBits |= OPT_BIT_RELOADABLE_STREAMS;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#enableV2QueryApi() enableV2QueryApi} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#enableV2QueryApi() enableV2QueryApi}.</em>
         * @param enableV2QueryApi The value for enableV2QueryApi 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder enableV2QueryApi(boolean enableV2QueryApi) {
            this.enableV2QueryApi = enableV2QueryApi;
            optBits |= OPT_BIT_ENABLE_V2_QUERY_API;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#enableV2QueryApiCompression() enableV2QueryApiCompression} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#enableV2QueryApiCompression() enableV2QueryApiCompression}.</em>
         * @param enableV2QueryApiCompression The value for enableV2QueryApiCompression 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder enableV2QueryApiCompression(boolean enableV2QueryApiCompression) {
            this.enableV2QueryApiCompression = enableV2QueryApiCompression;
            optBits |= OPT_BIT_ENABLE_V2_QUERY_API_COMPRESSION;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#numStreamsToBuffer() numStreamsToBuffer} to numStreamsToBuffer.
         * @param numStreamsToBuffer The value for numStreamsToBuffer
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder numStreamsToBuffer(int numStreamsToBuffer) {
            this.numStreamsToBuffer = numStreamsToBuffer;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#numStreamsToBuffer() numStreamsToBuffer} to numStreamsToBuffer.
         * @param numStreamsToBuffer The value for numStreamsToBuffer
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder numStreamsToBuffer(Optional<Integer> numStreamsToBuffer) {
            this.numStreamsToBuffer = numStreamsToBuffer.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#maxStreamSizeMbToBuffer() maxStreamSizeMbToBuffer} to maxStreamSizeMbToBuffer.
         * @param maxStreamSizeMbToBuffer The value for maxStreamSizeMbToBuffer
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder maxStreamSizeMbToBuffer(HumanReadableByteCount maxStreamSizeMbToBuffer) {
            this.maxStreamSizeMbToBuffer = Objects.requireNonNull(maxStreamSizeMbToBuffer, "maxStreamSizeMbToBuffer");
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the optional value {@link CommonDriverConfig#maxStreamSizeMbToBuffer() maxStreamSizeMbToBuffer} to maxStreamSizeMbToBuffer.
         * @param maxStreamSizeMbToBuffer The value for maxStreamSizeMbToBuffer
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder maxStreamSizeMbToBuffer(Optional<? extends HumanReadableByteCount> maxStreamSizeMbToBuffer) {
            this.maxStreamSizeMbToBuffer = maxStreamSizeMbToBuffer.orElse(null);
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Initializes the value for the {@link CommonDriverConfig#retryStreamsOnError() retryStreamsOnError} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link CommonDriverConfig#retryStreamsOnError() retryStreamsOnError}.</em>
         * @param retryStreamsOnError The value for retryStreamsOnError 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue
        public final CommonDriverConfig.Builder retryStreamsOnError(boolean retryStreamsOnError) {
            this.retryStreamsOnError = retryStreamsOnError;
            optBits |= OPT_BIT_RETRY_STREAMS_ON_ERROR;
            return (CommonDriverConfig.Builder) this;
        }

        /**
         * Builds a new {@link ImmutableCommonDriverConfig ImmutableCommonDriverConfig}.
         * @return An immutable instance of CommonDriverConfig
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableCommonDriverConfig build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return ImmutableCommonDriverConfig.validate(new ImmutableCommonDriverConfig(this));
        }

        private boolean reversedCatalogSchemaIsSet() {
            return (optBits & OPT_BIT_REVERSED_CATALOG_SCHEMA) != 0;
        }

        private boolean enableStatementTracingIsSet() {
            return (optBits & OPT_BIT_ENABLE_STATEMENT_TRACING) != 0;
        }

        private boolean reloadableStreamsIsSet() {
            return (optBits & OPT_BIT_RELOADABLE_STREAMS) != 0;
        }

        private boolean enableV2QueryApiIsSet() {
            return (optBits & OPT_BIT_ENABLE_V2_QUERY_API) != 0;
        }

        private boolean enableV2QueryApiCompressionIsSet() {
            return (optBits & OPT_BIT_ENABLE_V2_QUERY_API_COMPRESSION) != 0;
        }

        private boolean retryStreamsOnErrorIsSet() {
            return (optBits & OPT_BIT_RETRY_STREAMS_ON_ERROR) != 0;
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_AUTH_METHOD) != 0) attributes.add("authMethod");
            if ((initBits & INIT_BIT_SQL_DIALECT) != 0) attributes.add("sqlDialect");
            if ((initBits & INIT_BIT_SERIALIZATION_PROTOCOL) != 0) attributes.add("serializationProtocol");
            if ((initBits & INIT_BIT_NETWORK_CLIENT_CONFIG) != 0) attributes.add("networkClientConfig");
            return "Cannot build CommonDriverConfig, some of required attributes are not set " + attributes;
        }
    }
}
