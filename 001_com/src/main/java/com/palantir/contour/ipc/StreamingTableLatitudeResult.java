/*
 * Exposes a tabular query result whose rows are read as a stream, with its metadata supplied by
 * subclasses through abstract getters. Callers read rows through rowIterator, which asks
 * rowIterable for a fresh iterator on each call, or call asLatitudeResult to collect every row
 * into a column-major TableLatitudeResultV2. A Visitor passed to accept tells the two subclass
 * kinds apart.
 */
package com.palantir.contour.ipc;

import com.palantir.contour.ipc.util.CloseableIterable;
import com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import latitude.api.results.LatitudeResult;
import latitude.api.results.PrimaryKeyInformation;
import latitude.api.results.TableLatitudeResultV2;
import latitude.api.results.metadata.ResultComputationMetadata;
import latitude.api.results.metadata.ResultId;

import org.immutables.value.Value;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.common.base.Throwables;

/**
 * Provides a Latitude like access pattern that can be used to process data row-by-row.
 */
public abstract class StreamingTableLatitudeResult {

    public abstract ZonedDateTime getComputedTime();

    public abstract Optional<String> getComputedVersion();

    public abstract Optional<String> getWarningMessage();

    public abstract Optional<ResultComputationMetadata> getResultComputationMetadata();

    public abstract Optional<ResultId> getResultId();

    public abstract Optional<Integer> getRowCount();

    public abstract List<String> getColumns();

    public abstract List<FoundryFieldSchema> getColumnTypes();

    public abstract Optional<PrimaryKeyInformation> getPrimaryKeyInformation();

    /**
     * Protected, so outside callers reach rows only through rowIterator.
     */
    protected abstract CloseableIterable<LatitudeRow> rowIterable();

    public final CloseableIterator<LatitudeRow> rowIterator() {
        // When a row count is known, the fresh iterator is wrapped in a RowCountValidatingIterator
        // given that count; otherwise it is returned unwrapped. Each call asks rowIterable for a
        // new iterator.
        return getRowCount()
                .map(rowCount -> (CloseableIterator<LatitudeRow>)
                        new RowCountValidatingIterator(rowIterable().iterator(), rowCount))
                .orElseGet(() -> rowIterable().iterator());
    }

    @Value.Lazy
    public DateTime getComputedTimeJoda() {
        // Rebuilds the same instant in Joda from epoch milliseconds, converting the java.time zone
        // to a Joda zone through java.util.TimeZone.
        return new DateTime(
                getComputedTime().toInstant().toEpochMilli(),
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(getComputedTime().getZone())));
    }

    /**
     * Caution: this will materialize the entire result in memory!
     */
    @Value.Lazy
    public LatitudeResult asLatitudeResult() {
        List<List<Object>> columns = new ArrayList<>(getColumns().size());
        for (int i = 0; i < getColumns().size(); i++) {
            // ArrayList::new receives the Integer row count as its initial capacity, so a known
            // count of 1000 presizes each column list to 1000; with no count the default capacity
            // is used.
            columns.add(getRowCount().map(ArrayList::new).orElseGet(ArrayList::new));
        }

        // Counts the rows actually read, and this count, not getRowCount, is written into the
        // result.
        int rowCount = 0;
        try (CloseableIterator<LatitudeRow> iterator = rowIterator()) {
            while (iterator.hasNext()) {
                LatitudeRow row = iterator.next();
                for (int i = 0; i < getColumns().size(); i++) {
                    // Transposes each row into the column lists: value i of the row goes to column
                    // list i.
                    columns.get(i).add(row.get(i));
                }
                rowCount++;
            }
        } catch (Exception e) {
            // propagate unchecked
            Throwables.throwIfUnchecked(e);
            // Unchecked exceptions were rethrown unchanged by the line above; checked ones, such
            // as those from closing the iterator, are wrapped here.
            throw new RuntimeException(e);
        }

        return TableLatitudeResultV2.builder()
                .columns(getColumns())
                .columnTypes(getColumnTypes())
                .computedTime(getComputedTimeJoda())
                .computedVersion(getComputedVersion())
                .primaryKeyInformation(getPrimaryKeyInformation())
                .resultId(getResultId())
                .rowCount(rowCount)
                .results(columns)
                .resultComputationMetadata(getResultComputationMetadata())
                .warningMessage(getWarningMessage())
                .build();
    }

    public abstract StreamingTableLatitudeResult withResultComputationMetadata(
            Optional<? extends ResultComputationMetadata> resultComputationMetadata);

    public abstract <T> T accept(Visitor<T> visitor);

    interface Visitor<T> {
        T visitArrowStreamingTableLatitudeResult(ArrowStreamingTableLatitudeResult arrowResult);

        T visitLatitudeRowStreamingTableLatitudeResult(LatitudeRowStreamingTableLatitudeResult latitudeRowResult);
    }
}
