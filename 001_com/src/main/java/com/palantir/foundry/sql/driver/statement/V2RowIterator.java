package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.results.GenericDriverRow;
import com.palantir.foundry.sql.query.ResultIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Rows of a V2 result. The result is a cursor over batches whose vectors are reused, so each row's values are
 * copied out before the cursor moves on.
 */
public final class V2RowIterator implements Iterator<DriverRow> {
    private final ResultIterator result;
    private final int columnCount;
    private DriverRow next;
    private boolean done = false;

    public V2RowIterator(ResultIterator result) {
        this.result = result;
        this.columnCount = result.schema().size();
    }

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            if (result.next()) {
                int row = result.getCurrentColumnAccessorIndex();
                Object[] values = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    values[i] = result.getColumnAccessor(i).getObject(row);
                }
                next = GenericDriverRow.of(values);
            } else {
                done = true;
            }
        }
        return next != null;
    }

    @Override
    public DriverRow next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        DriverRow row = next;
        next = null;
        return row;
    }

    public void close() {
        done = true;
        next = null;
        result.close();
    }
}
