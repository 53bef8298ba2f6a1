/*
 * Models an open set of delete outcomes: two known constants, plus any other string kept as an
 * UNKNOWN instance instead of being rejected. valueOf upper-cases its input and maps it to
 * SUCCESS, FAILURE or a new unknown instance. Jackson uses valueOf to read the JSON string and
 * toString to write it back. accept dispatches on the Value tag to a Visitor. The staged
 * VisitorBuilder assembles that Visitor from one function per case, with the unknown case either
 * handled or set to throw.
 */
package com.palantir.foundry.templates.api;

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
public final class DeleteInstanceResult {
    /**
     * The known outcomes are singletons, so equals can compare them by identity.
     */
    public static final DeleteInstanceResult SUCCESS = new DeleteInstanceResult(Value.SUCCESS, "SUCCESS");

    public static final DeleteInstanceResult FAILURE = new DeleteInstanceResult(Value.FAILURE, "FAILURE");

    /**
     * Lists only the known constants; unknown values produced by valueOf are never added.
     */
    private static final List<DeleteInstanceResult> values = Collections.unmodifiableList(Arrays.asList(
            SUCCESS,
            FAILURE));

    private final Value value;

    /**
     * The wire form; for unknown values it is the upper-cased input.
     */
    private final String string;

    private DeleteInstanceResult(Value value, String string) {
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
        // Known constants equal only themselves. Two UNKNOWN instances are equal when their
        // strings match; for example, valueOf("pending") equals valueOf("PENDING").
        return this == other
                || (value == Value.UNKNOWN && other instanceof DeleteInstanceResult
                        && string.equals(((DeleteInstanceResult) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the string gives equal unknown instances equal hashes, consistent with equals.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeleteInstanceResult valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the case mapping independent of the default locale; for example,
        // "success" and "Success" both map to the SUCCESS constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "SUCCESS":
                return SUCCESS;
            case "FAILURE":
                return FAILURE;
            default:
                // A fresh object is created on every call, which is why equals falls back to
                // string comparison for UNKNOWN.
                return new DeleteInstanceResult(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // The default branch covers UNKNOWN and passes on the stored upper-cased string.
        switch (value) {
            case SUCCESS:
                return visitor.visitSuccess();
            case FAILURE:
                return visitor.visitFailure();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot alter it.
     */
    public static List<DeleteInstanceResult> values() {
        return values;
    }

    public enum Value {
        SUCCESS, FAILURE, UNKNOWN
    }

    public interface Visitor<T> {
        T visitSuccess();

        T visitFailure();

        /**
         * This type is used when deserializing an instance of 'DeleteInstanceResult' that
         * was serialized from a class implementing a new variant that is not yet
         * supported in the currently used interface definition.
         */
        T visitUnknown(String unknownType);

        static <T> SuccessStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    private static final class VisitorBuilder<T> implements SuccessStageVisitorBuilder<T>,
            FailureStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> successVisitor;

        private Supplier<T> failureVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public FailureStageVisitorBuilder<T> visitSuccess(
                @Nonnull Supplier<T> successVisitor) {
            Preconditions.checkNotNull(successVisitor, "successVisitor cannot be null");
            this.successVisitor = successVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitFailure(
                @Nonnull Supplier<T> failureVisitor) {
            Preconditions.checkNotNull(failureVisitor, "failureVisitor cannot be null");
            this.failureVisitor = failureVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a new lambda that forwards the unknown string
            // unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Stores a function that throws when called, so the error happens when an unknown
            // value is visited, not when the visitor is built.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DeleteInstanceResult' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the fields into locals so the returned Visitor keeps the functions set so
            // far, even if this builder is changed later.
            Supplier<T> successVisitor = this.successVisitor;
            Supplier<T> failureVisitor = this.failureVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitSuccess() {
                    return successVisitor.get();
                }

                @Override
                public T visitFailure() {
                    return failureVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The staged interfaces force the order success, failure, unknown, build, so a Visitor cannot
     * be built with a case left unset.
     */
    public interface SuccessStageVisitorBuilder<T> {
        FailureStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor);
    }

    public interface FailureStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitFailure(@Nonnull Supplier<T> failureVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * An alternative to visitUnknown for callers that treat any unknown outcome as an error.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
