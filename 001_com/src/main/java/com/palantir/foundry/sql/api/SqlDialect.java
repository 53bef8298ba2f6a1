/*
 * Models the SQL dialect as an open enumeration: three known constants plus any other string,
 * which is kept as an UNKNOWN instance instead of being rejected. Jackson reads a dialect through
 * valueOf and writes it as its toString text, so an unrecognized value survives a round trip in
 * upper case. Callers branch on a dialect with accept and a Visitor. The staged builder produces
 * such a visitor by requiring one handler per known dialect in a fixed order, then a handler or a
 * throwing policy for unknown ones.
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

@Immutable
@Safe
public final class SqlDialect {
    public static final SqlDialect ANSI = new SqlDialect(Value.ANSI, "ANSI");

    public static final SqlDialect ODBC = new SqlDialect(Value.ODBC, "ODBC");

    public static final SqlDialect SPARK = new SqlDialect(Value.SPARK, "SPARK");

    /**
     * Holds only the three known constants; unknown instances are never added.
     */
    private static final List<SqlDialect> values = Collections.unmodifiableList(Arrays.asList(SqlDialect.ANSI, SqlDialect.ODBC, SqlDialect.SPARK));

    private final Value value;

    private final String string;

    private SqlDialect(Value value, @Safe String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public @Safe String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons and equal only themselves; an UNKNOWN instance equals any
        // other SqlDialect with the same text, so two separate valueOf("custom") results are
        // equal.
        return this == other
                || (value == Value.UNKNOWN && other instanceof SqlDialect && string.equals(((SqlDialect) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the text keeps equal UNKNOWN instances in the same bucket and stays consistent
        // for the singletons.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SqlDialect valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // normalize to upper case in order to be lenient with case for known values of the enumeration
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        // The text is upper-cased with Locale.ROOT first, so "spark" and "Spark" both return the
        // SPARK constant, while "custom" becomes a new UNKNOWN dialect whose text is "CUSTOM"; the
        // original casing of an unknown value is not kept.
        switch (upperCasedValue) {
            case "ANSI":
            return ANSI;
            case "ODBC":
            return ODBC;
            case "SPARK":
            return SPARK;
            default:
            return new SqlDialect(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the enum tag, not the text; the default branch covers UNKNOWN and passes the
     * stored upper-cased text to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case ANSI:
            return visitor.visitAnsi();
            case ODBC:
            return visitor.visitOdbc();
            case SPARK:
            return visitor.visitSpark();
            default:
            return visitor.visitUnknown(string);
        }
    }

    /**
    * Returns the list of all known variants of the SqlDialect type.
    */
    public static List<SqlDialect> values() {
        return values;
    }

    public enum Value {
        ANSI,

        ODBC,

        SPARK,

        /**
        * An unknown variant of the SqlDialect type.
        */
        UNKNOWN;
    }

    public interface Visitor<T> {
        T visitAnsi();

        T visitOdbc();

        T visitSpark();

        /**
         * Receives the unknown dialect's stored upper-cased text.
         */
        T visitUnknown(@Safe String unknownType);

        static <T> AnsiStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage interface and returns itself from each step; the
     * return types alone force the order visitAnsi, visitOdbc, visitSpark, then visitUnknown or
     * throwOnUnknown, then build.
     */
    private static final class VisitorBuilder<T> implements AnsiStageVisitorBuilder<T>, OdbcStageVisitorBuilder<T>, SparkStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> ansiVisitor;

        private Supplier<T> odbcVisitor;

        private Supplier<T> sparkVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public OdbcStageVisitorBuilder<T> visitAnsi(@Nonnull Supplier<T> ansiVisitor) {
            Preconditions.checkNotNull(ansiVisitor, "ansiVisitor cannot be null");
            this.ansiVisitor = ansiVisitor;
            return this;
        }

        @Override
        public SparkStageVisitorBuilder<T> visitOdbc(@Nonnull Supplier<T> odbcVisitor) {
            Preconditions.checkNotNull(odbcVisitor, "odbcVisitor cannot be null");
            this.odbcVisitor = odbcVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitSpark(@Nonnull Supplier<T> sparkVisitor) {
            Preconditions.checkNotNull(sparkVisitor, "sparkVisitor cannot be null");
            this.sparkVisitor = sparkVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The exception is raised only when a visitor built this way actually meets an unknown
            // dialect, not when it is built.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'SqlDialect' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned visitor holds its own references
            // and does not read the builder's fields at visit time.
            Supplier<T> ansiVisitor = this.ansiVisitor;
            Supplier<T> odbcVisitor = this.odbcVisitor;
            Supplier<T> sparkVisitor = this.sparkVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitAnsi() {
                    return ansiVisitor.get();
                }

                @Override
                public T visitOdbc() {
                    return odbcVisitor.get();
                }

                @Override
                public T visitSpark() {
                    return sparkVisitor.get();
                }

                @Override
                public T visitUnknown(@Safe String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface AnsiStageVisitorBuilder<T> {
        /**
        * `ANSI` SQL Dialect
        */
        OdbcStageVisitorBuilder<T> visitAnsi(@Nonnull Supplier<T> ansiVisitor);
    }

    public interface OdbcStageVisitorBuilder<T> {
        /**
        * `ODBC` SQL Dialect
        */
        SparkStageVisitorBuilder<T> visitOdbc(@Nonnull Supplier<T> odbcVisitor);
    }

    public interface SparkStageVisitorBuilder<T> {
        /**
        * `SPARK` SQL Dialect
        */
        UnknownStageVisitorBuilder<T> visitSpark(@Nonnull Supplier<T> sparkVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        /**
        * Construct visitor with a default visit method for unknown types.
        */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
        * Construct visitor that throws a SafeIllegalArgumentException with type of unknown type.
        */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
