/*
 * Represents a transaction-ending action as an open enum. COMMIT and ABORT are shared constants,
 * and any other string is kept as an UNKNOWN value instead of being rejected, so input with other
 * values still deserializes. Jackson reads values through valueOf and writes them through
 * toString. Callers branch with accept and a Visitor, which a staged builder assembles by taking
 * the commit handler, then the abort handler, then the unknown case, before build().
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

@Safe
@Immutable
public final class EndTransactionAction {
    public static final EndTransactionAction COMMIT = new EndTransactionAction(Value.COMMIT, "COMMIT");

    public static final EndTransactionAction ABORT = new EndTransactionAction(Value.ABORT, "ABORT");

    /**
     * Lists only the two known constants; UNKNOWN values made by valueOf are never added.
     */
    private static final List<EndTransactionAction> values =
            Collections.unmodifiableList(Arrays.asList(COMMIT, ABORT));

    private final Value value;

    private final String string;

    private EndTransactionAction(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants equal only themselves, by identity. Two UNKNOWN values are equal when
        // their upper-cased strings match: valueOf("rollback") and valueOf("ROLLBACK") both hold
        // "ROLLBACK" and compare equal. hashCode uses the same string, so it stays consistent with
        // this.
        return (this == other)
                || (this.value == EndTransactionAction.Value.UNKNOWN
                        && other instanceof EndTransactionAction
                        && string.equals(((EndTransactionAction) other).string));
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static EndTransactionAction valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the case mapping the same under every default locale, and matching is
        // case-insensitive: "commit" and "Commit" both return the COMMIT constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "COMMIT":
                return COMMIT;
            case "ABORT":
                return ABORT;
            default:
                // Anything else, including an empty string, becomes a new UNKNOWN instance holding
                // the upper-cased text, which toString then writes back to JSON in that form.
                return new EndTransactionAction(EndTransactionAction.Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the enum tag. The default branch handles UNKNOWN and passes the stored
     * upper-cased string to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case COMMIT:
                return visitor.visitCommit();
            case ABORT:
                return visitor.visitAbort();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<EndTransactionAction> values() {
        return values;
    }

    public enum Value {
        COMMIT,
        ABORT,
        UNKNOWN;
    }

    public interface Visitor<T> {
        T visitCommit();

        T visitAbort();

        T visitUnknown(String unknownType);

        static <T> CommitStageVisitorBuilder<T> builder() {
            return new EndTransactionAction.VisitorBuilder<>();
        }
    }

    /**
     * One mutable object plays every stage. Each method returns it typed as the next stage
     * interface, so the compiler only lets callers go commit, then abort, then visitUnknown or
     * throwOnUnknown, then build.
     */
    private static final class VisitorBuilder<T> implements CommitStageVisitorBuilder<T>, AbortStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> commitVisitor;

        private Supplier<T> abortVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public AbortStageVisitorBuilder<T> visitCommit(
                @Nonnull Supplier<T> commitVisitor) {
            Preconditions.checkNotNull(commitVisitor, "commitVisitor cannot be null");
            this.commitVisitor = commitVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitAbort(
                @Nonnull Supplier<T> abortVisitor) {
            Preconditions.checkNotNull(abortVisitor, "abortVisitor cannot be null");
            this.abortVisitor = abortVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T>
                        unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Used instead of visitUnknown when any UNKNOWN value should fail: the resulting
            // visitor throws SafeIllegalArgumentException carrying the unknown string.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'EndTransactionAction' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the fields into locals, so the returned visitor captures the handlers set at
            // build time and is not affected by later changes to this builder.
            Supplier<T> commitVisitor = this.commitVisitor;
            Supplier<T> abortVisitor = this.abortVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitCommit() {
                    return commitVisitor.get();
                }

                @Override
                public T visitAbort() {
                    return abortVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface CommitStageVisitorBuilder<T> {
        AbortStageVisitorBuilder<T> visitCommit(
                @Nonnull Supplier<T> commitVisitor);
    }

    public interface AbortStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitAbort(
                @Nonnull Supplier<T> abortVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T>
                        unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        EndTransactionAction.Visitor<T> build();
    }
}
