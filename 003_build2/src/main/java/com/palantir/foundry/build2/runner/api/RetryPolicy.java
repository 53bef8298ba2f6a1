/*
 * Represents a retry setting as an open set of strings: three known constants, plus an UNKNOWN
 * form that keeps any other string, so an unrecognised value still yields an instance instead of
 * an error. Jackson writes an instance as its string through toString and reads one back through
 * valueOf. valueOf upper-cases the input and returns either the shared constant or a new UNKNOWN
 * instance. Callers branch on the value either through get() and the Value enum, or through accept
 * with a Visitor. The staged VisitorBuilder assembles that Visitor by demanding handlers in a
 * fixed order: DEFER_TO_BUILD, PREVENT_RETRY, FORCE_RETRY, then unknown-or-throw.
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

@Safe
@Immutable
public final class RetryPolicy {
    /**
     * These three constants are the only instances whose value is not UNKNOWN, and valueOf hands
     * back these same objects, so they compare by identity.
     */
    public static final RetryPolicy DEFER_TO_BUILD = new RetryPolicy(Value.DEFER_TO_BUILD, "DEFER_TO_BUILD");

    public static final RetryPolicy PREVENT_RETRY = new RetryPolicy(Value.PREVENT_RETRY, "PREVENT_RETRY");

    public static final RetryPolicy FORCE_RETRY = new RetryPolicy(Value.FORCE_RETRY, "FORCE_RETRY");

    /**
     * accept and get switch on this enum tag; string is the upper-cased wire form, and for UNKNOWN
     * instances it is the only thing that tells two of them apart.
     */
    private final Value value;

    private final String string;

    /**
     * Holds only the three known constants, never UNKNOWN instances; it is declared after the
     * constants so that static initialisation, which runs in textual order, sees them non-null.
     */
    private static final List<RetryPolicy> values = Collections.unmodifiableList(Arrays.asList(
            DEFER_TO_BUILD,
            PREVENT_RETRY,
            FORCE_RETRY));

    private RetryPolicy(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    /**
     * For a constant this is its name; for UNKNOWN it is the upper-cased input, e.g.
     * valueOf("retry_later") serializes as "RETRY_LATER".
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants equal only themselves; two UNKNOWN instances are equal when their
        // strings match, e.g. valueOf("foo") equals valueOf("FOO") because both hold "FOO".
        return this == other || (
                value == Value.UNKNOWN && other instanceof RetryPolicy
                        && string.equals(((RetryPolicy) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the string agrees with equals in both cases, since equal instances always carry
        // the same string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RetryPolicy valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, which makes matching
        // case-insensitive: "force_retry" returns FORCE_RETRY.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DEFER_TO_BUILD":
                return DEFER_TO_BUILD;
            case "PREVENT_RETRY":
                return PREVENT_RETRY;
            case "FORCE_RETRY":
                return FORCE_RETRY;
            default:
                return new RetryPolicy(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN reaches the empty default and falls through to visitUnknown with the stored
        // upper-cased string.
        switch (value) {
            case DEFER_TO_BUILD:
                return visitor.visitDeferToBuild();
            case PREVENT_RETRY:
                return visitor.visitPreventRetry();
            case FORCE_RETRY:
                return visitor.visitForceRetry();
            default:
        }
        return visitor.visitUnknown(string);
    }

    public static List<RetryPolicy> values() {
        return values;
    }

    public enum Value {
        DEFER_TO_BUILD,
        PREVENT_RETRY,
        FORCE_RETRY,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitDeferToBuild();

        T visitPreventRetry();

        T visitForceRetry();

        T visitUnknown(String unknownType);

        /**
         * Returns a visitor builder which requires you to specify all the possible cases in order.
         *
         * @return a staged builder
         */
        static <T> DeferToBuildStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object serves as every stage. Each setter stores its handler and returns this,
     * typed as the next stage interface, so the compiler only accepts handlers in order and
     * exposes build once the unknown case is settled.
     */
    private static final class VisitorBuilder<T> implements DeferToBuildStageVisitorBuilder<T>,
            PreventRetryStageVisitorBuilder<T>, ForceRetryStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> deferToBuildVisitor;

        private Supplier<T> preventRetryVisitor;

        private Supplier<T> forceRetryVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public PreventRetryStageVisitorBuilder<T> visitDeferToBuild(@Nonnull Supplier<T> deferToBuildVisitor) {
            Preconditions.checkNotNull(deferToBuildVisitor, "deferToBuildVisitor cannot be null");
            this.deferToBuildVisitor = deferToBuildVisitor;
            return this;
        }

        @Override
        public ForceRetryStageVisitorBuilder<T> visitPreventRetry(@Nonnull Supplier<T> preventRetryVisitor) {
            Preconditions.checkNotNull(preventRetryVisitor, "preventRetryVisitor cannot be null");
            this.preventRetryVisitor = preventRetryVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitForceRetry(@Nonnull Supplier<T> forceRetryVisitor) {
            Preconditions.checkNotNull(forceRetryVisitor, "forceRetryVisitor cannot be null");
            this.forceRetryVisitor = forceRetryVisitor;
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
            // A visitor built this way throws SafeIllegalArgumentException, carrying the
            // unrecognised string, on UNKNOWN instead of returning a value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'RetryPolicy' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copying into locals fixes the handlers present at this moment; later calls on a
            // retained stage reference change the builder but not visitors already built.
            Supplier<T> deferToBuildVisitor = this.deferToBuildVisitor;
            Supplier<T> preventRetryVisitor = this.preventRetryVisitor;
            Supplier<T> forceRetryVisitor = this.forceRetryVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitDeferToBuild() {
                    return deferToBuildVisitor.get();
                }

                @Override
                public T visitPreventRetry() {
                    return preventRetryVisitor.get();
                }

                @Override
                public T visitForceRetry() {
                    return forceRetryVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * visitDeferToBuild is a required handler for the DEFER_TO_BUILD variant.
     */
    public interface DeferToBuildStageVisitorBuilder<T> {
        PreventRetryStageVisitorBuilder<T> visitDeferToBuild(@Nonnull Supplier<T> deferToBuildVisitor);
    }

    /**
     * visitPreventRetry is a required handler for the PREVENT_RETRY variant.
     */
    public interface PreventRetryStageVisitorBuilder<T> {
        ForceRetryStageVisitorBuilder<T> visitPreventRetry(@Nonnull Supplier<T> preventRetryVisitor);
    }

    /**
     * visitForceRetry is a required handler for the FORCE_RETRY variant.
     */
    public interface ForceRetryStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitForceRetry(@Nonnull Supplier<T> forceRetryVisitor);
    }

    /**
     * You must either visit the unknown variant or explicitly throw.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * visitUnknown is a handler for the UNKNOWN variant.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * You must either visit the unknown variant or explicitly throw.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
