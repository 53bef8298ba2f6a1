/*
 * Models an open enumeration as a class. It has two shared known constants, and any other string
 * becomes an UNKNOWN instance that keeps the text, so unrecognised JSON values still deserialize
 * and serialize back. Parsing upper-cases the input and returns the shared constant for a known
 * name. Callers branch with accept and a Visitor, which can be assembled through a staged builder
 * that forces a handler for each case in a fixed order before build.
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

/**
 * This is an enum representing the type of a source for provenance.
 */
@Safe
@Immutable
public final class ProvenanceType {
    /**
     * Shared instance. valueOf returns this exact object for any casing of "secured", so identity
     * comparison is enough for known values.
     */
    public static final ProvenanceType SECURED = new ProvenanceType(Value.SECURED, "SECURED");

    public static final ProvenanceType UNSECURED = new ProvenanceType(Value.UNSECURED, "UNSECURED");

    /**
     * Lists only the two known constants. UNKNOWN instances are created on demand and never appear
     * here.
     */
    private static final List<ProvenanceType> values = Collections.unmodifiableList(Arrays.asList(
            SECURED,
            UNSECURED));

    /**
     * Drives dispatch in accept. The string is what equality, hashing and JSON output use.
     */
    private final Value value;

    private final String string;

    private ProvenanceType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    /**
     * Equality comparison is based solely on the string value. If this is an {@link Value#UNKNOWN unknown} variant only other unknown variants with the same string value
     * will be equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are only equal to themselves by identity. Two separately parsed unknowns
        // match when their upper-cased strings match, e.g. valueOf("foo") and valueOf("FOO") both
        // hold "FOO" and are equal.
        return this == other
                || (this.value == Value.UNKNOWN
                        && other instanceof ProvenanceType
                        && string.equals(((ProvenanceType) other).string));
    }

    @Override
    public int hashCode() {
        // Based on the string, so equal unknown instances with matching text also share a hash.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ProvenanceType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale, so matching
        // against the constant names gives the same result everywhere.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "SECURED":
                return SECURED;

            case "UNSECURED":
                return UNSECURED;

            default:
                // Each call with an unrecognised name allocates a new instance that holds the
                // upper-cased text. For example "archived" becomes an UNKNOWN variant whose
                // toString, and therefore its JSON, is "ARCHIVED".
                return new ProvenanceType(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Pattern match against this ProvenanceType
     */
    public <T> T accept(Visitor<T> visitor) {
        // Switches on the Value enum, not the string, so the known constants reach their specific
        // callbacks.
        switch (this.value) {
            case SECURED:
                return visitor.visitSecured();
            case UNSECURED:
                return visitor.visitUnsecured();
            // Only UNKNOWN reaches this branch, and it passes the stored upper-cased string to the
            // visitor.
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same unmodifiable list on every call.
     */
    public static List<ProvenanceType> values() {
        return values;
    }

    /**
     * This enum contains the known ProvenanceType values, as well as the value {@link #UNKNOWN} which
     * represents any ProvenanceType not recognized here.
     */
    public enum Value {
        SECURED,

        UNSECURED,

        /**
         * Used to represent any ProvenanceType that is not recognized.
         */
        UNKNOWN,
    }

    /**
     * One method per case, so accept always yields a result from exactly one callback.
     */
    public interface Visitor<T> {
        T visitSecured();

        T visitUnsecured();

        /**
         * An unrecognized ProvenanceType.
         */
        T visitUnknown(String unknownType);

        /**
         * The returned type exposes only the first stage, so a caller has to supply the secured
         * handler, then unsecured, then unknown or throwOnUnknown, before build becomes reachable.
         */
        static <T> SecuredStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single object implements every stage interface and returns itself, narrowed to the next
     * stage, from each step.
     */
    private static final class VisitorBuilder<T> implements SecuredStageVisitorBuilder<T>,
            UnsecuredStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> securedVisitor;

        private Supplier<T> unsecuredVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public UnsecuredStageVisitorBuilder<T> visitSecured(@Nonnull Supplier<T> securedVisitor) {
            Preconditions.checkNotNull(securedVisitor, "securedVisitor cannot be null");
            this.securedVisitor = securedVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitUnsecured(@Nonnull Supplier<T> unsecuredVisitor) {
            Preconditions.checkNotNull(unsecuredVisitor, "unsecuredVisitor cannot be null");
            this.unsecuredVisitor = unsecuredVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * Throw {@link SafeIllegalArgumentException} when an unknown ProvenanceType is encountered.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Installs a handler that turns any unknown variant into an exception carrying its
            // string, instead of a result.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'ProvenanceType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // The handlers are copied into locals, so the returned Visitor keeps the ones set at
            // build time, even if a retained earlier-stage reference later replaces a field.
            final Supplier<T> securedVisitor = this.securedVisitor;
            final Supplier<T> unsecuredVisitor = this.unsecuredVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitSecured() {
                    return securedVisitor.get();
                }

                @Override
                public T visitUnsecured() {
                    return unsecuredVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface offers only the next call, so the compiler enforces the order in which
     * handlers are supplied.
     */
    public interface SecuredStageVisitorBuilder<T> {
        UnsecuredStageVisitorBuilder<T> visitSecured(@Nonnull Supplier<T> securedVisitor);
    }

    public interface UnsecuredStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitUnsecured(@Nonnull Supplier<T> unsecuredVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Callback to apply if an unknown ProvenanceType is encountered.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after the unknown case is handled, so any Visitor built through this chain has
     * all three handlers set.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
