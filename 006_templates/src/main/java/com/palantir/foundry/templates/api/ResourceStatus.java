/*
 * Models resource status as a string-backed union: six known constants plus an open-ended UNKNOWN
 * form that keeps any other string. valueOf maps JSON or caller input to a constant
 * case-insensitively, or wraps it as an unknown value, and toString writes the stored string back
 * out as JSON. accept dispatches on the internal Value to one method of a Visitor. Visitors can be
 * written by hand or assembled by a staged builder that asks for one handler per variant in
 * declaration order before build becomes available.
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
public final class ResourceStatus {
    public static final ResourceStatus NEW = new ResourceStatus(Value.NEW, "NEW");

    public static final ResourceStatus UNCHANGED = new ResourceStatus(Value.UNCHANGED, "UNCHANGED");

    public static final ResourceStatus MODIFIED = new ResourceStatus(Value.MODIFIED, "MODIFIED");

    public static final ResourceStatus REMOVED = new ResourceStatus(Value.REMOVED, "REMOVED");

    public static final ResourceStatus REPLACED = new ResourceStatus(Value.REPLACED, "REPLACED");

    public static final ResourceStatus EXCLUDED = new ResourceStatus(Value.EXCLUDED, "EXCLUDED");

    /**
     * Lists only the six known constants in declaration order; unknown instances made by valueOf
     * never appear here.
     */
    private static final List<ResourceStatus> values = Collections.unmodifiableList(Arrays.asList(
            NEW, UNCHANGED, MODIFIED, REMOVED, REPLACED, EXCLUDED));

    /**
     * Chooses the branch in accept and decides whether equals compares by identity or by string.
     */
    private final Value value;

    /**
     * Holds the wire form: the constant's name for known variants, or the upper-cased input for
     * unknown ones, and it is what toString and hashCode use.
     */
    private final String string;

    private ResourceStatus(Value value, String string) {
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
     * Equality is only defined for unknown variants. Known variants may be compared using ==.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // Known variants exist as single shared constants, so identity suffices for them; for
        // unknown ones, valueOf("foo") called twice yields two distinct objects that are equal
        // because both hold "FOO".
        return this == other || (value == Value.UNKNOWN
                        && other instanceof ResourceStatus && this.string.equals(((ResourceStatus) other).string));
    }

    @Override
    public int hashCode() {
        // Uses the string so that equal unknown instances hash alike, which keeps the hash
        // consistent with the string-based branch of equals.
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ResourceStatus valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Upper-casing with Locale.ROOT makes matching case-insensitive and independent of the
        // default locale, so "modified" returns MODIFIED; because unknown values are stored
        // upper-cased as well, "foo" serializes back as "FOO".
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "NEW":
                return NEW;
            case "UNCHANGED":
                return UNCHANGED;
            case "MODIFIED":
                return MODIFIED;
            case "REMOVED":
                return REMOVED;
            case "REPLACED":
                return REPLACED;
            case "EXCLUDED":
                return EXCLUDED;
            default:
                // Each unmatched input produces a fresh instance instead of failing, so values
                // added later on the wire still deserialize and can be handled through
                // visitUnknown.
                return new ResourceStatus(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Exhaustive dispatch: each known Value calls its matching method, while UNKNOWN, and the
     * default branch, pass the stored string to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case NEW: return visitor.visitNew();

            case UNCHANGED: return visitor.visitUnchanged();

            case MODIFIED: return visitor.visitModified();

            case REMOVED: return visitor.visitRemoved();

            case REPLACED: return visitor.visitReplaced();

            case EXCLUDED: return visitor.visitExcluded();

            case UNKNOWN:
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<ResourceStatus> values() {
        return values;
    }

    /**
     * Includes UNKNOWN beyond the six wire constants so that get and the switch in accept can
     * identify values that valueOf did not recognise.
     */
    public enum Value {
        NEW,
        UNCHANGED,
        MODIFIED,
        REMOVED,
        REPLACED,
        EXCLUDED,
        UNKNOWN
    }

    public interface Visitor<T> {
        /**
         * Visit 'new'.
         */
        T visitNew();

        /**
         * Visit 'unchanged'.
         */
        T visitUnchanged();

        /**
         * Visit 'modified'.
         */
        T visitModified();

        /**
         * Visit 'removed'.
         */
        T visitRemoved();

        /**
         * Visit 'replaced'.
         */
        T visitReplaced();

        /**
         * Visit 'excluded'.
         */
        T visitExcluded();

        /**
         * Visit an unknown variant of the 'ResourceStatus' union.
         */
        T visitUnknown(String unknownType);

        static <T> NewStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * One mutable object implements every stage interface, and each setter returns this typed as
     * the next stage, so the compiler enforces the order new, unchanged, modified, removed,
     * replaced, excluded, then unknown.
     */
    private static final class VisitorBuilder<T>
            implements NewStageVisitorBuilder<T>, UnchangedStageVisitorBuilder<T>, ModifiedStageVisitorBuilder<T>,
                    RemovedStageVisitorBuilder<T>, ReplacedStageVisitorBuilder<T>, ExcludedStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {

        private Supplier<T> newVisitor;

        private Supplier<T> unchangedVisitor;

        private Supplier<T> modifiedVisitor;

        private Supplier<T> removedVisitor;

        private Supplier<T> replacedVisitor;

        private Supplier<T> excludedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public UnchangedStageVisitorBuilder<T> visitNew(@Nonnull Supplier<T> newVisitor) {
            Preconditions.checkNotNull(newVisitor, "newVisitor cannot be null");
            this.newVisitor = newVisitor;
            return this;
        }

        @Override
        public ModifiedStageVisitorBuilder<T> visitUnchanged(@Nonnull Supplier<T> unchangedVisitor) {
            Preconditions.checkNotNull(unchangedVisitor, "unchangedVisitor cannot be null");
            this.unchangedVisitor = unchangedVisitor;
            return this;
        }

        @Override
        public RemovedStageVisitorBuilder<T> visitModified(@Nonnull Supplier<T> modifiedVisitor) {
            Preconditions.checkNotNull(modifiedVisitor, "modifiedVisitor cannot be null");
            this.modifiedVisitor = modifiedVisitor;
            return this;
        }

        @Override
        public ReplacedStageVisitorBuilder<T> visitRemoved(@Nonnull Supplier<T> removedVisitor) {
            Preconditions.checkNotNull(removedVisitor, "removedVisitor cannot be null");
            this.removedVisitor = removedVisitor;
            return this;
        }

        @Override
        public ExcludedStageVisitorBuilder<T> visitReplaced(@Nonnull Supplier<T> replacedVisitor) {
            Preconditions.checkNotNull(replacedVisitor, "replacedVisitor cannot be null");
            this.replacedVisitor = replacedVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor) {
            Preconditions.checkNotNull(excludedVisitor, "excludedVisitor cannot be null");
            this.excludedVisitor = excludedVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The handler is wrapped in a new lambda instead of being stored directly, so the
            // field always holds a function this builder created.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Handlers set through this branch throw when called, and only at visit time, so a
            // visitor built this way still handles every known variant normally.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ResourceStatus' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            // The handlers are copied into locals before the anonymous visitor captures them, so
            // later calls on this builder do not change visitors it has already built.
            Supplier<T> newVisitor = this.newVisitor;
            Supplier<T> unchangedVisitor = this.unchangedVisitor;
            Supplier<T> modifiedVisitor = this.modifiedVisitor;
            Supplier<T> removedVisitor = this.removedVisitor;
            Supplier<T> replacedVisitor = this.replacedVisitor;
            Supplier<T> excludedVisitor = this.excludedVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitNew() {
                    return newVisitor.get();
                }

                @Override
                public T visitUnchanged() {
                    return unchangedVisitor.get();
                }

                @Override
                public T visitModified() {
                    return modifiedVisitor.get();
                }

                @Override
                public T visitRemoved() {
                    return removedVisitor.get();
                }

                @Override
                public T visitReplaced() {
                    return replacedVisitor.get();
                }

                @Override
                public T visitExcluded() {
                    return excludedVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The staged interfaces below each expose exactly one next step; only the unknown stage offers
     * two alternatives, a custom handler or throwing.
     */
    public interface NewStageVisitorBuilder<T> {
        /**
         * Visitor for 'new' variant of the 'ResourceStatus' union.
         */
        UnchangedStageVisitorBuilder<T> visitNew(@Nonnull Supplier<T> newVisitor);
    }

    public interface UnchangedStageVisitorBuilder<T> {
        /**
         * Visitor for 'unchanged' variant of the 'ResourceStatus' union.
         */
        ModifiedStageVisitorBuilder<T> visitUnchanged(@Nonnull Supplier<T> unchangedVisitor);
    }

    public interface ModifiedStageVisitorBuilder<T> {
        /**
         * Visitor for 'modified' variant of the 'ResourceStatus' union.
         */
        RemovedStageVisitorBuilder<T> visitModified(@Nonnull Supplier<T> modifiedVisitor);
    }

    public interface RemovedStageVisitorBuilder<T> {
        /**
         * Visitor for 'removed' variant of the 'ResourceStatus' union.
         */
        ReplacedStageVisitorBuilder<T> visitRemoved(@Nonnull Supplier<T> removedVisitor);
    }

    public interface ReplacedStageVisitorBuilder<T> {
        /**
         * Visitor for 'replaced' variant of the 'ResourceStatus' union.
         */
        ExcludedStageVisitorBuilder<T> visitReplaced(@Nonnull Supplier<T> replacedVisitor);
    }

    public interface ExcludedStageVisitorBuilder<T> {
        /**
         * Visitor for 'excluded' variant of the 'ResourceStatus' union.
         */
        UnknownStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor);
    }

    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Visitor for an unknown variant of the 'ResourceStatus' union.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Throw an exception when visiting an unknown variant of the 'ResourceStatus' union.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
