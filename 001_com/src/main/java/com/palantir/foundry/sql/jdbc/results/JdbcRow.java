/*
 * Reads one column of a driver row as the object a JDBC result set returns. getObject returns null
 * for a null cell before looking at the type. Otherwise it builds a visitor bound to the row, the
 * column index and the optional calendar, and the field type picks the matching getter. Most
 * values pass through as the row returns them, while dates and timestamps become java.sql values.
 */
package com.palantir.foundry.sql.jdbc.results;

import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.foundry.sql.driver.exception.UncheckedSqlException;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.logsafe.Preconditions;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Optional;
import java.util.TimeZone;

final class JdbcRow {
    /**
     * Shared default for timestamp reads; the shown code only reads its zone, so a call without a
     * calendar always passes the UTC check.
     */
    private static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private final DriverRow row;

    JdbcRow(DriverRow row) {
        this.row = row;
    }

    /**
     * Returns the value at the given column converted to its JDBC representation, or null if the value is null.
     *
     * <p>Dates are placed at the start of the day in the calendar's time zone, falling back to the system
     * default time zone when no calendar is given. Timestamps require a UTC calendar; UTC is assumed when no
     * calendar is given.
     */
    public Object getObject(FoundryFieldType fieldType, int columnIndex, Optional<Calendar> calendar)
            throws SQLException {
        // The null check comes first, so no getter and no date or timestamp conversion ever runs
        // on a null cell.
        if (row.isNullAt(columnIndex)) {
            return null;
        }
        try {
            // A new visitor is built for each call to carry the column and calendar, because the
            // visitor methods take no arguments.
            JdbcTypeConverter typeVisitor = new JdbcTypeConverter(row, columnIndex, calendar);
            return fieldType.accept(typeVisitor);
        } catch (UncheckedSqlException e) {
            // An UncheckedSqlException thrown inside the visitor, such as from visitUnknown,
            // reaches JDBC callers as a checked SQLException; other runtime exceptions, including
            // a failed timestamp calendar check, pass through unchanged.
            throw e.toSqlException();
        }
    }

    /**
     * Maps each field type to the DriverRow getter of the same kind for one fixed column; only
     * dates and timestamps are converted further.
     */
    private static final class JdbcTypeConverter implements FoundryFieldType.Visitor<Object> {
        private final DriverRow row;
        private final int columnIndex;
        private final Optional<Calendar> calendar;

        JdbcTypeConverter(DriverRow row, int columnIndex, Optional<Calendar> calendar) {
            this.row = row;
            this.columnIndex = columnIndex;
            this.calendar = calendar;
        }

        @Override
        public Object visitDecimal() {
            return row.getDecimal(columnIndex);
        }

        @Override
        public Object visitLong() {
            return row.getLong(columnIndex);
        }

        @Override
        public Object visitBinary() {
            return row.getBinary(columnIndex);
        }

        @Override
        public Object visitBoolean() {
            return row.getBoolean(columnIndex);
        }

        @Override
        public Object visitByte() {
            return row.getByte(columnIndex);
        }

        @Override
        public Object visitDouble() {
            return row.getDouble(columnIndex);
        }

        @Override
        public Object visitFloat() {
            return row.getFloat(columnIndex);
        }

        @Override
        public Object visitInteger() {
            return row.getInteger(columnIndex);
        }

        @Override
        public Object visitShort() {
            return row.getShort(columnIndex);
        }

        @Override
        public Object visitString() {
            return row.getString(columnIndex);
        }

        @Override
        public Object visitDate() {
            return toJdbcDate(row.getDate(columnIndex), calendar);
        }

        @Override
        public Object visitTimestamp() {
            return toJdbcTimestamp(row.getTimestamp(columnIndex), calendar);
        }

        @Override
        public Object visitArray() {
            return row.getArray(columnIndex);
        }

        @Override
        public Object visitMap() {
            return row.getMap(columnIndex);
        }

        @Override
        public Object visitStruct() {
            return row.getStruct(columnIndex);
        }

        @Override
        public Object visitUnknown(String unknownValue) {
            // A type this converter does not know fails the read instead of returning a raw value.
            throw new UncheckedSqlException("Unsupported column type: " + unknownValue);
        }

        /**
         * Turns a date with no time into a point in time: midnight of that day in the chosen zone.
         * With a calendar at UTC+2, the result is the epoch millis of 22:00 UTC on the previous
         * day.
         */
        private static Date toJdbcDate(LocalDate localDate, Optional<Calendar> maybeCal) {
            ZoneId timezone =
                    maybeCal.map(cal -> cal.getTimeZone().toZoneId()).orElseGet(ZoneId::systemDefault);

            return new Date(localDate.atStartOfDay(timezone).toInstant().toEpochMilli());
        }

        private static Timestamp toJdbcTimestamp(Instant instant, Optional<Calendar> maybeCal) {
            // The check compares zone ID strings, so only a calendar whose ID is exactly UTC
            // passes; the calendar never shifts the instant.
            Calendar calendar = maybeCal.orElse(UTC_CALENDAR);
            Preconditions.checkArgument(
                    calendar.getTimeZone().toZoneId().getId().equals("UTC"),
                    "A UTC calendar must be specified for timestamps");
            return Timestamp.from(instant);
        }
    }
}
