/*
 * Represents the kind of run as an open set: SUBMITTED, DEBUG and TRIGGERED are shared constants,
 * and valueOf turns any other string into a new UNKNOWN instance rather than throwing. Jackson
 * writes the string from toString and reads through valueOf. Code dispatches either on get() with
 * the Value enum, or through accept and a Visitor. The Visitor's staged builder demands handlers
 * for submitted, debug and triggered in that order, then either an unknown handler or
 * throwOnUnknown, and only then offers build.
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
public final class RunType {
    /**
     * valueOf hands back these exact objects for the matching strings, which lets equals treat
     * known values by identity.
     */
    public static final RunType SUBMITTED = new RunType(Value.SUBMITTED, "SUBMITTED");

    public static final RunType DEBUG = new RunType(Value.DEBUG, "DEBUG");

    public static final RunType TRIGGERED = new RunType(Value.TRIGGERED, "TRIGGERED");

    /**
     * A fixed, read-only list of the three known constants in declaration order; unknown values
     * are never included.
     */
    private static final List<RunType> values = Collections.unmodifiableList(
            Arrays.asList(SUBMITTED, DEBUG, TRIGGERED));

    private final Value value;

    private final String string;

    /**
     * Private, so outside code gets instances only from the constants or from valueOf.
     */
    private RunType(Value value, String string) {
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
     * Return {@code true} if the given object is also an {@link RunType}
     * and both instances have the same {@link #toString() string} value (case-sensitive).
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // A known constant matches only itself. Two UNKNOWN instances match when their strings are
        // equal; for example, valueOf("manual") and valueOf("MANUAL") both hold "MANUAL" and are
        // equal.
        return this == other
                || (value == Value.UNKNOWN && other instanceof RunType
                        && string.equals(((RunType) other).string));
    }

    /**
     * Returns the hash code of the {@link #toString() string} value.
     */
    @Override
    public int hashCode() {
        // Agrees with equals, because equal instances share the string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RunType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT avoids locale-specific case rules, so "debug" maps to DEBUG the same way
        // under any default locale.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "SUBMITTED":
                return SUBMITTED;
            case "DEBUG":
                return DEBUG;
            case "TRIGGERED":
                return TRIGGERED;
            default:
                // Creates a new instance on each call. It keeps the upper-cased text, which
                // toString and visitUnknown expose.
                return new RunType(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN, and any value lacking a case, goes to visitUnknown with the stored string.
        switch (value) {
            case SUBMITTED:
                return visitor.visitSubmitted();
            case DEBUG:
                return visitor.visitDebug();
            case TRIGGERED:
                return visitor.visitTriggered();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<RunType> values() {
        return values;
    }

    /**
     * Lets callers switch on a plain enum; UNKNOWN covers every string outside the three known
     * names.
     */
    public enum Value {
        SUBMITTED,

        DEBUG,

        TRIGGERED,

        UNKNOWN;
    }

    public interface Visitor<T> {
        T visitSubmitted();

        T visitDebug();

        T visitTriggered();

        T visitUnknown(String unknownType);

        static <T> RunType.SubmittedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable builder implements all five stage interfaces and returns itself from each step,
     * typed as the next stage.
     */
    private static final class VisitorBuilder<T> implements RunType.SubmittedStageVisitorBuilder<T>, RunType
            .DebugStageVisitorBuilder<T>, RunType.TriggeredStageVisitorBuilder<T>, RunType.UnknownStageVisitorBuilder
            <T>, RunType.Completed_StageVisitorBuilder<T> {
        private Supplier<T> submittedVisitor;

        private Supplier<T> debugVisitor;

        private Supplier<T> triggeredVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RunType.DebugStageVisitorBuilder<T> visitSubmitted(@Nonnull Supplier<T> submittedVisitor) {
            Preconditions.checkNotNull(submittedVisitor, "submittedVisitor cannot be null");
            this.submittedVisitor = submittedVisitor;
            return this;
        }

        @Override
        public RunType.TriggeredStageVisitorBuilder<T> visitDebug(@Nonnull Supplier<T> debugVisitor) {
            Preconditions.checkNotNull(debugVisitor, "debugVisitor cannot be null");
            this.debugVisitor = debugVisitor;
            return this;
        }

        @Override
        public RunType.UnknownStageVisitorBuilder<T> visitTriggered(@Nonnull Supplier<T> triggeredVisitor) {
            Preconditions.checkNotNull(triggeredVisitor, "triggeredVisitor cannot be null");
            this.triggeredVisitor = triggeredVisitor;
            return this;
        }

        @Override
        public RunType.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public RunType.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Makes the built visitor throw SafeIllegalArgumentException for an unrecognized run
            // type, with the string attached as unknownType.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Unknown variant of the 'RunType' union",
                        com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public RunType.Visitor<T> build() {
            // The handlers are copied to locals, so the anonymous Visitor captures the values
            // present when build runs.
            Supplier<T> submittedVisitor = this.submittedVisitor;
            Supplier<T> debugVisitor = this.debugVisitor;
            Supplier<T> triggeredVisitor = this.triggeredVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new RunType.Visitor<T>() {
                @Override
                public T visitSubmitted() {
                    return submittedVisitor.get();
                }

                @Override
                public T visitDebug() {
                    return debugVisitor.get();
                }

                @Override
                public T visitTriggered() {
                    return triggeredVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface SubmittedStageVisitorBuilder<T> {
        RunType.DebugStageVisitorBuilder<T> visitSubmitted(@Nonnull Supplier<T> submittedVisitor);
    }

    public interface DebugStageVisitorBuilder<T> {
        RunType.TriggeredStageVisitorBuilder<T> visitDebug(@Nonnull Supplier<T> debugVisitor);
    }

    public interface TriggeredStageVisitorBuilder<T> {
        RunType.UnknownStageVisitorBuilder<T> visitTriggered(@Nonnull Supplier<T> triggeredVisitor);
    }

    /**
     * The final handler stage: callers either supply a function for unknown strings or opt to
     * throw, and both unlock build.
     */
    public interface UnknownStageVisitorBuilder<T> {
        RunType.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor);

        RunType.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        RunType.Visitor<T> build();
    }
}
