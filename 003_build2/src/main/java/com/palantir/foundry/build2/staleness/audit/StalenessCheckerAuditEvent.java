/*
 * Models an open set of audit event kinds as an enum-like value that keeps unrecognised names
 * instead of failing on them. valueOf upper-cases its input and returns either the shared
 * CHECK_STALENESS constant or a new UNKNOWN-tagged instance carrying the upper-cased text. That
 * text is what toString returns and what Jackson writes. Callers branch on the kind with accept
 * and a Visitor, which a staged builder assembles by requiring the check-staleness handler first,
 * then an unknown handler or a throwing default.
 */
package com.palantir.foundry.build2.staleness.audit;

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
public final class StalenessCheckerAuditEvent {
    public static final StalenessCheckerAuditEvent CHECK_STALENESS =
            new StalenessCheckerAuditEvent(Value.CHECK_STALENESS, "CHECK_STALENESS");

    /**
     * Lists only the known constants; UNKNOWN instances made by valueOf never appear here.
     */
    private static final List<StalenessCheckerAuditEvent> values =
            Collections.unmodifiableList(Arrays.asList(CHECK_STALENESS));

    private final Value value;

    /**
     * The wire text; for an unknown kind it is the upper-cased input given to valueOf.
     */
    private final String string;

    private StalenessCheckerAuditEvent(Value value, String string) {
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

    /**
     * Known constants match only by identity, which works because valueOf always returns the same
     * instance for them; UNKNOWN instances match on their text, so valueOf("foo") equals
     * valueOf("FOO") because both hold "FOO".
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (this.value == Value.UNKNOWN && other instanceof StalenessCheckerAuditEvent
                        && this.string.equals(((StalenessCheckerAuditEvent) other).string));
    }

    @Override
    public int hashCode() {
        // Hashing on the text agrees with equals, since any two equal instances hold the same
        // text.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static StalenessCheckerAuditEvent valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the upper-casing independent of the default locale; for example,
        // "check_staleness" maps to the CHECK_STALENESS constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "CHECK_STALENESS":
                return CHECK_STALENESS;
            default:
                return new StalenessCheckerAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the tag; an UNKNOWN instance passes its stored text to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case CHECK_STALENESS:
                return visitor.visitCheckStaleness();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<StalenessCheckerAuditEvent> values() {
        return values;
    }

    public enum Value {
        CHECK_STALENESS,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitCheckStaleness();

        T visitUnknown(String unknownType);

        /**
         * The first stage exposes only visitCheckStaleness and the next only the unknown choice,
         * so build() is reachable only after both handlers are set.
         */
        static <T> CheckStalenessStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    public interface CheckStalenessStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitCheckStaleness(@Nonnull Supplier<T> checkStalenessVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * One mutable object implements every stage and returns itself at each step, so the stage
     * interfaces only narrow which call comes next.
     */
    private static final class VisitorBuilder<T>
            implements CheckStalenessStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        private Supplier<T> checkStalenessVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public UnknownStageVisitorBuilder<T> visitCheckStaleness(@Nonnull Supplier<T> checkStalenessVisitor) {
            Preconditions.checkNotNull(checkStalenessVisitor, "checkStalenessVisitor cannot be null");
            this.checkStalenessVisitor = checkStalenessVisitor;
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
            // Installs a handler that throws for any unknown kind and carries the unknown text as
            // a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'StalenessCheckerAuditEvent' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so later calls on this builder do not change a
            // visitor that has already been built.
            final Supplier<T> checkStalenessVisitor = this.checkStalenessVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitCheckStaleness() {
                    return checkStalenessVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
