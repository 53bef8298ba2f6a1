/*
 * An open enum of token modes: four named constants plus an UNKNOWN kind that keeps any other name
 * as its upper-cased string. valueOf maps text to a shared constant or to a fresh UNKNOWN
 * instance, and toString writes the name back out for JSON. accept dispatches to a Visitor method
 * by kind and passes the raw string for unknown names. A staged builder assembles a Visitor from
 * lambdas and requires a handler for every kind, in a fixed order, before build() is available.
 */
package com.palantir.foundry.build2.api;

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

@Safe
@Immutable
public final class TokenMode {
    /**
     * Each known mode is a single shared instance, which lets equals compare known modes by
     * identity alone.
     */
    public static final TokenMode USER_TOKEN = new TokenMode(Value.USER_TOKEN, "USER_TOKEN");

    public static final TokenMode SCOPED_TOKEN = new TokenMode(Value.SCOPED_TOKEN, "SCOPED_TOKEN");

    public static final TokenMode USER_SCOPED_TOKEN = new TokenMode(Value.USER_SCOPED_TOKEN, "USER_SCOPED_TOKEN");

    public static final TokenMode INPUT_SCOPED_TOKEN = new TokenMode(Value.INPUT_SCOPED_TOKEN, "INPUT_SCOPED_TOKEN");

    /**
     * Only the four named constants are listed; UNKNOWN instances made by valueOf never appear
     * here.
     */
    private static final List<com.palantir.foundry.build2.api.TokenMode> values = Collections
            .unmodifiableList(Arrays.asList(USER_TOKEN, SCOPED_TOKEN, USER_SCOPED_TOKEN, INPUT_SCOPED_TOKEN));

    private final Value value;

    private final String string;

    private TokenMode(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @java.lang.Override
    @com.fasterxml.jackson.annotation.JsonValue
    public String toString() {
        return this.string;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        // Known modes are equal only to themselves. Two UNKNOWN instances are equal when their
        // stored strings match, so valueOf("foo") equals valueOf("FOO") because both store "FOO".
        return this == other || (this.value == Value.UNKNOWN && other instanceof TokenMode
                && this.string.equals(((TokenMode) other).string));
    }

    @java.lang.Override
    public int hashCode() {
        // Hashing by string agrees with equals: equal UNKNOWN instances share a string, and each
        // known constant has a fixed string.
        return this.string.hashCode();
    }

    @com.fasterxml.jackson.annotation.JsonCreator(
            mode = com.fasterxml.jackson.annotation.JsonCreator.Mode.DELEGATING
    )
    public static com.palantir.foundry.build2.api.TokenMode valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching is case-insensitive, and Locale.ROOT avoids locale-specific case rules. For
        // example, "user_token" returns USER_TOKEN.
        String _value = value.toUpperCase(Locale.ROOT);
        switch (_value) {
            case "USER_TOKEN":
            return USER_TOKEN;

            case "SCOPED_TOKEN":
            return SCOPED_TOKEN;

            case "USER_SCOPED_TOKEN":
            return USER_SCOPED_TOKEN;

            case "INPUT_SCOPED_TOKEN":
            return INPUT_SCOPED_TOKEN;

            default:
            // Any other name becomes a new UNKNOWN instance holding the upper-cased text. A known
            // name can never reach this branch, so an UNKNOWN string never collides with a
            // constant.
            return new TokenMode(Value.UNKNOWN, _value);
        }
    }

    /**
     * The switch is on the Value kind, not the string. The default branch covers UNKNOWN and
     * passes the stored name to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case USER_TOKEN:
            return visitor.visitUserToken();

            case SCOPED_TOKEN:
            return visitor.visitScopedToken();

            case USER_SCOPED_TOKEN:
            return visitor.visitUserScopedToken();

            case INPUT_SCOPED_TOKEN:
            return visitor.visitInputScopedToken();

            default:
            return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the shared unmodifiable list of the four known modes.
     */
    public static List<com.palantir.foundry.build2.api.TokenMode> values() {
        return values;
    }

    /**
     * These are the kinds accept switches on. UNKNOWN marks any name outside the four known ones.
     */
    public enum Value {
        USER_TOKEN,

        SCOPED_TOKEN,

        USER_SCOPED_TOKEN,

        INPUT_SCOPED_TOKEN,

        UNKNOWN
    }

    /**
     * An implementation handles every known mode plus a fallback that receives the unrecognised
     * name.
     */
    public interface Visitor<T> {
        T visitUserToken();

        T visitScopedToken();

        T visitUserScopedToken();

        T visitInputScopedToken();

        T visitUnknown(String unknownType);

        /**
         * Returns the first stage. The stage types then force handlers to be given in order: user,
         * scoped, user-scoped, input-scoped, then unknown.
         */
        static <T> com.palantir.foundry.build2.api.TokenMode.UserTokenStageVisitorBuilder<T> builder() {
            return new com.palantir.foundry.build2.api.TokenMode.VisitorBuilder<>();
        }
    }

    /**
     * Each stage interface exposes only the next handler's method, so a visitor cannot be built
     * with a handler left out.
     */
    public interface UserTokenStageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.ScopedTokenStageVisitorBuilder<T> visitUserToken(
                @Nonnull Supplier<T> userTokenVisitor);
    }

    public interface ScopedTokenStageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.UserScopedTokenStageVisitorBuilder<T> visitScopedToken(
                @Nonnull Supplier<T> scopedTokenVisitor);
    }

    public interface UserScopedTokenStageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.InputScopedTokenStageVisitorBuilder<T> visitUserScopedToken(
                @Nonnull Supplier<T> userScopedTokenVisitor);
    }

    public interface InputScopedTokenStageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.UnknownStageVisitorBuilder<T> visitInputScopedToken(
                @Nonnull Supplier<T> inputScopedTokenVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * The alternative to visitUnknown: the built visitor throws when it meets an unrecognised
         * mode.
         */
        com.palantir.foundry.build2.api.TokenMode.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        com.palantir.foundry.build2.api.TokenMode.Visitor<T> build();
    }

    /**
     * One mutable object implements every stage and returns itself from each step, so the stage
     * types alone enforce the order.
     */
    private static final class VisitorBuilder<T>
            implements com.palantir.foundry.build2.api.TokenMode.UserTokenStageVisitorBuilder<T>,
            com.palantir.foundry.build2.api.TokenMode.ScopedTokenStageVisitorBuilder<T>,
            com.palantir.foundry.build2.api.TokenMode.UserScopedTokenStageVisitorBuilder<T>,
            com.palantir.foundry.build2.api.TokenMode.InputScopedTokenStageVisitorBuilder<T>,
            com.palantir.foundry.build2.api.TokenMode.UnknownStageVisitorBuilder<T>,
            com.palantir.foundry.build2.api.TokenMode.Completed_StageVisitorBuilder<T> {
        private Supplier<T> userTokenVisitor;

        private Supplier<T> scopedTokenVisitor;

        private Supplier<T> userScopedTokenVisitor;

        private Supplier<T> inputScopedTokenVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public ScopedTokenStageVisitorBuilder<T> visitUserToken(@Nonnull Supplier<T> userTokenVisitor) {
            Preconditions.checkNotNull(userTokenVisitor, "userTokenVisitor cannot be null");
            this.userTokenVisitor = userTokenVisitor;
            return this;
        }

        @java.lang.Override
        public UserScopedTokenStageVisitorBuilder<T> visitScopedToken(@Nonnull Supplier<T> scopedTokenVisitor) {
            Preconditions.checkNotNull(scopedTokenVisitor, "scopedTokenVisitor cannot be null");
            this.scopedTokenVisitor = scopedTokenVisitor;
            return this;
        }

        @java.lang.Override
        public InputScopedTokenStageVisitorBuilder<T> visitUserScopedToken(@Nonnull Supplier<T> userScopedTokenVisitor) {
            Preconditions.checkNotNull(userScopedTokenVisitor, "userScopedTokenVisitor cannot be null");
            this.userScopedTokenVisitor = userScopedTokenVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitInputScopedToken(@Nonnull Supplier<T> inputScopedTokenVisitor) {
            Preconditions.checkNotNull(inputScopedTokenVisitor, "inputScopedTokenVisitor cannot be null");
            this.inputScopedTokenVisitor = inputScopedTokenVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The handler is wrapped in a new lambda that forwards each name to it.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The built visitor throws SafeIllegalArgumentException carrying the unknown name as a
            // safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'TokenMode' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @java.lang.Override
        public com.palantir.foundry.build2.api.TokenMode.Visitor<T> build() {
            // Handlers are copied into locals, so the returned Visitor keeps the ones set at this
            // point even if the builder is changed afterwards.
            Supplier<T> userTokenVisitor = this.userTokenVisitor;
            Supplier<T> scopedTokenVisitor = this.scopedTokenVisitor;
            Supplier<T> userScopedTokenVisitor = this.userScopedTokenVisitor;
            Supplier<T> inputScopedTokenVisitor = this.inputScopedTokenVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @java.lang.Override
                public T visitUserToken() {
                    return userTokenVisitor.get();
                }

                @java.lang.Override
                public T visitScopedToken() {
                    return scopedTokenVisitor.get();
                }

                @java.lang.Override
                public T visitUserScopedToken() {
                    return userScopedTokenVisitor.get();
                }

                @java.lang.Override
                public T visitInputScopedToken() {
                    return inputScopedTokenVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
