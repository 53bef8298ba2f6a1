/*
 * Represents the InvalidArgumentsSubtype union as two shared constants plus UNKNOWN instances made
 * on demand, so JSON names outside the known pair still deserialize instead of failing. Jackson
 * reads a string through valueOf and writes it back through toString, which returns the stored
 * upper-cased name. Callers branch either with get() and a switch over Value, or with accept and a
 * Visitor. The visitor can be assembled by a staged builder whose interface chain demands handlers
 * in the order null args, invalid event types, then unknown, before build.
 */
package com.palantir.foundry.schemas.api;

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
     * Known variants are singletons, so equals can match them by identity; valueOf hands back
     * these same objects for any casing of their names.
     */
    public static final InvalidArgumentsSubtype NULL_ARGS =
            new InvalidArgumentsSubtype(Value.NULL_ARGS, "NULL_ARGS");
    public static final InvalidArgumentsSubtype INVALID_EVENT_TYPES =
            new InvalidArgumentsSubtype(Value.INVALID_EVENT_TYPES, "INVALID_EVENT_TYPES");

    /**
     * Holds only the known constants, in declaration order; UNKNOWN instances made by valueOf
     * never appear here, and the wrapper rejects modification.
     */
    private static final List<InvalidArgumentsSubtype> values = Collections.unmodifiableList(Arrays.asList(
            NULL_ARGS,
            INVALID_EVENT_TYPES));

    /**
     * UNKNOWN for any name valueOf did not recognise; accept and equals both branch on it.
     */
    private final Value value;

    /**
     * Upper-cased wire name, and for unknown variants the only thing that tells two of them apart.
     */
    private final String string;

    private InvalidArgumentsSubtype(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    /**
     * Used as the JSON form, so an unknown value read as "foo" is written back as "FOO", not in
     * its original casing.
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * A known constant matches only itself; an UNKNOWN instance equals any other instance holding
     * the same string, e.g. two separate valueOf("x") results both hold "X" and are equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof InvalidArgumentsSubtype
                        && string.equals(((InvalidArgumentsSubtype) other).string));
    }

    /**
     * Hashing the string alone keeps equal unknown instances in one bucket, consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Jackson calls this for each JSON string; a null argument fails the check with an exception
     * rather than producing a variant.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InvalidArgumentsSubtype valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so "null_args" maps to
        // NULL_ARGS on any machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "NULL_ARGS":
                return NULL_ARGS;
            case "INVALID_EVENT_TYPES":
                return INVALID_EVENT_TYPES;
            default:
        }
        // Any other text, the empty string included, yields a fresh UNKNOWN instance holding the
        // upper-cased text rather than an error.
        return new InvalidArgumentsSubtype(Value.UNKNOWN, upperCasedValue);
    }

    /**
     * Dispatches on the enum tag, not the string, so each known constant reaches its own handler.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case NULL_ARGS:
                return visitor.visitNullArgs();
            case INVALID_EVENT_TYPES:
                return visitor.visitInvalidEventTypes();
            default:
        }
        // Reached only for UNKNOWN; the handler receives the stored upper-cased name.
        return visitor.visitUnknown(string);
    }

    public static List<InvalidArgumentsSubtype> values() {
        return values;
    }

    public static enum Value {
        NULL_ARGS,
        INVALID_EVENT_TYPES,
        /** An unknown variant of the InvalidArgumentsSubtype union. */
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitNullArgs();

        T visitInvalidEventTypes();

        /** An unknown variant of the InvalidArgumentsSubtype union. */
        T visitUnknown(String unknownType);

        /**
         * Each stage's return type exposes only the next setter, and every setter rejects null, so
         * build is reachable only with all three handlers present.
         */
        static <T> NullArgsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object plays every stage; each setter stores its handler and returns this, typed
     * as the next stage.
     */
    private static final class VisitorBuilder<T> implements NullArgsStageVisitorBuilder<T>, InvalidEventTypesStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> nullArgsVisitor;

        private Supplier<T> invalidEventTypesVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public InvalidEventTypesStageVisitorBuilder<T> visitNullArgs(@Nonnull Supplier<T> nullArgsVisitor) {
            Preconditions.checkNotNull(nullArgsVisitor, "nullArgsVisitor cannot be null");
            this.nullArgsVisitor = nullArgsVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitInvalidEventTypes(
                @Nonnull Supplier<T> invalidEventTypesVisitor) {
            Preconditions.checkNotNull(invalidEventTypesVisitor, "invalidEventTypesVisitor cannot be null");
            this.invalidEventTypesVisitor = invalidEventTypesVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Chosen instead of visitUnknown; accept on an UNKNOWN value then throws, with the
            // unrecognised name attached through SafeArg.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'InvalidArgumentsSubtype' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying the handlers into locals means the returned visitor keeps them even if the
            // same builder object is later called again through an earlier stage reference.
            Supplier<T> nullArgsVisitor = this.nullArgsVisitor;
            Supplier<T> invalidEventTypesVisitor = this.invalidEventTypesVisitor;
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
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface NullArgsStageVisitorBuilder<T> {
        InvalidEventTypesStageVisitorBuilder<T> visitNullArgs(
                @Nonnull Supplier<T> nullArgsVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface InvalidEventTypesStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitInvalidEventTypes(
                @Nonnull Supplier<T> invalidEventTypesVisitor);

    }

    /**
     * Final choice before build: either handle unknown names with a function or throw on them;
     * both paths lead to the completed stage.
     */
    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * @param unknownVisitor is passed the variant name encountered when deserializing an unknown variant of
         * the InvalidArgumentsSubtype union.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /** Throw an {@link IllegalArgumentException} when visiting an unknown variant. */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
