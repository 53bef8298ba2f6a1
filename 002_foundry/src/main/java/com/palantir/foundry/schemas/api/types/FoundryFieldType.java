/*
 * Represents a field type as a closed set of fifteen named constants plus an open UNKNOWN case, so
 * that type names outside the list still parse and serialize instead of failing. Strings come in
 * through valueOf, which Jackson also uses to deserialize, and go out through toString, which
 * Jackson uses to serialize. Callers branch on a type either by switching on get() or by calling
 * accept with a Visitor, whose unknown branch receives the name itself. Visitors can be assembled
 * from lambdas with a staged builder whose interface chain fixes the order in which every branch
 * must be supplied before build() can be reached.
 */
package com.palantir.foundry.schemas.api.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances are never changed after construction; the fifteen known types are shared singletons,
 * while every unknown name that valueOf parses creates a fresh instance.
 */
@Immutable
@Safe
public final class FoundryFieldType {
    /**
     * Discriminator read by accept and exposed by get(); it is UNKNOWN for every instance that
     * valueOf creates on its default path.
     */
    private final Value value;
    /**
     * Uppercased type name; it is what gets serialized and hashed and, for unknown types, what
     * equals compares.
     */
    private final String string;

    private FoundryFieldType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Lets callers switch on the enum directly; an unknown type yields only Value.UNKNOWN, so code
     * that needs the unrecognized name must take it from toString or from accept.
     */
    public Value get() {
        return value;
    }

    /**
     * The serialized form is the uppercased name, so parsing "decimal" and writing it back
     * produces "DECIMAL", and an unrecognized "Vector" round-trips as "VECTOR".
     */
    @JsonValue
    @Override
    public String toString() {
        return string;
    }

    /**
     * Known types compare by reference only, which holds because valueOf always returns the shared
     * constant for them. Unknown instances are new objects on each parse, so they compare by
     * uppercased name instead: parsing "vector" and "Vector" gives two distinct objects that are
     * still equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (value == Value.UNKNOWN && other instanceof FoundryFieldType
                        && string.equals(((FoundryFieldType) other).string));
    }

    /**
     * Hashing the name keeps hashCode consistent with equals in both cases: equal unknown
     * instances share a name, and each known constant is equal only to itself.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Jackson passes the raw JSON string here. Matching ignores case because the input is first
     * uppercased with Locale.ROOT, which keeps locale-specific casing rules, such as the Turkish
     * dotted i, from turning "integer" into a string that misses the INTEGER case.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static FoundryFieldType valueOf(@Nonnull @Safe String value) {
        // Rejects null before uppercasing, with a message that names the argument.
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);

        // Each matching case returns the shared constant rather than a new object, which equals
        // depends on.
        switch (upperCasedValue) {
            case "ARRAY":
                return ARRAY;
            case "DECIMAL":
                return DECIMAL;
            case "MAP":
                return MAP;
            case "STRUCT":
                return STRUCT;
            case "LONG":
                return LONG;
            case "BINARY":
                return BINARY;
            case "BOOLEAN":
                return BOOLEAN;
            case "BYTE":
                return BYTE;
            case "DATE":
                return DATE;
            case "DOUBLE":
                return DOUBLE;
            case "FLOAT":
                return FLOAT;
            case "INTEGER":
                return INTEGER;
            case "SHORT":
                return SHORT;
            case "STRING":
                return STRING;
            case "TIMESTAMP":
                return TIMESTAMP;
            // Any name not listed becomes UNKNOWN and keeps its uppercased form, so unrecognized
            // names still parse instead of throwing; "Vector" is stored as "VECTOR".
            default:
                return new FoundryFieldType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches to the visitor method that matches value, and each call invokes exactly one
     * visitor method. Every known enum constant has its own case.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case ARRAY:
                return visitor.visitArray();
            case DECIMAL:
                return visitor.visitDecimal();
            case MAP:
                return visitor.visitMap();
            case STRUCT:
                return visitor.visitStruct();
            case LONG:
                return visitor.visitLong();
            case BINARY:
                return visitor.visitBinary();
            case BOOLEAN:
                return visitor.visitBoolean();
            case BYTE:
                return visitor.visitByte();
            case DATE:
                return visitor.visitDate();
            case DOUBLE:
                return visitor.visitDouble();
            case FLOAT:
                return visitor.visitFloat();
            case INTEGER:
                return visitor.visitInteger();
            case SHORT:
                return visitor.visitShort();
            case STRING:
                return visitor.visitString();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            // Reached only by UNKNOWN; the visitor receives the stored uppercased name.
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Shared singleton per known type; valueOf returns these very instances, which is what lets
     * equals compare known types by reference.
     */
    public static final FoundryFieldType ARRAY = new FoundryFieldType(Value.ARRAY, "ARRAY");

    public static final FoundryFieldType DECIMAL = new FoundryFieldType(Value.DECIMAL, "DECIMAL");

    public static final FoundryFieldType MAP = new FoundryFieldType(Value.MAP, "MAP");

    public static final FoundryFieldType STRUCT = new FoundryFieldType(Value.STRUCT, "STRUCT");

    public static final FoundryFieldType LONG = new FoundryFieldType(Value.LONG, "LONG");

    public static final FoundryFieldType BINARY = new FoundryFieldType(Value.BINARY, "BINARY");

    public static final FoundryFieldType BOOLEAN = new FoundryFieldType(Value.BOOLEAN, "BOOLEAN");

    public static final FoundryFieldType BYTE = new FoundryFieldType(Value.BYTE, "BYTE");

    public static final FoundryFieldType DATE = new FoundryFieldType(Value.DATE, "DATE");

    public static final FoundryFieldType DOUBLE = new FoundryFieldType(Value.DOUBLE, "DOUBLE");

    public static final FoundryFieldType FLOAT = new FoundryFieldType(Value.FLOAT, "FLOAT");

    public static final FoundryFieldType INTEGER = new FoundryFieldType(Value.INTEGER, "INTEGER");

    public static final FoundryFieldType SHORT = new FoundryFieldType(Value.SHORT, "SHORT");

    public static final FoundryFieldType STRING = new FoundryFieldType(Value.STRING, "STRING");

    public static final FoundryFieldType TIMESTAMP = new FoundryFieldType(Value.TIMESTAMP, "TIMESTAMP");

    /**
     * Holds only the fifteen known types, in the same order as the Value enum and never with an
     * UNKNOWN instance; it is wrapped as unmodifiable so callers of values() cannot change it.
     */
    private static final List<FoundryFieldType> values = Collections.unmodifiableList(Arrays.asList(
            ARRAY,
            DECIMAL,
            MAP,
            STRUCT,
            LONG,
            BINARY,
            BOOLEAN,
            BYTE,
            DATE,
            DOUBLE,
            FLOAT,
            INTEGER,
            SHORT,
            STRING,
            TIMESTAMP));

    public static List<FoundryFieldType> values() {
        // Returns the same shared list on every call.
        return values;
    }

    /**
     * One constant per known type, plus UNKNOWN for any name valueOf did not recognize.
     */
    public enum Value {
        ARRAY, DECIMAL, MAP, STRUCT, LONG, BINARY, BOOLEAN, BYTE, DATE, DOUBLE, FLOAT, INTEGER, SHORT, STRING, TIMESTAMP,
        UNKNOWN
    }

    /**
     * An implementation must supply a result for every known type and for unknown names, so adding
     * a constant to Value forces every implementation to handle it.
     */
    public interface Visitor<T> {
        T visitArray();

        T visitDecimal();

        T visitMap();

        T visitStruct();

        T visitLong();

        T visitBinary();

        T visitBoolean();

        T visitByte();

        T visitDate();

        T visitDouble();

        T visitFloat();

        T visitInteger();

        T visitShort();

        T visitString();

        T visitTimestamp();

        /**
         * Receives the uppercased name, for example "VECTOR" after parsing "vector".
         */
        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder at the array stage. Each stage's method returns the next stage
         * type, so the compiler rejects a chain that skips or reorders a branch.
         */
        static <T> ArrayStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object plays every stage: each setter stores its argument and returns this,
     * typed as the next stage interface. When the chain goes through the stage types, every field
     * is set by the time Completed_StageVisitorBuilder exposes build().
     */
    private static final class VisitorBuilder<T> implements
            FoundryFieldType.ArrayStageVisitorBuilder<T>,
            FoundryFieldType.DecimalStageVisitorBuilder<T>,
            FoundryFieldType.MapStageVisitorBuilder<T>,
            FoundryFieldType.StructStageVisitorBuilder<T>,
            FoundryFieldType.LongStageVisitorBuilder<T>,
            FoundryFieldType.BinaryStageVisitorBuilder<T>,
            FoundryFieldType.BooleanStageVisitorBuilder<T>,
            FoundryFieldType.ByteStageVisitorBuilder<T>,
            FoundryFieldType.DateStageVisitorBuilder<T>,
            FoundryFieldType.DoubleStageVisitorBuilder<T>,
            FoundryFieldType.FloatStageVisitorBuilder<T>,
            FoundryFieldType.IntegerStageVisitorBuilder<T>,
            FoundryFieldType.ShortStageVisitorBuilder<T>,
            FoundryFieldType.StringStageVisitorBuilder<T>,
            FoundryFieldType.TimestampStageVisitorBuilder<T>,
            FoundryFieldType.UnknownStageVisitorBuilder<T>,
            FoundryFieldType.Completed_StageVisitorBuilder<T> {
        /**
         * Suppliers for the fifteen known branches, each filled in by its own stage method below.
         */
        private Supplier<T> arrayVisitor;

        private Supplier<T> decimalVisitor;

        private Supplier<T> mapVisitor;

        private Supplier<T> structVisitor;

        private Supplier<T> longVisitor;

        private Supplier<T> binaryVisitor;

        private Supplier<T> booleanVisitor;

        private Supplier<T> byteVisitor;

        private Supplier<T> dateVisitor;

        private Supplier<T> doubleVisitor;

        private Supplier<T> floatVisitor;

        private Supplier<T> integerVisitor;

        private Supplier<T> shortVisitor;

        private Supplier<T> stringVisitor;

        private Supplier<T> timestampVisitor;

        /**
         * Handler for unknown names, set either to the caller's function by visitUnknown or to a
         * throwing function by throwOnUnknown.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * First stage. Like every setter after it, it rejects null at once, so a missing handler
         * shows up while building rather than later, when accept reaches that branch.
         */
        @Override
        public FoundryFieldType.DecimalStageVisitorBuilder<T> visitArray(@Nonnull Supplier<T> arrayVisitor) {
            Preconditions.checkNotNull(arrayVisitor, "arrayVisitor cannot be null");
            this.arrayVisitor = arrayVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.MapStageVisitorBuilder<T> visitDecimal(@Nonnull Supplier<T> decimalVisitor) {
            Preconditions.checkNotNull(decimalVisitor, "decimalVisitor cannot be null");
            this.decimalVisitor = decimalVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.StructStageVisitorBuilder<T> visitMap(@Nonnull Supplier<T> mapVisitor) {
            Preconditions.checkNotNull(mapVisitor, "mapVisitor cannot be null");
            this.mapVisitor = mapVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.LongStageVisitorBuilder<T> visitStruct(@Nonnull Supplier<T> structVisitor) {
            Preconditions.checkNotNull(structVisitor, "structVisitor cannot be null");
            this.structVisitor = structVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.BinaryStageVisitorBuilder<T> visitLong(@Nonnull Supplier<T> longVisitor) {
            Preconditions.checkNotNull(longVisitor, "longVisitor cannot be null");
            this.longVisitor = longVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.BooleanStageVisitorBuilder<T> visitBinary(@Nonnull Supplier<T> binaryVisitor) {
            Preconditions.checkNotNull(binaryVisitor, "binaryVisitor cannot be null");
            this.binaryVisitor = binaryVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.ByteStageVisitorBuilder<T> visitBoolean(@Nonnull Supplier<T> booleanVisitor) {
            Preconditions.checkNotNull(booleanVisitor, "booleanVisitor cannot be null");
            this.booleanVisitor = booleanVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.DateStageVisitorBuilder<T> visitByte(@Nonnull Supplier<T> byteVisitor) {
            Preconditions.checkNotNull(byteVisitor, "byteVisitor cannot be null");
            this.byteVisitor = byteVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.DoubleStageVisitorBuilder<T> visitDate(@Nonnull Supplier<T> dateVisitor) {
            Preconditions.checkNotNull(dateVisitor, "dateVisitor cannot be null");
            this.dateVisitor = dateVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.FloatStageVisitorBuilder<T> visitDouble(@Nonnull Supplier<T> doubleVisitor) {
            Preconditions.checkNotNull(doubleVisitor, "doubleVisitor cannot be null");
            this.doubleVisitor = doubleVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.IntegerStageVisitorBuilder<T> visitFloat(@Nonnull Supplier<T> floatVisitor) {
            Preconditions.checkNotNull(floatVisitor, "floatVisitor cannot be null");
            this.floatVisitor = floatVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.ShortStageVisitorBuilder<T> visitInteger(@Nonnull Supplier<T> integerVisitor) {
            Preconditions.checkNotNull(integerVisitor, "integerVisitor cannot be null");
            this.integerVisitor = integerVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.StringStageVisitorBuilder<T> visitShort(@Nonnull Supplier<T> shortVisitor) {
            Preconditions.checkNotNull(shortVisitor, "shortVisitor cannot be null");
            this.shortVisitor = shortVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.TimestampStageVisitorBuilder<T> visitString(@Nonnull Supplier<T> stringVisitor) {
            Preconditions.checkNotNull(stringVisitor, "stringVisitor cannot be null");
            this.stringVisitor = stringVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.UnknownStageVisitorBuilder<T> visitTimestamp(@Nonnull Supplier<T> timestampVisitor) {
            Preconditions.checkNotNull(timestampVisitor, "timestampVisitor cannot be null");
            this.timestampVisitor = timestampVisitor;
            return this;
        }

        @Override
        public FoundryFieldType.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The caller's function is wrapped in a lambda that passes the name through unchanged.
            this.unknownVisitor = (unknownType) -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        /**
         * Alternative final step for callers that do not handle unknown names.
         */
        @Override
        public FoundryFieldType.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Any later visitUnknown call on the built visitor throws, with the unrecognized name
            // attached as a loggable argument.
            this.unknownVisitor = (unknownType) -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'FoundryFieldType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Copies every field into a local before creating the visitor, so the anonymous class
         * captures those values rather than the builder; the handlers are fixed when build() runs.
         */
        @Override
        public FoundryFieldType.Visitor<T> build() {
            Supplier<T> arrayVisitor = this.arrayVisitor;
            Supplier<T> decimalVisitor = this.decimalVisitor;
            Supplier<T> mapVisitor = this.mapVisitor;
            Supplier<T> structVisitor = this.structVisitor;
            Supplier<T> longVisitor = this.longVisitor;
            Supplier<T> binaryVisitor = this.binaryVisitor;
            Supplier<T> booleanVisitor = this.booleanVisitor;
            Supplier<T> byteVisitor = this.byteVisitor;
            Supplier<T> dateVisitor = this.dateVisitor;
            Supplier<T> doubleVisitor = this.doubleVisitor;
            Supplier<T> floatVisitor = this.floatVisitor;
            Supplier<T> integerVisitor = this.integerVisitor;
            Supplier<T> shortVisitor = this.shortVisitor;
            Supplier<T> stringVisitor = this.stringVisitor;
            Supplier<T> timestampVisitor = this.timestampVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method only invokes the handler stored for its branch; the result type T comes
            // from the supplier or function.
            return new FoundryFieldType.Visitor<T>(){
                @Override
                public T visitArray() {
                    return arrayVisitor.get();
                }

                @Override
                public T visitDecimal() {
                    return decimalVisitor.get();
                }

                @Override
                public T visitMap() {
                    return mapVisitor.get();
                }

                @Override
                public T visitStruct() {
                    return structVisitor.get();
                }

                @Override
                public T visitLong() {
                    return longVisitor.get();
                }

                @Override
                public T visitBinary() {
                    return binaryVisitor.get();
                }

                @Override
                public T visitBoolean() {
                    return booleanVisitor.get();
                }

                @Override
                public T visitByte() {
                    return byteVisitor.get();
                }

                @Override
                public T visitDate() {
                    return dateVisitor.get();
                }

                @Override
                public T visitDouble() {
                    return doubleVisitor.get();
                }

                @Override
                public T visitFloat() {
                    return floatVisitor.get();
                }

                @Override
                public T visitInteger() {
                    return integerVisitor.get();
                }

                @Override
                public T visitShort() {
                    return shortVisitor.get();
                }

                @Override
                public T visitString() {
                    return stringVisitor.get();
                }

                @Override
                public T visitTimestamp() {
                    return timestampVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    // Passes the name accept supplied, which is the instance's uppercased string.
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface has exactly one method, whose return type is the next stage. This fixes
     * the order ARRAY, DECIMAL, MAP, STRUCT, LONG, BINARY, BOOLEAN, BYTE, DATE, DOUBLE, FLOAT,
     * INTEGER, SHORT, STRING, TIMESTAMP, then unknown.
     */
    public interface ArrayStageVisitorBuilder<T> {
        FoundryFieldType.DecimalStageVisitorBuilder<T> visitArray(@Nonnull Supplier<T> arrayVisitor);
    }

    public interface DecimalStageVisitorBuilder<T> {
        FoundryFieldType.MapStageVisitorBuilder<T> visitDecimal(@Nonnull Supplier<T> decimalVisitor);
    }

    public interface MapStageVisitorBuilder<T> {
        FoundryFieldType.StructStageVisitorBuilder<T> visitMap(@Nonnull Supplier<T> mapVisitor);
    }

    public interface StructStageVisitorBuilder<T> {
        FoundryFieldType.LongStageVisitorBuilder<T> visitStruct(@Nonnull Supplier<T> structVisitor);
    }

    public interface LongStageVisitorBuilder<T> {
        FoundryFieldType.BinaryStageVisitorBuilder<T> visitLong(@Nonnull Supplier<T> longVisitor);
    }

    public interface BinaryStageVisitorBuilder<T> {
        FoundryFieldType.BooleanStageVisitorBuilder<T> visitBinary(@Nonnull Supplier<T> binaryVisitor);
    }

    public interface BooleanStageVisitorBuilder<T> {
        FoundryFieldType.ByteStageVisitorBuilder<T> visitBoolean(@Nonnull Supplier<T> booleanVisitor);
    }

    public interface ByteStageVisitorBuilder<T> {
        FoundryFieldType.DateStageVisitorBuilder<T> visitByte(@Nonnull Supplier<T> byteVisitor);
    }

    public interface DateStageVisitorBuilder<T> {
        FoundryFieldType.DoubleStageVisitorBuilder<T> visitDate(@Nonnull Supplier<T> dateVisitor);
    }

    public interface DoubleStageVisitorBuilder<T> {
        FoundryFieldType.FloatStageVisitorBuilder<T> visitDouble(@Nonnull Supplier<T> doubleVisitor);
    }

    public interface FloatStageVisitorBuilder<T> {
        FoundryFieldType.IntegerStageVisitorBuilder<T> visitFloat(@Nonnull Supplier<T> floatVisitor);
    }

    public interface IntegerStageVisitorBuilder<T> {
        FoundryFieldType.ShortStageVisitorBuilder<T> visitInteger(@Nonnull Supplier<T> integerVisitor);
    }

    public interface ShortStageVisitorBuilder<T> {
        FoundryFieldType.StringStageVisitorBuilder<T> visitShort(@Nonnull Supplier<T> shortVisitor);
    }

    public interface StringStageVisitorBuilder<T> {
        FoundryFieldType.TimestampStageVisitorBuilder<T> visitString(@Nonnull Supplier<T> stringVisitor);
    }

    /**
     * Last known-type stage; its method leads to the choice of how to treat unknown names.
     */
    public interface TimestampStageVisitorBuilder<T> {
        FoundryFieldType.UnknownStageVisitorBuilder<T> visitTimestamp(@Nonnull Supplier<T> timestampVisitor);
    }

    /**
     * The final choice before building: either supply a handler for unknown names or choose to
     * throw on them. Both lead to the completed stage.
     */
    public interface UnknownStageVisitorBuilder<T> {
        FoundryFieldType.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        FoundryFieldType.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reachable only after every branch has been given, so build() does not see an unset handler
     * when the staged chain is used.
     */
    public interface Completed_StageVisitorBuilder<T> {
        FoundryFieldType.Visitor<T> build();
    }
}
