/*
 * Turns a list of result tickets into a cursor of input streams fetched from the SQL query
 * service. The constructor builds an iterator of loaders, one for each ticket. When buffering is
 * enabled and there are several tickets, loaders are produced on the buffer executor, and small
 * tickets are read fully into memory ahead of use. Otherwise each loader opens its stream lazily.
 * Callers advance with next() and then call loadCurrent with a row offset.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.SqlQueryServiceV2Blocking;
import com.palantir.foundry.sql.api.Ticket;
import com.palantir.foundry.sql.api.TicketInfo;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.google.common.io.ByteStreams;
import com.palantir.common.streams.MoreStreams;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tracing.DeferredTracer;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.immutables.value.Value;

final class TicketDownloader implements AutoCloseable {
    private static final Logger log = DriverLoggerFactory.getLogger(TicketDownloader.class);
    /**
     * Number of buffering attempts in total, not extra retries, with this pause between them.
     */
    private static final int RETRY_COUNT = 3;
    private static final Duration RETRY_SLEEP_DURATION = Duration.ofSeconds(3);
    private final Supplier<AuthHeader> authHeader;
    private final SqlQueryServiceV2Blocking client;
    private final boolean compress;
    private final int maxStreamSizeToBuffer;
    private final DeferredTracer queryTrace;
    /**
     * Iterator of loaders built once in the constructor. It is null after close.
     */
    private Iterator<StreamLoader> ticketStreams;
    /**
     * Loader chosen by the last successful next(), and null before it.
     */
    private TicketDownloader.StreamLoader current = null;

    TicketDownloader(
            Supplier<AuthHeader> authHeader,
            SqlQueryServiceV2Blocking client,
            Executor bufferExecutor,
            List<TicketInfo> tickets,
            boolean compress,
            Optional<Integer> streamsToBuffer,
            Optional<Integer> maxStreamSizeToBuffer) {
        this.authHeader = authHeader;
        this.client = client;
        this.compress = compress;
        // With no limit given, any ticket whose size estimate fits below Integer.MAX_VALUE can be
        // buffered.
        this.maxStreamSizeToBuffer = maxStreamSizeToBuffer.orElse(Integer.MAX_VALUE);
        this.queryTrace = new DeferredTracer("foundry-sql-driver: load-stream");
        // Buffering needs a positive count and at least two tickets. It runs
        // bufferStreamIfWithinLimit on bufferExecutor with up to streamsToBuffer in flight.
        if (streamsToBuffer.isPresent() && streamsToBuffer.get() > 0 && tickets.size() > 1) {
            this.ticketStreams = MoreStreams.blockingStreamWithParallelism(
                    tickets.stream(),
                    this::bufferStreamIfWithinLimit,
                    bufferExecutor,
                    streamsToBuffer.get()).iterator();
        } else {
            this.ticketStreams =
                    tickets.stream().map(this::getStreamSupplier).iterator();
        }
    }

    /**
     * Fails the null check once close has run, and returns false once every ticket is used.
     */
    boolean next() {
        if (Preconditions.checkArgumentNotNull(this.ticketStreams).hasNext()) {
            this.current = this.ticketStreams.next();
            return true;
        }
        return false;
    }

    /**
     * Calls the current loader inside the deferred trace, so next() must have returned true first.
     * The row is the offset the stream should start from.
     */
    Stream loadCurrent(SafeLong row) {
        return this.queryTrace.withTrace(() -> this.current.load(row));
    }

    /**
     * Buffers only tickets with a known estimate strictly below the limit. For example, with a
     * limit of 10000000, an estimate of 4000000 is buffered, while a missing estimate falls back
     * to a lazy loader.
     */
    private TicketDownloader.StreamLoader bufferStreamIfWithinLimit(TicketInfo ticket) {
        if (ticket.getEstimatedSize().isPresent()
                && ticket.getEstimatedSize().get().longValue() < this.maxStreamSizeToBuffer) {
            return this.bufferStream(ticket);
        } else {
            return this.getStreamSupplier(ticket);
        }
    }

    /**
     * Downloads eagerly at construction, so a buffered loader can only replay from row 0, each
     * time over the same bytes.
     */
    private TicketDownloader.StreamLoader bufferStream(TicketInfo ticket) {
        try {
            byte[] bytes = this.bufferStreamToBytes(ticket);
            return (row) -> {
                Preconditions.checkState(row.longValue() == 0L, "Buffered stream cannot be loaded at an offset");
                return TicketDownloader.Stream.of(ticket.getTicket(), new ByteArrayInputStream(bytes));
            };
        } catch (IOException e) {
            throw new SafeRuntimeException("Failed buffering stream", e);
        }
    }

    /**
     * Tries up to RETRY_COUNT times, pausing between tries. The third failure is rethrown, and
     * bufferStream wraps an IOException.
     */
    private byte[] bufferStreamToBytes(TicketInfo ticket) throws IOException {
        int createdStreams = 0;

        while (true) {
            ++createdStreams;

            try (InputStream stream =
                    this.getStream(ticket, SafeLong.of(0L)).stream()) {
                byte[] bytes = ByteStreams.toByteArray(stream);
                // Integer division in decimal megabytes, so 2500000 bytes logs as 2.
                log.debug("Buffered stream: {}MB", SafeArg.of("mb", bytes.length / 1000000));
                return bytes;
            } catch (Exception e) {
                if (createdStreams >= RETRY_COUNT) {
                    throw e;
                }

                log.warn("Failed buffering stream. Will retry.", e);
                // An interrupt here throws out of the loop and ends the retries.
                sleep(RETRY_SLEEP_DURATION);
            }
        }
    }

    private TicketDownloader.StreamLoader getStreamSupplier(TicketInfo ticket) {
        return (row) -> this.getStream(ticket, row);
    }

    private TicketDownloader.Stream getStream(TicketInfo ticket, SafeLong row) {
        InputStream stream = null;

        try {
            stream = this.client.getStream(this.authHeader.get(), Optional.of(this.compress), Optional.of(row), ticket.getTicket());
            // The wrapper closes the raw stream once it reaches end of input.
            return TicketDownloader.Stream.of(ticket.getTicket(), AutoCloseInputStream.builder().setInputStream(stream).get());
        } catch (IOException e) {
            // Closes the raw stream if wrapping failed, attaching any close error to the original
            // exception.
            IOUtils.closeQuietly(stream, e::addSuppressed);
            throw new SafeRuntimeException("Failed opening stream", e);
        }
    }

    private static void sleep(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only drops references, and does not close a stream already handed out.
     */
    @Override
    public void close() {
        this.current = null;
        this.ticketStreams = null;
    }

    @DoNotLog
    @Value.Immutable
    interface Stream {
        @Value.Parameter
        Ticket ticket();

        @Value.Parameter
        InputStream stream();

        static TicketDownloader.Stream of(Ticket ticket, InputStream stream) {
            return ImmutableStream.of(ticket, stream);
        }
    }

    @FunctionalInterface
    interface StreamLoader {
        TicketDownloader.Stream load(SafeLong row);
    }
}
