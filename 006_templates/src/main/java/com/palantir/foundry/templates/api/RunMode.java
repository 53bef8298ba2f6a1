/*
 * Models a run mode as an open set of string values. The two known modes are shared constants, and
 * any other string is kept as an unknown mode rather than rejected. Jackson reads a JSON string
 * through valueOf and writes one through toString. Callers branch on the mode with accept and a
 * Visitor, which has one method for each known mode plus one that receives the unknown string. The
 * staged visitor builder makes callers supply handlers in a fixed order, dry run then commit then
 * unknown, before build() is reachable.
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
public final class RunMode {
    /**
     * UNKNOWN for any input other than the two known names.
     */
    private final Value value;

    /**
     * The upper-cased name. It is serialised by toString, hashed, and used to compare unknown
     * modes with each other.
     */
    private final String string;

    private RunMode(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    public static final RunMode DRY_RUN = new RunMode(Value.DRY_RUN, "DRY_RUN");

    public static final RunMode COMMIT = new RunMode(Value.COMMIT, "COMMIT");

    @java.lang.Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        // Known modes compare by identity, because valueOf always returns the shared constant for
        // them. Unknown modes are equal when their strings match: valueOf("foo") and
        // valueOf("FOO") both hold "FOO" and are equal.
        return this == other
                || (value == Value.UNKNOWN && other instanceof RunMode && string.equals(((RunMode) other).string));
    }

    @java.lang.Override
    public int hashCode() {
        // Hashing the string agrees with equals, because equal instances always carry equal
        // strings.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RunMode valueOf(@Safe @Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the result independent of the default locale, so "commit" maps to
        // COMMIT on any platform, including locales with special rules for the letter i.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DRY_RUN":
                return DRY_RUN;
            case "COMMIT":
                return COMMIT;
            default:
                // A new instance is created on each call. Because the stored text is upper-cased,
                // the input "Foo" serialises back as "FOO".
                return new RunMode(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // The default branch handles UNKNOWN and passes the stored string to the visitor.
        switch (value) {
            case DRY_RUN:
                return visitor.visitDryRun();
            case COMMIT:
                return visitor.visitCommit();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<RunMode> values() {
        return values;
    }

    /**
     * This must stay below DRY_RUN and COMMIT, because static fields initialise in textual order;
     * placed above them, the list would hold nulls. Only the two known modes are listed.
     */
    private static final List<RunMode> values = Collections.unmodifiableList(Arrays.asList(DRY_RUN, COMMIT));

    public interface Visitor<T> {
        T visitDryRun();

        T visitCommit();

        T visitUnknown(String unknownType);

        static <T> DryRunStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public enum Value {
        DRY_RUN,

        COMMIT,

        UNKNOWN
    }

    /**
     * One object implements every stage interface. Each stage method stores its handler and
     * returns this typed as the next stage, which fixes the call order at compile time.
     */
    private static final class VisitorBuilder<T> implements DryRunStageVisitorBuilder<T>, CommitStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> dryRunVisitor;

        private Supplier<T> commitVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public CommitStageVisitorBuilder<T> visitDryRun(@Nonnull Supplier<T> dryRunVisitor) {
            Preconditions.checkNotNull(dryRunVisitor, "dryRunVisitor cannot be null");
            this.dryRunVisitor = dryRunVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitCommit(@Nonnull Supplier<T> commitVisitor) {
            Preconditions.checkNotNull(commitVisitor, "commitVisitor cannot be null");
            this.commitVisitor = commitVisitor;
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
            // With this choice, accept on an unknown mode throws an exception carrying the unknown
            // string instead of returning a value.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'RunMode' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handler references at build time, so later calls on this builder do not
            // change a visitor that has already been built.
            return new Visitor<T>() {
                private final Supplier<T> dryRunVisitor = VisitorBuilder.this.dryRunVisitor;
                private final Supplier<T> commitVisitor = VisitorBuilder.this.commitVisitor;
                private final Function<@Safe String, T> unknownVisitor = VisitorBuilder.this.unknownVisitor;

                @Override
                public T visitDryRun() {
                    return dryRunVisitor.get();
                }

                @Override
                public T visitCommit() {
                    return commitVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    public interface DryRunStageVisitorBuilder<T> {
        CommitStageVisitorBuilder<T> visitDryRun(@Nonnull Supplier<T> dryRunVisitor);
    }

    public interface CommitStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitCommit(@Nonnull Supplier<T> commitVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
