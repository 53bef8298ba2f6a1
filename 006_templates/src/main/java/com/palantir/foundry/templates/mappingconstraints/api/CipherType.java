/*
 * Represents an open set of cipher type names: two known shared constants, plus an UNKNOWN kind
 * that keeps any other string so unrecognised input still deserializes. valueOf upper-cases the
 * input with Locale.ROOT and returns the shared constant on a match; otherwise it returns a new
 * UNKNOWN instance, and toString gives the stored string back to Jackson. accept sends each value
 * to a Visitor. Visitor.builder() requires handlers in a fixed order and ends with either an
 * unknown handler or throwOnUnknown.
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

/**
 * <p>
 * Type of license that dictates the type of cipher provided in the set of mappings.
 */
@Safe
@Immutable
public final class CipherType {
    public static final CipherType AES_SIV_V1 =
            new CipherType(Value.AES_SIV_V1, "AES_SIV_V1");

    public static final CipherType SHA_512_V1 =
            new CipherType(Value.SHA_512_V1, "SHA_512_V1");

    /**
     * Lists only the two known constants; UNKNOWN instances are never included.
     */
    private static final List<CipherType> values = Collections.unmodifiableList(Arrays.asList(
            CipherType.AES_SIV_V1, CipherType.SHA_512_V1));

    private final Value value;

    private final String string;

    private CipherType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity covers known constants because valueOf hands out the shared instance; only
        // UNKNOWN values compare by string.
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof CipherType
                        && string.equals(((CipherType) other).string));
    }

    @Override
    public int hashCode() {
        // Equal objects always share a string, so this agrees with equals.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static CipherType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Example: "aes_siv_v1" maps to the shared AES_SIV_V1 constant, while "x" becomes a new
        // UNKNOWN holding "X".
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "AES_SIV_V1": return CipherType.AES_SIV_V1;
            case "SHA_512_V1": return CipherType.SHA_512_V1;
            default: return new CipherType(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case AES_SIV_V1: return visitor.visitAesSivV1();
            case SHA_512_V1: return visitor.visitSha512V1();
            // Reached only for UNKNOWN, which passes the stored upper-cased string.
            default: return visitor.visitUnknown(string);
        }
    }

    public static List<CipherType> values() {
        return values;
    }

    public enum Value {
        AES_SIV_V1,

        SHA_512_V1,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitAesSivV1();

        T visitSha512V1();

        T visitUnknown(String unknownType);

        /**
         * The stage interfaces make callers supply the AES_SIV_V1 handler, then SHA_512_V1, then
         * the unknown handling, before build.
         */
        static <T> AesSivV1StageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface AesSivV1StageVisitorBuilder<T> {
        Sha512V1StageVisitorBuilder<T> visitAesSivV1(
                @Nonnull Supplier<T> aesSivV1Visitor);
    }

    public interface Sha512V1StageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitSha512V1(
                @Nonnull Supplier<T> sha512V1Visitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
    
    private static final class VisitorBuilder<T> implements 
            AesSivV1StageVisitorBuilder<T>, 
            Sha512V1StageVisitorBuilder<T>, 
            UnknownStageVisitorBuilder<T>, 
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> aesSivV1Visitor;
        private Supplier<T> sha512V1Visitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public Sha512V1StageVisitorBuilder<T> visitAesSivV1(
                @Nonnull Supplier<T> aesSivV1Visitor) {
            Preconditions.checkNotNull(aesSivV1Visitor, "aesSivV1Visitor cannot be null");
            this.aesSivV1Visitor = aesSivV1Visitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitSha512V1(
                @Nonnull Supplier<T> sha512V1Visitor) {
            Preconditions.checkNotNull(sha512V1Visitor, "sha512V1Visitor cannot be null");
            this.sha512V1Visitor = sha512V1Visitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The exception is raised when an unknown value is visited, not when the visitor is
            // built.
            this.unknownVisitor =
                    unknownType -> {
                        throw new SafeIllegalArgumentException(
                                "Unknown variant of the 'CipherType' union",
                                SafeArg.of("unknownType", unknownType));
                    };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Captures the handlers as they are at build time, so later setter calls on this
            // builder object leave an already built visitor unchanged.
            Supplier<T> aesSivV1Visitor = this.aesSivV1Visitor;
            Supplier<T> sha512V1Visitor = this.sha512V1Visitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitAesSivV1() {
                    return aesSivV1Visitor.get();
                }

                @Override
                public T visitSha512V1() {
                    return sha512V1Visitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
