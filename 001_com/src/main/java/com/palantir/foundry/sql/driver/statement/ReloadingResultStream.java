package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.driver.logging.Args;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.SafeArg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;

import com.palantir.tracing.DeferredTracer;

/**
 * A result stream that survives broken connections: when a read fails, the result is loaded again from the
 * stream token of the bytes already read, and reading goes on there. Gives up after {@value #MAX_RELOADS} reloads
 * in a row without progress.
 */
public final class ReloadingResultStream extends InputStream {
    private static final Logger log = DriverLoggerFactory.getLogger(ReloadingResultStream.class);
    private static final int MAX_RELOADS = 3;

    private final Function<Optional<StreamToken>, StreamResponse> loader;
    private final QueryId queryId;
    private final DeferredTracer tracer;
    private StreamResponse current;
    private long bytesRead = 0;
    private boolean closed = false;

    public ReloadingResultStream(
            Function<Optional<StreamToken>, StreamResponse> loader, QueryId queryId, DeferredTracer tracer) {
        this.loader = loader;
        this.queryId = queryId;
        this.tracer = tracer;
        this.current = tracer.withTrace(() -> loader.apply(Optional.empty()));
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        int failures = 0;
        while (true) {
            try {
                int n = current.body().read(buffer, offset, length);
                if (n > 0) {
                    bytesRead += n;
                }
                return n;
            } catch (IOException | RuntimeException e) {
                failures++;
                if (failures > MAX_RELOADS) {
                    throw e;
                }
                log.warn(
                        "Reading results of {} failed after {} bytes, reloading",
                        Args.queryId(queryId),
                        SafeArg.of("bytesRead", bytesRead),
                        e);
                closeQuietly(current);
                current = tracer.withTrace(() -> loader.apply(Optional.of(StreamToken.of(bytesRead))));
            }
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            closeQuietly(current);
        }
    }

    private static void closeQuietly(StreamResponse response) {
        try {
            response.body().close();
        } catch (IOException | RuntimeException e) {
            log.debug("Could not close result stream", e);
        }
        response.close();
    }
}
