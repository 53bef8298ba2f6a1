/*
 * Models an open set of run status names: three known values kept as shared constants, plus any
 * other string, which valueOf wraps in a fresh UNKNOWN instance instead of failing. Jackson writes
 * an instance as its string through toString and reads one through valueOf. Callers branch on it
 * either with get() and the Value enum, or with accept, which routes to a Visitor.
 * Visitor.builder() walks staged interfaces that require a handler for each known value and a
 * choice for unknowns before build is reachable.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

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
public final class RunStatusName {
    /**
     * Known constants are singletons, since valueOf returns these same objects, so equals can
     * compare them by identity.
     */
    public static final RunStatusName QUEUED = new RunStatusName(Value.QUEUED, "QUEUED");

    public static final RunStatusName RUNNING = new RunStatusName(Value.RUNNING, "RUNNING");

    public static final RunStatusName FINISHING = new RunStatusName(Value.FINISHING, "FINISHING");

    /**
     * Lists only the known constants; UNKNOWN instances never appear here.
     */
    private static final List<RunStatusName> values = Collections.unmodifiableList(
            Arrays.asList(QUEUED, RUNNING, FINISHING));

    private final Value value;

    /**
     * Holds the upper-cased text; for known constants it matches the Value name.
     */
    private final String string;

    private RunStatusName(Value value, String string) {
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
     * Return {@code true} if the given object is also an {@link RunStatusName}
     * and both instances have the same {@link #toString() string} value (case-sensitive).
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // A known value equals only itself. An UNKNOWN instance equals another RunStatusName with
        // the same string, so two calls to valueOf("paused") give two distinct objects that are
        // equal.
        return this == other
                || (value == Value.UNKNOWN && other instanceof RunStatusName
                        && string.equals(((RunStatusName) other).string));
    }

    /**
     * Returns the hash code of the {@link #toString() string} value.
     */
    @Override
    public int hashCode() {
        // Consistent with equals, because equal instances always share the same string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RunStatusName valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale. So "queued" and
        // "Queued" both map to QUEUED, while "paused" becomes an UNKNOWN holding "PAUSED".
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "QUEUED":
                return QUEUED;
            case "RUNNING":
                return RUNNING;
            case "FINISHING":
                return FINISHING;
            default:
                // Creates a new object on each call, so equality between these objects relies on
                // the string comparison in equals.
                return new RunStatusName(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN, and any value without its own case, goes to visitUnknown with the stored
        // upper-cased string.
        switch (value) {
            case QUEUED:
                return visitor.visitQueued();
            case RUNNING:
                return visitor.visitRunning();
            case FINISHING:
                return visitor.visitFinishing();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<RunStatusName> values() {
        return values;
    }

    public enum Value {
        QUEUED,

        RUNNING,

        FINISHING,

        UNKNOWN;
    }

    public interface Visitor<T> {
        T visitQueued();

        T visitRunning();

        T visitFinishing();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder. Each step's return type exposes only the next setter, so
         * handlers are set in the order queued, running, finishing, then unknown.
         */
        static <T> RunStatusName.QueuedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage interface, so each step returns this, typed as the
     * next stage.
     */
    private static final class VisitorBuilder<T> implements RunStatusName.QueuedStageVisitorBuilder<T>, RunStatusName
            .RunningStageVisitorBuilder<T>, RunStatusName.FinishingStageVisitorBuilder<T>, RunStatusName
            .UnknownStageVisitorBuilder<T>, RunStatusName.Completed_StageVisitorBuilder<T> {
        private Supplier<T> queuedVisitor;

        private Supplier<T> runningVisitor;

        private Supplier<T> finishingVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RunStatusName.RunningStageVisitorBuilder<T> visitQueued(@Nonnull Supplier<T> queuedVisitor) {
            Preconditions.checkNotNull(queuedVisitor, "queuedVisitor cannot be null");
            this.queuedVisitor = queuedVisitor;
            return this;
        }

        @Override
        public RunStatusName.FinishingStageVisitorBuilder<T> visitRunning(@Nonnull Supplier<T> runningVisitor) {
            Preconditions.checkNotNull(runningVisitor, "runningVisitor cannot be null");
            this.runningVisitor = runningVisitor;
            return this;
        }

        @Override
        public RunStatusName.UnknownStageVisitorBuilder<T> visitFinishing(@Nonnull Supplier<T> finishingVisitor) {
            Preconditions.checkNotNull(finishingVisitor, "finishingVisitor cannot be null");
            this.finishingVisitor = finishingVisitor;
            return this;
        }

        @Override
        public RunStatusName.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public RunStatusName.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Used instead of visitUnknown when an unrecognized name should fail: the built
            // visitor then throws, carrying the name as the unknownType argument.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Unknown variant of the 'RunStatusName' union",
                        com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public RunStatusName.Visitor<T> build() {
            // Copies the handlers into locals, so the returned Visitor captures their current
            // values rather than reading the builder's fields later.
            Supplier<T> queuedVisitor = this.queuedVisitor;
            Supplier<T> runningVisitor = this.runningVisitor;
            Supplier<T> finishingVisitor = this.finishingVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new RunStatusName.Visitor<T>() {
                @Override
                public T visitQueued() {
                    return queuedVisitor.get();
                }

                @Override
                public T visitRunning() {
                    return runningVisitor.get();
                }

                @Override
                public T visitFinishing() {
                    return finishingVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface QueuedStageVisitorBuilder<T> {
        RunStatusName.RunningStageVisitorBuilder<T> visitQueued(@Nonnull Supplier<T> queuedVisitor);
    }

    public interface RunningStageVisitorBuilder<T> {
        RunStatusName.FinishingStageVisitorBuilder<T> visitRunning(@Nonnull Supplier<T> runningVisitor);
    }

    public interface FinishingStageVisitorBuilder<T> {
        RunStatusName.UnknownStageVisitorBuilder<T> visitFinishing(@Nonnull Supplier<T> finishingVisitor);
    }

    /**
     * The last handler stage offers two ways to treat unknown strings, and both lead to the stage
     * that exposes build.
     */
    public interface UnknownStageVisitorBuilder<T> {
        RunStatusName.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor);

        RunStatusName.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        RunStatusName.Visitor<T> build();
    }
}
