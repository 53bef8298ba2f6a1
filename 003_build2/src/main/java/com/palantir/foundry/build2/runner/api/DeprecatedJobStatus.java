/*
 * Models a job status as an open set: five known constants plus, for any other text, a fresh
 * instance tagged UNKNOWN that keeps the upper-cased text. JSON reads go through valueOf and
 * writes go through toString, so an unrecognised status round-trips as its upper-cased string
 * instead of failing. Callers branch on a status with accept, which dispatches on the internal
 * Value tag to one Visitor method. The staged builder assembles such a Visitor from lambdas, one
 * per case, in a fixed order that ends with either a handler or a thrower for unknown text.
 */
package com.palantir.foundry.build2.runner.api;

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

/** Enumeration of possible states a job can be in. */
@Safe
@Immutable
public final class DeprecatedJobStatus {
    public static final DeprecatedJobStatus WAITING = new DeprecatedJobStatus(Value.WAITING, "WAITING");

    public static final DeprecatedJobStatus SUBMITTED_TO_WORKER =
            new DeprecatedJobStatus(Value.SUBMITTED_TO_WORKER, "SUBMITTED_TO_WORKER");

    public static final DeprecatedJobStatus SUCCEEDED = new DeprecatedJobStatus(Value.SUCCEEDED, "SUCCEEDED");

    public static final DeprecatedJobStatus CANCELED = new DeprecatedJobStatus(Value.CANCELED, "CANCELED");

    public static final DeprecatedJobStatus FAILED = new DeprecatedJobStatus(Value.FAILED, "FAILED");

    /**
     * Holds only the five known constants, in declaration order. UNKNOWN instances made by valueOf
     * never appear here, so values() cannot enumerate statuses seen at runtime.
     */
    private static final List<DeprecatedJobStatus> values = Collections.unmodifiableList(Arrays.asList(
            WAITING,
            SUBMITTED_TO_WORKER,
            SUCCEEDED,
            CANCELED,
            FAILED));

    /**
     * value drives dispatch in accept. string is the wire text: it equals the constant's name for
     * known statuses and the upper-cased input for unknown ones.
     */
    private final Value value;
    private final String string;

    private DeprecatedJobStatus(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @JsonValue
    @Override
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known statuses are singletons and are equal only by identity. Two UNKNOWN instances are
        // equal when their upper-cased text matches, e.g. valueOf("paused") equals
        // valueOf("PAUSED") because both carry "PAUSED".
        return (this == other)
                || (value == Value.UNKNOWN
                        && other instanceof DeprecatedJobStatus
                        && string.equals(((DeprecatedJobStatus) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing on the text agrees with equals: equal UNKNOWN instances share their text, and
        // each known constant is equal only to itself.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeprecatedJobStatus valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Upper-casing with the root locale makes matching ignore case, so "Failed" and "failed"
        // both return the FAILED constant whatever the default locale is.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "WAITING":
                return WAITING;

            case "SUBMITTED_TO_WORKER":
                return SUBMITTED_TO_WORKER;

            case "SUCCEEDED":
                return SUCCEEDED;

            case "CANCELED":
                return CANCELED;

            case "FAILED":
                return FAILED;

            default:
                // Any other text yields a new instance on each call, keeping the upper-cased form.
                // For valueOf("abc"), toString gives "ABC" and accept calls visitUnknown("ABC").
                return new DeprecatedJobStatus(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Dispatch uses the Value tag, not the text. The default branch covers UNKNOWN and passes
        // the stored upper-cased text to visitUnknown.
        switch (value) {
            case WAITING:
                return visitor.visitWaiting();

            case SUBMITTED_TO_WORKER:
                return visitor.visitSubmittedToWorker();

            case SUCCEEDED:
                return visitor.visitSucceeded();

            case CANCELED:
                return visitor.visitCanceled();

            case FAILED:
                return visitor.visitFailed();

            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * @return list of all known variants of this union type.
     */
    public static List<DeprecatedJobStatus> values() {
        return values;
    }

    /**
     * Internal enum for the union.
     */
    public enum Value {
        WAITING,

        SUBMITTED_TO_WORKER,

        SUCCEEDED,

        CANCELED,

        FAILED,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitWaiting();

        T visitSubmittedToWorker();

        T visitSucceeded();

        T visitCanceled();

        T visitFailed();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder. Each stage interface exposes a single next step, so a caller
         * must supply handlers for waiting, submitted-to-worker, succeeded, canceled, failed and
         * then unknown before build becomes reachable.
         */
        static <T> WaitingStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage interface and returns itself from each step, so
     * the order is enforced only by the declared return types.
     */
    private static final class VisitorBuilder<T>
            implements WaitingStageVisitorBuilder<T>,
                    SubmittedToWorkerStageVisitorBuilder<T>,
                    SucceededStageVisitorBuilder<T>,
                    CanceledStageVisitorBuilder<T>,
                    FailedStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> waitingVisitor;

        private Supplier<T> submittedToWorkerVisitor;

        private Supplier<T> succeededVisitor;

        private Supplier<T> canceledVisitor;

        private Supplier<T> failedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public SubmittedToWorkerStageVisitorBuilder<T> visitWaiting(@Nonnull Supplier<T> waitingVisitor) {
            // Each step rejects a null handler at once, so a visitor built by following the stages
            // has no missing handler.
            Preconditions.checkNotNull(waitingVisitor, "waitingVisitor cannot be null");
            this.waitingVisitor = waitingVisitor;
            return this;
        }

        @Override
        public SucceededStageVisitorBuilder<T> visitSubmittedToWorker(@Nonnull Supplier<T> submittedToWorkerVisitor) {
            Preconditions.checkNotNull(submittedToWorkerVisitor, "submittedToWorkerVisitor cannot be null");
            this.submittedToWorkerVisitor = submittedToWorkerVisitor;
            return this;
        }

        @Override
        public CanceledStageVisitorBuilder<T> visitSucceeded(@Nonnull Supplier<T> succeededVisitor) {
            Preconditions.checkNotNull(succeededVisitor, "succeededVisitor cannot be null");
            this.succeededVisitor = succeededVisitor;
            return this;
        }

        @Override
        public FailedStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor) {
            Preconditions.checkNotNull(canceledVisitor, "canceledVisitor cannot be null");
            this.canceledVisitor = canceledVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor) {
            Preconditions.checkNotNull(failedVisitor, "failedVisitor cannot be null");
            this.failedVisitor = failedVisitor;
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
            // Chooses failure for unknown text: visiting an UNKNOWN status with the built visitor
            // throws SafeIllegalArgumentException, with the text as a safe argument, instead of
            // producing a value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DeprecatedJobStatus' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the anonymous visitor captures these references
            // itself rather than reading the builder's fields on each visit.
            Supplier<T> waitingVisitor = this.waitingVisitor;
            Supplier<T> submittedToWorkerVisitor = this.submittedToWorkerVisitor;
            Supplier<T> succeededVisitor = this.succeededVisitor;
            Supplier<T> canceledVisitor = this.canceledVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitWaiting() {
                    return waitingVisitor.get();
                }

                @Override
                public T visitSubmittedToWorker() {
                    return submittedToWorkerVisitor.get();
                }

                @Override
                public T visitSucceeded() {
                    return succeededVisitor.get();
                }

                @Override
                public T visitCanceled() {
                    return canceledVisitor.get();
                }

                @Override
                public T visitFailed() {
                    return failedVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface WaitingStageVisitorBuilder<T> {
        SubmittedToWorkerStageVisitorBuilder<T> visitWaiting(@Nonnull Supplier<T> waitingVisitor);
    }

    public interface SubmittedToWorkerStageVisitorBuilder<T> {
        SucceededStageVisitorBuilder<T> visitSubmittedToWorker(@Nonnull Supplier<T> submittedToWorkerVisitor);
    }

    public interface SucceededStageVisitorBuilder<T> {
        CanceledStageVisitorBuilder<T> visitSucceeded(@Nonnull Supplier<T> succeededVisitor);
    }

    public interface CanceledStageVisitorBuilder<T> {
        FailedStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor);
    }

    public interface FailedStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
