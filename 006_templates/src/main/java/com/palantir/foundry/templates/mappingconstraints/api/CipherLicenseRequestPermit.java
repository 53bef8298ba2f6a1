/*
 * Models an open set of request permit names: three known shared constants, plus an UNKNOWN kind
 * that holds any other string so unrecognised input still deserializes. Jackson reads values
 * through valueOf, which upper-cases the input, and writes them through toString. Callers branch
 * with accept and a Visitor. Visitor.builder() walks a fixed stage order that requires a handler
 * for every known case and ends with either an unknown handler or throwOnUnknown.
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
 * Request permit type specified in the cipher license.
 */
@Safe
@Immutable
public final class CipherLicenseRequestPermit {
    public static final CipherLicenseRequestPermit TRANSFORMS =
            new CipherLicenseRequestPermit(Value.TRANSFORMS, "TRANSFORMS");

    public static final CipherLicenseRequestPermit RATE_LIMITED =
            new CipherLicenseRequestPermit(Value.RATE_LIMITED, "RATE_LIMITED");

    public static final CipherLicenseRequestPermit HIGH_TRUST =
            new CipherLicenseRequestPermit(Value.HIGH_TRUST, "HIGH_TRUST");

    /**
     * Lists only the three known constants; UNKNOWN instances are never included.
     */
    private static final List<CipherLicenseRequestPermit> values = Collections.unmodifiableList(Arrays.asList(
            CipherLicenseRequestPermit.TRANSFORMS, CipherLicenseRequestPermit.RATE_LIMITED, CipherLicenseRequestPermit.HIGH_TRUST));

    private final Value value;

    /**
     * Holds the upper-cased name; it is what JSON writes out, and for UNKNOWN values it is also
     * the only identity.
     */
    private final String string;

    private CipherLicenseRequestPermit(Value value, String string) {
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
        // Known constants compare by identity only, which works because valueOf always returns the
        // shared instance for a known name; two UNKNOWN instances are equal when their upper-cased
        // strings match.
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof CipherLicenseRequestPermit
                        && string.equals(((CipherLicenseRequestPermit) other).string));
    }

    @Override
    public int hashCode() {
        // Agrees with equals because equal objects always share a string, and the three known
        // strings differ.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static CipherLicenseRequestPermit valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the result independent of the default locale. Example: "rate_limited"
        // becomes "RATE_LIMITED" and returns the shared constant, while "beta" becomes a new
        // UNKNOWN holding "BETA", so the original case is lost.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "TRANSFORMS": return CipherLicenseRequestPermit.TRANSFORMS;
            case "RATE_LIMITED": return CipherLicenseRequestPermit.RATE_LIMITED;
            case "HIGH_TRUST": return CipherLicenseRequestPermit.HIGH_TRUST;
            default: return new CipherLicenseRequestPermit(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // The default branch handles UNKNOWN and passes on the stored upper-cased string.
        switch (this.value) {
            case TRANSFORMS: return visitor.visitTransforms();
            case RATE_LIMITED: return visitor.visitRateLimited();
            case HIGH_TRUST: return visitor.visitHighTrust();
            default: return visitor.visitUnknown(string);
        }
    }

    public static List<CipherLicenseRequestPermit> values() {
        return values;
    }

    public enum Value {
        TRANSFORMS,

        RATE_LIMITED,

        HIGH_TRUST,

        UNKNOWN
    }

    public interface Visitor<T> {
        T visitTransforms();

        T visitRateLimited();

        T visitHighTrust();

        T visitUnknown(String unknownType);

        /**
         * Returns the first stage; each stage type exposes only the next setter, so the handlers
         * must be given in this order.
         */
        static <T> TransformsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface TransformsStageVisitorBuilder<T> {
        RateLimitedStageVisitorBuilder<T> visitTransforms(
                @Nonnull Supplier<T> transformsVisitor);
    }

    public interface RateLimitedStageVisitorBuilder<T> {
        HighTrustStageVisitorBuilder<T> visitRateLimited(
                @Nonnull Supplier<T> rateLimitedVisitor);
    }

    public interface HighTrustStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitHighTrust(
                @Nonnull Supplier<T> highTrustVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
    
    /**
     * A single object implements every stage, and each setter returns this, typed as the next
     * stage.
     */
    private static final class VisitorBuilder<T> implements 
            TransformsStageVisitorBuilder<T>, 
            RateLimitedStageVisitorBuilder<T>, 
            HighTrustStageVisitorBuilder<T>, 
            UnknownStageVisitorBuilder<T>, 
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> transformsVisitor;
        private Supplier<T> rateLimitedVisitor;
        private Supplier<T> highTrustVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public RateLimitedStageVisitorBuilder<T> visitTransforms(
                @Nonnull Supplier<T> transformsVisitor) {
            Preconditions.checkNotNull(transformsVisitor, "transformsVisitor cannot be null");
            this.transformsVisitor = transformsVisitor;
            return this;
        }

        @Override
        public HighTrustStageVisitorBuilder<T> visitRateLimited(
                @Nonnull Supplier<T> rateLimitedVisitor) {
            Preconditions.checkNotNull(rateLimitedVisitor, "rateLimitedVisitor cannot be null");
            this.rateLimitedVisitor = rateLimitedVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitHighTrust(
                @Nonnull Supplier<T> highTrustVisitor) {
            Preconditions.checkNotNull(highTrustVisitor, "highTrustVisitor cannot be null");
            this.highTrustVisitor = highTrustVisitor;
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
            // Throws only when an unknown value is actually visited, not when the visitor is
            // built.
            this.unknownVisitor =
                    unknownType -> {
                        throw new SafeIllegalArgumentException(
                                "Unknown variant of the 'CipherLicenseRequestPermit' union",
                                SafeArg.of("unknownType", unknownType));
                    };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Reading the fields into locals makes the visitor capture the handlers as they are
            // now, so a later setter call on this builder object does not change a visitor that
            // was already built.
            Supplier<T> transformsVisitor = this.transformsVisitor;
            Supplier<T> rateLimitedVisitor = this.rateLimitedVisitor;
            Supplier<T> highTrustVisitor = this.highTrustVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitTransforms() {
                    return transformsVisitor.get();
                }

                @Override
                public T visitRateLimited() {
                    return rateLimitedVisitor.get();
                }

                @Override
                public T visitHighTrust() {
                    return highTrustVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
