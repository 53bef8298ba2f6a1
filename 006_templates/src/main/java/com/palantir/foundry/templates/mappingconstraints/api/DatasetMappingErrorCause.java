/*
 * Models an error cause that is carried as a string and can hold values outside its known set.
 * Five shared constants each pair a Value enum tag with their wire string. valueOf upper-cases
 * incoming text and either returns one of those constants or builds a fresh instance tagged
 * UNKNOWN that keeps the upper-cased text. Jackson writes an instance out as that string through
 * toString and reads it back through valueOf. Callers branch on a cause with accept, passing a
 * Visitor that they write by hand or assemble with the staged builder. The builder's stages force
 * one handler per known cause, plus a choice for unknown causes, before build can be called.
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

@Safe
@Immutable
public final class DatasetMappingErrorCause {
    /**
     * Each known constant stores text identical to its Value name, and valueOf's switch must list
     * that same text to return this shared instance.
     */
    public static final DatasetMappingErrorCause INVALID_COLUMN_MAPPING 
            = new DatasetMappingErrorCause(Value.INVALID_COLUMN_MAPPING, "INVALID_COLUMN_MAPPING");
    
    public static final DatasetMappingErrorCause EXPECTED_SCHEMA 
            = new DatasetMappingErrorCause(Value.EXPECTED_SCHEMA, "EXPECTED_SCHEMA");
    
    public static final DatasetMappingErrorCause EXPECTED_NO_SCHEMA 
            = new DatasetMappingErrorCause(Value.EXPECTED_NO_SCHEMA, "EXPECTED_NO_SCHEMA");
    
    public static final DatasetMappingErrorCause SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET 
            = new DatasetMappingErrorCause(
                    Value.SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET, 
                    "SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET");
    
    public static final DatasetMappingErrorCause PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET 
            = new DatasetMappingErrorCause(
                    Value.PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET, 
                    "PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET");

    /**
     * Holds only the five known constants, in declaration order, and never an UNKNOWN instance. It
     * is wrapped as unmodifiable so that values() can hand the same list to every caller.
     */
    private static final List<DatasetMappingErrorCause> values = Collections.unmodifiableList(Arrays.asList(
            INVALID_COLUMN_MAPPING,
            EXPECTED_SCHEMA,
            EXPECTED_NO_SCHEMA,
            SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET,
            PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET));

    /**
     * Tag that accept switches on; it is UNKNOWN for any instance that valueOf builds from text it
     * does not recognise.
     */
    private final Value value;

    /**
     * Wire form returned by toString and used for hashing. For unknown instances it is the
     * upper-cased input, so "foo" round-trips as "FOO".
     */
    private final String string;

    private DatasetMappingErrorCause(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the tag, so callers can use a plain enum switch. Every unrecognised text reports
     * UNKNOWN here; only toString keeps the text itself.
     */
    public Value get() {
        return this.value;
    }

    /**
     * Jackson serializes the instance as this string, which valueOf reads back.
     */
    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    /**
     * Known constants are singletons, so each is equal only to itself. Unknown instances are
     * created anew on each valueOf call, so they compare by text instead: two parses of "foo" give
     * distinct objects that are still equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (this.value == Value.UNKNOWN
                        && other instanceof DatasetMappingErrorCause
                        && this.string.equals(((DatasetMappingErrorCause) other).string));
    }

    /**
     * Hashes the text rather than identity, so equal unknown instances, which are separate
     * objects, produce the same hash.
     */
    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    /**
     * Matching ignores case because the input is first upper-cased with Locale.ROOT, which keeps
     * the result independent of the default locale. For example, "expected_schema" returns the
     * EXPECTED_SCHEMA constant. Any other text yields a new UNKNOWN instance holding the
     * upper-cased text rather than failing, so unrecognised causes can still be read. A null input
     * fails the precondition check.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DatasetMappingErrorCause valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "INVALID_COLUMN_MAPPING":
                return INVALID_COLUMN_MAPPING;
            case "EXPECTED_SCHEMA":
                return EXPECTED_SCHEMA;
            case "EXPECTED_NO_SCHEMA":
                return EXPECTED_NO_SCHEMA;
            case "SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET":
                return SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET;
            case "PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET":
                return PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET;
            default:
                return new DatasetMappingErrorCause(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches to exactly one visitor method, chosen by the tag. Unknown instances pass their
     * stored upper-cased text to visitUnknown. The default branch also routes to visitUnknown, so
     * a tag with no case here never falls out of the switch.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case INVALID_COLUMN_MAPPING:
                return visitor.visitInvalidColumnMapping();
            case EXPECTED_SCHEMA:
                return visitor.visitExpectedSchema();
            case EXPECTED_NO_SCHEMA:
                return visitor.visitExpectedNoSchema();
            case SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET:
                return visitor.visitSynchronizerSyncOfATargetTypeAlreadyExistsOnDataset();
            case PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET:
                return visitor.visitPhonograph2TableRegistrationAlreadyExistsOnDataset();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    /**
     * Lists only the known causes; unknown instances produced by valueOf never appear here.
     */
    public static List<DatasetMappingErrorCause> values() {
        return values;
    }

    /**
     * Closed set of tags: one per known cause, plus UNKNOWN, which marks every instance parsed
     * from text this code does not recognise.
     */
    public enum Value {
        INVALID_COLUMN_MAPPING,
        EXPECTED_SCHEMA,
        EXPECTED_NO_SCHEMA,
        SYNCHRONIZER_SYNC_OF_A_TARGET_TYPE_ALREADY_EXISTS_ON_DATASET,
        PHONOGRAPH2_TABLE_REGISTRATION_ALREADY_EXISTS_ON_DATASET,
        UNKNOWN
    }

    /**
     * Has one method per known cause plus visitUnknown, so every implementation must also decide
     * what to do with unrecognised causes.
     */
    public interface Visitor<T> {
        T visitInvalidColumnMapping();
        T visitExpectedSchema();
        T visitExpectedNoSchema();
        T visitSynchronizerSyncOfATargetTypeAlreadyExistsOnDataset();
        T visitPhonograph2TableRegistrationAlreadyExistsOnDataset();
        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder at its first stage. Each stage's single method returns the
         * next stage type, so handlers are supplied in a fixed order and build becomes callable
         * only after every handler is set.
         */
        static <T> InvalidColumnMappingStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object implements every stage and returns itself from each step; only the
     * narrowing return types enforce the order.
     */
    private static final class VisitorBuilder<T> implements
            InvalidColumnMappingStageVisitorBuilder<T>, 
            ExpectedSchemaStageVisitorBuilder<T>, 
            ExpectedNoSchemaStageVisitorBuilder<T>, 
            SynchronizerSyncOfATargetTypeAlreadyExistsOnDatasetStageVisitorBuilder<T>, 
            Phonograph2TableRegistrationAlreadyExistsOnDatasetStageVisitorBuilder<T>, 
            UnknownStageVisitorBuilder<T>, 
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> invalidColumnMappingVisitor;
        private Supplier<T> expectedSchemaVisitor;
        private Supplier<T> expectedNoSchemaVisitor;
        private Supplier<T> synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor;
        private Supplier<T> phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor;
        /**
         * Set by visitUnknown with the caller's fallback function, or by throwOnUnknown with a
         * function that always throws.
         */
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ExpectedSchemaStageVisitorBuilder<T> visitInvalidColumnMapping(
                @Nonnull Supplier<T> invalidColumnMappingVisitor) {
            // Handlers are null-checked as they arrive, so a missing handler fails here rather
            // than when the built visitor first meets that cause.
            Preconditions.checkNotNull(invalidColumnMappingVisitor, "invalidColumnMappingVisitor cannot be null");
            this.invalidColumnMappingVisitor = invalidColumnMappingVisitor;
            return this;
        }

        @Override
        public ExpectedNoSchemaStageVisitorBuilder<T> visitExpectedSchema(@Nonnull Supplier<T> expectedSchemaVisitor) {
            Preconditions.checkNotNull(expectedSchemaVisitor, "expectedSchemaVisitor cannot be null");
            this.expectedSchemaVisitor = expectedSchemaVisitor;
            return this;
        }

        @Override
        public SynchronizerSyncOfATargetTypeAlreadyExistsOnDatasetStageVisitorBuilder<T> visitExpectedNoSchema(
                @Nonnull Supplier<T> expectedNoSchemaVisitor) {
            Preconditions.checkNotNull(expectedNoSchemaVisitor, "expectedNoSchemaVisitor cannot be null");
            this.expectedNoSchemaVisitor = expectedNoSchemaVisitor;
            return this;
        }

        @Override
        public Phonograph2TableRegistrationAlreadyExistsOnDatasetStageVisitorBuilder<T>
                visitSynchronizerSyncOfATargetTypeAlreadyExistsOnDataset(
                        @Nonnull Supplier<T> synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor) {
            Preconditions.checkNotNull(synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor,
                    "synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor cannot be null");
            this.synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor =
                    synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitPhonograph2TableRegistrationAlreadyExistsOnDataset(
                @Nonnull Supplier<T> phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor) {
            Preconditions.checkNotNull(phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor,
                    "phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor cannot be null");
            this.phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor =
                    phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * Strict alternative to visitUnknown. The built visitor then throws
         * SafeIllegalArgumentException, with the unknown text as a safe argument, so an
         * unrecognised cause surfaces as an error instead of a fallback result.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DatasetMappingErrorCause' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Copies every handler into a local first, so the returned visitor captures those values;
         * reassigning a builder field later does not change a visitor that is already built.
         */
        @Override
        public Visitor<T> build() {
            Supplier<T> invalidColumnMappingVisitor = this.invalidColumnMappingVisitor;
            Supplier<T> expectedSchemaVisitor = this.expectedSchemaVisitor;
            Supplier<T> expectedNoSchemaVisitor = this.expectedNoSchemaVisitor;
            Supplier<T> synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor = 
                    this.synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor;
            Supplier<T> phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor =
                    this.phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitInvalidColumnMapping() {
                    return invalidColumnMappingVisitor.get();
                }

                @Override
                public T visitExpectedSchema() {
                    return expectedSchemaVisitor.get();
                }

                @Override
                public T visitExpectedNoSchema() {
                    return expectedNoSchemaVisitor.get();
                }

                @Override
                public T visitSynchronizerSyncOfATargetTypeAlreadyExistsOnDataset() {
                    return synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor.get();
                }

                @Override
                public T visitPhonograph2TableRegistrationAlreadyExistsOnDataset() {
                    return phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface declares one method that returns the next stage, ending at
     * Completed_StageVisitorBuilder, so supporting a new cause means inserting a stage into this
     * chain.
     */
    public interface InvalidColumnMappingStageVisitorBuilder<T> {
        ExpectedSchemaStageVisitorBuilder<T> visitInvalidColumnMapping(
            @Nonnull Supplier<T> invalidColumnMappingVisitor);
    }
    
    public interface ExpectedSchemaStageVisitorBuilder<T> {
        ExpectedNoSchemaStageVisitorBuilder<T> visitExpectedSchema(@Nonnull Supplier<T> expectedSchemaVisitor);
    }
    
    public interface ExpectedNoSchemaStageVisitorBuilder<T> {
        SynchronizerSyncOfATargetTypeAlreadyExistsOnDatasetStageVisitorBuilder<T> 
        visitExpectedNoSchema(
                @Nonnull Supplier<T> expectedNoSchemaVisitor);
    }
    
    public interface SynchronizerSyncOfATargetTypeAlreadyExistsOnDatasetStageVisitorBuilder<T> {
        Phonograph2TableRegistrationAlreadyExistsOnDatasetStageVisitorBuilder<T>
        visitSynchronizerSyncOfATargetTypeAlreadyExistsOnDataset(
                @Nonnull Supplier<T> synchronizerSyncOfATargetTypeAlreadyExistsOnDatasetVisitor);
    }
    
    public interface Phonograph2TableRegistrationAlreadyExistsOnDatasetStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T>
        visitPhonograph2TableRegistrationAlreadyExistsOnDataset(
                @Nonnull Supplier<T> phonograph2TableRegistrationAlreadyExistsOnDatasetVisitor);
    }
    
    /**
     * Last required stage: callers choose between a fallback function and throwOnUnknown, and both
     * lead to the stage that exposes build.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         *  A callback to accept unknown union types.
         *  @param unknownVisitor a function that will receive the unknown discriminator value and return a result.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * If this visitor encounters an unknown union type, it will throw an error. Use for strict exhaustiveness checks.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * The only stage that exposes build, and it is reachable only after the unknown stage.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
