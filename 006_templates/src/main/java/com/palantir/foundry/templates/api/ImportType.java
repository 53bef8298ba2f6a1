/*
 * Models an extensible string enumeration of import kinds. The two known values are shared
 * constants, and any other string becomes a new instance tagged UNKNOWN that keeps its upper-cased
 * text, so input with new values still parses. Jackson reads values through valueOf and writes
 * them through toString. Callers branch either on get() and the Value enum or through accept with
 * a Visitor, which a staged builder assembles by requiring one handler for each case in a fixed
 * order.
 */
package com.palantir.foundry.templates.api;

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
public final class ImportType {
    @SuppressWarnings("checkstyle:StaticVariableName")
    public static final ImportType MANUAL_IMPORT = new ImportType(Value.MANUAL_IMPORT, "MANUAL_IMPORT");

    @SuppressWarnings("checkstyle:StaticVariableName")
    public static final ImportType AUTOMATED_IMPORT = new ImportType(Value.AUTOMATED_IMPORT, "AUTOMATED_IMPORT");

    /**
     * Holds only the two known constants; unknown instances made by valueOf never appear here.
     */
    private static final List<ImportType> values =
            Collections.unmodifiableList(Arrays.asList(MANUAL_IMPORT, AUTOMATED_IMPORT));

    private final Value value;
    /**
     * Wire form of the value; for unknown instances this is the upper-cased input, not the
     * caller's original spelling.
     */
    private final String string;

    private ImportType(Value value, String string) {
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
        if (this == other) {
            return true;
        }
        // Known values are equal only by identity, which is enough because valueOf always returns
        // the shared constant for them. Unknown instances compare by their upper-cased text, so
        // valueOf("foo") equals valueOf("FOO").
        return value == Value.UNKNOWN && other instanceof ImportType && string.equals(((ImportType) other).string);
    }

    @Override
    public int hashCode() {
        // Uses only the text, which matches equals because equal instances always share the same
        // string.
        return string.hashCode();
    }

    /**
     * Returns the {@link ImportType} for the given value.
     *
     * The {@code 'value'} string is case-insensitive, eg. 'manual_import' will be understood as 'MANUAL_IMPORT'.
     *
     * Unrecognized values yield an opaque instance of {@link ImportType} instead of an exception.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ImportType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so the same input maps
        // to the same value on every machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "MANUAL_IMPORT":
                return MANUAL_IMPORT;
            case "AUTOMATED_IMPORT":
                return AUTOMATED_IMPORT;
            default:
                // Builds a new object on each call; equal inputs still compare equal through the
                // string check in equals.
                return new ImportType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the Value tag rather than the text, so any instance made from an unrecognized
     * string reaches visitUnknown with its upper-cased form.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case MANUAL_IMPORT:
                return visitor.visitManualImport();
            case AUTOMATED_IMPORT:
                return visitor.visitAutomatedImport();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<ImportType> values() {
        return values;
    }

    public enum Value {
        MANUAL_IMPORT,
        AUTOMATED_IMPORT,
        UNKNOWN
    }

    /**
     * {@link Visitor} visits an instance of {@link ImportType}, applying
     * a specific function depending on the type.
     */
    public interface Visitor<T> {
        T visitManualImport();

        T visitAutomatedImport();

        T visitUnknown(String unknownType);

        public static <T> ManualImportStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * A single object implements every stage interface. Each stage method stores its handler and
     * returns this, typed as the next stage, so handlers can only be supplied in the order manual,
     * automated, unknown, then build.
     */
    private static final class VisitorBuilder<T>
            implements ManualImportStageVisitorBuilder<T>,
                    AutomatedImportStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> manualImportVisitor;
        private Supplier<T> automatedImportVisitor;
        private Function<@Safe String, T> unknownVisitor;

        VisitorBuilder() {}

        @Override
        public AutomatedImportStageVisitorBuilder<T> visitManualImport(@Nonnull Supplier<T> manualImportVisitor) {
            Preconditions.checkNotNull(manualImportVisitor, "manualImportVisitor cannot be null");
            this.manualImportVisitor = manualImportVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitAutomatedImport(@Nonnull Supplier<T> automatedImportVisitor) {
            Preconditions.checkNotNull(automatedImportVisitor, "automatedImportVisitor cannot be null");
            this.automatedImportVisitor = automatedImportVisitor;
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
            // Alternative to visitUnknown: the stored handler throws with the unrecognized text as
            // a safe argument, so the failure happens when such a value is visited, not when the
            // visitor is built.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ImportType' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned Visitor keeps them even if a stage
            // reference is later used to change this builder's fields.
            final Supplier<T> manualImportVisitor = this.manualImportVisitor;
            final Supplier<T> automatedImportVisitor = this.automatedImportVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;

            return new Visitor<T>() {
                @Override
                public T visitManualImport() {
                    return manualImportVisitor.get();
                }

                @Override
                public T visitAutomatedImport() {
                    return automatedImportVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes only the next step, so the compiler rejects a visitor that
     * leaves out a case.
     */
    public interface ManualImportStageVisitorBuilder<T> {
        AutomatedImportStageVisitorBuilder<T> visitManualImport(
                @Nonnull Supplier<T> manualImportVisitor);
    }

    public interface AutomatedImportStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitAutomatedImport(
                @Nonnull Supplier<T> automatedImportVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Used instead of visitUnknown when an unrecognized value should be an error rather than
         * handled.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
