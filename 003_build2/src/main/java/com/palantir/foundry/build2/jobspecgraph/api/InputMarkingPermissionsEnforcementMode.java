/*
 * Models the enforcement mode for marking permissions on input datasets as three known constants
 * plus an open unknown case. valueOf maps a string, ignoring case, to a shared constant or to a
 * fresh UNKNOWN instance that keeps the uppercased text. toString writes that text back, so
 * Jackson round-trips values this client does not recognize. accept dispatches on the internal
 * Value to a Visitor, and the staged VisitorBuilder makes callers supply a handler for every case,
 * in a fixed order, before build().
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
 * Mode of enforcement for marking permissions on input datasets.
 */
@Safe
@Immutable
public final class InputMarkingPermissionsEnforcementMode {
    public static final InputMarkingPermissionsEnforcementMode ALL_INPUTS = new InputMarkingPermissionsEnforcementMode(Value.ALL_INPUTS, "ALL_INPUTS");

    public static final InputMarkingPermissionsEnforcementMode NEW_INPUTS = new InputMarkingPermissionsEnforcementMode(Value.NEW_INPUTS, "NEW_INPUTS");

    public static final InputMarkingPermissionsEnforcementMode NONE = new InputMarkingPermissionsEnforcementMode(Value.NONE, "NONE");

    /**
     * Holds only the three known constants; unknown instances are created on demand and never
     * appear here.
     */
    private static final List<InputMarkingPermissionsEnforcementMode> values = Collections.unmodifiableList(Arrays.asList(ALL_INPUTS, NEW_INPUTS, NONE));

    private final Value value;

    /**
     * The wire form: the constant name for known values, or the uppercased input for unknown ones.
     * It drives toString, equals and hashCode.
     */
    private final String string;

    private InputMarkingPermissionsEnforcementMode(Value value, String string) {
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
        // Known constants are singletons returned by valueOf, so identity decides their equality.
        // Only an UNKNOWN receiver compares by string, so valueOf("custom") equals
        // valueOf("CUSTOM") because both hold "CUSTOM".
        return this == other || (this.value == Value.UNKNOWN && other instanceof InputMarkingPermissionsEnforcementMode && this.string.equals(((InputMarkingPermissionsEnforcementMode) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the string keeps hashCode consistent with equals for unknown instances, which
        // are equal whenever their strings match.
        return this.string.hashCode();
    }

    /**
     * Jackson uses this for JSON strings. Uppercasing with Locale.ROOT avoids locale-dependent
     * case rules, so "new_inputs" resolves to NEW_INPUTS; any other text, such as "partial",
     * becomes an UNKNOWN instance holding "PARTIAL".
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static InputMarkingPermissionsEnforcementMode valueOf(@Safe @Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "ALL_INPUTS":
                return ALL_INPUTS;
            case "NEW_INPUTS":
                return NEW_INPUTS;
            case "NONE":
                return NONE;
            default:
                // A new object is made on each call, so unknown values are not shared and compare
                // by string rather than by identity.
                return new InputMarkingPermissionsEnforcementMode(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Switches on the Value enum rather than the string. Only UNKNOWN reaches the default branch,
     * which passes the stored string to visitUnknown.
     */
    public <T> T accept(InputMarkingPermissionsEnforcementMode.Visitor<T> visitor) {
        switch (this.value) {
            case ALL_INPUTS:
                return visitor.visitAllInputs();
            case NEW_INPUTS:
                return visitor.visitNewInputs();
            case NONE:
                return visitor.visitNone();
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    public static List<InputMarkingPermissionsEnforcementMode> values() {
        return values;
    }

    public interface Visitor<T> {
        /**
         * Enforce marking permissions on all inputs.
         */
        T visitAllInputs();

        /**
         * Enforce marking permissions on new inputs only.
         */
        T visitNewInputs();

        /**
         * Do not enforce marking permissions on inputs.
         */
        T visitNone();

        /**
         * A value this client does not know; receives its string form.
         */
        T visitUnknown(String unknownType);

        /**
         * Returns the first stage. Each stage interface exposes only the next handler, so the
         * compiler enforces the order allInputs, newInputs, none, unknown.
         */
        static <T> AllInputsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public enum Value {
        ALL_INPUTS,

        NEW_INPUTS,

        NONE,

        UNKNOWN
    }

    public interface AllInputsStageVisitorBuilder<T> {
        NewInputsStageVisitorBuilder<T> visitAllInputs(@Nonnull Supplier<T> allInputsVisitor);
    }

    public interface NewInputsStageVisitorBuilder<T> {
        NoneStageVisitorBuilder<T> visitNewInputs(@Nonnull Supplier<T> newInputsVisitor);
    }

    public interface NoneStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * An alternative to visitUnknown that installs a handler throwing
         * SafeIllegalArgumentException, with the unrecognized string as a safe argument.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        InputMarkingPermissionsEnforcementMode.Visitor<T> build();
    }

    /**
     * One mutable object serves as every stage and returns itself typed as the next stage
     * interface, so all handler fields are set once the chain reaches build().
     */
    private static final class VisitorBuilder<T> implements AllInputsStageVisitorBuilder<T>, NewInputsStageVisitorBuilder<T>, NoneStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> allInputsVisitor;

        private Supplier<T> newInputsVisitor;

        private Supplier<T> noneVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public NewInputsStageVisitorBuilder<T> visitAllInputs(@Nonnull Supplier<T> allInputsVisitor) {
            this.allInputsVisitor = Preconditions.checkNotNull(allInputsVisitor, "allInputsVisitor cannot be null");
            return this;
        }

        @Override
        public NoneStageVisitorBuilder<T> visitNewInputs(@Nonnull Supplier<T> newInputsVisitor) {
            this.newInputsVisitor = Preconditions.checkNotNull(newInputsVisitor, "newInputsVisitor cannot be null");
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor) {
            this.noneVisitor = Preconditions.checkNotNull(noneVisitor, "noneVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            this.unknownVisitor = Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'InputMarkingPermissionsEnforcementMode' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public InputMarkingPermissionsEnforcementMode.Visitor<T> build() {
            // Copies the handlers into locals that the returned visitor captures, so the visitor
            // keeps the handlers as they were at build time even if the builder is changed later.
            Supplier<T> allInputsVisitor = this.allInputsVisitor;
            Supplier<T> newInputsVisitor = this.newInputsVisitor;
            Supplier<T> noneVisitor = this.noneVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new InputMarkingPermissionsEnforcementMode.Visitor<T>() {
                @Override
                public T visitAllInputs() {
                    return allInputsVisitor.get();
                }

                @Override
                public T visitNewInputs() {
                    return newInputsVisitor.get();
                }

                @Override
                public T visitNone() {
                    return noneVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
