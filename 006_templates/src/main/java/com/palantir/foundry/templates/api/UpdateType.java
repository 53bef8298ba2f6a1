/*
 * Models an update kind as an open enum. Three shared constants cover the known names, and
 * instances tagged UNKNOWN keep any other name, so such values survive JSON reading and writing.
 * valueOf is the Jackson entry point and toString the JSON output, both using the upper-cased
 * name. accept dispatches on the Value tag to a Visitor. The staged VisitorBuilder requires a
 * handler for each known kind, in a fixed order, plus a policy for unknown names before a Visitor
 * can be built.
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
public final class UpdateType {
    /**
     * Known constants are single shared instances; valueOf returns these same objects, which lets
     * equals compare known kinds by identity.
     */
    public static final UpdateType MAJOR = new UpdateType(Value.MAJOR, "MAJOR");

    public static final UpdateType MINOR = new UpdateType(Value.MINOR, "MINOR");

    public static final UpdateType NONE = new UpdateType(Value.NONE, "NONE");

    /**
     * Contains only the three known constants; UNKNOWN instances created by valueOf never appear
     * here.
     */
    private static final List<UpdateType> values = Collections.unmodifiableList(
            Arrays.asList(MAJOR, MINOR, NONE));

    private final Value value;

    private final String string;

    private UpdateType(Value value, String string) {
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

    @Override
    public boolean equals(@Nullable Object other) {
        // Known kinds are equal only by identity; an UNKNOWN instance equals any UpdateType with
        // the same name, e.g. two separate valueOf("patch") results both hold "PATCH" and compare
        // equal.
        return this == other
                || (this.value == Value.UNKNOWN && other instanceof UpdateType
                && this.string.equals(((UpdateType) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing the name agrees with equals: equal unknown instances share a name, and each
        // known constant has one fixed name.
        return this.string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static UpdateType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so "minor" maps to
        // MINOR on every machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "MAJOR": return MAJOR;
            case "MINOR": return MINOR;
            case "NONE": return NONE;
        }
        // Any other name yields a fresh UNKNOWN instance holding the upper-cased text, e.g.
        // "patch" becomes "PATCH", which toString then writes back to JSON.
        return new UpdateType(Value.UNKNOWN, upperCasedValue);
    }

    public <T> T accept(Visitor<T> visitor) {
        // Switches on the tag, not the name; UNKNOWN has no case and falls through to visitUnknown
        // with the stored string.
        switch (this.value) {
            case MAJOR: return visitor.visitMajor();
            case MINOR: return visitor.visitMinor();
            case NONE: return visitor.visitNone();
        }
        return visitor.visitUnknown(this.string);
    }

    public static List<UpdateType> values() {
        return values;
    }

    public enum Value {
        MAJOR,
        MINOR,
        NONE,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitMajor();

        T visitMinor();

        T visitNone();

        T visitUnknown(@Safe String unknownType);

        /**
         * Starts the chain visitMajor, visitMinor, visitNone, then visitUnknown or throwOnUnknown,
         * then build; each stage interface exposes only the next step, so no handler can be
         * skipped.
         */
        static <T> MajorStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * A single object implements every stage and returns itself, so the ordering is enforced only
     * by the declared return types of each step.
     */
    private static final class VisitorBuilder<T>
            implements MajorStageVisitorBuilder<T>,
            MinorStageVisitorBuilder<T>,
            NoneStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> majorVisitor;

        private Supplier<T> minorVisitor;

        private Supplier<T> noneVisitor;

        private Function<@Safe String, T> unknownVisitor;

        private VisitorBuilder() {}

        @Override
        public MinorStageVisitorBuilder<T> visitMajor(@Nonnull Supplier<T> majorVisitor) {
            Preconditions.checkNotNull(majorVisitor, "majorVisitor cannot be null");
            this.majorVisitor = majorVisitor;
            return this;
        }

        @Override
        public NoneStageVisitorBuilder<T> visitMinor(@Nonnull Supplier<T> minorVisitor) {
            Preconditions.checkNotNull(minorVisitor, "minorVisitor cannot be null");
            this.minorVisitor = minorVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor) {
            Preconditions.checkNotNull(noneVisitor, "noneVisitor cannot be null");
            this.noneVisitor = noneVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a forwarding lambda rather than the argument itself; calls to visitUnknown on
            // the built visitor reach the caller's function unchanged.
            this.unknownVisitor = (unknownType) -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Installs a handler that throws SafeIllegalArgumentException carrying the unknown
            // name; the throw happens when accept meets an UNKNOWN value, not at build time.
            this.unknownVisitor = (unknownType) -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'UpdateType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the fields into locals that the anonymous Visitor captures, so the built
            // visitor keeps the handlers present at build time even if the builder's fields change
            // later.
            Supplier<T> majorVisitor = this.majorVisitor;
            Supplier<T> minorVisitor = this.minorVisitor;
            Supplier<T> noneVisitor = this.noneVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitMajor() {
                    return majorVisitor.get();
                }

                @Override
                public T visitMinor() {
                    return minorVisitor.get();
                }

                @Override
                public T visitNone() {
                    return noneVisitor.get();
                }

                @Override
                public T visitUnknown(@Safe String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface MajorStageVisitorBuilder<T> {
        MinorStageVisitorBuilder<T> visitMajor(@Nonnull Supplier<T> majorVisitor);
    }

    public interface MinorStageVisitorBuilder<T> {
        NoneStageVisitorBuilder<T> visitMinor(@Nonnull Supplier<T> minorVisitor);
    }

    public interface NoneStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitNone(@Nonnull Supplier<T> noneVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
