/*
 * Models a string-valued enumeration with three known constants that also keeps any other string
 * as an unknown variant, so unrecognised values survive a JSON round trip. Reading JSON goes
 * through valueOf, which upper-cases the input and returns either a shared constant or a new
 * unknown instance. Writing JSON emits the stored string. Callers branch on the variant with get()
 * and the Value enum, or with accept and a Visitor. A staged builder can assemble that Visitor,
 * and it makes callers supply every case handler, in a fixed order, before build can be called.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
public final class JobSpecTtl {

    /**
     * Shared constants. valueOf returns these same instances for known names, which lets equals
     * rely on identity for them.
     */
    public static final JobSpecTtl ONE_HOUR = new JobSpecTtl(Value.ONE_HOUR, "ONE_HOUR");

    public static final JobSpecTtl ONE_DAY = new JobSpecTtl(Value.ONE_DAY, "ONE_DAY");

    public static final JobSpecTtl ONE_WEEK = new JobSpecTtl(Value.ONE_WEEK, "ONE_WEEK");

    /**
     * Holds only the three known constants; unknown instances created by valueOf are never added
     * here.
     */
    private static final List<JobSpecTtl> values =
            Collections.unmodifiableList(Arrays.asList(ONE_HOUR, ONE_DAY, ONE_WEEK));

    private final Value value;
    /**
     * Upper-cased name written by toString and to JSON. For unknown variants it is the only thing
     * that tells one instance from another.
     */
    private final String string;

    private JobSpecTtl(Value value, String string) {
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

    @Override
    public boolean equals(@Nullable Object other) {
        // Known values compare by identity, because valueOf always hands out the shared constants.
        // Two UNKNOWN instances are equal when their stored strings match: parsing "two_days"
        // twice gives two instances that both hold "TWO_DAYS" and compare equal.
        return (this == other)
                || (value == Value.UNKNOWN && other instanceof JobSpecTtl && string.equals(((JobSpecTtl) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes only the string, which agrees with equals: equal unknown instances share a
        // string, and the known constants are singletons.
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static JobSpecTtl valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the case mapping independent of the default locale, so matching is
        // case-insensitive and "one_day" always maps to "ONE_DAY".
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "ONE_HOUR":
                return ONE_HOUR;
            case "ONE_DAY":
                return ONE_DAY;
            case "ONE_WEEK":
                return ONE_WEEK;
            default:
                // Any other input becomes a fresh UNKNOWN instance holding the upper-cased text;
                // for example, "two_days" yields an instance whose toString is "TWO_DAYS".
                return new JobSpecTtl(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // Dispatches on the enum value. UNKNOWN falls to the default branch, which passes the
        // stored upper-cased string to visitUnknown.
        switch (value) {
            case ONE_HOUR:
                return visitor.visitOneHour();
            case ONE_DAY:
                return visitor.visitOneDay();
            case ONE_WEEK:
                return visitor.visitOneWeek();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add to or reorder it.
     */
    public static List<JobSpecTtl> values() {
        return values;
    }

    /**
     * Returned by get() and switched on by accept; UNKNOWN marks any instance built from an
     * unrecognised string.
     */
    public enum Value {
        ONE_HOUR,
        ONE_DAY,
        ONE_WEEK,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitOneHour();

        T visitOneDay();

        T visitOneWeek();

        T visitUnknown(String unknownType);

        /**
         * Entry point to the staged builder. The returned stage exposes only visitOneHour, so
         * handlers must be supplied in declaration order.
         */
        static <T> OneHourStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * A single mutable object implements every stage interface and returns itself typed as the
     * next stage. The compiler therefore requires one handler per case before build becomes
     * reachable.
     */
    private static final class VisitorBuilder<T>
            implements OneHourStageVisitorBuilder<T>,
                    OneDayStageVisitorBuilder<T>,
                    OneWeekStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {

        private Supplier<T> oneHourVisitor;

        private Supplier<T> oneDayVisitor;

        private Supplier<T> oneWeekVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public OneDayStageVisitorBuilder<T> visitOneHour(@Nonnull Supplier<T> oneHourVisitor) {
            Preconditions.checkNotNull(oneHourVisitor, "oneHourVisitor cannot be null");
            this.oneHourVisitor = oneHourVisitor;
            return this;
        }

        @java.lang.Override
        public OneWeekStageVisitorBuilder<T> visitOneDay(@Nonnull Supplier<T> oneDayVisitor) {
            Preconditions.checkNotNull(oneDayVisitor, "oneDayVisitor cannot be null");
            this.oneDayVisitor = oneDayVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitOneWeek(@Nonnull Supplier<T> oneWeekVisitor) {
            Preconditions.checkNotNull(oneWeekVisitor, "oneWeekVisitor cannot be null");
            this.oneWeekVisitor = oneWeekVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Stores a delegating lambda around the caller's function, which receives the unknown
            // string unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Alternative to visitUnknown: a visitor built this way throws for any unknown variant
            // and carries the variant's string as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'JobSpecTtl' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @java.lang.Override
        public Visitor<T> build() {
            // Copies the fields into locals so the returned visitor captures these references.
            // Later calls through a retained stage reference change the builder but not visitors
            // already built.
            Supplier<T> oneHourVisitor = this.oneHourVisitor;
            Supplier<T> oneDayVisitor = this.oneDayVisitor;
            Supplier<T> oneWeekVisitor = this.oneWeekVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {

                @java.lang.Override
                public T visitOneHour() {
                    return oneHourVisitor.get();
                }

                @java.lang.Override
                public T visitOneDay() {
                    return oneDayVisitor.get();
                }

                @java.lang.Override
                public T visitOneWeek() {
                    return oneWeekVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * Each stage interface exposes one step and returns the next one. The chain ends at
     * Completed_StageVisitorBuilder, whose only method is build.
     */
    public interface OneHourStageVisitorBuilder<T> {
        OneDayStageVisitorBuilder<T> visitOneHour(@Nonnull Supplier<T> oneHourVisitor);
    }

    public interface OneDayStageVisitorBuilder<T> {
        OneWeekStageVisitorBuilder<T> visitOneDay(@Nonnull Supplier<T> oneDayVisitor);
    }

    public interface OneWeekStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitOneWeek(@Nonnull Supplier<T> oneWeekVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
