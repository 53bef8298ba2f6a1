/*
 * Models a string-backed enumeration with two known states, MUTABLE and IMMUTABLE, which keeps any
 * other incoming string instead of rejecting it. valueOf maps text case-insensitively either to
 * one of the shared constants or to a new UNKNOWN instance carrying the upper-cased text. toString
 * returns that text, and it is the JSON form. Callers branch on the state through get or through
 * accept with a Visitor. A Visitor can be assembled with a staged builder that requires a handler
 * for each known state and a choice for unknown ones.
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
public final class ResourceMutabilityState {

    public static final ResourceMutabilityState MUTABLE = new ResourceMutabilityState(Value.MUTABLE, "MUTABLE");

    public static final ResourceMutabilityState IMMUTABLE = new ResourceMutabilityState(Value.IMMUTABLE, "IMMUTABLE");

    /**
     * Lists only the two known constants; UNKNOWN instances never appear here.
     */
    private static final List<ResourceMutabilityState> values =
            Collections.unmodifiableList(Arrays.asList(MUTABLE, IMMUTABLE));

    /**
     * UNKNOWN tags every instance made from text other than the known names.
     */
    public enum Value {
        MUTABLE,
        IMMUTABLE,
        UNKNOWN
    }

    private final Value value;
    private final String string;

    private ResourceMutabilityState(Value value, String string) {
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

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are singletons, so identity decides equality for them; only UNKNOWN
        // instances compare by text, so valueOf("archived") equals another valueOf("ARCHIVED").
        return (this == other) || (value == Value.UNKNOWN
                && other instanceof ResourceMutabilityState
                && string.equals(((ResourceMutabilityState) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes the text, which is consistent with equals: equal UNKNOWN instances share text,
        // and equal known states are the same object.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ResourceMutabilityState valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so "immutable" maps to
        // IMMUTABLE even where locale rules would change how the letter i is upper-cased.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "MUTABLE":
                return MUTABLE;
            case "IMMUTABLE":
                return IMMUTABLE;
            default:
                // Unrecognized text is kept, upper-cased, in a fresh instance instead of failing;
                // for example, "pending" becomes UNKNOWN with the text "PENDING".
                return new ResourceMutabilityState(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case MUTABLE:
                return visitor.visitMutable();
            case IMMUTABLE:
                return visitor.visitImmutable();
            // UNKNOWN and any other enum value both go to visitUnknown with the stored text.
            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<ResourceMutabilityState> values() {
        return values;
    }

    public interface Visitor<T> {
        T visitMutable();

        T visitImmutable();

        T visitUnknown(String unknownType);

        /**
         * The stages fix the order of handlers: mutable, then immutable, then either an unknown
         * handler or throwOnUnknown, and only then build.
         */
        static <T> MutableStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    private static final class VisitorBuilder<T>
            implements MutableStageVisitorBuilder<T>,
                    ImmutableStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> mutableVisitor;
        private Supplier<T> immutableVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ImmutableStageVisitorBuilder<T> visitMutable(@Nonnull Supplier<T> mutableVisitor) {
            Preconditions.checkNotNull(mutableVisitor, "mutableVisitor cannot be null");
            this.mutableVisitor = mutableVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitImmutable(@Nonnull Supplier<T> immutableVisitor) {
            Preconditions.checkNotNull(immutableVisitor, "immutableVisitor cannot be null");
            this.immutableVisitor = immutableVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The exception is thrown when an unknown value is visited, not when the builder is
            // set up.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ResourceMutabilityState' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned visitor keeps the ones set at this
            // point.
            Supplier<T> mutableVisitor = this.mutableVisitor;
            Supplier<T> immutableVisitor = this.immutableVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitMutable() {
                    return mutableVisitor.get();
                }

                @Override
                public T visitImmutable() {
                    return immutableVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface MutableStageVisitorBuilder<T> {
        ImmutableStageVisitorBuilder<T> visitMutable(@Nonnull Supplier<T> mutableVisitor);
    }

    public interface ImmutableStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitImmutable(@Nonnull Supplier<T> immutableVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
