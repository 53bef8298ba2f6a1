/*
 * Holds a table result whose rows stream from an iterable of LatitudeRow, alongside the table
 * metadata. The three of overloads chain into one another: a plain iterator is wrapped as a
 * closeable iterator, which is wrapped as a one-shot iterable, and the last overload copies the
 * metadata into the generated immutable builder. Visitors reach this type through accept.
 */
package com.palantir.contour.ipc;

import com.palantir.contour.ipc.util.CloseableIterable;
import com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.contour.ipc.util.CloseableIterators;
import com.palantir.contour.ipc.util.OneShotIterable;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Iterator;

import org.immutables.value.Value;

/**
 * StreamingTableLatitudeResult where the stream is backed by an iterator of unsafe rows. This object is not safe to
 * modify.
 */
@Value.Immutable
public abstract class LatitudeRowStreamingTableLatitudeResult extends StreamingTableLatitudeResult {
    @Override
    public final <T> T accept(Visitor<T> visitor) {
        // Double dispatch: the visitor's method for this concrete result type is called.
        return visitor.visitLatitudeRowStreamingTableLatitudeResult(this);
    }

    public static LatitudeRowStreamingTableLatitudeResult of(
            TableLatitudeResultMetadata metadata, Iterator<LatitudeRow> rowIterator) {
        // The plain iterator is wrapped so it can be handled like the closeable form.
        return of(metadata, CloseableIterators.of(rowIterator));
    }

    public static LatitudeRowStreamingTableLatitudeResult of(
            TableLatitudeResultMetadata metadata, CloseableIterator<LatitudeRow> rowIterator) {
        return of(metadata, new OneShotIterable<>(rowIterator));
    }

    /**
     * The metadata's computed time, given as epoch millis plus a zone ID, becomes a ZonedDateTime
     * for the same instant. Every other metadata field is copied over unchanged.
     */
    public static LatitudeRowStreamingTableLatitudeResult of(
            TableLatitudeResultMetadata metadata, CloseableIterable<LatitudeRow> rowIterable) {
        // Zone IDs are resolved with the short ID aliases, so three-letter zone IDs are accepted too
        ZonedDateTime computedTimeInZoneFormat = Instant.ofEpochMilli(
                        metadata.getComputedTime().getMillis())
                .atZone(ZoneId.of(
                        metadata.getComputedTime().getZone().getID(), ZoneId.SHORT_IDS));

        return ImmutableLatitudeRowStreamingTableLatitudeResult.builder()
                .computedTime(computedTimeInZoneFormat)
                .computedVersion(metadata.getComputedVersion())
                .warningMessage(metadata.getWarningMessage())
                .resultComputationMetadata(metadata.getResultComputationMetadata())
                .resultId(metadata.getResultId())
                .rowCount(metadata.getRowCount())
                .primaryKeyInformation(metadata.getPrimaryKeyInformation())
                .columns(metadata.getColumns())
                .columnTypes(metadata.getColumnTypes())
                .rowIterable(rowIterable)
                .build();
    }
}
