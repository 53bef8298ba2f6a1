/*
 * Open enumeration of table types: one known constant, TABLE, while any other string becomes an
 * unknown instance holding its upper-cased text. JSON reads go through valueOf and writes through
 * toString, so unknown values survive a round trip, in upper case. Callers branch with accept and
 * a Visitor. A staged builder assembles the Visitor by requiring the table handler first, then
 * either an unknown handler or a default that throws.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Type of a table; values not known to this client are kept as unknown variants.
 */
@Safe
@Immutable
public final class TableType {
    /**
     * Singleton returned by valueOf for any casing of "table"; known values are compared by
     * identity.
     */
    public static final TableType TABLE = new TableType(Value.TABLE, "TABLE");

    /**
     * Lists only known constants; unknown instances never appear here.
     */
    private static final List<TableType> values = Collections.unmodifiableList(Arrays.asList(TABLE));

    private final Value value;

    private final String string;

    private TableType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known values equal only themselves; unknown ones equal any other TableType with the same
        // stored string. For example, two valueOf("view") calls return separate objects that are
        // equal by "VIEW".
        return (this == other)
                || ((this.value == Value.UNKNOWN && other instanceof TableType)
                        && this.string.equals(((TableType) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the stored string, so equal unknown values share a hash.
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TableType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Upper-casing with Locale.ROOT makes matching case-insensitive and independent of the
        // default locale, so "table" and "Table" both map to TABLE.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "TABLE":
                return TABLE;
            default:
                // Each call creates a new instance; the result keeps the upper-cased text, not the
                // input as given.
                return new TableType(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN, and any Value not handled above, goes to visitUnknown with the stored string.
        switch (this.value) {
            case TABLE:
                return visitor.visitTable();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<TableType> values() {
        return values;
    }

    public enum Value {

        TABLE,

        UNKNOWN
    }

    public interface Visitor<T> {

        T visitTable();

        T visitUnknown(String unknownType);

        /**
         * Returns the builder typed as its first stage, so the table handler must be supplied
         * before anything else.
         */
        static <T> TableStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface TableStageVisitorBuilder<T> {

        UnknownStageVisitorBuilder<T> visitTable(@Nonnull Supplier<T> tableVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {

        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {

        Visitor<T> build();
    }

    /**
     * One object implements every stage and each step returns this under the next stage's
     * interface, so the compiler enforces the call order table, then unknown handling, then build.
     */
    private static final class VisitorBuilder<T>
            implements TableStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> tableVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public UnknownStageVisitorBuilder<T> visitTable(@Nonnull Supplier<T> tableVisitor) {
            Preconditions.checkNotNull(tableVisitor, "tableVisitor cannot be null");
            this.tableVisitor = tableVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a wrapper around the caller's function; the null check above means it is
            // never null.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The resulting visitor throws for any unknown variant and puts the variant's text in
            // a safe log argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'TableType' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned Visitor keeps those chosen at build
            // time even if the builder is changed afterwards.
            Supplier<T> tableVisitor = this.tableVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitTable() {
                    return tableVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
