/*
 * Models a string-valued enumeration that tolerates values it does not know. valueOf maps text
 * case-insensitively to the one shared known constant, or wraps the text as an UNKNOWN instance,
 * and toString is the Jackson serialized form. accept dispatches to a Visitor, and the staged
 * builder assembles such a visitor from a known-value supplier and an unknown handler, set in that
 * order before build.
 */
package com.palantir.foundry.build2.job.audit;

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
public final class JobAuditEvent {
    /**
     * Shared instance returned by valueOf for every spelling of this name, so known values can be
     * compared by identity.
     */
    public static final JobAuditEvent SUBMITTED_TO_WORKER = new JobAuditEvent(Value.SUBMITTED_TO_WORKER, "SUBMITTED_TO_WORKER");

    /**
     * Holds only the known constants; UNKNOWN instances created by valueOf never appear here.
     */
    private static final List<JobAuditEvent> values = Collections.unmodifiableList(Arrays.asList(
            SUBMITTED_TO_WORKER));

    private final Value value;

    private final String string;

    private JobAuditEvent(Value value, String string) {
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
        // A known constant equals only itself, while an UNKNOWN instance equals any instance
        // holding the same text; valueOf("foo") twice yields two distinct objects that compare
        // equal because both hold "FOO".
        return (this == other)
                || (((value == Value.UNKNOWN) && (other instanceof JobAuditEvent))
                        && string.equals(((JobAuditEvent) other).string));
    }

    @Override
    public int hashCode() {
        // Uses only the text, so instances that equals treats as equal also share a hash.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static JobAuditEvent valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale, so
        // "submitted_to_worker" matches the case below on every machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {

            case "SUBMITTED_TO_WORKER":
                return SUBMITTED_TO_WORKER;

        }
        // Stores the upper-cased form, so valueOf("abc").toString() gives "ABC" rather than the
        // input.
        return new JobAuditEvent(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN has no case here and falls through to visitUnknown with the stored text.
        switch (value) {

            case SUBMITTED_TO_WORKER:
                return visitor.visitSubmittedToWorker();

        }
        return visitor.visitUnknown(string);
    }

    public static List<JobAuditEvent> values() {
        return values;
    }

    public enum Value {
        SUBMITTED_TO_WORKER, UNKNOWN;
    }

    public static interface Visitor<T> {
        T visitSubmittedToWorker();

        T visitUnknown(String unknownType);

        /**
         * Each stage returns the same VisitorBuilder typed as the next stage's interface, so both
         * handlers must be chosen before build can be reached.
         */
        public static <T> SubmittedToWorkerStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public static interface SubmittedToWorkerStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitSubmittedToWorker(@Nonnull Supplier<T> submittedToWorkerVisitor);
    }

    public static interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public static interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    private static final class VisitorBuilder<T> implements SubmittedToWorkerStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> submittedToWorkerVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public UnknownStageVisitorBuilder<T> visitSubmittedToWorker(@Nonnull Supplier<T> submittedToWorkerVisitor) {
            Preconditions.checkNotNull(submittedToWorkerVisitor, "submittedToWorkerVisitor cannot be null");
            this.submittedToWorkerVisitor = submittedToWorkerVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownVisitor::apply;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The visitor built from this stage throws for unknown values, carrying the unknown
            // text as a safe argument, instead of returning a result.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'JobAuditEvent' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned visitor keeps the handlers as they
            // were when build ran.
            Supplier<T> submittedToWorkerVisitor = this.submittedToWorkerVisitor;

            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitSubmittedToWorker() {
                    return submittedToWorkerVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
