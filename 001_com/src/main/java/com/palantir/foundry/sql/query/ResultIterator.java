/*
 * Cursor over one query's results: its id, column schema, row advance, per-column accessors and
 * bytes read; close is narrowed so it throws no checked exception.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.QueryId;

import java.util.List;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

public interface ResultIterator extends AutoCloseable {

    QueryId queryId();

    List<FoundryFieldSchema> schema();

    boolean next();

    ColumnAccessor getColumnAccessor(int index);

    int getCurrentColumnAccessorIndex();

    long getBytesRead();

    @Override
    void close();
}
