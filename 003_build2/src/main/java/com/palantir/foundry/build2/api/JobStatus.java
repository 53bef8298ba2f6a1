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
 * Open enumeration. The listed statuses are shared singletons, and any other string is kept as an
 * UNKNOWN instance so values newer than this code still round-trip through JSON.
 */
@Safe
@Immutable
public final class JobStatus {
    public static final JobStatus WAITING = new JobStatus(Value.WAITING, "WAITING");

    public static final JobStatus RUNNING = new JobStatus(Value.RUNNING, "RUNNING");

    public static final JobStatus SUCCEEDED = new JobStatus(Value.SUCCEEDED, "SUCCEEDED");

    public static final JobStatus FAILED = new JobStatus(Value.FAILED, "FAILED");

    public static final JobStatus CANCELED = new JobStatus(Value.CANCELED, "CANCELED");

    public static final JobStatus DID_NOT_RUN = new JobStatus(Value.DID_NOT_RUN, "DID_NOT_RUN");

    /**
     * Lists only the known constants. UNKNOWN instances never appear here.
     */
    private static final List<JobStatus> values = Collections.unmodifiableList(Arrays.asList(
            WAITING,
            RUNNING,
            SUCCEEDED,
            FAILED,
            CANCELED,
            DID_NOT_RUN));

    private final Value value;

    private final String string;

    private JobStatus(Value value, String string) {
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
        // && binds tighter than ||. Known constants are equal only by identity, since valueOf
        // always returns the shared instance. UNKNOWN instances are equal when their strings
        // match.
        return this == other || value == Value.UNKNOWN
                && other instanceof JobStatus
                && string.equals(((JobStatus) other).string);
    }

    @Override
    public int hashCode() {
        // Hashing the string stays consistent with equals for both known and unknown values.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static JobStatus valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching is case-insensitive: "running" returns RUNNING. The root locale keeps letters
        // such as "i" from mapping differently under some default locales.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "WAITING":
                return WAITING;
            case "RUNNING":
                return RUNNING;
            case "SUCCEEDED":
                return SUCCEEDED;
            case "FAILED":
                return FAILED;
            case "CANCELED":
                return CANCELED;
            case "DID_NOT_RUN":
                return DID_NOT_RUN;
            default:
        }
        // Each call creates a new instance. "paused" becomes UNKNOWN with string "PAUSED", and the
        // upper-cased form is what toString and JSON emit.
        return new JobStatus(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(Visitor<T> visitor) {
        // Any value without its own case, meaning UNKNOWN, reaches visitUnknown with its string.
        switch (value) {
            case WAITING:
                return visitor.visitWaiting();
            case RUNNING:
                return visitor.visitRunning();
            case SUCCEEDED:
                return visitor.visitSucceeded();
            case FAILED:
                return visitor.visitFailed();
            case CANCELED:
                return visitor.visitCanceled();
            case DID_NOT_RUN:
                return visitor.visitDidNotRun();
            default:
        }
        return visitor.visitUnknown(string);
    }

    public static List<JobStatus> values() {
        return values;
    }

    public enum Value {
        WAITING,

        RUNNING,

        SUCCEEDED,

        FAILED,

        CANCELED,

        DID_NOT_RUN,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitWaiting();

        T visitRunning();

        T visitSucceeded();

        T visitFailed();

        T visitCanceled();

        T visitDidNotRun();

        T visitUnknown(String unknownType);

        /**
         * The staged builder forces a handler for every status, in declaration order, before build
         * becomes reachable. A missing handler is therefore a compile error.
         */
        static <T> WaitingStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage. Each stage method returns this, typed as the next
     * stage.
     */
    private static final class VisitorBuilder<T> implements WaitingStageVisitorBuilder<T>,
            RunningStageVisitorBuilder<T>,
            SucceededStageVisitorBuilder<T>,
            FailedStageVisitorBuilder<T>,
            CanceledStageVisitorBuilder<T>,
            DidNotRunStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {

        private Supplier<T> waitingVisitor;

        private Supplier<T> runningVisitor;

        private Supplier<T> succeededVisitor;

        private Supplier<T> failedVisitor;

        private Supplier<T> canceledVisitor;

        private Supplier<T> didNotRunVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RunningStageVisitorBuilder<T> visitWaiting(@Nonnull Supplier<T> waitingVisitor) {
            Preconditions.checkNotNull(waitingVisitor, "waitingVisitor cannot be null");
            this.waitingVisitor = waitingVisitor;
            return this;
        }

        @Override
        public SucceededStageVisitorBuilder<T> visitRunning(@Nonnull Supplier<T> runningVisitor) {
            Preconditions.checkNotNull(runningVisitor, "runningVisitor cannot be null");
            this.runningVisitor = runningVisitor;
            return this;
        }

        @Override
        public FailedStageVisitorBuilder<T> visitSucceeded(@Nonnull Supplier<T> succeededVisitor) {
            Preconditions.checkNotNull(succeededVisitor, "succeededVisitor cannot be null");
            this.succeededVisitor = succeededVisitor;
            return this;
        }

        @Override
        public CanceledStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor) {
            Preconditions.checkNotNull(failedVisitor, "failedVisitor cannot be null");
            this.failedVisitor = failedVisitor;
            return this;
        }

        @Override
        public DidNotRunStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor) {
            Preconditions.checkNotNull(canceledVisitor, "canceledVisitor cannot be null");
            this.canceledVisitor = canceledVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitDidNotRun(@Nonnull Supplier<T> didNotRunVisitor) {
            Preconditions.checkNotNull(didNotRunVisitor, "didNotRunVisitor cannot be null");
            this.didNotRunVisitor = didNotRunVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Both this handler and throwOnUnknown leave unknownVisitor set, so the built visitor
            // always has a handler for unknown values.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // An unknown status makes the visitor throw, carrying the status string as a safe
            // argument.
            this.unknownVisitor = unknownType -> {
              throw new SafeIllegalArgumentException("Unknown variant of the 'JobStatus' union",
                      SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Handlers are copied to locals so the visitor keeps the ones set at build time. Later
            // calls through a retained stage reference do not change an already-built visitor.
            Supplier<T> waitingVisitor = this.waitingVisitor;
            Supplier<T> runningVisitor = this.runningVisitor;
            Supplier<T> succeededVisitor = this.succeededVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Supplier<T> canceledVisitor = this.canceledVisitor;
            Supplier<T> didNotRunVisitor = this.didNotRunVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitWaiting() {
                    return waitingVisitor.get();
                }

                @Override
                public T visitRunning() {
                    return runningVisitor.get();
                }

                @Override
                public T visitSucceeded() {
                    return succeededVisitor.get();
                }

                @Override
                public T visitFailed() {
                    return failedVisitor.get();
                }

                @Override
                public T visitCanceled() {
                    return canceledVisitor.get();
                }

                @Override
                public T visitDidNotRun() {
                    return didNotRunVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * waitingVisitor is a required parameter, and must be initialized via {@link WaitingStageVisitorBuilder#visitWaiting}.
     */
    public interface WaitingStageVisitorBuilder<T> {
        /**
         * waitingVisitor is a required parameter, and must be initialized via this method.
         */
        RunningStageVisitorBuilder<T> visitWaiting(@Nonnull Supplier<T> waitingVisitor);
    }

    /**
     * runningVisitor is a required parameter, and must be initialized via {@link RunningStageVisitorBuilder#visitRunning}.
     */
    public interface RunningStageVisitorBuilder<T> {
        /**
         * runningVisitor is a required parameter, and must be initialized via this method.
         */
        SucceededStageVisitorBuilder<T> visitRunning(@Nonnull Supplier<T> runningVisitor);
    }

    /**
     * succeededVisitor is a required parameter, and must be initialized via {@link SucceededStageVisitorBuilder#visitSucceeded}.
     */
    public interface SucceededStageVisitorBuilder<T> {
        /**
         * succeededVisitor is a required parameter, and must be initialized via this method.
         */
        FailedStageVisitorBuilder<T> visitSucceeded(@Nonnull Supplier<T> succeededVisitor);
    }

    /**
     * failedVisitor is a required parameter, and must be initialized via {@link FailedStageVisitorBuilder#visitFailed}.
     */
    public interface FailedStageVisitorBuilder<T> {
        /**
         * failedVisitor is a required parameter, and must be initialized via this method.
         */
        CanceledStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor);
    }

    /**
     * canceledVisitor is a required parameter, and must be initialized via {@link CanceledStageVisitorBuilder#visitCanceled}.
     */
    public interface CanceledStageVisitorBuilder<T> {
        /**
         * canceledVisitor is a required parameter, and must be initialized via this method.
         */
        DidNotRunStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor);
    }

    /**
     * didNotRunVisitor is a required parameter, and must be initialized via {@link DidNotRunStageVisitorBuilder#visitDidNotRun}.
     */
    public interface DidNotRunStageVisitorBuilder<T> {
        /**
         * didNotRunVisitor is a required parameter, and must be initialized via this method.
         */
        UnknownStageVisitorBuilder<T> visitDidNotRun(@Nonnull Supplier<T> didNotRunVisitor);
    }

    /**
     * Unknown visitors can be handled in one of two ways. You can call {@link UnknownStageVisitorBuilder#throwOnUnknown()} to throw a {@link SafeIllegalArgumentException} on unknown values.
     * Alternatively, you can provide a lambda to {@link UnknownStageVisitorBuilder#visitUnknown} to handle values unknown to your current classpath where this code runs.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Unknown visitors can be handled in one of two ways. You can call {@link UnknownStageVisitorBuilder#throwOnUnknown()} to throw a {@link SafeIllegalArgumentException} on unknown values.
         * Alternatively, you can provide a lambda to {@link UnknownStageVisitorBuilder#visitUnknown} to handle values unknown to your current classpath where this code runs.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Unknown visitors can be handled in one of two ways. You can call {@link UnknownStageVisitorBuilder#throwOnUnknown()} to throw a {@link SafeIllegalArgumentException} on unknown values.
         * Alternatively, you can provide a lambda to {@link UnknownStageVisitorBuilder#visitUnknown} to handle values unknown to your current classpath where this code runs.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Calling build will return a fully realized {@link Visitor}.
     */
    public interface Completed_StageVisitorBuilder<T> {
        /**
         * Builds the visitor from the handlers supplied in the previous stages.
         */
        Visitor<T> build();
    }
}
