/*
 * Models an open-ended enumeration of output queue strategies that keeps values it does not
 * recognize instead of failing. valueOf upper-cases its input and returns the shared QUEUE_UP or
 * SUPERSEDE instance for those names; any other text becomes a new instance tagged UNKNOWN that
 * carries the upper-cased string. toString yields that string and doubles as the JSON form. accept
 * dispatches on the tag to a Visitor. The staged visitor builder makes callers supply handlers in
 * a fixed order, queue-up then supersede then unknown or throw, before build() becomes reachable.
 */
package com.palantir.foundry.build2.manager.api;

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
 * Strategy for how the output should be queued.
 */
@Safe
@Immutable
public final class OutputQueueStrategy {
    /**
     * Known constants are singletons, which is what lets equals compare them by identity.
     */
    public static final OutputQueueStrategy QUEUE_UP = new OutputQueueStrategy(Value.QUEUE_UP, "QUEUE_UP");

    public static final OutputQueueStrategy SUPERSEDE = new OutputQueueStrategy(Value.SUPERSEDE, "SUPERSEDE");

    /**
     * Lists only the known constants; UNKNOWN instances never appear here.
     */
    private static final List<OutputQueueStrategy> values = Collections.unmodifiableList(Arrays.asList(
            QUEUE_UP,
            SUPERSEDE));

    public enum Value {
        QUEUE_UP,
        SUPERSEDE,
        /**
         * Tag for instances created from unrecognized strings.
         */
        UNKNOWN
    }

    private final Value value;

    private final String string;

    private OutputQueueStrategy(Value value, String string) {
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
        // A known constant equals only itself, since valueOf always hands back the same instance
        // for known names. UNKNOWN instances compare by their text, so two calls of valueOf("foo")
        // give distinct objects that are both "FOO" and equal.
        return (this == other)
                || ((value == Value.UNKNOWN)
                        && (other instanceof OutputQueueStrategy)
                        && string.equals(((OutputQueueStrategy) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing on the string is consistent with equals, because equal unknown instances share
        // their string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static OutputQueueStrategy valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps case conversion independent of the JVM's default locale. For example,
        // "supersede" and "SuperSede" both map to SUPERSEDE.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "QUEUE_UP":
                return QUEUE_UP;

            case "SUPERSEDE":
                return SUPERSEDE;

            default:
                // Each call creates a new object, so unknown values rely on equals rather than
                // identity.
                return new OutputQueueStrategy(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case QUEUE_UP:
                return visitor.visitQueueUp();

            case SUPERSEDE:
                return visitor.visitSupersede();

            // Only UNKNOWN reaches here; the visitor receives the upper-cased text that valueOf
            // stored.
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<OutputQueueStrategy> values() {
        return values;
    }

    /**
     * The visitor provides type-safe handling for the different enum values.
     */
    public interface Visitor<T> {
        T visitQueueUp();

        T visitSupersede();

        /**
         * Called for values that are not recognized by this client.
         */
        T visitUnknown(String unknownType);

        /**
         * Returns the first stage; every stage method returns the same builder typed as the next
         * stage.
         */
        static <T> QueueUpStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * The builder provides type-safe handling for the different enum values.
     * Unknown values need either a {@code visitUnknown} handler or {@code throwOnUnknown}.
     */
    private static final class VisitorBuilder<T> implements 
            QueueUpStageVisitorBuilder<T>,
            SupersedeStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        /**
         * Filled one per stage; build() reads all three.
         */
        private Supplier<T> queueUpVisitor;

        private Supplier<T> supersedeVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public SupersedeStageVisitorBuilder<T> visitQueueUp(@Nonnull Supplier<T> queueUpVisitor) {
            Preconditions.checkNotNull(queueUpVisitor, "queueUpVisitor cannot be null");
            this.queueUpVisitor = queueUpVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitSupersede(@Nonnull Supplier<T> supersedeVisitor) {
            Preconditions.checkNotNull(supersedeVisitor, "supersedeVisitor cannot be null");
            this.supersedeVisitor = supersedeVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function rather than storing it directly; the result is the same.
            this.unknownVisitor = unknownType -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Defers the failure until an unknown value is actually visited, then throws with the
            // offending string.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'OutputQueueStrategy' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying into locals fixes the handlers inside the returned visitor, so later setter
            // calls on this builder do not change a visitor that was already built.
            Supplier<T> queueUpVisitor = this.queueUpVisitor;
            Supplier<T> supersedeVisitor = this.supersedeVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {

                @Override
                public T visitQueueUp() {
                    return queueUpVisitor.get();
                }

                @Override
                public T visitSupersede() {
                    return supersedeVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes only the next step, so the compiler enforces the order of
     * handlers.
     */
    public interface QueueUpStageVisitorBuilder<T> {
        SupersedeStageVisitorBuilder<T> visitQueueUp(@Nonnull Supplier<T> queueUpVisitor);
    }

    public interface SupersedeStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitSupersede(@Nonnull Supplier<T> supersedeVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Unknown values will throw a {@link SafeIllegalArgumentException}.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
