/*
 * Models an open set of string-valued subtypes: three named constants plus any other string, which
 * is kept as an UNKNOWN instance so values from newer senders survive a round trip. Jackson reads
 * a value through valueOf and writes it through toString. Callers branch on the subtype either by
 * switching on get() or, more robustly, through accept with a Visitor. Visitor.builder() starts a
 * staged builder whose interfaces force each handler to be given in a fixed order, ending with a
 * choice of unknown handling, before build() is reachable.
 */
package com.palantir.foundry.metadata.api;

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

@Safe
@Immutable
public final class InvalidArgumentsSubtype {
    /**
     * Known constants are created once here, and valueOf returns these same objects, so identity
     * comparison works for them.
     */
    public static final InvalidArgumentsSubtype NULL_ARGS = new InvalidArgumentsSubtype(Value.NULL_ARGS, "NULL_ARGS");

    public static final InvalidArgumentsSubtype INVALID_EVENT_TYPES =
            new InvalidArgumentsSubtype(Value.INVALID_EVENT_TYPES, "INVALID_EVENT_TYPES");

    public static final InvalidArgumentsSubtype OBJECT_TOO_LARGE =
            new InvalidArgumentsSubtype(Value.OBJECT_TOO_LARGE, "OBJECT_TOO_LARGE");

    /**
     * Only the known constants; UNKNOWN instances made by valueOf never appear here.
     */
    private static final List<InvalidArgumentsSubtype> values = Collections.unmodifiableList(Arrays.asList(
            NULL_ARGS,
            INVALID_EVENT_TYPES,
            OBJECT_TOO_LARGE));

    /**
     * Decides which branch accept takes; UNKNOWN for any string valueOf does not recognise.
     */
    private final Value value;

    /**
     * The upper-cased wire string, used for JSON output, equality of unknown values and hashCode.
     */
    private final String string;

    private InvalidArgumentsSubtype(Value value, String string) {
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
        // Known constants are equal only to themselves; two UNKNOWN instances are equal when their
        // strings match, so valueOf("foo") equals valueOf("FOO").
        return (this == other)
                || ((this.value == Value.UNKNOWN)
                        && (other instanceof InvalidArgumentsSubtype)
                        && this.string.equals(((InvalidArgumentsSubtype) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the string, which matches equals: equal objects always share the same string.
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InvalidArgumentsSubtype valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "NULL_ARGS":
                return NULL_ARGS;
            case "INVALID_EVENT_TYPES":
                return INVALID_EVENT_TYPES;
            case "OBJECT_TOO_LARGE":
                return OBJECT_TOO_LARGE;
        }
        // A fresh instance is created for each unrecognised value; equals compares these by
        // string, not identity.
        return new InvalidArgumentsSubtype(Value.UNKNOWN, upperCasedValue);
    }

    /**
     * Dispatches on value, not string; every UNKNOWN instance reaches the default branch and
     * receives its upper-cased string.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case NULL_ARGS:
                return visitor.visitNullArgs();
            case INVALID_EVENT_TYPES:
                return visitor.visitInvalidEventTypes();
            case OBJECT_TOO_LARGE:
                return visitor.visitObjectTooLarge();
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    public static List<InvalidArgumentsSubtype> values() {
        return values;
    }

    /**
     * It is recommended not to use this enum directly and instead write code using the {@link Visitor} interface
     * as this ensures code remains correct when new union variants are added.
     */
    public enum Value {
        NULL_ARGS,

        INVALID_EVENT_TYPES,

        OBJECT_TOO_LARGE,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitNullArgs();

        T visitInvalidEventTypes();

        T visitObjectTooLarge();

        T visitUnknown(String unknownType);

        /**
         * Returns the first stage; each stage method returns the next interface, so all four
         * handlers must be supplied before build() can be called.
         */
        static <T> NullArgsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * One object implements every stage interface and returns itself at each step, collecting one
     * handler per variant.
     */
    private static final class VisitorBuilder<T> implements NullArgsStageVisitorBuilder<T>,
            InvalidEventTypesStageVisitorBuilder<T>, ObjectTooLargeStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> nullArgsVisitor;

        private Supplier<T> invalidEventTypesVisitor;

        private Supplier<T> objectTooLargeVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public InvalidEventTypesStageVisitorBuilder<T> visitNullArgs(@Nonnull Supplier<T> nullArgsVisitor) {
            Preconditions.checkNotNull(nullArgsVisitor, "nullArgsVisitor cannot be null");
            this.nullArgsVisitor = nullArgsVisitor;
            return this;
        }

        @Override
        public ObjectTooLargeStageVisitorBuilder<T> visitInvalidEventTypes(
                @Nonnull Supplier<T> invalidEventTypesVisitor) {
            Preconditions.checkNotNull(invalidEventTypesVisitor, "invalidEventTypesVisitor cannot be null");
            this.invalidEventTypesVisitor = invalidEventTypesVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitObjectTooLarge(@Nonnull Supplier<T> objectTooLargeVisitor) {
            Preconditions.checkNotNull(objectTooLargeVisitor, "objectTooLargeVisitor cannot be null");
            this.objectTooLargeVisitor = objectTooLargeVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a lambda that forwards to the given function.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The stored handler throws SafeIllegalArgumentException carrying the unknown string
            // instead of returning a value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'InvalidArgumentsSubtype' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned Visitor keeps the handlers set so
            // far rather than reading the builder's fields at call time.
            Supplier<T> nullArgsVisitor = this.nullArgsVisitor;
            Supplier<T> invalidEventTypesVisitor = this.invalidEventTypesVisitor;
            Supplier<T> objectTooLargeVisitor = this.objectTooLargeVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitNullArgs() {
                    return nullArgsVisitor.get();
                }

                @Override
                public T visitInvalidEventTypes() {
                    return invalidEventTypesVisitor.get();
                }

                @Override
                public T visitObjectTooLarge() {
                    return objectTooLargeVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface NullArgsStageVisitorBuilder<T> {
        /**
         * Visit the NULL_ARGS variant of this union type of {@link InvalidArgumentsSubtype}.
         */
        InvalidEventTypesStageVisitorBuilder<T> visitNullArgs(@Nonnull Supplier<T> nullArgsVisitor);
    }

    public interface InvalidEventTypesStageVisitorBuilder<T> {
        /**
         * Visit the INVALID_EVENT_TYPES variant of this union type of {@link InvalidArgumentsSubtype}.
         */
        ObjectTooLargeStageVisitorBuilder<T> visitInvalidEventTypes(@Nonnull Supplier<T> invalidEventTypesVisitor);
    }

    public interface ObjectTooLargeStageVisitorBuilder<T> {
        /**
         * Visit the OBJECT_TOO_LARGE variant of this union type of {@link InvalidArgumentsSubtype}.
         */
        UnknownStageVisitorBuilder<T> visitObjectTooLarge(@Nonnull Supplier<T> objectTooLargeVisitor);
    }

    /**
     * Final handler stage: either supply a function for unrecognised strings or choose
     * throwOnUnknown.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Throws a SafeIllegalArgumentException when visiting an unknown variant of this union type of
         * {@link InvalidArgumentsSubtype}.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
