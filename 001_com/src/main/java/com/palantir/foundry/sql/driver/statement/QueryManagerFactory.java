package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.clients.ServiceClients;
import com.palantir.foundry.sql.driver.config.CommonDriverConfig;
import com.palantir.foundry.sql.driver.connection.ConnectionDetails;
import com.palantir.foundry.sql.driver.logging.RemoteLogger;
import com.palantir.foundry.sql.driver.schema.TimezoneConverter;
import com.palantir.foundry.sql.query.FoundrySqlClient;

import java.time.ZoneId;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;

/** Chooses the query manager of a connection: V2 (the default) or V1 when {@code EnableV2QueryApi=false}. */
public final class QueryManagerFactory {
    /** One allocator for all V2 results in the process; each result stream takes a child of it. */
    private static final BufferAllocator ALLOCATOR = new RootAllocator();

    private QueryManagerFactory() {}

    public static QueryManager get(
            TokenSupplier tokenSupplier,
            ServiceClients serviceClients,
            ConnectionDetails connection,
            CommonDriverConfig config,
            TimezoneConverter timezoneConverter,
            ZoneId zoneId) {
        RemoteLogger remoteLogger = new RemoteLogger(serviceClients.logReceiver(), tokenSupplier::get);
        if (!config.enableV2QueryApi()) {
            return new DefaultQueryManager(
                    connection,
                    serviceClients.sqlQueryService(),
                    serviceClients.sqlQueryServiceAsync(),
                    serviceClients.sqlQueryServiceRetryable(),
                    remoteLogger,
                    timezoneConverter);
        }
        FoundrySqlClient client = new FoundrySqlClient(
                tokenSupplier::get,
                serviceClients.sqlQueryServiceV2(),
                DriverExecutors.ticketStreamBufferExecutor(),
                ALLOCATOR,
                config.enableV2QueryApiCompression(),
                config.numStreamsToBuffer(),
                config.maxStreamSizeMbToBuffer().map(size -> (int) Math.min(Integer.MAX_VALUE, size.toBytes())),
                config.retryStreamsOnError(),
                config.serializationProtocol(),
                config.sqlDialect(),
                connection.fallbackBranchIds(),
                zoneId);
        return new DefaultQueryManagerV2(connection, serviceClients.sqlQueryService(), client, remoteLogger);
    }
}
