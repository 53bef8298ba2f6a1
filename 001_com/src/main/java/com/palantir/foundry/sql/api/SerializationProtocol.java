/*
 * Models a string-valued enumeration of four known serialization protocols that also accepts any
 * other string. valueOf upper-cases its input and returns one of the shared constants or a new
 * UNKNOWN instance keeping the upper-cased text, and toString writes that text back as the JSON
 * value. Callers branch on a protocol either through get, which returns the Value enum, or through
 * accept with a Visitor. A staged builder assembles the Visitor, its interfaces forcing a handler
 * for each known protocol in declaration order and a choice for unknown ones before build becomes
 * reachable.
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

@Safe
@Immutable
public final class SerializationProtocol {

    public static final SerializationProtocol ROW_ITERATING_JSON = new SerializationProtocol(Value.ROW_ITERATING_JSON, "ROW_ITERATING_JSON");

    public static final SerializationProtocol ARROW = new SerializationProtocol(Value.ARROW, "ARROW");

    public static final SerializationProtocol ARROW_V1 = new SerializationProtocol(Value.ARROW_V1, "ARROW_V1");

    public static final SerializationProtocol CSV = new SerializationProtocol(Value.CSV, "CSV");

    /**
     * Lists only the four known constants; UNKNOWN instances are never included.
     */
    private static final List<SerializationProtocol> values = Collections.unmodifiableList(Arrays.asList(
        ROW_ITERATING_JSON,
        ARROW,
        ARROW_V1,
        CSV));

    /**
     * UNKNOWN for any string other than the four known names.
     */
    private final Value value;
    private final String string;

    private SerializationProtocol(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons and compare by identity; two UNKNOWN instances are equal
        // when their upper-cased strings match, so valueOf("foo") equals valueOf("FOO").
        return this == other || (value == Value.UNKNOWN
                && other instanceof SerializationProtocol
                && string.equals(((SerializationProtocol) other).string));
    }

    @Override
    public int hashCode() {
        // Based on the string, so equal UNKNOWN instances hash alike and stays consistent with
        // equals.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SerializationProtocol valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "arrow_v1" maps
        // to ARROW_V1 everywhere.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "ROW_ITERATING_JSON":
                return ROW_ITERATING_JSON;
            case "ARROW":
                return ARROW;
            case "ARROW_V1":
                return ARROW_V1;
            case "CSV":
                return CSV;
            default:
                // Each unrecognized call allocates a fresh instance, which is why equals compares
                // strings for UNKNOWN.
                return new SerializationProtocol(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Unrecognized values pass their upper-cased string to visitUnknown.
        switch (value) {
            case ROW_ITERATING_JSON: return visitor.visitRowIteratingJson();
            case ARROW: return visitor.visitArrow();
            case ARROW_V1: return visitor.visitArrowV1();
            case CSV: return visitor.visitCsv();
            default: return visitor.visitUnknown(string);
        }
    }

    public static List<SerializationProtocol> values() {
        return values;
    }

    public enum Value {
        ROW_ITERATING_JSON,
        ARROW,
        ARROW_V1,
        CSV,
        UNKNOWN
    }

    /**
     * One handler per variant; visitUnknown receives the upper-cased text of an unrecognized
     * protocol.
     */
    public interface Visitor<T> {
        T visitRowIteratingJson();

        T visitArrow();

        T visitArrowV1();

        T visitCsv();

        T visitUnknown(String unknownType);

        /**
         * Entry to the staged builder; every stage is the same VisitorBuilder object seen through
         * a narrower interface.
         */
        static <T> RowIteratingJsonStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface RowIteratingJsonStageVisitorBuilder<T> {
        ArrowStageVisitorBuilder<T> visitRowIteratingJson(@Nonnull Supplier<T> rowIteratingJsonVisitor);
    }

    public interface ArrowStageVisitorBuilder<T> {
        ArrowV1StageVisitorBuilder<T> visitArrow(@Nonnull Supplier<T> arrowVisitor);
    }

    public interface ArrowV1StageVisitorBuilder<T> {
        CsvStageVisitorBuilder<T> visitArrowV1(@Nonnull Supplier<T> arrowV1Visitor);
    }

    public interface CsvStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitCsv(@Nonnull Supplier<T> csvVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);


        /**
         * Alternative to visitUnknown that makes the built visitor throw for any unrecognized
         * protocol.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * Stores each handler as its stage method is called and returns itself typed as the next
     * stage.
     */
    private static final class VisitorBuilder<T> implements RowIteratingJsonStageVisitorBuilder<T>, ArrowStageVisitorBuilder<T>, ArrowV1StageVisitorBuilder<T>, CsvStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> rowIteratingJsonVisitor;

        private Supplier<T> arrowVisitor;

        private Supplier<T> arrowV1Visitor;

        private Supplier<T> csvVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ArrowStageVisitorBuilder<T> visitRowIteratingJson(@Nonnull Supplier<T> rowIteratingJsonVisitor) {
            Preconditions.checkNotNull(rowIteratingJsonVisitor, "rowIteratingJsonVisitor cannot be null");
            this.rowIteratingJsonVisitor = rowIteratingJsonVisitor;
            return this;
        }

        @Override
        public ArrowV1StageVisitorBuilder<T> visitArrow(@Nonnull Supplier<T> arrowVisitor) {
            Preconditions.checkNotNull(arrowVisitor, "arrowVisitor cannot be null");
            this.arrowVisitor = arrowVisitor;
            return this;
        }

        @Override
        public CsvStageVisitorBuilder<T> visitArrowV1(@Nonnull Supplier<T> arrowV1Visitor) {
            Preconditions.checkNotNull(arrowV1Visitor, "arrowV1Visitor cannot be null");
            this.arrowV1Visitor = arrowV1Visitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitCsv(@Nonnull Supplier<T> csvVisitor) {
            Preconditions.checkNotNull(csvVisitor, "csvVisitor cannot be null");
            this.csvVisitor = csvVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a lambda that forwards the unknown string unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply((unknownType));
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The thrown exception carries the unknown string as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                    "Unknown variant of the 'SerializationProtocol' union",
                    SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Handlers are copied into locals so the returned visitor keeps them even if this
            // builder's fields are later reassigned.
            Supplier<T> rowIteratingJsonVisitor = this.rowIteratingJsonVisitor;
            Supplier<T> arrowVisitor = this.arrowVisitor;
            Supplier<T> arrowV1Visitor = this.arrowV1Visitor;
            Supplier<T> csvVisitor = this.csvVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitRowIteratingJson() {
                    return rowIteratingJsonVisitor.get();
                }

                @Override
                public T visitArrow() {
                    return arrowVisitor.get();
                }

                @Override
                public T visitArrowV1() {
                    return arrowV1Visitor.get();
                }

                @Override
                public T visitCsv() {
                    return csvVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
