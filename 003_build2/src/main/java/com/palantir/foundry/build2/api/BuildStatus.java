/*
 * Models a build status as an open set of string values: four known statuses are shared constants,
 * and any other string read through valueOf becomes a new instance tagged UNKNOWN that keeps its
 * upper-cased text. Jackson reads a status through valueOf and writes it through toString, so an
 * unrecognised value survives a read and write. Callers branch on a status either with get() and a
 * switch over Value, or with accept and a Visitor. The staged builder makes a Visitor from lambdas
 * and requires every known case plus an unknown policy, in a fixed order, before build can be
 * called.
 */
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

@Safe
@Immutable
public final class BuildStatus {
    /**
     * The four known statuses are singletons, and valueOf returns these same instances, which is
     * what lets equals compare them by identity alone.
     */
    public static final BuildStatus RUNNING = new BuildStatus(Value.RUNNING, "RUNNING");
    public static final BuildStatus SUCCEEDED = new BuildStatus(Value.SUCCEEDED, "SUCCEEDED");
    public static final BuildStatus FAILED = new BuildStatus(Value.FAILED, "FAILED");
    public static final BuildStatus CANCELED = new BuildStatus(Value.CANCELED, "CANCELED");

    /**
     * Holds only the four known constants in declaration order, never an UNKNOWN instance.
     */
    private static final List<BuildStatus> values = Collections.unmodifiableList(Arrays.asList(
            BuildStatus.RUNNING, BuildStatus.SUCCEEDED, BuildStatus.FAILED, BuildStatus.CANCELED));

    private final Value value;
    /**
     * Upper-cased wire text; for a known constant it matches the Value name, and for UNKNOWN it is
     * the only thing that tells two instances apart.
     */
    private final String string;

    private BuildStatus(Value value, String string) {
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

    /**
     * A known constant is equal only to itself, while an UNKNOWN instance is compared by its text,
     * so valueOf("paused").equals(valueOf("PAUSED")) is true because both hold PAUSED.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((value == Value.UNKNOWN) && (other instanceof BuildStatus) && string.equals(((BuildStatus) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the text only, which agrees with equals because equal instances share their text.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static BuildStatus valueOf(@Nonnull @Safe String value) {
        // A null input is rejected with an exception rather than mapped to UNKNOWN.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching ignores case under the root locale, so running and Running both resolve to
        // RUNNING whatever the JVM default locale is.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "RUNNING":
                return RUNNING;
            case "SUCCEEDED":
                return SUCCEEDED;
            case "FAILED":
                return FAILED;
            case "CANCELED":
                return CANCELED;
            default:
                // Every call with unmatched text creates a new UNKNOWN instance holding the
                // upper-cased text, for example queued becomes UNKNOWN with text QUEUED.
                return new BuildStatus(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Dispatches on the Value tag; only UNKNOWN reaches the default branch, which passes the
        // stored text to visitUnknown.
        switch (value) {
            case RUNNING:
                return visitor.visitRunning();
            case SUCCEEDED:
                return visitor.visitSucceeded();
            case FAILED:
                return visitor.visitFailed();
            case CANCELED:
                return visitor.visitCanceled();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<BuildStatus> values() {
        return values;
    }

    public enum Value {
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELED,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitRunning();

        T visitSucceeded();

        T visitFailed();

        T visitCanceled();

        T visitUnknown(String unknownValue);

        /**
         * Entry point of the staged builder; the returned stage exposes only visitRunning, so
         * handlers must be given in the order running, succeeded, failed, canceled, then unknown.
         */
        static <T> RunningStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage and returns itself from each step, so the stage
     * return types alone restrict which call may come next.
     */
    private static final class VisitorBuilder<T> implements RunningStageVisitorBuilder<T>, SucceededStageVisitorBuilder<T>,
            FailedStageVisitorBuilder<T>, CanceledStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> runningVisitor;

        private Supplier<T> succeededVisitor;

        private Supplier<T> failedVisitor;

        private Supplier<T> canceledVisitor;

        private Function<@Safe String, T> unknownVisitor;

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
        public UnknownStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor) {
            Preconditions.checkNotNull(canceledVisitor, "canceledVisitor cannot be null");
            this.canceledVisitor = canceledVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a lambda that forwards to the caller's function rather than the function
            // itself.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Used instead of visitUnknown when unknown values are not to be handled; the built
            // visitor then throws from visitUnknown, carrying the unknown text as a safe log
            // argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'BuildStatus' union", SafeArg.of("unknownType", unknownType)
                );
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned Visitor captures the values present
            // at build time instead of reading the builder's fields later.
            Supplier<T> runningVisitor = this.runningVisitor;
            Supplier<T> succeededVisitor = this.succeededVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Supplier<T> canceledVisitor = this.canceledVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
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
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface RunningStageVisitorBuilder<T> {
        SucceededStageVisitorBuilder<T> visitRunning(@Nonnull Supplier<T> runningVisitor);
    }

    public interface SucceededStageVisitorBuilder<T> {
        FailedStageVisitorBuilder<T> visitSucceeded(@Nonnull Supplier<T> succeededVisitor);
    }

    public interface FailedStageVisitorBuilder<T> {
        CanceledStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor);
    }

    public interface CanceledStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitCanceled(@Nonnull Supplier<T> canceledVisitor);
    }

    /**
     * Last handler stage: one of visitUnknown or throwOnUnknown must be called to reach build.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Optionally use this to visit unknown types.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
