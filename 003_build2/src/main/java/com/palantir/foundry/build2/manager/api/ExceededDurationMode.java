/*
 * Models an open enum: CANCEL and RETRY are shared constants, and any other string parsed by
 * valueOf becomes a new UNKNOWN instance that keeps the upper-cased text. toString is the JSON
 * value, so unrecognised values survive a read-then-write round trip. accept dispatches on the
 * Value to a Visitor. Visitor.builder() returns staged interfaces that require the cancel handler,
 * then the retry handler, then an unknown handler or throwOnUnknown, before build() can be called.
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
 * Defines the mode in which to enforce job duration limits.
 */
@Safe
@Immutable
public final class ExceededDurationMode {
    /**
     * Cancel the job.
     */
    public static final ExceededDurationMode CANCEL = new ExceededDurationMode(Value.CANCEL, "CANCEL");

    /**
     * Retry the job.
     */
    public static final ExceededDurationMode RETRY = new ExceededDurationMode(Value.RETRY, "RETRY");

    /**
     * Lists only the known constants. UNKNOWN instances are never included.
     */
    private static final List<ExceededDurationMode> values = Collections.unmodifiableList(Arrays.asList(
            CANCEL,
            RETRY));

    private final Value value;

    private final String string;

    private ExceededDurationMode(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    /**
     * Returns the string representation of this ExceededDurationMode value.
     */
    @JsonValue
    @Override
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are equal only by identity, which works because valueOf always returns
        // the shared instances for them. UNKNOWN instances compare by their stored string, so
        // valueOf("foo") equals valueOf("FOO").
        return this == other
                || (value == Value.UNKNOWN && other instanceof ExceededDurationMode
                        && string.equals(((ExceededDurationMode) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the string is consistent with equals: equal UNKNOWN instances share the same
        // upper-cased string.
        return string.hashCode();
    }

    /**
     * Returns an instance of ExceededDurationMode for the given string.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ExceededDurationMode valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT makes the upper-casing independent of the default locale. For example,
        // "retry" resolves to the RETRY constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "CANCEL":
                return CANCEL;

            case "RETRY":
                return RETRY;

            default:
                // Creates a new instance on each call. The stored string is the upper-cased text,
                // not the original input.
                return new ExceededDurationMode(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Visits the current value.
     */
    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN falls through to the default branch, which passes the stored string to the
        // visitor.
        switch (value) {
            case CANCEL:
                return visitor.visitCancel();

            case RETRY:
                return visitor.visitRetry();

            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the known values of this enum.
     */
    public static List<ExceededDurationMode> values() {
        return values;
    }

    public enum Value {
        CANCEL,
        RETRY,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitCancel();

        T visitRetry();

        T visitUnknown(String unknownType);

        static <T> CancelStageVisitorBuilder<T> builder() {
            // One VisitorBuilder object serves every stage. Each stage interface exposes only the
            // next setter, so callers must supply the handlers in order.
            return new VisitorBuilder<T>();
        }
    }

    private static final class VisitorBuilder<T> implements CancelStageVisitorBuilder<T>, RetryStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> cancelVisitor;
        private Supplier<T> retryVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RetryStageVisitorBuilder<T> visitCancel(@Nonnull Supplier<T> cancelVisitor) {
            Preconditions.checkNotNull(cancelVisitor, "cancelVisitor cannot be null");
            this.cancelVisitor = cancelVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitRetry(@Nonnull Supplier<T> retryVisitor) {
            Preconditions.checkNotNull(retryVisitor, "retryVisitor cannot be null");
            this.retryVisitor = retryVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The handler is wrapped in a lambda that delegates to the caller's function.
            this.unknownVisitor = unknownType -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Nothing is thrown at build time. The exception, carrying the unknown string, is
            // thrown only when an UNKNOWN value is visited.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ExceededDurationMode' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying the handlers into locals fixes them in the returned Visitor. Later setter
            // calls on the same builder object do not change a Visitor that was already built.
            Supplier<T> cancelVisitor = this.cancelVisitor;
            Supplier<T> retryVisitor = this.retryVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitCancel() {
                    return cancelVisitor.get();
                }

                @Override
                public T visitRetry() {
                    return retryVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * First stage, which takes the cancel handler and moves on to the retry stage.
     */
    public interface CancelStageVisitorBuilder<T> {
        RetryStageVisitorBuilder<T> visitCancel(@Nonnull Supplier<T> cancelVisitor);
    }

    public interface RetryStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitRetry(@Nonnull Supplier<T> retryVisitor);
    }

    /**
     * Last handler stage: either supply a function for unknown values or choose to throw on them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Applies the Function to an unknown instance of ExceededDurationMode, allowing for forward compatibility if more types are added in the future.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Throws an IllegalArgumentException when trying to visit an unknown instance of ExceededDurationMode,
         * use with caution if more types are added in the future.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after all three handlers are set, so build() never sees a missing handler.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
