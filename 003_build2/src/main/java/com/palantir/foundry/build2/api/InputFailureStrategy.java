/*
 * Models a string-valued enumeration that accepts values it does not recognize: valueOf maps any
 * text, ignoring case, to one of two shared constants or to a new instance tagged UNKNOWN that
 * keeps the upper-cased text. Jackson reads the type through valueOf and writes it through
 * toString, so unknown text survives a round trip. Callers branch on the value either with get()
 * and a switch over Value, or with accept and a Visitor, which the staged VisitorBuilder assembles
 * one case at a time in a fixed order.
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

/** Defines how the service should handle input failures. */
@Safe
@Immutable
public final class InputFailureStrategy {
    /**
     * Shared singletons that valueOf returns for the known names, which is what lets equals
     * compare known values by identity alone.
     */
    public static final InputFailureStrategy CONTINUE = new InputFailureStrategy(Value.CONTINUE, "CONTINUE");
    public static final InputFailureStrategy FAIL = new InputFailureStrategy(Value.FAIL, "FAIL");

    @SuppressWarnings("ImmutableEnumChecker")
    private final Value value;

    private final String string;

    /**
     * Holds only the two known constants; UNKNOWN instances are never included, and the list
     * cannot be modified.
     */
    private static final List<InputFailureStrategy> values =
            Collections.unmodifiableList(Arrays.asList(CONTINUE, FAIL));

    private InputFailureStrategy(Value value, String string) {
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
        if (this == other) {
            return true;
        }

        // Known values equal only themselves, which the identity check above already caught; an
        // UNKNOWN instance equals another instance with the same upper-cased text, e.g.
        // valueOf("retry") equals valueOf("RETRY").
        if (value != Value.UNKNOWN || !(other instanceof InputFailureStrategy)) {
            return false;
        }

        return string.equals(((InputFailureStrategy) other).string);
    }

    @Override
    public int hashCode() {
        // Hashes the text only, which agrees with equals because equal instances always share
        // their text.
        return string.hashCode();
    }

    /**
     * This method allows unknown values; any value other than the known ones yields an instance with
     * Value.UNKNOWN.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InputFailureStrategy valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "fail" and
        // "Fail" both resolve to FAIL.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);

        switch (upperCasedValue) {
            case "CONTINUE":
                return CONTINUE;
            case "FAIL":
                return FAIL;

            default:
                // Each call allocates a new instance for unmatched text, e.g. "retry" becomes
                // UNKNOWN with text "RETRY", so such instances must be compared with equals rather
                // than identity.
                return new InputFailureStrategy(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches to exactly one visitor method; unknown values hand their stored upper-cased text
     * to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case CONTINUE:
                return visitor.visitContinue();
            case FAIL:
                return visitor.visitFail();

            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<InputFailureStrategy> values() {
        return values;
    }

    /**
     * Tag returned by get(); UNKNOWN covers every instance valueOf built from unrecognized text,
     * whose text is reachable only through toString or visitUnknown.
     */
    public enum Value {
        CONTINUE,
        FAIL,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitContinue();

        T visitFail();

        T visitUnknown(@Nonnull @Safe String unknownType);

        /**
         * Entry point of the staged builder: each stage's return type exposes only the next step,
         * so the compiler requires the continue, fail and unknown cases to be supplied, in that
         * order, before build is reachable.
         */
        static <T> ContinueStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface ContinueStageVisitorBuilder<T> {
        FailStageVisitorBuilder<T> visitContinue(@Nonnull Supplier<T> continueVisitor);
    }

    public interface FailStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitFail(@Nonnull Supplier<T> failVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Alternative to visitUnknown for callers that treat unrecognized values as errors.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * One mutable object plays every stage and returns itself from each step; each handler field
     * stays null until its step runs.
     */
    private static final class VisitorBuilder<T>
            implements ContinueStageVisitorBuilder<T>,
                    FailStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> continueVisitor;
        private Supplier<T> failVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public FailStageVisitorBuilder<T> visitContinue(@Nonnull Supplier<T> continueVisitor) {
            Preconditions.checkNotNull(continueVisitor, "continueVisitor cannot be null");
            this.continueVisitor = continueVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitFail(@Nonnull Supplier<T> failVisitor) {
            Preconditions.checkNotNull(failVisitor, "failVisitor cannot be null");
            this.failVisitor = failVisitor;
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
            // The resulting visitor throws only when an unknown value is actually visited,
            // carrying the unknown text as a safe log argument.
            this.unknownVisitor = (unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'InputFailureStrategy' union",
                        SafeArg.of("unknownType", unknownType));
            });

            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned visitor keeps the ones set at build
            // time and is not affected by later writes to the builder's fields.
            Supplier<T> continueVisitor = this.continueVisitor;
            Supplier<T> failVisitor = this.failVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;

            return new Visitor<T>() {
                @Override
                public T visitContinue() {
                    return continueVisitor.get();
                }

                @Override
                public T visitFail() {
                    return failVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
