/*
 * Represents a job variant as a fixed set of known constants plus an open-ended unknown case, so
 * strings that are not recognised still parse. Strings from JSON come in through valueOf, which
 * folds case and returns the shared BATCH or LONG_RUNNING instance, or a fresh UNKNOWN instance
 * holding the upper-cased text. toString writes that text back out. Callers branch on the variant
 * either with get() and a switch over Value, or with accept and a Visitor, which can be assembled
 * step by step through the staged builder.
 */
package com.palantir.foundry.build2.api;

import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Safe;

import java.util.Locale;

import javax.annotation.Nonnull;

@Safe
@Immutable
public final class JobVariant {

    /**
     * Known variants are singletons, so equals can compare them by reference.
     */
    public static final JobVariant BATCH = new JobVariant(Value.BATCH, "BATCH");

    public static final JobVariant LONG_RUNNING = new JobVariant(Value.LONG_RUNNING, "LONG_RUNNING");

    /**
     * Lists only the known variants; unknown ones created by valueOf are never added.
     */
    private static final java.util.List<JobVariant> values = java.util.Collections.unmodifiableList(
            java.util.Arrays.asList(BATCH, LONG_RUNNING));

    /**
     * Drives the switch in accept; it is UNKNOWN for any string valueOf did not recognise.
     */
    private final Value type;

    /**
     * The upper-cased wire text, used for toString, JSON output and hashing.
     */
    private final String value;

    private JobVariant(Value type, String value) {
        this.type = type;
        this.value = value;
    }

    public Value get() {
        return this.type;
    }

    @com.fasterxml.jackson.annotation.JsonValue
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Known variants match only themselves by identity, while two UNKNOWN instances match when
     * their text matches, so valueOf("foo") equals valueOf("FOO") because both hold "FOO".
     */
    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (this.type == Value.UNKNOWN && other instanceof JobVariant && this.value.equals(((JobVariant)
                                other).value));
    }

    /**
     * Hashes the text, which stays consistent with equals: equal unknowns share their text, and
     * known variants are single instances.
     */
    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    /**
     * Returns the JobVariant instance associated with the given value.
     */
    @com.fasterxml.jackson.annotation.JsonCreator(mode = com.fasterxml.jackson.annotation.JsonCreator.Mode.DELEGATING)
    public static JobVariant valueOf(@Nonnull @Safe String value) {
        com.palantir.logsafe.Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so "batch" always maps
        // to BATCH.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "BATCH":
                return BATCH;
            case "LONG_RUNNING":
                return LONG_RUNNING;
            default:
                // Each unmatched string gets a new instance; for example, "custom" yields an
                // UNKNOWN variant whose toString is "CUSTOM".
                return new JobVariant(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Pass the defined types of this union to one of the given functions and return its result.
     * @param visitor implements a function for each defined type of this union
     */
    public <T> T accept(Visitor<T> visitor) {
        // Any type other than the two known ones falls to default, which passes the stored text to
        // visitUnknown.
        switch (type) {
            case BATCH:
                return visitor.visitBatch();
            case LONG_RUNNING:
                return visitor.visitLongRunning();
            default:
                return visitor.visitUnknown(value);
        }
    }

    public static java.util.List<JobVariant> values() {
        return values;
    }

    public enum Value {
        BATCH,

        LONG_RUNNING,

        UNKNOWN
    }

    public interface Visitor<T> {
        /**
         * Visitor function for JobVariant value BATCH
         */
        T visitBatch();

        /**
         * Visitor function for JobVariant value LONG_RUNNING
         */
        T visitLongRunning();

        /**
         * A function for processing values that are unknown to the current version of the code.
         */
        T visitUnknown(String unknownType);

        /**
         * Returns a builder that allows setting a visitor for each type (similar to the switch statement).
         */
        static <T> BatchStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One object implements every stage interface and returns itself, so the stage types only
     * restrict which call may come next: visitBatch, then visitLongRunning, then visitUnknown or
     * throwOnUnknown, then build.
     */
    private static final class VisitorBuilder<T>
            implements BatchStageVisitorBuilder<T>,
                    LongRunningStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {

        private java.util.function.Supplier<T> batchVisitor;

        private java.util.function.Supplier<T> longRunningVisitor;

        private java.util.function.Function<@Safe String, T> unknownVisitor;

        VisitorBuilder() {}

        @Override
        public LongRunningStageVisitorBuilder<T> visitBatch(@Nonnull java.util.function.Supplier<T> batchVisitor) {
            this.batchVisitor = com.palantir.logsafe.Preconditions.checkNotNull(
                    batchVisitor, "batchVisitor cannot be null");
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitLongRunning(
                @Nonnull java.util.function.Supplier<T> longRunningVisitor) {
            this.longRunningVisitor = com.palantir.logsafe.Preconditions.checkNotNull(
                    longRunningVisitor, "longRunningVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull java.util.function.Function<@Safe String, T> unknownVisitor) {
            this.unknownVisitor = com.palantir.logsafe.Preconditions.checkNotNull(
                    unknownVisitor, "unknownVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The function throws instead of returning, so a visitor built this way fails in
            // accept for any unknown variant and reports its text as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Unknown variant of the 'JobVariant' union",
                        com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // make final copies so that anonymous class has access
            java.util.function.Supplier<T> batchVisitor = this.batchVisitor;
            java.util.function.Supplier<T> longRunningVisitor = this.longRunningVisitor;
            java.util.function.Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // The returned visitor delegates each case to the function captured when build ran.
            return new Visitor<T>() {
                @Override
                public T visitBatch() {
                    return batchVisitor.get();
                }

                @Override
                public T visitLongRunning() {
                    return longRunningVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface returns the next stage type, so the compiler rejects skipping or
     * reordering steps.
     */
    public interface BatchStageVisitorBuilder<T> {
        /**
         * Visitor function for JobVariant value BATCH
         */
        LongRunningStageVisitorBuilder<T> visitBatch(@Nonnull java.util.function.Supplier<T> batchVisitor);
    }

    public interface LongRunningStageVisitorBuilder<T> {
        /**
         * Visitor function for JobVariant value LONG_RUNNING
         */
        UnknownStageVisitorBuilder<T> visitLongRunning(@Nonnull java.util.function.Supplier<T> longRunningVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        /**
         * A function for processing values that are unknown to the current version of the code.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull java.util.function.Function<@Safe String, T> unknownVisitor);

        /**
         * Alternative to visitUnknown that installs a function throwing
         * SafeIllegalArgumentException.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
