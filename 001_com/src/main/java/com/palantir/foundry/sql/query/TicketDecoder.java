/*
 * Turns a downloaded ticket stream into an ArrowTicketStream tagged with the query id read from
 * the ticket. decode checks a one-byte marker, then wraps the rest of the stream, and it closes
 * the stream itself if anything fails. The id lookup never fails: any problem yields the "unknown"
 * id.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.Ticket;
import com.palantir.logsafe.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.tracing.CloseableTracer;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.commons.io.IOUtils;
import org.immutables.value.Value;

public final class TicketDecoder {
    private static final Logger log = LoggerFactory.getLogger(TicketDecoder.class);
    private static final ObjectMapper mapper = ObjectMappers.newSmileClientObjectMapper();
    private static final QueryId UNKNOWN_QUERY_ID = QueryId.of("unknown");
    private static final String V1_CLAIM = "v1";
    private final BufferAllocator allocator;
    private final ZoneId zoneId;

    public TicketDecoder(BufferAllocator allocator, ZoneId zoneId) {
        this.allocator = allocator;
        this.zoneId = zoneId;
    }

    @SuppressWarnings("ReturnValueIgnored")
    public DecodedTicketStream decode(Ticket ticket, InputStream is) throws IOException {
        try {
            try (CloseableTracer ignore = CloseableTracer.startSpan("foundry-sql-driver: load-stream")) {
                // read consumes the marker byte, so the Arrow reader starts after it; an empty
                // stream returns -1 and fails the check.
                Preconditions.checkState(is.read() == 'A', "Expected arrow stream");
                return new ArrowTicketStream(getQueryId(ticket), allocator, is, zoneId);
            }
        } catch (Exception e) {
            // On failure the stream is closed here, because no ArrowTicketStream owns it yet, and
            // any error from closing is attached to the original exception as a suppressed one.
            IOUtils.closeQuietly(is, (IOException e2) -> {
                e.addSuppressed(e2);
            });
            throw e;
        }
    }

    private static QueryId getQueryId(Ticket ticket) {
        try {
            // JWT.decode only parses the token and does not check its signature. A missing v1
            // claim gives null and therefore the unknown id, and any parse, Base64 or Smile error
            // is logged and also yields unknown.
            DecodedJWT jwt = JWT.decode(ticket.get());
            String claim = jwt.getClaim(V1_CLAIM).asString();
            if (claim == null) {
                return UNKNOWN_QUERY_ID;
            }
            TicketContent content = mapper.readValue(Base64.getDecoder().decode(claim), TicketContent.class);
            return content.queryId();
        } catch (Exception e) {
            log.warn("Unable to decode ticket", e);
            return UNKNOWN_QUERY_ID;
        }
    }

    @Value.Immutable
    @JsonDeserialize(as = ImmutableTicketContent.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    interface TicketContent {
        QueryId queryId();
    }
}
