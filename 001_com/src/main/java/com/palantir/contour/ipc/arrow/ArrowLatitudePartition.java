/*
 * Presents one loaded batch of Arrow column accessors as a sequence of rows, each row built from
 * the shared column array and its index. The owner sets the row count for each batch before asking
 * for an iterator, and close releases every accessor.
 */
package com.palantir.contour.ipc.arrow;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.arrow.accessor.ArrowVectorAccessor;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class ArrowLatitudePartition implements Closeable {

    private final ArrowVectorAccessor[] columns;
    private int rowCount;

    ArrowLatitudePartition(ArrowVectorAccessor[] columns) {
        this.columns = columns;
    }

    @Override
    public void close() {
        for (ArrowVectorAccessor column : columns) {
            column.close();
        }
    }

    public void setRowCount(int newRowCount) {
        this.rowCount = newRowCount;
    }

    Iterator<LatitudeRow> rowIterator() {
        // Reads the row count once, so a later setRowCount does not change how far this iterator
        // goes; with a count of 3 it yields rows 0, 1 and 2.
        final int maxRows = rowCount;
        return new Iterator<LatitudeRow>() {
            private int rowId = 0;

            @Override
            public boolean hasNext() {
                return rowId < maxRows;
            }

            @Override
            public LatitudeRow next() {
                if (rowId >= maxRows) {
                    throw new NoSuchElementException();
                }
                return new ArrowLatitudeRow(columns, rowId++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
