/*
 * Models a string-valued JSON enumeration with three known values, OUTPUTS, INPUTS and
 * OUTPUTS_INPUTS, and keeps any other string as an UNKNOWN instance instead of failing. valueOf
 * maps incoming text, ignoring case, to the shared constants or to a fresh UNKNOWN holder, and
 * toString writes the stored string back out as JSON. Callers branch on the value with accept and
 * a Visitor. The Visitor can be assembled through staged builder interfaces that demand every
 * handler in a fixed order before build can be reached.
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

@Safe
@Immutable
public final class DatasetFilter {
    /**
     * Holds which known variant this is, or UNKNOWN; accept switches on it.
     */
    private final Value value;

    /**
     * The text written to JSON: the constant's name for a known value, or the upper-cased input
     * for an unknown one.
     */
    private final String string;

    private DatasetFilter(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known values are equal only by identity, which works because valueOf returns the shared
        // constants for them. Two UNKNOWN instances are equal when their upper-cased strings
        // match, so valueOf("foo") equals valueOf("FOO").
        return this == other || (value == Value.UNKNOWN && other instanceof DatasetFilter && string.equals(((DatasetFilter) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the string, which is consistent with equals because equal UNKNOWN instances carry
        // equal strings.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DatasetFilter valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT makes the upper-casing independent of the default locale, so "outputs" maps
        // to OUTPUTS on every system.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "OUTPUTS":
                return OUTPUTS;
            case "INPUTS":
                return INPUTS;
            case "OUTPUTS_INPUTS":
                return OUTPUTS_INPUTS;
            default:
        }
        // Any other text gives a new UNKNOWN instance holding the upper-cased text, so an
        // unrecognized value survives a read and write round trip in upper case.
        return new DatasetFilter(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(DatasetFilter.Visitor<T> visitor) {
        // Each known value goes to its matching handler; UNKNOWN falls through the switch to
        // visitUnknown with the stored string.
        switch (value) {
            case OUTPUTS:
                return visitor.visitOutputs();
            case INPUTS:
                return visitor.visitInputs();
            case OUTPUTS_INPUTS:
                return visitor.visitOutputsInputs();
            default:
        }
        return visitor.visitUnknown(string);
    }

    /**
     * These are the shared instances that valueOf returns, and equality of known values depends on
     * them.
     */
    public static final DatasetFilter OUTPUTS = new DatasetFilter(Value.OUTPUTS, "OUTPUTS");

    public static final DatasetFilter INPUTS = new DatasetFilter(Value.INPUTS, "INPUTS");

    public static final DatasetFilter OUTPUTS_INPUTS = new DatasetFilter(Value.OUTPUTS_INPUTS, "OUTPUTS_INPUTS");

    public enum Value {
        OUTPUTS,

        INPUTS,

        OUTPUTS_INPUTS,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitOutputs();

        T visitInputs();

        T visitOutputsInputs();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder: the returned type offers only visitOutputs, and each step's
         * return type offers only the next step, so handlers are supplied in the order outputs,
         * inputs, outputsInputs, then unknown.
         */
        static <T> DatasetFilter.OutputsStageVisitorBuilder<T> builder() {
            return new DatasetFilter.VisitorBuilder<T>();
        }
    }

    /**
     * Lists only the three known constants; UNKNOWN has no shared instance and is not included.
     */
    private static final List<DatasetFilter> values = Collections.unmodifiableList(Arrays.asList(OUTPUTS, INPUTS, OUTPUTS_INPUTS));

    public static List<DatasetFilter> values() {
        return values;
    }

    /**
     * One mutable object plays every stage and returns itself typed as the next stage interface;
     * the call order is enforced by those interfaces alone.
     */
    private static final class VisitorBuilder<T> implements DatasetFilter.OutputsStageVisitorBuilder<T>, DatasetFilter.InputsStageVisitorBuilder<T>, DatasetFilter.OutputsInputsStageVisitorBuilder<T>, DatasetFilter.UnknownStageVisitorBuilder<T>, DatasetFilter.Completed_StageVisitorBuilder<T> {
        private Supplier<T> outputsVisitor;

        private Supplier<T> inputsVisitor;

        private Supplier<T> outputsInputsVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public DatasetFilter.InputsStageVisitorBuilder<T> visitOutputs(@Nonnull Supplier<T> outputsVisitor) {
            Preconditions.checkNotNull(outputsVisitor, "outputsVisitor cannot be null");
            this.outputsVisitor = outputsVisitor;
            return this;
        }

        @Override
        public DatasetFilter.OutputsInputsStageVisitorBuilder<T> visitInputs(@Nonnull Supplier<T> inputsVisitor) {
            Preconditions.checkNotNull(inputsVisitor, "inputsVisitor cannot be null");
            this.inputsVisitor = inputsVisitor;
            return this;
        }

        @Override
        public DatasetFilter.UnknownStageVisitorBuilder<T> visitOutputsInputs(
                @Nonnull Supplier<T> outputsInputsVisitor) {
            Preconditions.checkNotNull(outputsInputsVisitor, "outputsInputsVisitor cannot be null");
            this.outputsInputsVisitor = outputsInputsVisitor;
            return this;
        }

        @Override
        public DatasetFilter.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a wrapper that passes the unknown string on to the caller's function.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public DatasetFilter.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Used instead of visitUnknown when an unknown value should be an error; visiting an
            // UNKNOWN filter then throws SafeIllegalArgumentException naming the unrecognized
            // string.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DatasetFilter' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public DatasetFilter.Visitor<T> build() {
            // The handlers are copied into locals, so the returned Visitor captures the ones set
            // at build time rather than reading the builder's fields later.
            Supplier<T> outputsVisitor = this.outputsVisitor;
            Supplier<T> inputsVisitor = this.inputsVisitor;
            Supplier<T> outputsInputsVisitor = this.outputsInputsVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new DatasetFilter.Visitor<T>() {
                @Override
                public T visitOutputs() {
                    return outputsVisitor.get();
                }

                @Override
                public T visitInputs() {
                    return inputsVisitor.get();
                }

                @Override
                public T visitOutputsInputs() {
                    return outputsInputsVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface OutputsStageVisitorBuilder<T> {
        DatasetFilter.InputsStageVisitorBuilder<T> visitOutputs(@Nonnull Supplier<T> outputsVisitor);
    }

    public interface InputsStageVisitorBuilder<T> {
        DatasetFilter.OutputsInputsStageVisitorBuilder<T> visitInputs(@Nonnull Supplier<T> inputsVisitor);
    }

    public interface OutputsInputsStageVisitorBuilder<T> {
        DatasetFilter.UnknownStageVisitorBuilder<T> visitOutputsInputs(@Nonnull Supplier<T> outputsInputsVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        DatasetFilter.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        DatasetFilter.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Final stage, reached only after the unknown case has been handled by visitUnknown or
     * throwOnUnknown.
     */
    public interface Completed_StageVisitorBuilder<T> {
        DatasetFilter.Visitor<T> build();
    }
}
