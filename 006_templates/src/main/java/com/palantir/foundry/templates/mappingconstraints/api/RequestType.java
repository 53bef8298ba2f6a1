/*
 * Represents a request kind, either DECRYPT, ENCRYPT or any other string. It is a class rather
 * than a Java enum, so unlisted values can still be deserialized. Jackson reads a JSON string
 * through valueOf and writes it back through toString, so an unrecognised value survives a round
 * trip, in upper case. Callers branch with accept, passing a Visitor that can be assembled with
 * Visitor.builder, whose staged interfaces require the decrypt handler, then the encrypt handler,
 * then either visitUnknown or throwOnUnknown, before build.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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
@SuppressWarnings("checkstyle:all")
public final class RequestType {
    /**
     * The known constants are singletons that valueOf returns every time, so equals can compare
     * them by identity.
     */
    public static final RequestType DECRYPT = new RequestType(Value.DECRYPT, "DECRYPT");

    public static final RequestType ENCRYPT = new RequestType(Value.ENCRYPT, "ENCRYPT");

    /**
     * Lists only the two known constants; unknown values made by valueOf never appear here.
     */
    private static final List<RequestType> values = Collections.unmodifiableList(Arrays.asList(
            DECRYPT,
            ENCRYPT));

    private final Value value;

    private final String string;

    private RequestType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @java.lang.Override
    @JsonValue
    public String toString() {
        return string;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // Known values are equal only to themselves; an UNKNOWN value also equals another instance
        // holding the same string, for example two results of valueOf("sign"), which both hold
        // "SIGN".
        return this == other || (value == Value.UNKNOWN && other instanceof RequestType && string.equals(((RequestType) other).string));
    }

    @java.lang.Override
    public int hashCode() {
        // Hashing the string keeps equal unknown instances in the same bucket, consistent with
        // equals.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static RequestType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT makes the upper-casing independent of the default locale, and matching
        // ignores case: "encrypt" and "Encrypt" both return ENCRYPT.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DECRYPT":
            return DECRYPT;
            case "ENCRYPT":
            return ENCRYPT;
        }
        // Any other text becomes a new UNKNOWN instance holding the upper-cased string; these
        // instances are not cached, so each call creates a fresh one.
        return new RequestType(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(Visitor<T> visitor) {
        // UNKNOWN has no case here, so it drops out of the switch and goes to visitUnknown with
        // the stored string.
        switch (value) {
            case DECRYPT:
            return visitor.visitDecrypt();
            case ENCRYPT:
            return visitor.visitEncrypt();
        }
        return visitor.visitUnknown(string);
    }

    public static List<RequestType> values() {
        return values;
    }

    public enum Value {
        DECRYPT, ENCRYPT, UNKNOWN
    }

    public interface Visitor<T> {
        T visitDecrypt();

        T visitEncrypt();

        T visitUnknown(@Safe String unknownType);

        static <T> DecryptStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single object implements every stage; each stage method returns it typed as the next
     * stage, so the compiler enforces the order of calls.
     */
    private static final class VisitorBuilder<T> implements DecryptStageVisitorBuilder<T>, EncryptStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> decryptVisitor;

        private Supplier<T> encryptVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public EncryptStageVisitorBuilder<T> visitDecrypt(@Nonnull Supplier<T> decryptVisitor) {
            Preconditions.checkNotNull(decryptVisitor, "decryptVisitor cannot be null");
            this.decryptVisitor = decryptVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitEncrypt(@Nonnull Supplier<T> encryptVisitor) {
            Preconditions.checkNotNull(encryptVisitor, "encryptVisitor cannot be null");
            this.encryptVisitor = encryptVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Installs a handler that throws for any unknown value and carries the unknown string
            // as an argument of the exception.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'RequestType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @java.lang.Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned visitor keeps the handlers set at
            // this moment.
            Supplier<T> decryptVisitor = this.decryptVisitor;
            Supplier<T> encryptVisitor = this.encryptVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @java.lang.Override
                public T visitDecrypt() {
                    return decryptVisitor.get();
                }

                @java.lang.Override
                public T visitEncrypt() {
                    return encryptVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface DecryptStageVisitorBuilder<T> {
        EncryptStageVisitorBuilder<T> visitDecrypt(@Nonnull Supplier<T> decryptVisitor);
    }

    public interface EncryptStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitEncrypt(@Nonnull Supplier<T> encryptVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
