/*
 * Models a string-valued enumeration that tolerates unknown values. Two known values are held as
 * shared constants, and any other string becomes an UNKNOWN instance that keeps its upper-cased
 * text. Jackson reads a value through `valueOf` and writes it through `toString`. Callers branch
 * on a value either with `get()` and the Value enum or with `accept`, which dispatches to a
 * Visitor. A staged builder assembles a Visitor from lambdas and forces every case, including the
 * unknown one, to be handled in a fixed order.
 */
package com.palantir.foundry.build2.settings.api;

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
public final class ServiceSettingsDecoration {
    /**
     * Shared singletons. `valueOf` returns these same instances for matching input, so identity
     * comparison is enough for known values.
     */
    public static final ServiceSettingsDecoration MAX_JOB_ATTEMPS = new ServiceSettingsDecoration(Value.MAX_JOB_ATTEMPS, "MAX_JOB_ATTEMPS");

    public static final ServiceSettingsDecoration JOB_CHECK_FREQUENCY = new ServiceSettingsDecoration(Value.JOB_CHECK_FREQUENCY, "JOB_CHECK_FREQUENCY");

    /**
     * Lists only the two known constants. UNKNOWN instances are created on demand and never appear
     * here.
     */
    private static final List<ServiceSettingsDecoration> values = Collections.unmodifiableList(Arrays.asList(
            MAX_JOB_ATTEMPS,
            JOB_CHECK_FREQUENCY));

    private final Value value;

    /**
     * The text written back out by `toString` and serialization. For unknown values, it is the
     * upper-cased input.
     */
    private final String string;

    private ServiceSettingsDecoration(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * @return the enum variant in this union
     */
    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known values are equal only to themselves by identity. Two UNKNOWN instances are equal
        // when their text matches, so `valueOf("foo")` equals `valueOf("FOO")`.
        return (this == other) || (value == Value.UNKNOWN && other instanceof ServiceSettingsDecoration && string.equals(((ServiceSettingsDecoration) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the text keeps this consistent with `equals`: UNKNOWN instances with the same
        // text get the same hash.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ServiceSettingsDecoration valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching ignores case. Locale.ROOT avoids locale-specific case mapping. For example,
        // "max_job_attemps" returns MAX_JOB_ATTEMPS, while "foo" becomes an UNKNOWN instance whose
        // text is "FOO".
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "MAX_JOB_ATTEMPS": return MAX_JOB_ATTEMPS;
            case "JOB_CHECK_FREQUENCY": return JOB_CHECK_FREQUENCY;
            default: return new ServiceSettingsDecoration(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * The default branch covers UNKNOWN and passes the stored text to the visitor's unknown
     * handler.
     */
    public <T> T accept(Visitor<T> v) {
        switch (value) {
            case MAX_JOB_ATTEMPS:
                return v.visitMaxJobAttemps();
            case JOB_CHECK_FREQUENCY:
                return v.visitJobCheckFrequency();
            default:
                return v.visitUnknown(string);
        }
    }

    public static List<ServiceSettingsDecoration> values() {
        return values;
    }

    public enum Value {
        MAX_JOB_ATTEMPS,
        JOB_CHECK_FREQUENCY,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitMaxJobAttemps();

        T visitJobCheckFrequency();

        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder. Each stage type exposes only the next step: the
         * max-attempts handler, then the frequency handler, then the unknown handler or
         * `throwOnUnknown`, then `build`.
         */
        static <T> MaxJobAttempsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage and returns itself after each step. Only the
     * narrowing return types enforce the order.
     */
    private static final class VisitorBuilder<T> implements MaxJobAttempsStageVisitorBuilder<T>, JobCheckFrequencyStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> maxJobAttempsVisitor;

        private Supplier<T> jobCheckFrequencyVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public JobCheckFrequencyStageVisitorBuilder<T> visitMaxJobAttemps(@Nonnull Supplier<T> maxJobAttempsVisitor) {
            Preconditions.checkNotNull(maxJobAttempsVisitor, "maxJobAttempsVisitor cannot be null");
            this.maxJobAttempsVisitor = maxJobAttempsVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitJobCheckFrequency(@Nonnull Supplier<T> jobCheckFrequencyVisitor) {
            Preconditions.checkNotNull(jobCheckFrequencyVisitor, "jobCheckFrequencyVisitor cannot be null");
            this.jobCheckFrequencyVisitor = jobCheckFrequencyVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Passes the unknown text straight through to the caller's function.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The resulting visitor throws on any UNKNOWN value and carries its text as a log
            // argument.
            unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'ServiceSettingsDecoration' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Handlers are copied into locals, so the built visitor captures them and no longer
            // reads the builder's fields.
            Supplier<T> maxJobAttempsVisitor = this.maxJobAttempsVisitor;
            Supplier<T> jobCheckFrequencyVisitor = this.jobCheckFrequencyVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitMaxJobAttemps() {
                    return maxJobAttempsVisitor.get();
                }

                @Override
                public T visitJobCheckFrequency() {
                    return jobCheckFrequencyVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface MaxJobAttempsStageVisitorBuilder<T> {
        JobCheckFrequencyStageVisitorBuilder<T> visitMaxJobAttemps(@Nonnull Supplier<T> maxJobAttempsVisitor);
    }

    public interface JobCheckFrequencyStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitJobCheckFrequency(@Nonnull Supplier<T> jobCheckFrequencyVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Final stage: all handlers are set and only `build` remains.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
