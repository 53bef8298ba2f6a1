/*
 * Models an open set of run status namespaces with one known value, BUILD2, held as a shared
 * constant; valueOf turns any other string into a fresh UNKNOWN instance rather than an error.
 * Jackson serializes an instance as its string and deserializes through valueOf. Callers branch
 * either with get() or with accept and a Visitor. The Visitor's staged builder requires a BUILD2
 * handler, then either an unknown handler or throwOnUnknown, before build.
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
public final class RunStatusNamespace {
    /**
     * The single known constant. valueOf returns this same object for any casing of "build2", so
     * equals can compare it by identity.
     */
    public static final RunStatusNamespace BUILD2 = new RunStatusNamespace(Value.BUILD2, "BUILD2");

    /**
     * Holds only BUILD2; UNKNOWN instances are never added.
     */
    private static final List<RunStatusNamespace> values = Collections.unmodifiableList(
            Arrays.asList(BUILD2));

    private final Value value;

    private final String string;

    private RunStatusNamespace(Value value, String string) {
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
     * Return {@code true} if the given object is also an {@link RunStatusNamespace}
     * and both instances have the same {@link #toString() string} value (case-sensitive).
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // BUILD2 equals only itself. UNKNOWN instances compare by their upper-cased string, so two
        // separate results of valueOf("other") are equal.
        return this == other
                || (value == Value.UNKNOWN && other instanceof RunStatusNamespace
                        && string.equals(((RunStatusNamespace) other).string));
    }

    /**
     * Returns the hash code of the {@link #toString() string} value.
     */
    @Override
    public int hashCode() {
        // Matches equals, since equal instances always carry the same string.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RunStatusNamespace valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Upper-casing with Locale.ROOT gives the same result under any default locale, so
        // "Build2" maps to BUILD2.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "BUILD2":
                return BUILD2;
            default:
                // The stored string is the upper-cased form, so input "other" yields an instance
                // whose toString returns "OTHER".
                return new RunStatusNamespace(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Anything other than BUILD2 reaches visitUnknown with the stored string.
        switch (value) {
            case BUILD2:
                return visitor.visitBuild2();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<RunStatusNamespace> values() {
        return values;
    }

    public enum Value {
        BUILD2,

        UNKNOWN;
    }

    public interface Visitor<T> {
        T visitBuild2();

        T visitUnknown(String unknownType);

        static <T> RunStatusNamespace.Build2StageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object implements all three stages, and every step returns this, viewed as
     * the next stage.
     */
    private static final class VisitorBuilder<T> implements RunStatusNamespace.Build2StageVisitorBuilder<T>,
            RunStatusNamespace.UnknownStageVisitorBuilder<T>, RunStatusNamespace.Completed_StageVisitorBuilder<T> {
        private Supplier<T> build2Visitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RunStatusNamespace.UnknownStageVisitorBuilder<T> visitBuild2(@Nonnull Supplier<T> build2Visitor) {
            Preconditions.checkNotNull(build2Visitor, "build2Visitor cannot be null");
            this.build2Visitor = build2Visitor;
            return this;
        }

        @Override
        public RunStatusNamespace.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public RunStatusNamespace.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The built visitor then throws for any unknown namespace, passing the string as the
            // unknownType argument.
            this.unknownVisitor = unknownType -> {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Unknown variant of the 'RunStatusNamespace' union",
                        com.palantir.logsafe.SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public RunStatusNamespace.Visitor<T> build() {
            // Copying into locals means the returned Visitor holds the handlers as they are at
            // build time.
            Supplier<T> build2Visitor = this.build2Visitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new RunStatusNamespace.Visitor<T>() {
                @Override
                public T visitBuild2() {
                    return build2Visitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface Build2StageVisitorBuilder<T> {
        RunStatusNamespace.UnknownStageVisitorBuilder<T> visitBuild2(@Nonnull Supplier<T> build2Visitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        RunStatusNamespace.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String,
                T> unknownVisitor);

        RunStatusNamespace.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        RunStatusNamespace.Visitor<T> build();
    }
}
