/*
 * Models a string-backed action with two known values, KEEP and DELETE, and keeps any other string
 * as an unknown value instead of failing. Jackson reads it through valueOf and writes it through
 * toString, so text is uppercased on the way in and written back in that form. Callers branch on
 * it either by switching on get() or by passing a Visitor to accept. accept sends the two known
 * values to their own methods and anything else to visitUnknown with the stored text.
 * Visitor.builder() gives a staged builder that takes the handlers in the order keep, delete,
 * unknown, then build.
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

@Immutable
@Safe
public final class DeleteResourceAction {
    /**
     * Shared singletons; valueOf always returns these instances for known text, so equality for
     * them can rest on identity.
     */
    public static final DeleteResourceAction KEEP = new DeleteResourceAction(Value.KEEP, "KEEP");
    public static final DeleteResourceAction DELETE = new DeleteResourceAction(Value.DELETE, "DELETE");

    /**
     * Holds only the known constants; unknown values created by valueOf never appear here, and the
     * list cannot be modified.
     */
    private static final List<DeleteResourceAction> values = Collections.unmodifiableList(
            Arrays.asList(KEEP, DELETE));
    private final Value value;
    /**
     * Text used for toString, JSON output and hashing: the constant name for known values, the
     * uppercased input for unknown ones.
     */
    private final String string;

    private DeleteResourceAction(Value value, String string) {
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

    /**
     * A known value is equal only to itself, by identity, which works because valueOf hands out
     * the shared constants. Two unknown values are equal when their uppercased text matches, so
     * valueOf("purge") equals valueOf("PURGE").
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (value == Value.UNKNOWN && other instanceof DeleteResourceAction
                        && string.equals(((DeleteResourceAction) other).string));
    }

    /**
     * Hashes the text, so unknown values that are equal by text also hash alike, which keeps
     * hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeleteResourceAction valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the uppercasing independent of the default locale, so "keep" always
        // maps to KEEP.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "KEEP":
                return KEEP;
            case "DELETE":
                return DELETE;
            default:
                // Unrecognised text is kept rather than rejected. For example, "archive" becomes a
                // new UNKNOWN value whose toString is "ARCHIVE", so it survives a read and write
                // round trip, though in uppercase.
                return new DeleteResourceAction(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the enum tag; UNKNOWN falls to the default branch, which passes the stored
     * text to the visitor.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case KEEP:
                return visitor.visitKeep();
            case DELETE:
                return visitor.visitDelete();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<DeleteResourceAction> values() {
        return values;
    }

    public enum Value {
        KEEP,
        DELETE,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitKeep();

        T visitDelete();

        T visitUnknown(String unknownType);

        static <T> KeepStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One mutable object implements every stage. Each stage method stores its handler and returns
     * the same instance typed as the next stage, so a caller cannot reach build before all three
     * handlers are set.
     */
    private static final class VisitorBuilder<T>
            implements KeepStageVisitorBuilder<T>,
                    DeleteStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> keepVisitor;
        private Supplier<T> deleteVisitor;
        private Function<@Safe String, T> unknownVisitor;

        @Override
        public DeleteStageVisitorBuilder<T> visitKeep(@Nonnull Supplier<T> keepVisitor) {
            Preconditions.checkNotNull(keepVisitor, "keepVisitor cannot be null");
            this.keepVisitor = keepVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitDelete(@Nonnull Supplier<T> deleteVisitor) {
            Preconditions.checkNotNull(deleteVisitor, "deleteVisitor cannot be null");
            this.deleteVisitor = deleteVisitor;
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
            // The throwing handler runs only when invoked, not here: build succeeds, and the
            // exception appears only when accept meets an unknown value, with that text attached
            // as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DeleteResourceAction' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals so the returned Visitor captures the values current
            // at build time instead of reading the builder's fields later.
            Supplier<T> keepVisitor = this.keepVisitor;
            Supplier<T> deleteVisitor = this.deleteVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {

                @Override
                public T visitKeep() {
                    return keepVisitor.get();
                }

                @Override
                public T visitDelete() {
                    return deleteVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes only the next legal call, so a chain must read
     * builder().visitKeep(...).visitDelete(...), then visitUnknown(...) or throwOnUnknown(), then
     * build().
     */
    public interface KeepStageVisitorBuilder<T> {
        DeleteStageVisitorBuilder<T> visitKeep(@Nonnull Supplier<T> keepVisitor);
    }

    public interface DeleteStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitDelete(@Nonnull Supplier<T> deleteVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
