package com.palantir.foundry.sql.query;

import java.io.IOException;

/**
 * A cursor over the rows of one ticket stream.
 */
public interface TicketStreamIterator extends AutoCloseable {
    /**
     * Moves to the next row; false once the stream is exhausted.
     */
    boolean next();

    ColumnAccessor getColumnAccessor(int columnIndex);

    /**
     * The current row's index within the loaded batch, the index to pass to the column accessors.
     */
    int getCurrentRow();

    long getBytesRead();

    @Override
    void close() throws IOException;
}
