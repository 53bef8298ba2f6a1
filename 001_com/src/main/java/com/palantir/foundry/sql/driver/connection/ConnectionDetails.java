package com.palantir.foundry.sql.driver.connection;

import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.foundry.sql.driver.config.CommonDriverConfig;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.palantir.conjure.java.lib.SafeLong;

/**
 * What the query managers need to know about one connection: its id (for logs) and the query
 * settings taken from the driver config.
 */
public final class ConnectionDetails {
    private final UUID id;
    private final List<Branch> fallbackBranchIds;
    private final SerializationProtocol serializationProtocol;
    private final Optional<Duration> failOnReadDelay;
    private final boolean reloadableStreams;

    private ConnectionDetails(
            UUID id,
            List<Branch> fallbackBranchIds,
            SerializationProtocol serializationProtocol,
            Optional<Duration> failOnReadDelay,
            boolean reloadableStreams) {
        this.id = id;
        this.fallbackBranchIds = fallbackBranchIds;
        this.serializationProtocol = serializationProtocol;
        this.failOnReadDelay = failOnReadDelay;
        this.reloadableStreams = reloadableStreams;
    }

    /** A new connection with a random id. */
    public static ConnectionDetails create(CommonDriverConfig config) {
        return new ConnectionDetails(
                UUID.randomUUID(),
                config.branch().map(List::of).orElseGet(List::of),
                config.serializationProtocol(),
                config.failOnReadDelay(),
                config.reloadableStreams());
    }

    public UUID id() {
        return id;
    }

    /** The branch setting, if any; queries read from it where the dataset has it. */
    public List<Branch> fallbackBranchIds() {
        return fallbackBranchIds;
    }

    public SerializationProtocol serializationProtocol() {
        return serializationProtocol;
    }

    /** No setting gives a query timeout, so the server's own applies. */
    public Optional<SafeLong> queryTimeoutMillis() {
        return Optional.empty();
    }

    public Optional<Duration> failOnReadDelay() {
        return failOnReadDelay;
    }

    public boolean reloadableStreams() {
        return reloadableStreams;
    }
}
