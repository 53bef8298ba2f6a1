package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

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
 * Foundry column types.
 */
@Safe
@Immutable
public final  class ColumnType {
    /**
     * BOOLEAN columns.
     */
    public static final ColumnType BOOLEAN = new ColumnType(Value.BOOLEAN, "BOOLEAN");

    /**
     * STRING columns.
     */
    public static final ColumnType STRING = new ColumnType(Value.STRING, "STRING");

    /**
     * DOUBLE columns.
     */
    public static final ColumnType DOUBLE = new ColumnType(Value.DOUBLE, "DOUBLE");

    /**
     * LONG columns.
     */
    public static final ColumnType LONG = new ColumnType(Value.LONG, "LONG");

    /**
     * NUMBER columns.
     */
    public static final ColumnType NUMBER = new ColumnType(Value.NUMBER, "NUMBER");

    /**
     * DATE columns.
     */
    public static final ColumnType DATE = new ColumnType(Value.DATE, "DATE");

    /**
     * EMPTY columns.
     */
    public static final ColumnType EMPTY = new ColumnType(Value.EMPTY, "EMPTY");

    /**
     * Holds only the known constants. UNKNOWN instances are never listed, and the list cannot be
     * modified.
     */
    private static final List<ColumnType> values =
            Collections.unmodifiableList(Arrays.asList(BOOLEAN, STRING, DOUBLE, LONG, NUMBER, DATE, EMPTY));

    private final Value value;

    private final String string;

    private ColumnType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the value of this {@link ColumnType}.
     */
    public Value get() {
        return value;
    }

    /**
     * Returns a format of this {@link ColumnType} that is suitable for readable logs or error messages.
     * The set of strings returned by this method and its inverse operation
     * {@ColumnType#valueOf(String)}
     * is exactly the set of values enumerated in {@ColumnType.Value}.
     * Generally speaking, this representation is not suitable for RPCs or any machine readable representation, because
     * it is not forwards-compatible. To obtain a forward-compatible representation, use {@link #get()}, which returns
     * {@link ColumnType.Value#UNKNOWN} for objects that were not enumerated in {@ColumnType.Value}.
     *
     * @return the name of the enum instance of {@ColumnType.Value} if this is a known value,
     * or what was passed to {@link #valueOf(String)} if this represents a new value
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons, because valueOf returns the shared instances, so
        // identity is enough for them. Unknown values are new objects on each parse and compare by
        // their upper-cased string.
        return this == other
                || (value == Value.UNKNOWN && other instanceof ColumnType && string.equals(((ColumnType) other).string));
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal unknowns share a string, and known constants equal only
        // themselves.
        return string.hashCode();
    }

    /**
     * Creates an instance of {@ColumnType} from the given value.
     * @param value non-null string
     * @return a {@ColumnType} that matches {@link #toString()}
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ColumnType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the case mapping independent of the default locale. Matching is
        // case-insensitive: "boolean" yields BOOLEAN.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "BOOLEAN":
                return BOOLEAN;
            case "STRING":
                return STRING;
            case "DOUBLE":
                return DOUBLE;
            case "LONG":
                return LONG;
            case "NUMBER":
                return NUMBER;
            case "DATE":
                return DATE;
            case "EMPTY":
                return EMPTY;
            default:
                // An unrecognised input keeps its upper-cased form. "Foo" becomes an UNKNOWN
                // instance whose toString is "FOO", so serialising it writes "FOO" back.
                return new ColumnType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Invokes the method within this visitor interface that corresponds to the {@ColumnType}.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case BOOLEAN:
                return visitor.visitBoolean();
            case STRING:
                return visitor.visitString();
            case DOUBLE:
                return visitor.visitDouble();
            case LONG:
                return visitor.visitLong();
            case NUMBER:
                return visitor.visitNumber();
            case DATE:
                return visitor.visitDate();
            case EMPTY:
                return visitor.visitEmpty();
            // UNKNOWN and any unhandled Value both reach visitUnknown with the stored string, so a
            // new Value without a case here is reported as unknown.
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns an unmodifiable list of all known values of this enumeration.
     * @return unmodifiable list of the known instances of this enumeration
     */
    public static List<ColumnType> values() {
        return values;
    }

    /**
     * Enum containing all possible variants.
     */
    public enum Value {
        BOOLEAN,
        STRING,
        DOUBLE,
        LONG,
        NUMBER,
        DATE,
        EMPTY,
        /**
         * An unknown variant of the enumeration.
         */
        UNKNOWN
    }

    /**
     * Visitor to consume a {@ColumnType}.
     * Every possible value of the {@ColumnType} will have a corresponding visit method in this interface.
     * You must handle all of the possible values returned by {@link #visitUnknown(String)}, which
     * are all of the unknown {@ColumnType} wire values. You can implement {@link #visitUnknown(String)}
     * to simply not handle new wire values or handle them as you wish.
     * @param <T> Determines the return type of the visit methods which is built from the outside in.
     */
    public interface Visitor<T> {
        T visitBoolean();

        T visitString();

        T visitDouble();

        T visitLong();

        T visitNumber();

        T visitDate();

        T visitEmpty();

        /**
         * A method that handles all of the unknown wire values of {@link ColumnType}.
         * @param unknownType wire value of the union
         * @return result of visitor, same as the return types for the other visit methods
         */
        T visitUnknown(String unknownType);

        /**
         * Starts the staged chain at the boolean handler, which is the first variant in the
         * required order.
         */
        static <T> BooleanStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * Each stage interface exposes only the next handler, so callers must supply every variant in
     * a fixed order before build() becomes reachable. One object implements all stages and returns
     * itself.
     */
    private static final class VisitorBuilder<T>
    implements
    BooleanStageVisitorBuilder<T>,
    StringStageVisitorBuilder<T>,
    DoubleStageVisitorBuilder<T>,
    LongStageVisitorBuilder<T>,
    NumberStageVisitorBuilder<T>,
    DateStageVisitorBuilder<T>,
    EmptyStageVisitorBuilder<T>,
    UnknownStageVisitorBuilder<T>,
    Completed_StageVisitorBuilder<T> {
        private Supplier<T> booleanVisitor;
        private Supplier<T> stringVisitor;
        private Supplier<T> doubleVisitor;
        private Supplier<T> longVisitor;
        private Supplier<T> numberVisitor;
        private Supplier<T> dateVisitor;
        private Supplier<T> emptyVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public StringStageVisitorBuilder<T> visitBoolean(@Nonnull Supplier<T> booleanVisitor) {
            Preconditions.checkNotNull(booleanVisitor, "booleanVisitor cannot be null");
            this.booleanVisitor = booleanVisitor;
            return this;
        }

        @Override
        public DoubleStageVisitorBuilder<T> visitString(@Nonnull Supplier<T> stringVisitor) {
            Preconditions.checkNotNull(stringVisitor, "stringVisitor cannot be null");
            this.stringVisitor = stringVisitor;
            return this;
        }

        @Override
        public LongStageVisitorBuilder<T> visitDouble(@Nonnull Supplier<T> doubleVisitor) {
            Preconditions.checkNotNull(doubleVisitor, "doubleVisitor cannot be null");
            this.doubleVisitor = doubleVisitor;
            return this;
        }

        @Override
        public NumberStageVisitorBuilder<T> visitLong(@Nonnull Supplier<T> longVisitor) {
            Preconditions.checkNotNull(longVisitor, "longVisitor cannot be null");
            this.longVisitor = longVisitor;
            return this;
        }

        @Override
        public DateStageVisitorBuilder<T> visitNumber(@Nonnull Supplier<T> numberVisitor) {
            Preconditions.checkNotNull(numberVisitor, "numberVisitor cannot be null");
            this.numberVisitor = numberVisitor;
            return this;
        }

        @Override
        public EmptyStageVisitorBuilder<T> visitDate(@Nonnull Supplier<T> dateVisitor) {
            Preconditions.checkNotNull(dateVisitor, "dateVisitor cannot be null");
            this.dateVisitor = dateVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitEmpty(@Nonnull Supplier<T> emptyVisitor) {
            Preconditions.checkNotNull(emptyVisitor, "emptyVisitor cannot be null");
            this.emptyVisitor = emptyVisitor;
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
            // The exception is raised when an unknown value is visited, not when the visitor is
            // built.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ColumnType' union",
                        SafeArg.of("unknownType", unknownType));
                                };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Handlers are copied into locals, so the returned visitor is unaffected if an earlier
            // stage reference is used again on this builder.
            Supplier<T> booleanVisitor = this.booleanVisitor;
            Supplier<T> stringVisitor = this.stringVisitor;
            Supplier<T> doubleVisitor = this.doubleVisitor;
            Supplier<T> longVisitor = this.longVisitor;
            Supplier<T> numberVisitor = this.numberVisitor;
            Supplier<T> dateVisitor = this.dateVisitor;
            Supplier<T> emptyVisitor = this.emptyVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitBoolean() {
                    return booleanVisitor.get();
                }

                @Override
                public T visitString() {
                    return stringVisitor.get();
                }

                @Override
                public T visitDouble() {
                    return doubleVisitor.get();
                }

                @Override
                public T visitLong() {
                    return longVisitor.get();
                }

                @Override
                public T visitNumber() {
                    return numberVisitor.get();
                }

                @Override
                public T visitDate() {
                    return dateVisitor.get();
                }

                @Override
                public T visitEmpty() {
                    return emptyVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface BooleanStageVisitorBuilder<T> {
        StringStageVisitorBuilder<T> visitBoolean(@Nonnull Supplier<T> booleanVisitor);
    }

    public interface StringStageVisitorBuilder<T> {
        DoubleStageVisitorBuilder<T> visitString(@Nonnull Supplier<T> stringVisitor);
    }

    public interface DoubleStageVisitorBuilder<T> {
        LongStageVisitorBuilder<T> visitDouble(@Nonnull Supplier<T> doubleVisitor);
    }

    public interface LongStageVisitorBuilder<T> {
        NumberStageVisitorBuilder<T> visitLong(@Nonnull Supplier<T> longVisitor);
    }

    public interface NumberStageVisitorBuilder<T> {
        DateStageVisitorBuilder<T> visitNumber(@Nonnull Supplier<T> numberVisitor);
    }

    public interface DateStageVisitorBuilder<T> {
        EmptyStageVisitorBuilder<T> visitDate(@Nonnull Supplier<T> dateVisitor);
    }

    public interface EmptyStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitEmpty(@Nonnull Supplier<T> emptyVisitor);
    }

    /**
     * The last stage offers a choice: handle unknown wire values with a function, or throw on
     * them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
