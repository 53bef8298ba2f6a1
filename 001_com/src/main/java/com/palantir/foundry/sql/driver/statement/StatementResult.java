/*
 * Holds a statement's outcome as an optional row count, column schemas and a row iterator. It
 * builds one from a streaming tabular result by naming each column type, converting the schema to
 * its friendly form and wrapping each raw row with that schema. Iteration goes through an
 * error-handling iterator that carries the current trace id.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.StreamingTableLatitudeResult;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.results.LatitudeDriverRow;
import com.palantir.foundry.sql.driver.schema.SchemaConverter;
import com.palantir.logsafe.Preconditions;
import com.palantir.tracing.Tracer;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import one.util.streamex.StreamEx;

import org.immutables.value.Value;

import com.google.common.collect.Iterables;

@Value.Immutable
public interface StatementResult {

    Optional<Integer> rowCount();

    List<FoundryFieldSchema> columnTypes();

    Iterator<DriverRow> rowIterator();

    static StatementResult from(StreamingTableLatitudeResult streamingTableLatitudeResult) {
        // Pairs names with types by position: names [a, b] and types [INT, STRING] give INT named
        // a and STRING named b.
        List<FoundryFieldSchema> columnTypesWithNames = StreamEx.zip(
                        streamingTableLatitudeResult.getColumns(),
                        streamingTableLatitudeResult.getColumnTypes(),
                        StatementResult::addColumnName)
                .toImmutableList();

        List<FoundryFieldSchema> friendlySchema =
                SchemaConverter.INSTANCE.toFriendlySchema(columnTypesWithNames);

        // The transform is lazy, so rows are wrapped only as the caller advances. The method
        // reference is asked for an iterator once here, so the source iterator is read a single
        // time.
        Iterator<DriverRow> rowIterator = Iterables.transform(
                        (Iterable<LatitudeRow>) streamingTableLatitudeResult::rowIterator,
                        row -> new LatitudeDriverRow(friendlySchema, row))
                .iterator();

        // The trace id is captured now for the wrapping iterator, so this must run inside a trace
        // or it throws before anything is built.
        Preconditions.checkState(Tracer.hasTraceId(), "Statement trace has not been set");
        Iterator<DriverRow> errorHandlingRowIterator =
                new FriendlyExceptionResultIterator<>(rowIterator, Tracer.getTraceId());

        return ImmutableStatementResult.builder()
                .rowCount(streamingTableLatitudeResult.getRowCount())
                .columnTypes(friendlySchema)
                .rowIterator(errorHandlingRowIterator)
                .build();
    }

    /**
     * Copies every field of the type schema into a new one and overrides only its name.
     */
    static FoundryFieldSchema addColumnName(String name, FoundryFieldSchema columnType) {
        return FoundryFieldSchema.builder().from(columnType).name(name).build();
    }
}
