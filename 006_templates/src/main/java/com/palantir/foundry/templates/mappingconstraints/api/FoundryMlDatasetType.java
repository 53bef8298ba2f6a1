/*
 * Represents a dataset type as an open set of values: three known constants plus an UNKNOWN form
 * that keeps whatever upper-cased string was received, so an unfamiliar value survives a JSON
 * round trip instead of failing. Jackson reads a string through valueOf and writes one through
 * toString. Callers branch on the type with accept and a Visitor. A staged builder can assemble
 * that Visitor from lambdas, one for each known value, plus either a handler for unknown strings
 * or a throw.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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
 * The type of dataset used in the Foundry ML mapping.
 */
@Safe
@Immutable
public final class FoundryMlDatasetType {
    /**
     * Known constants are singletons. valueOf returns these exact instances, and the identity
     * check in equals relies on that.
     */
    public static final FoundryMlDatasetType DATASET = new FoundryMlDatasetType(Value.DATASET, "DATASET");

    public static final FoundryMlDatasetType MODEL = new FoundryMlDatasetType(Value.MODEL, "MODEL");

    public static final FoundryMlDatasetType VALIDATION_SET = new FoundryMlDatasetType(Value.VALIDATION_SET, "VALIDATION_SET");

    /**
     * Lists only the known constants, never UNKNOWN instances, and callers cannot modify it.
     */
    private static final List<FoundryMlDatasetType> values =
            Collections.unmodifiableList(
                Arrays.asList(
                    DATASET,
                    MODEL,
                    VALIDATION_SET));

    private final Value value;

    /**
     * Wire form of the value; for an unknown type this is the upper-cased input string.
     */
    private final String string;

    private FoundryMlDatasetType(Value value, String string) {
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
        // A known value equals only itself, by identity. An UNKNOWN instance equals any other
        // instance with the same string. valueOf never builds an UNKNOWN whose string is a known
        // name, so the two kinds never compare equal.
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof FoundryMlDatasetType
                        && string.equals(((FoundryMlDatasetType) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the string, so equal unknown instances share a hash, as equals requires.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static FoundryMlDatasetType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching ignores case: 'model' returns MODEL, and 'foo' becomes an UNKNOWN instance
        // holding 'FOO'. Locale.ROOT keeps the default locale's casing rules from changing
        // letters.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DATASET":
                return DATASET;
            case "MODEL":
                return MODEL;
            case "VALIDATION_SET":
                return VALIDATION_SET;
            // Each unknown input yields a new instance, so compare instances with equals, not ==.
            default: return new FoundryMlDatasetType(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN falls to default, which passes the stored string to visitUnknown.
        switch (value) {
            case DATASET: return visitor.visitDataset();
            case MODEL: return visitor.visitModel();
            case VALIDATION_SET: return visitor.visitValidationSet();
            default: return visitor.visitUnknown(string);
        }
    }

    public static List<FoundryMlDatasetType> values() {
        return values;
    }

    public enum Value {
        DATASET,
        MODEL,
        VALIDATION_SET,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitDataset();

        T visitModel();

        T visitValidationSet();

        T visitUnknown(String unknownType);

        static <T> DatasetStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface DatasetStageVisitorBuilder<T> {
        ModelStageVisitorBuilder<T> visitDataset(@Nonnull Supplier<T> datasetVisitor);
    }

    public interface ModelStageVisitorBuilder<T> {
        ValidationSetStageVisitorBuilder<T> visitModel(@Nonnull Supplier<T> modelVisitor);
    }

    public interface ValidationSetStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitValidationSet(@Nonnull Supplier<T> validationSetVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * One object implements every stage. Each stage method returns this, typed as the next stage,
     * so the compiler makes callers give handlers in order: dataset, model, validation set, then
     * unknown.
     */
    private static final class VisitorBuilder<T> implements DatasetStageVisitorBuilder<T>, ModelStageVisitorBuilder<T>, ValidationSetStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> datasetVisitor;
        private Supplier<T> modelVisitor;
        private Supplier<T> validationSetVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ModelStageVisitorBuilder<T> visitDataset(@Nonnull Supplier<T> datasetVisitor) {
            Preconditions.checkNotNull(datasetVisitor, "datasetVisitor cannot be null");
            this.datasetVisitor = datasetVisitor;
            return this;
        }

        @Override
        public ValidationSetStageVisitorBuilder<T> visitModel(@Nonnull Supplier<T> modelVisitor) {
            Preconditions.checkNotNull(modelVisitor, "modelVisitor cannot be null");
            this.modelVisitor = modelVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitValidationSet(@Nonnull Supplier<T> validationSetVisitor) {
            Preconditions.checkNotNull(validationSetVisitor, "validationSetVisitor cannot be null");
            this.validationSetVisitor = validationSetVisitor;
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
            // Used instead of visitUnknown when unknown values should be rejected. The thrown
            // exception carries the received string as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'FoundryMlDatasetType' union",
                    SafeArg.of("unknownType", unknownType)
                );
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copied into locals so the returned visitor keeps the handlers set at build time,
            // even if the builder is used again through an earlier stage reference.
            Supplier<T> datasetVisitor = this.datasetVisitor;
            Supplier<T> modelVisitor = this.modelVisitor;
            Supplier<T> validationSetVisitor = this.validationSetVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitDataset() {
                    return datasetVisitor.get();
                }

                @Override
                public T visitModel() {
                    return modelVisitor.get();
                }

                @Override
                public T visitValidationSet() {
                    return validationSetVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
