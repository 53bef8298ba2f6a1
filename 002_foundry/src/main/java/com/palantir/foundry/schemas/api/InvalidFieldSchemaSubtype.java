/*
 * Represents the InvalidFieldSchemaSubtype union as six shared constants plus UNKNOWN instances
 * created for any other name, so unrecognised JSON values round-trip instead of failing to
 * deserialize. valueOf, used by Jackson, upper-cases the input and returns a known constant or a
 * new UNKNOWN instance; toString supplies the JSON form. Code can switch on get() or call accept
 * with a Visitor whose methods map one-to-one onto the variants. The Visitor's staged builder
 * forces handlers in the order missing name, invalid name, should be set, should not be set,
 * precision, scale, and finally unknown, so a built visitor has every handler.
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
public final class InvalidFieldSchemaSubtype {
    /**
     * Known variants are singletons; their identity is what equals relies on, and valueOf returns
     * these exact objects.
     */
    public static final InvalidFieldSchemaSubtype MISSING_NAME =
            new InvalidFieldSchemaSubtype(Value.MISSING_NAME, "MISSING_NAME");
    public static final InvalidFieldSchemaSubtype INVALID_NAME =
            new InvalidFieldSchemaSubtype(Value.INVALID_NAME, "INVALID_NAME");
    public static final InvalidFieldSchemaSubtype FIELD_SHOULD_BE_SET_ON_TYPE =
            new InvalidFieldSchemaSubtype(Value.FIELD_SHOULD_BE_SET_ON_TYPE, "FIELD_SHOULD_BE_SET_ON_TYPE");
    public static final InvalidFieldSchemaSubtype FIELD_SHOULD_NOT_BE_SET_ON_TYPE =
            new InvalidFieldSchemaSubtype(Value.FIELD_SHOULD_NOT_BE_SET_ON_TYPE, "FIELD_SHOULD_NOT_BE_SET_ON_TYPE");
    /**
     * Precision and scale problems are distinct variants, so a visitor must supply a separate
     * handler for each.
     */
    public static final InvalidFieldSchemaSubtype INVALID_PRECISION =
            new InvalidFieldSchemaSubtype(Value.INVALID_PRECISION, "INVALID_PRECISION");
    public static final InvalidFieldSchemaSubtype INVALID_SCALE =
            new InvalidFieldSchemaSubtype(Value.INVALID_SCALE, "INVALID_SCALE");

    /**
     * Lists the six known constants in declaration order; UNKNOWN instances are never added, and
     * the list rejects modification.
     */
    private static final List<InvalidFieldSchemaSubtype> values = Collections.unmodifiableList(Arrays.asList(
            MISSING_NAME,
            INVALID_NAME,
            FIELD_SHOULD_BE_SET_ON_TYPE,
            FIELD_SHOULD_NOT_BE_SET_ON_TYPE,
            INVALID_PRECISION,
            INVALID_SCALE));

    /**
     * Tag that accept switches on; UNKNOWN marks a name valueOf did not recognise.
     */
    private final Value value;

    /**
     * Upper-cased name, returned by toString and used by equals and hashCode for unknown variants.
     */
    private final String string;

    private InvalidFieldSchemaSubtype(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    /**
     * The stored upper-cased string is what gets serialized, so an unknown input "Bad_Type" is
     * written back as "BAD_TYPE".
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * Known constants are equal only to themselves; an UNKNOWN instance equals another instance
     * with the same string, so two separate valueOf("abc") results compare equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof InvalidFieldSchemaSubtype
                        && string.equals(((InvalidFieldSchemaSubtype) other).string));
    }

    /**
     * Derived from the string alone so that equal unknown instances share a hash, matching equals.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Deserialization entry point; null input fails the precondition with an exception instead of
     * yielding a variant.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InvalidFieldSchemaSubtype valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT avoids locale-specific case rules, so "invalid_scale" becomes
        // "INVALID_SCALE" and matches its case regardless of the default locale.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "MISSING_NAME":
                return MISSING_NAME;
            case "INVALID_NAME":
                return INVALID_NAME;
            case "FIELD_SHOULD_BE_SET_ON_TYPE":
                return FIELD_SHOULD_BE_SET_ON_TYPE;
            case "FIELD_SHOULD_NOT_BE_SET_ON_TYPE":
                return FIELD_SHOULD_NOT_BE_SET_ON_TYPE;
            case "INVALID_PRECISION":
                return INVALID_PRECISION;
            case "INVALID_SCALE":
                return INVALID_SCALE;
            default:
        }
        // Unmatched text, empty string included, becomes a fresh UNKNOWN instance carrying the
        // upper-cased text; each call allocates a new object.
        return new InvalidFieldSchemaSubtype(Value.UNKNOWN, upperCasedValue);
    }

    /**
     * Switches on the enum tag, so each of the six known constants reaches its own handler.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case MISSING_NAME:
                return visitor.visitMissingName();
            case INVALID_NAME:
                return visitor.visitInvalidName();
            case FIELD_SHOULD_BE_SET_ON_TYPE:
                return visitor.visitFieldShouldBeSetOnType();
            case FIELD_SHOULD_NOT_BE_SET_ON_TYPE:
                return visitor.visitFieldShouldNotBeSetOnType();
            case INVALID_PRECISION:
                return visitor.visitInvalidPrecision();
            case INVALID_SCALE:
                return visitor.visitInvalidScale();
            default:
        }
        // Only UNKNOWN reaches here; the handler gets the stored upper-cased name.
        return visitor.visitUnknown(string);
    }

    public static List<InvalidFieldSchemaSubtype> values() {
        return values;
    }

    /**
     * Mirrors the known constants one for one, plus UNKNOWN for anything valueOf did not
     * recognise.
     */
    public static enum Value {
        MISSING_NAME,
        INVALID_NAME,
        FIELD_SHOULD_BE_SET_ON_TYPE,
        FIELD_SHOULD_NOT_BE_SET_ON_TYPE,
        INVALID_PRECISION,
        INVALID_SCALE,
        /** An unknown variant of the InvalidFieldSchemaSubtype union. */
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitMissingName();

        T visitInvalidName();

        T visitFieldShouldBeSetOnType();

        T visitFieldShouldNotBeSetOnType();

        T visitInvalidPrecision();

        T visitInvalidScale();

        /** An unknown variant of the InvalidFieldSchemaSubtype union. */
        T visitUnknown(String unknownType);

        /**
         * Returns the first stage; the chain of stage types means build is only reachable after
         * all seven handlers, the unknown one included, have been supplied.
         */
        static <T> MissingNameStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object implements every stage; each setter null-checks its handler, stores
     * it and returns this as the next stage.
     */
    private static final class VisitorBuilder<T> implements MissingNameStageVisitorBuilder<T>, InvalidNameStageVisitorBuilder<T>, FieldShouldBeSetOnTypeStageVisitorBuilder<T>, FieldShouldNotBeSetOnTypeStageVisitorBuilder<T>, InvalidPrecisionStageVisitorBuilder<T>, InvalidScaleStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> missingNameVisitor;

        private Supplier<T> invalidNameVisitor;

        private Supplier<T> fieldShouldBeSetOnTypeVisitor;

        private Supplier<T> fieldShouldNotBeSetOnTypeVisitor;

        private Supplier<T> invalidPrecisionVisitor;

        private Supplier<T> invalidScaleVisitor;

        private Function<@Safe String, T> unknownVisitor;

        /**
         * First stage; the missing-name handler leads on to the invalid-name stage.
         */
        @Override
        public InvalidNameStageVisitorBuilder<T> visitMissingName(@Nonnull Supplier<T> missingNameVisitor) {
            Preconditions.checkNotNull(missingNameVisitor, "missingNameVisitor cannot be null");
            this.missingNameVisitor = missingNameVisitor;
            return this;
        }

        @Override
        public FieldShouldBeSetOnTypeStageVisitorBuilder<T> visitInvalidName(
                @Nonnull Supplier<T> invalidNameVisitor) {
            Preconditions.checkNotNull(invalidNameVisitor, "invalidNameVisitor cannot be null");
            this.invalidNameVisitor = invalidNameVisitor;
            return this;
        }

        /**
         * The "should be set" handler comes before the "should not be set" one; the interface
         * types fix that order.
         */
        @Override
        public FieldShouldNotBeSetOnTypeStageVisitorBuilder<T> visitFieldShouldBeSetOnType(
                @Nonnull Supplier<T> fieldShouldBeSetOnTypeVisitor) {
            Preconditions.checkNotNull(fieldShouldBeSetOnTypeVisitor, "fieldShouldBeSetOnTypeVisitor cannot be null");
            this.fieldShouldBeSetOnTypeVisitor = fieldShouldBeSetOnTypeVisitor;
            return this;
        }

        @Override
        public InvalidPrecisionStageVisitorBuilder<T> visitFieldShouldNotBeSetOnType(
                @Nonnull Supplier<T> fieldShouldNotBeSetOnTypeVisitor) {
            Preconditions.checkNotNull(fieldShouldNotBeSetOnTypeVisitor, "fieldShouldNotBeSetOnTypeVisitor cannot be null");
            this.fieldShouldNotBeSetOnTypeVisitor = fieldShouldNotBeSetOnTypeVisitor;
            return this;
        }

        @Override
        public InvalidScaleStageVisitorBuilder<T> visitInvalidPrecision(
                @Nonnull Supplier<T> invalidPrecisionVisitor) {
            Preconditions.checkNotNull(invalidPrecisionVisitor, "invalidPrecisionVisitor cannot be null");
            this.invalidPrecisionVisitor = invalidPrecisionVisitor;
            return this;
        }

        /**
         * Last variant-specific stage; it leads to the choice of how unknown names are handled.
         */
        @Override
        public UnknownStageVisitorBuilder<T> visitInvalidScale(@Nonnull Supplier<T> invalidScaleVisitor) {
            Preconditions.checkNotNull(invalidScaleVisitor, "invalidScaleVisitor cannot be null");
            this.invalidScaleVisitor = invalidScaleVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a delegating wrapper around the given function; the null check runs before it
            // is captured.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Alternative to visitUnknown: a visitor built this way throws
            // SafeIllegalArgumentException, with the unknown name attached through SafeArg,
            // whenever accept meets an UNKNOWN value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'InvalidFieldSchemaSubtype' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Handlers are copied into locals before the anonymous visitor captures them, so
            // calling setters again on the same builder object afterwards leaves an already built
            // visitor unchanged.
            Supplier<T> missingNameVisitor = this.missingNameVisitor;
            Supplier<T> invalidNameVisitor = this.invalidNameVisitor;
            Supplier<T> fieldShouldBeSetOnTypeVisitor = this.fieldShouldBeSetOnTypeVisitor;
            Supplier<T> fieldShouldNotBeSetOnTypeVisitor = this.fieldShouldNotBeSetOnTypeVisitor;
            Supplier<T> invalidPrecisionVisitor = this.invalidPrecisionVisitor;
            Supplier<T> invalidScaleVisitor = this.invalidScaleVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method forwards to its stored handler; Supplier handlers take no argument,
            // while the unknown handler receives the variant name.
            return new Visitor<T>() {
                @Override
                public T visitMissingName() {
                    return missingNameVisitor.get();
                }

                @Override
                public T visitInvalidName() {
                    return invalidNameVisitor.get();
                }

                @Override
                public T visitFieldShouldBeSetOnType() {
                    return fieldShouldBeSetOnTypeVisitor.get();
                }

                @Override
                public T visitFieldShouldNotBeSetOnType() {
                    return fieldShouldNotBeSetOnTypeVisitor.get();
                }

                @Override
                public T visitInvalidPrecision() {
                    return invalidPrecisionVisitor.get();
                }

                @Override
                public T visitInvalidScale() {
                    return invalidScaleVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface MissingNameStageVisitorBuilder<T> {
        InvalidNameStageVisitorBuilder<T> visitMissingName(@Nonnull Supplier<T> missingNameVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface InvalidNameStageVisitorBuilder<T> {
        FieldShouldBeSetOnTypeStageVisitorBuilder<T> visitInvalidName(@Nonnull Supplier<T> invalidNameVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface FieldShouldBeSetOnTypeStageVisitorBuilder<T> {
        FieldShouldNotBeSetOnTypeStageVisitorBuilder<T> visitFieldShouldBeSetOnType(
                @Nonnull Supplier<T> fieldShouldBeSetOnTypeVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface FieldShouldNotBeSetOnTypeStageVisitorBuilder<T> {
        InvalidPrecisionStageVisitorBuilder<T> visitFieldShouldNotBeSetOnType(
                @Nonnull Supplier<T> fieldShouldNotBeSetOnTypeVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface InvalidPrecisionStageVisitorBuilder<T> {
        InvalidScaleStageVisitorBuilder<T> visitInvalidPrecision(
                @Nonnull Supplier<T> invalidPrecisionVisitor);

    }

    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface InvalidScaleStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitInvalidScale(@Nonnull Supplier<T> invalidScaleVisitor);

    }

    /**
     * Last stage before build: choose between a function for unknown names or throwing on them;
     * both return the completed stage.
     */
    @SuppressWarnings({"checkstyle:BuilderInterfaceMethods", "checkstyle:BuilderFieldModifier", "checkstyle:InterfaceLineLengthCheck"})
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * @param unknownVisitor is passed the variant name encountered when deserializing an unknown variant of
         * the InvalidFieldSchemaSubtype union.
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
