/*
 * Models the reason a job failed as an open set of values: four known constants plus any other
 * text, which is kept as an UNKNOWN instance so unrecognised names can still be read, compared and
 * written back. valueOf parses text without regard to case and returns either a shared constant or
 * a new UNKNOWN instance, and toString returns the text that JSON serialization uses. Callers
 * branch either by switching on get() with the Value enum or through accept with a Visitor. A
 * staged builder produces such a Visitor and requires a handler for every case, in a fixed order.
 */
package com.palantir.foundry.sql.api;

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

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@Immutable
public final class FailureReason {
    /**
     * Shared instances; valueOf hands back these same objects for known names, so reference
     * equality holds between them.
     */
    public static final FailureReason FAILED_TO_START = new FailureReason(Value.FAILED_TO_START, "FAILED_TO_START");

    public static final FailureReason FAILED_TO_EXECUTE = new FailureReason(
            Value.FAILED_TO_EXECUTE, "FAILED_TO_EXECUTE");

    public static final FailureReason JOB_NOT_FOUND = new FailureReason(Value.JOB_NOT_FOUND, "JOB_NOT_FOUND");

    public static final FailureReason TIMED_OUT = new FailureReason(Value.TIMED_OUT, "TIMED_OUT");

    /**
     * Which case this instance is; UNKNOWN stands for any text valueOf does not recognise.
     */
    private final Value value;

    /**
     * Text form, upper-cased by valueOf; for the known constants it equals the Value name. It
     * drives toString, hashCode and the equality of unknown values.
     */
    private final String string;

    /**
     * Known values only, in declaration order; UNKNOWN instances never appear here because valueOf
     * creates each one on demand.
     */
    private static final List<FailureReason> values = Collections.unmodifiableList(Arrays.asList(
            FailureReason.FAILED_TO_START,
            FailureReason.FAILED_TO_EXECUTE,
            FailureReason.JOB_NOT_FOUND,
            FailureReason.TIMED_OUT));

    /**
     * Private, so instances come only from the constants above and from valueOf.
     */
    private FailureReason(Value value, String string) {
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
        // Known values are singletons, so identity is enough for them. Two UNKNOWN instances are
        // equal when their upper-cased text matches: valueOf("cancelled") equals
        // valueOf("CANCELLED") because both hold "CANCELLED".
        return this == other
                || (this.value == Value.UNKNOWN
                        && other instanceof FailureReason
                        && this.string.equals(((FailureReason) other).string));
    }

    @Override
    public int hashCode() {
        // Based on the text alone, so equal UNKNOWN instances share a hash; for a known constant
        // it is the hash of its name.
        return this.string.hashCode();
    }

    /**
     * Jackson calls this to turn a JSON string into a FailureReason. Null fails the precheck.
     * "timed_out" yields the TIMED_OUT constant, while "cancelled" yields a fresh UNKNOWN instance
     * holding "CANCELLED".
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static FailureReason valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing, and so the match, independent of the default locale.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "FAILED_TO_START":
                return FAILED_TO_START;
            case "FAILED_TO_EXECUTE":
                return FAILED_TO_EXECUTE;
            case "JOB_NOT_FOUND":
                return JOB_NOT_FOUND;
            case "TIMED_OUT":
                return TIMED_OUT;
            default:
                return new FailureReason(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Calls exactly one visitor method, chosen by value. UNKNOWN reaches the default branch, which
     * passes the stored text so the handler can see the unrecognised name.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case FAILED_TO_START:
                return visitor.visitFailedToStart();
            case FAILED_TO_EXECUTE:
                return visitor.visitFailedToExecute();
            case JOB_NOT_FOUND:
                return visitor.visitJobNotFound();
            case TIMED_OUT:
                return visitor.visitTimedOut();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same unmodifiable list on each call.
     */
    public static List<FailureReason> values() {
        return values;
    }

    /**
     * Switch target for get(); UNKNOWN covers all text outside the four known names.
     */
    public enum Value {
        FAILED_TO_START,
        FAILED_TO_EXECUTE,
        JOB_NOT_FOUND,
        TIMED_OUT,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitFailedToStart();

        T visitFailedToExecute();

        T visitJobNotFound();

        T visitTimedOut();

        T visitUnknown(String unknownType);

        /**
         * Entry to the staged builder. The returned stage offers only visitFailedToStart and each
         * stage returns the next, so build is reachable only after every case has a handler.
         */
        static <T> FailedToStartStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * One mutable object plays every stage and returns itself from each step; the stage interfaces
     * only restrict which call may come next.
     */
    private static final class VisitorBuilder<T>
            implements FailedToStartStageVisitorBuilder<T>,
                    FailedToExecuteStageVisitorBuilder<T>,
                    JobNotFoundStageVisitorBuilder<T>,
                    TimedOutStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> failedToStartVisitor;

        private Supplier<T> failedToExecuteVisitor;

        private Supplier<T> jobNotFoundVisitor;

        private Supplier<T> timedOutVisitor;

        /**
         * Holds either the caller's function or, after throwOnUnknown, a function that throws for
         * any unknown text.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * Each stage setter rejects a null handler and then moves the caller on to the next stage.
         */
        @Override
        public FailedToExecuteStageVisitorBuilder<T> visitFailedToStart(@Nonnull Supplier<T> failedToStartVisitor) {
            Preconditions.checkNotNull(failedToStartVisitor, "failedToStartVisitor cannot be null");
            this.failedToStartVisitor = failedToStartVisitor;
            return this;
        }

        @Override
        public JobNotFoundStageVisitorBuilder<T> visitFailedToExecute(@Nonnull Supplier<T> failedToExecuteVisitor) {
            Preconditions.checkNotNull(failedToExecuteVisitor, "failedToExecuteVisitor cannot be null");
            this.failedToExecuteVisitor = failedToExecuteVisitor;
            return this;
        }

        @Override
        public TimedOutStageVisitorBuilder<T> visitJobNotFound(@Nonnull Supplier<T> jobNotFoundVisitor) {
            Preconditions.checkNotNull(jobNotFoundVisitor, "jobNotFoundVisitor cannot be null");
            this.jobNotFoundVisitor = jobNotFoundVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitTimedOut(@Nonnull Supplier<T> timedOutVisitor) {
            Preconditions.checkNotNull(timedOutVisitor, "timedOutVisitor cannot be null");
            this.timedOutVisitor = timedOutVisitor;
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
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'FailureReason' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // The handlers are read into locals, so the returned visitor keeps the ones set at
            // this moment even if the builder fields are reassigned later through an earlier stage
            // reference.
            Supplier<T> failedToStartVisitor = this.failedToStartVisitor;
            Supplier<T> failedToExecuteVisitor = this.failedToExecuteVisitor;
            Supplier<T> jobNotFoundVisitor = this.jobNotFoundVisitor;
            Supplier<T> timedOutVisitor = this.timedOutVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {

                @Override
                public T visitFailedToStart() {
                    return failedToStartVisitor.get();
                }

                @Override
                public T visitFailedToExecute() {
                    return failedToExecuteVisitor.get();
                }

                @Override
                public T visitJobNotFound() {
                    return jobNotFoundVisitor.get();
                }

                @Override
                public T visitTimedOut() {
                    return timedOutVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Stage interfaces, chained in the order failed-to-start, failed-to-execute, job-not-found,
     * timed-out, unknown, then build.
     */
    public interface FailedToStartStageVisitorBuilder<T> {
        FailedToExecuteStageVisitorBuilder<T> visitFailedToStart(@Nonnull Supplier<T> failedToStartVisitor);
    }

    public interface FailedToExecuteStageVisitorBuilder<T> {
        JobNotFoundStageVisitorBuilder<T> visitFailedToExecute(@Nonnull Supplier<T> failedToExecuteVisitor);
    }

    public interface JobNotFoundStageVisitorBuilder<T> {
        TimedOutStageVisitorBuilder<T> visitJobNotFound(@Nonnull Supplier<T> jobNotFoundVisitor);
    }

    public interface TimedOutStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitTimedOut(@Nonnull Supplier<T> timedOutVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
