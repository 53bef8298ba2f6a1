package com.palantir.foundry.sql.query;

import javax.annotation.Nullable;

/**
 * Reads one column of the loaded batch by row index within that batch.
 */
public interface ColumnAccessor {
    boolean isNull(int rowIdx);

    /**
     * The value typed for its column (Long, Boolean, LocalDate, Instant, BigDecimal, byte[], String
     * ...); lists, maps and structs as JSON text. Null for a null cell.
     */
    @Nullable
    Object getObject(int rowIdx);

    @Nullable
    String getString(int rowIdx);

    /**
     * Like getObject, but lists, maps and structs as Java lists and maps, for nesting in an enclosing
     * value.
     */
    @Nullable
    default Object getValue(int rowIdx) {
        return getObject(rowIdx);
    }
}
