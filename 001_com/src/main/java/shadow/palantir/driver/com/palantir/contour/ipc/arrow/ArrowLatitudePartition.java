/*
 * Holds one column accessor per vector of a batch and hands out iterators over row indices from 0
 * up to the row count most recently set. Each row pairs the shared column array with one index, so
 * no cell data is copied into rows. Closing releases every accessor.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor.ArrowVectorAccessor;

/** Container of Arrow {@link ArrowVectorAccessor}'s, which allows for them to be iterated through by row */
final class ArrowLatitudePartition implements Closeable {

    private final ArrowVectorAccessor[] columns;
    /**
     * Starts at zero, so an iterator created before setRowCount is first called yields no rows.
     */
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
        // The bound is copied when the iterator is created, so a later setRowCount does not change
        // how many rows an existing iterator visits; the column accessors themselves are shared,
        // not copied.
        int maxRows = rowCount;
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
                // Creates the row for the current index, then advances: with maxRows 2 the
                // iterator yields rows 0 and 1, then hasNext is false.
                return new ArrowLatitudeRow(columns, rowId++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
