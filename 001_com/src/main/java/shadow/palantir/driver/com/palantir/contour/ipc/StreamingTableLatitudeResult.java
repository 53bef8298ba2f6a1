/*
 * Base for table results whose rows are streamed instead of held in memory. Subclasses supply the
 * metadata accessors and a closeable row iterable, and the visitor distinguishes the Arrow and
 * LatitudeRow variants. rowIterator adds count checking when a row count is known.
 * asLatitudeResult drains that iterator once into a column-major TableLatitudeResultV2, and is
 * marked lazy so an Immutables implementation computes it once.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import com.palantir.logsafe.Unsafe;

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

import com.google.common.base.Throwables;
import shadow.palantir.driver.com.palantir.contour.ipc.util.CloseableIterable;
import shadow.palantir.driver.com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import org.immutables.value.Value;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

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
     * Each call to rowIterator takes a new iterator from this iterable.
     */
    protected abstract CloseableIterable<LatitudeRow> rowIterable();

    /**
     * Returns a {@link CloseableIterator} over the rows instead of a plain {@link java.util.Iterator}. It is mandatory
     * to close the provided instance to avoid resource leaks.
     */
    public final CloseableIterator<LatitudeRow> rowIterator() {
        // With a row count of 3, the delegate must yield exactly 3 rows: 2 or 4 make hasNext
        // throw. Without a count, rows pass through unchecked.
        return getRowCount()
                .<CloseableIterator<LatitudeRow>>map(
                        rowCount -> new RowCountValidatingIterator(rowIterable().iterator(), rowCount))
                .orElseGet(() ->
                        // row counts are optional, so we delegate directly in case there aren't any present.
                        rowIterable().iterator());
    }

    @Value.Lazy
    public DateTime getComputedTimeJoda() {
        // toEpochMilli truncates to millisecond precision, so 12:00:00.123456789 becomes
        // 12:00:00.123. The zone is carried across through TimeZone.
        return new DateTime(
                getComputedTime().toInstant().toEpochMilli(),
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(getComputedTime().getZone())));
    }

    /**
     * Consumes the provided row iterable.
     */
    @Unsafe
    @Value.Lazy
    public LatitudeResult asLatitudeResult() {

        // Layout is column-major: columns.get(i) collects column i's values from every row.
        List<List<Object>> columns = new ArrayList<>(getColumns().size());
        for (int i = 0; i < getColumns().size(); i++) {
            // A known row count is used as the initial capacity of each column list.
            columns.add(getRowCount().map(ArrayList::new).orElseGet(ArrayList::new));
        }

        // Counts the rows actually read. When the metadata gives a count, the validating iterator
        // guarantees the two match.
        int rowCount = 0;
        // try-with-resources closes the iterator even on failure. Unchecked exceptions are
        // rethrown as they are; checked ones, including those from close, are wrapped in
        // RuntimeException.
        try (CloseableIterator<LatitudeRow> iterator = rowIterator()) {
            while (iterator.hasNext()) {
                LatitudeRow row = iterator.next();
                // Values are read by position, so each row must have at least as many fields as
                // there are column names.
                for (int i = 0; i < getColumns().size(); i++) {
                    columns.get(i).add(row.get(i));
                }
                rowCount += 1;
            }
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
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

    /**
     * Overrides the result computation metadata.
     *
     * @param resultComputationMetadata the metadata to associate with this result
     * @return a copy of this streaming result with the given result computation metadata
     */
    public abstract StreamingTableLatitudeResult withResultComputationMetadata(
            Optional<? extends ResultComputationMetadata> resultComputationMetadata);

    public abstract <T> T accept(Visitor<T> visitor);

    interface Visitor<T> {
        T visitArrowStreamingTableLatitudeResult(
                ArrowStreamingTableLatitudeResult arrowStreamingTableLatitudeResult);

        T visitLatitudeRowStreamingTableLatitudeResult(
                LatitudeRowStreamingTableLatitudeResult latitudeRowStreamingTableLatitudeResult);
    }
}
