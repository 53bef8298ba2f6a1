package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.QueryId;

import java.util.List;

import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

/** A decoded stream of rows belonging to a single ticket. */
public interface DecodedTicketStream extends AutoCloseable {
    /** Returns the query ID. */
    QueryId queryId();

    /** Returns the schema of this stream. */
    List<FoundryFieldSchema> getSchema();

    /** Returns an iterator of this stream. */
    @MustBeClosed
    TicketStreamIterator getIterator();
}
