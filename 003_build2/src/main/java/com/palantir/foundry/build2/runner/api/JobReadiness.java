/*
 * Models job readiness as an open enum with two known constants, plus any other string read from
 * JSON kept as an UNKNOWN value so that unrecognised inputs still parse. valueOf upper-cases its
 * input and returns the shared NOT_READY or READY instance when it matches. Otherwise it returns a
 * fresh UNKNOWN instance carrying the upper-cased text, which toString gives back for JSON output.
 * Callers branch with accept(), whose Visitor can be assembled by a staged builder that requires a
 * handler for each case, in a fixed order, before build() can be reached.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Job readiness. */
@Immutable
@Safe
@SuppressWarnings("checkstyle:all")
public final class JobReadiness {
    /**
     * Which case this instance is; UNKNOWN for any text other than the two known names.
     */
    private final Value value;
    /**
     * Upper-cased wire text: "READY" for the constant, or "PAUSED" stored for an input of
     * "paused".
     */
    private final String string;
    public static final JobReadiness NOT_READY = new JobReadiness(Value.NOT_READY, "NOT_READY");
    public static final JobReadiness READY = new JobReadiness(Value.READY, "READY");
    /**
     * Lists only the two known constants; UNKNOWN instances never appear here.
     */
    private static final List<JobReadiness> values = Collections.unmodifiableList(Arrays.asList(NOT_READY, READY));

    private JobReadiness(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    /** Returns the underlying string value. */
    @JsonValue
    @Override
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons, so identity decides for them. Only UNKNOWN instances
        // compare by text, so valueOf("x") equals valueOf("X") because both store "X". A known
        // constant never equals an UNKNOWN instance.
        return (this == other)
                || (value == Value.UNKNOWN && other instanceof JobReadiness
                        && string.equals(((JobReadiness) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the text, which stays consistent with equals for both the singletons and the
        // unknown values.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static JobReadiness valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT makes upper-casing independent of the default locale, so "ready" maps to
        // READY on every machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "NOT_READY":
                return NOT_READY;
            case "READY":
                return READY;
        }
        // Not cached: each unmatched call allocates a new instance, which is why equals has to
        // compare text for UNKNOWN.
        return new JobReadiness(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(Visitor<T> visitor) {
        // Known values dispatch to their own handler; UNKNOWN falls out of the switch to
        // visitUnknown with the stored text.
        switch (value) {
            case NOT_READY:
                return visitor.visitNotReady();
            case READY:
                return visitor.visitReady();
        }
        return visitor.visitUnknown(string);
    }

    public static List<JobReadiness> values() {
        return values;
    }

    public enum Value {
        NOT_READY, READY, UNKNOWN
    }

    public interface Visitor<T> {
        T visitNotReady();

        T visitReady();

        T visitUnknown(String unknownType);

        /** @return a new builder. */
        static <T> NotReadyStageVisitorBuilder<T> builder() {
            // Returns the first stage, so handlers must be supplied as not-ready, then ready, then
            // unknown (or throwOnUnknown) before build() becomes available.
            return new VisitorBuilder<>();
        }
    }

    /**
     * One object implements every stage interface and returns itself; the stage interfaces only
     * restrict which method may come next.
     */
    private static final class VisitorBuilder<T> implements
            NotReadyStageVisitorBuilder<T>, ReadyStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private java.util.function.Supplier<T> notReadyVisitor;

        private java.util.function.Supplier<T> readyVisitor;

        private java.util.function.Function<@Safe String, T> unknownVisitor;

        @Override
        public ReadyStageVisitorBuilder<T> visitNotReady(@Nonnull java.util.function.Supplier<T> notReadyVisitor) {
            Preconditions.checkNotNull(notReadyVisitor, "notReadyVisitor cannot be null");
            this.notReadyVisitor = notReadyVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitReady(@Nonnull java.util.function.Supplier<T> readyVisitor) {
            Preconditions.checkNotNull(readyVisitor, "readyVisitor cannot be null");
            this.readyVisitor = readyVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull java.util.function.Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Handler that fails on any unknown value and puts its text into the
            // SafeIllegalArgumentException as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Unknown variant of the 'JobReadiness' union", com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned Visitor is not affected by later
            // calls through stage references that still point at this builder.
            java.util.function.Supplier<T> notReadyVisitor = this.notReadyVisitor;
            java.util.function.Supplier<T> readyVisitor = this.readyVisitor;
            java.util.function.Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitNotReady() {
                    return notReadyVisitor.get();
                }

                @Override
                public T visitReady() {
                    return readyVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface NotReadyStageVisitorBuilder<T> {
        ReadyStageVisitorBuilder<T> visitNotReady(@Nonnull java.util.function.Supplier<T> notReadyVisitor);
    }

    public interface ReadyStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitReady(@Nonnull java.util.function.Supplier<T> readyVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull java.util.function.Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
