/*
 * Models a string-backed enumeration that has two known values and an open-ended unknown case, so
 * values this code does not recognise still parse and are written back unchanged. valueOf
 * upper-cases its input and returns one of the two shared constants, or wraps the text in a new
 * instance marked Value.UNKNOWN. toString supplies the JSON form. accept dispatches on the Value
 * to one visitor method. The staged builder makes callers set both known handlers in order, then
 * pick an unknown handler or throwing, before build can be reached.
 */
package com.palantir.foundry.build2.api;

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
 * Whether JobSpecs with TRASHED inputs/outputs may be scheduled or triggered.
 */
@Safe
@Immutable
public final class AllowRunOnTrashedResources {
    /**
     * Shared instances that valueOf returns for known text, so known values can be compared by
     * identity.
     */
    public static final AllowRunOnTrashedResources DISABLED = new AllowRunOnTrashedResources(
            Value.DISABLED, "DISABLED");

    /**
     * Allow JobSpecs with TRASHED inputs/outputs to be scheduled or triggered.
     */
    public static final AllowRunOnTrashedResources ALLOW_TRASHED_INPUTS_OUTPUTS = new AllowRunOnTrashedResources(
            Value.ALLOW_TRASHED_INPUTS_OUTPUTS, "ALLOW_TRASHED_INPUTS_OUTPUTS");

    /**
     * Holds only the two known constants; instances that valueOf creates for unknown text never
     * appear here.
     */
    private static final List<AllowRunOnTrashedResources> values =
        Collections.unmodifiableList(Arrays.asList(
            DISABLED, ALLOW_TRASHED_INPUTS_OUTPUTS));

    private final Value value;

    /**
     * Text written by toString; for an unknown value it is the upper-cased input, for example
     * "foo" is stored as "FOO".
     */
    private final String string;

    private AllowRunOnTrashedResources(Value value, String string) {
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
        // Known constants equal only themselves, which holds because valueOf always hands out the
        // shared instance. Unknown instances are new on each call, so they compare by string:
        // valueOf("x") equals valueOf("X") because both hold "X".
        return (this == other)
                || ((this.value == Value.UNKNOWN)
                    && (other instanceof AllowRunOnTrashedResources)
                    && this.string.equals(((AllowRunOnTrashedResources) other).string));
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal objects always hold the same string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static AllowRunOnTrashedResources valueOf(@Nonnull @Safe String value) {
        // A null argument throws here, before upper-casing is attempted.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the result independent of the default locale, so matching ignores
        // case: "disabled" returns DISABLED.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DISABLED":
                return DISABLED;
            case "ALLOW_TRASHED_INPUTS_OUTPUTS":
                return ALLOW_TRASHED_INPUTS_OUTPUTS;
            default:
                // Unrecognised text produces an instance rather than an error, so JSON carrying a
                // value this code does not know still deserializes.
                return new AllowRunOnTrashedResources(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Calls exactly one visitor method. An unknown value passes its stored upper-cased string to
     * visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case DISABLED:
                return visitor.visitDisabled();
            case ALLOW_TRASHED_INPUTS_OUTPUTS:
                return visitor.visitAllowTrashedInputsOutputs();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<AllowRunOnTrashedResources> values() {
        return values;
    }

    /**
     * Returned by get. UNKNOWN marks only the instances that valueOf creates from unrecognised
     * text.
     */
    public enum Value {
        DISABLED,
        /** Allow JobSpecs with TRASHED inputs/outputs to be scheduled or triggered. */
        ALLOW_TRASHED_INPUTS_OUTPUTS,
    
        UNKNOWN,
    }

    @SuppressWarnings("checkstyle:OverloadMethodsDeclarationOrder")
    public interface Visitor<T> {
        T visitDisabled();

        /** Allow JobSpecs with TRASHED inputs/outputs to be scheduled or triggered. */
        T visitAllowTrashedInputsOutputs();

        T visitUnknown(String unknownType);

        /**
         * The return types fix the order: visitDisabled, then visitAllowTrashedInputsOutputs, then
         * visitUnknown or throwOnUnknown, then build.
         */
        static <T> DisabledStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage. Each stage method stores its handler and returns
     * this, typed as the next stage.
     */
    @SuppressWarnings("checkstyle:Indentation")
    private static final class VisitorBuilder<T> implements
            DisabledStageVisitorBuilder<T>,
            AllowTrashedInputsOutputsStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> disabledVisitor;

        private Supplier<T> allowTrashedInputsOutputsVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        @SuppressWarnings("DesignForExtension")
        public AllowTrashedInputsOutputsStageVisitorBuilder<T> visitDisabled(@Nonnull Supplier<T> disabledVisitor) {
            Preconditions.checkNotNull(disabledVisitor, "disabledVisitor cannot be null");
            this.disabledVisitor = disabledVisitor;
            return this;
        }

        @Override
        @SuppressWarnings("DesignForExtension")
        public UnknownStageVisitorBuilder<T> visitAllowTrashedInputsOutputs(
                @Nonnull Supplier<T> allowTrashedInputsOutputsVisitor) {
            Preconditions.checkNotNull(allowTrashedInputsOutputsVisitor,
                    "allowTrashedInputsOutputsVisitor cannot be null");
            this.allowTrashedInputsOutputsVisitor = allowTrashedInputsOutputsVisitor;
            return this;
        }

        @Override
        @SuppressWarnings("DesignForExtension")
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Built visitors reach the caller's function through this lambda and pass it the
            // unknown string.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        @SuppressWarnings("DesignForExtension")
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // With this choice, visiting an unknown value throws SafeIllegalArgumentException
            // carrying its string, instead of returning a result.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                    "Unknown variant of the 'AllowRunOnTrashedResources' union",
                    SafeArg.of("unknownType", unknownType)
                );
            };
            return this;
        }

        @Override
        @SuppressWarnings({"DesignForExtension", "FinalClass"})
        public Visitor<T> build() {
            // The handler references are copied when build runs, so the returned visitor keeps the
            // handlers that were set at that point.
            return new Visitor<T>() {
                Supplier<T> disabledVisitor = VisitorBuilder.this.disabledVisitor;

                Supplier<T> allowTrashedInputsOutputsVisitor = VisitorBuilder.this.allowTrashedInputsOutputsVisitor;

                Function<@Safe String, T> unknownVisitor = VisitorBuilder.this.unknownVisitor;

                @Override
                public T visitDisabled() {
                    return disabledVisitor.get();
                }

                @Override
                public T visitAllowTrashedInputsOutputs() {
                    return allowTrashedInputsOutputsVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface DisabledStageVisitorBuilder<T> {
        AllowTrashedInputsOutputsStageVisitorBuilder<T> visitDisabled(
                @Nonnull Supplier<T> disabledVisitor);
    }

    public interface AllowTrashedInputsOutputsStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitAllowTrashedInputsOutputs(
                @Nonnull Supplier<T> allowTrashedInputsOutputsVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
