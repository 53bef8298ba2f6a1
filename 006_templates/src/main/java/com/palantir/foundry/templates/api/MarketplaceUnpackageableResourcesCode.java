/*
 * Models an open set of string codes. The one known code is a shared constant, and any other
 * string becomes an UNKNOWN instance holding its upper-cased text so it survives a JSON round
 * trip. valueOf is the Jackson entry point and toString is the serialized form, while accept
 * routes a code to a Visitor according to its Value. Visitors are assembled through a staged
 * builder. It first demands a handler for the known code, then either an unknown handler or
 * throwOnUnknown, and only then offers build.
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
public final class MarketplaceUnpackageableResourcesCode {
    public static final MarketplaceUnpackageableResourcesCode FUNCTION_RID_WITH_MULTIPLE_VERSIONS = new MarketplaceUnpackageableResourcesCode(Value.FUNCTION_RID_WITH_MULTIPLE_VERSIONS, "FUNCTION_RID_WITH_MULTIPLE_VERSIONS");

    /**
     * Lists only the known constants; UNKNOWN instances created by valueOf are never added here.
     */
    private static final List<MarketplaceUnpackageableResourcesCode> values = Collections.unmodifiableList(Arrays.<MarketplaceUnpackageableResourcesCode>asList(FUNCTION_RID_WITH_MULTIPLE_VERSIONS));

    private final MarketplaceUnpackageableResourcesCode.Value value;

    private final String string;

    private MarketplaceUnpackageableResourcesCode(MarketplaceUnpackageableResourcesCode.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public MarketplaceUnpackageableResourcesCode.Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    public boolean equals(@Nullable Object other) {
        // Known codes equal only themselves, which holds because valueOf always returns the shared
        // constant for them. Two UNKNOWN codes are equal when their stored strings match. For
        // example, valueOf("foo") and valueOf("FOO") both store "FOO" and compare equal.
        return this == other || (this.value == MarketplaceUnpackageableResourcesCode.Value.UNKNOWN && other instanceof MarketplaceUnpackageableResourcesCode && this.string.equals(((MarketplaceUnpackageableResourcesCode) other).string));
    }

    public int hashCode() {
        // Hashing by string agrees with equals in both cases, since equal objects always hold the
        // same string.
        return this.string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static MarketplaceUnpackageableResourcesCode valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching ignores case: "function_rid_with_multiple_versions" maps to the constant.
        // Locale.ROOT keeps the upper-casing independent of the JVM default locale.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "FUNCTION_RID_WITH_MULTIPLE_VERSIONS":
                return FUNCTION_RID_WITH_MULTIPLE_VERSIONS;
            default:
                // Each call builds a new object, so unknown codes must be compared with equals,
                // never ==.
                return new MarketplaceUnpackageableResourcesCode(MarketplaceUnpackageableResourcesCode.Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(MarketplaceUnpackageableResourcesCode.Visitor<T> visitor) {
        // UNKNOWN falls to the default branch, which hands the visitor the stored upper-cased
        // string.
        switch (this.value) {
            case FUNCTION_RID_WITH_MULTIPLE_VERSIONS:
                return visitor.visitFunctionRidWithMultipleVersions();
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    public static List<MarketplaceUnpackageableResourcesCode> values() {
        return values;
    }

    public static enum Value {
        FUNCTION_RID_WITH_MULTIPLE_VERSIONS, UNKNOWN;
    }

    public interface FunctionRidWithMultipleVersionsStageVisitorBuilder<T> {
        MarketplaceUnpackageableResourcesCode.UnknownStageVisitorBuilder<T> visitFunctionRidWithMultipleVersions(@Nonnull Supplier<T> functionRidWithMultipleVersionsVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        MarketplaceUnpackageableResourcesCode.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        MarketplaceUnpackageableResourcesCode.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        MarketplaceUnpackageableResourcesCode.Visitor<T> build();
    }

    public interface Visitor<T> {
        T visitFunctionRidWithMultipleVersions();

        T visitUnknown(String unknownType);

        static <T> MarketplaceUnpackageableResourcesCode.FunctionRidWithMultipleVersionsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One object implements all three stage interfaces; the stage types only narrow which method a
     * caller may call next.
     */
    private static final class VisitorBuilder<T> implements MarketplaceUnpackageableResourcesCode.FunctionRidWithMultipleVersionsStageVisitorBuilder<T>, MarketplaceUnpackageableResourcesCode.UnknownStageVisitorBuilder<T>, MarketplaceUnpackageableResourcesCode.Completed_StageVisitorBuilder<T> {
        private Supplier<T> functionRidWithMultipleVersionsVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public MarketplaceUnpackageableResourcesCode.UnknownStageVisitorBuilder<T> visitFunctionRidWithMultipleVersions(@Nonnull Supplier<T> functionRidWithMultipleVersionsVisitor) {
            Preconditions.checkNotNull(functionRidWithMultipleVersionsVisitor, "functionRidWithMultipleVersionsVisitor cannot be null");
            this.functionRidWithMultipleVersionsVisitor = functionRidWithMultipleVersionsVisitor;
            return this;
        }

        @Override
        public MarketplaceUnpackageableResourcesCode.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = (unknownType) -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        @Override
        public MarketplaceUnpackageableResourcesCode.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Nothing is thrown when this is set; the exception, carrying the unknown code as a
            // safe argument, is raised only when visitUnknown is invoked.
            this.unknownVisitor = (unknownType) -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'MarketplaceUnpackageableResourcesCode' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public MarketplaceUnpackageableResourcesCode.Visitor<T> build() {
            // The handlers are copied into locals and captured by the returned Visitor, so later
            // calls on this builder do not change a Visitor already built.
            Supplier<T> functionRidWithMultipleVersionsVisitor = this.functionRidWithMultipleVersionsVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitFunctionRidWithMultipleVersions() {
                    return functionRidWithMultipleVersionsVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
