/*
 * Joins the ticket streams of one query into a single row iterator. The downloader yields tickets
 * in order; each one is fetched, decoded, and read through its own iterator until it runs dry, and
 * then the next ticket is loaded. Every ticket must share the first ticket's schema. A count of
 * rows taken from the current ticket lets a failed read reload that ticket at the next unread row
 * after a pause, when retrying is on. Byte counts of finished tickets are added up as each
 * iterator closes.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.slf4j.Logger;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import javax.annotation.Nullable;

/** Iterator which handles more than one {@link DecodedTicketStream}s. */
public final class DefaultResultIterator implements ResultIterator {
    private static final Logger log = DriverLoggerFactory.getLogger(DefaultResultIterator.class);
    /**
     * A fixed pause before every retry, both in the constructor and in next.
     */
    private static final Duration SLEEP_DURATION = Duration.ofSeconds(2);

    private final TicketDownloader ticketDownloader;
    private final TicketDecoder ticketDecoder;
    private final boolean retryStreamsOnError;

    @Nullable
    private QueryId queryId;

    @Nullable
    private List<FoundryFieldSchema> schema;

    @Nullable
    private TicketStreamIterator ticketIterator;

    /**
     * Bytes of tickets whose iterators have been closed; getBytesRead adds the live iterator's
     * count on top.
     */
    private long bytesRead = 0;
    /**
     * Rows already handed out from the current ticket, which is also the row to resume at. Every
     * load resets it to the row being loaded.
     */
    private long nextRowIndexInCurrentTicketStream = 0;

    DefaultResultIterator(
            TicketDownloader ticketDownloader, TicketDecoder ticketDecoder, boolean retryStreamsOnError) {
        this.ticketDownloader = ticketDownloader;
        this.ticketDecoder = ticketDecoder;
        this.retryStreamsOnError = retryStreamsOnError;
        // The downloader must yield at least one ticket, or construction fails before anything is
        // fetched.
        Preconditions.checkState(ticketDownloader.next(), "No ticket streams");

        try {
            loadCurrentTicketAtStart();
        } catch (Exception e) {
            try {
                log.warn("Caught error initializing results. Retrying...", e);
                sleep();
                loadCurrentTicketAtStart();
            } catch (Exception inner) {
                e.addSuppressed(inner);
                throw e;
            }
        }
    }

    @Override
    public QueryId queryId() {
        return Preconditions.checkNotNull(queryId);
    }

    @Override
    public List<FoundryFieldSchema> schema() {
        return Preconditions.checkNotNull(schema);
    }

    @Override
    public boolean next() {
        boolean hasNext = nextWithRetry();
        // Counted only after a successful call. For example, after 5 rows from a ticket the index
        // is 5, so if the sixth read fails, the retry asks the downloader for that ticket at row
        // 5.
        nextRowIndexInCurrentTicketStream++;
        return hasNext;
    }

    @Override
    public ColumnAccessor getColumnAccessor(int columnIndex) {
        Preconditions.checkState(ticketIterator != null, "Cannot call 'getColumnAccessor' before calling 'next'");
        return ticketIterator.getColumnAccessor(columnIndex);
    }

    @Override
    public int getCurrentColumnAccessorIndex() {
        Preconditions.checkState(
                ticketIterator != null, "Cannot call 'getCurrentColumnAccessorIndex' before calling 'next'");
        // The index is within the current batch of the current ticket, which is the row the
        // accessors read.
        return ticketIterator.getCurrentRow();
    }

    @Override
    public long getBytesRead() {
        return bytesRead + (ticketIterator == null ? 0 : ticketIterator.getBytesRead());
    }

    @Override
    public void close() {
        ticketDownloader.close();
        closeCurrentIterator();
    }

    @VisibleForTesting
    boolean retryStreamsOnError() {
        return retryStreamsOnError;
    }

    private boolean nextWithRetry() {
        try {
            return nextImpl();
        } catch (Exception e) {
            // There is one retry per call. It reloads whatever ticket the downloader is on; after
            // a failure while advancing in nextImpl, that is the new ticket, reloaded from row 0.
            if (retryStreamsOnError) {
                try {
                    log.warn("Caught error loading results. Retrying...", e);
                    // Reload the current ticket from the row that was about to be read
                    sleep();
                    loadCurrentTicketAtRow(nextRowIndexInCurrentTicketStream);
                    return nextImpl();
                } catch (Exception inner) {
                    e.addSuppressed(inner);
                    throw e;
                }
            }
            throw e;
        }
    }

    private boolean nextImpl() {
        if (Preconditions.checkNotNull(ticketIterator).next()) {
            return true;
        }

        // current ticket stream is exhausted, attempt to load the next one
        while (ticketDownloader.next()) {
            loadCurrentTicketAtStart();

            if (ticketIterator.next()) {
                return true;
            }
        }

        // The last iterator is closed so that its bytes join the total, and ticketIterator becomes
        // null.
        closeCurrentIterator();
        return false;
    }

    private void loadCurrentTicketAtStart() {
        loadCurrentTicketAtRow(0);
    }

    private void loadCurrentTicketAtRow(long row) {
        // Closing first folds the old ticket's bytes into bytesRead before the new stream replaces
        // it.
        closeCurrentIterator();
        nextRowIndexInCurrentTicketStream = row;

        TicketDownloader.Stream stream = ticketDownloader.loadCurrent(SafeLong.of(row));
        DecodedTicketStream decodedStream = decodeTicketStream(stream);

        if (schema == null) {
            schema = decodedStream.getSchema();
        } else if (!decodedStream.getSchema().equals(schema)) {
            // The mismatched stream is made current only so that closeCurrentIterator can close it
            // before the throw.
            ticketIterator = decodedStream.getIterator();
            closeCurrentIterator();
            throw new SafeIllegalStateException("Ticket had incorrect schema");
        }
        queryId = decodedStream.queryId();
        ticketIterator = decodedStream.getIterator();
    }

    private DecodedTicketStream decodeTicketStream(TicketDownloader.Stream stream) {
        try {
            return ticketDecoder.decode(stream.ticket(), stream.stream());
        } catch (IOException e) {
            throw new SafeRuntimeException("Unable to decode stream", e);
        }
    }

    private void closeCurrentIterator() {
        if (ticketIterator == null) {
            return;
        }

        try {
            // The count is taken before close because the Arrow iterator reports 0 once closed. If
            // close throws, the bytes are not added and the iterator is kept.
            long bytes = ticketIterator.getBytesRead();
            ticketIterator.close();
            ticketIterator = null;
            this.bytesRead += bytes;
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new SafeRuntimeException("Unable to close ticket iterator", e);
        }
    }

    private void sleep() {
        try {
            Thread.sleep(SLEEP_DURATION.toMillis());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
