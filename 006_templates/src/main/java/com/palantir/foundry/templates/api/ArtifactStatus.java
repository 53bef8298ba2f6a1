/*
 * ArtifactStatus is an open enumeration: six shared constants stand for the known statuses, and
 * any other string is kept as an UNKNOWN instance rather than rejected. valueOf upper-cases
 * incoming text and maps it to a constant or a new unknown instance, while toString supplies the
 * serialized JSON form. accept dispatches on the wrapped Value to a Visitor. The staged builder
 * interfaces make callers supply handlers in a fixed order, New through Failed and then Unknown,
 * before build returns a Visitor backed by those handlers.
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
public final class ArtifactStatus {

    /**
     * Each known status exists only as one of these shared constants, because valueOf returns them
     * rather than creating new instances, so identity comparison is enough for them in equals.
     */
    public static final ArtifactStatus NEW = new ArtifactStatus(ArtifactStatus.Value.NEW, "NEW");

    public static final ArtifactStatus UNCHANGED = new ArtifactStatus(ArtifactStatus.Value.UNCHANGED, "UNCHANGED");

    public static final ArtifactStatus MODIFIED = new ArtifactStatus(ArtifactStatus.Value.MODIFIED, "MODIFIED");

    public static final ArtifactStatus REMOVED = new ArtifactStatus(ArtifactStatus.Value.REMOVED, "REMOVED");

    public static final ArtifactStatus UNSUPPORTED =
            new ArtifactStatus(ArtifactStatus.Value.UNSUPPORTED, "UNSUPPORTED");

    public static final ArtifactStatus FAILED = new ArtifactStatus(ArtifactStatus.Value.FAILED, "FAILED");

    /**
     * Holds only the six known constants, never the UNKNOWN instances made by valueOf, and is
     * wrapped unmodifiable so callers of values() cannot alter it.
     */
    private static final List<ArtifactStatus> values = Collections.unmodifiableList(Arrays.asList(
            ArtifactStatus.NEW,
            ArtifactStatus.UNCHANGED,
            ArtifactStatus.MODIFIED,
            ArtifactStatus.REMOVED,
            ArtifactStatus.UNSUPPORTED,
            ArtifactStatus.FAILED));

    /**
     * UNKNOWN for every instance created by the default branch of valueOf, and the matching known
     * Value for each constant.
     */
    private final ArtifactStatus.Value value;

    /**
     * The upper-cased text of the status; it is what toString writes to JSON and what hashCode and
     * unknown-instance equality are based on.
     */
    private final String string;

    /**
     * Private, so new instances come only from the constants above and from the unknown branch of
     * valueOf.
     */
    private ArtifactStatus(ArtifactStatus.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public ArtifactStatus.Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Known constants are equal only to themselves. Unknown instances compare by their
        // upper-cased string, so valueOf("archived") equals valueOf("Archived") because both hold
        // "ARCHIVED". An unknown instance can never carry a known name, because valueOf maps known
        // names to constants, so known and unknown instances are never equal.
        return this == other
                || (this.value == Value.UNKNOWN && other instanceof ArtifactStatus
                        && this.string.equals(((ArtifactStatus) other).string));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: identical objects share a string, and equal unknown instances
        // hold equal strings.
        return this.string.hashCode();
    }

    /**
     * Returns the appropriate {@link ArtifactStatus} for the given {@code value} if it is
     * already defined, a new instance of this type otherwise.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ArtifactStatus valueOf(@Nonnull @Safe String value) {
        // Rejects null before toUpperCase, which would otherwise throw a plain
        // NullPointerException.
        Preconditions.checkNotNull(value, "value cannot be null");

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
            case "UNSUPPORTED":
                return UNSUPPORTED;
            case "FAILED":
                return FAILED;
            default:
                // Builds a fresh instance on each call and does not add it to values, so
                // unrecognised statuses survive a round trip through JSON unchanged apart from
                // case.
                return new ArtifactStatus(ArtifactStatus.Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches to the appropriate handler method based on the type of value wrapped by this
     * instance.
     */
    public <T> T accept(ArtifactStatus.Visitor<T> visitor) {
        // Switches on the wrapped Value; UNKNOWN and the default branch both pass the stored
        // upper-cased string to the visitor.
        switch (this.value) {
            case NEW:
                return visitor.visitNew();
            case UNCHANGED:
                return visitor.visitUnchanged();
            case MODIFIED:
                return visitor.visitModified();
            case REMOVED:
                return visitor.visitRemoved();
            case UNSUPPORTED:
                return visitor.visitUnsupported();
            case FAILED:
                return visitor.visitFailed();
            case UNKNOWN:
            default:
                return visitor.visitUnknown(this.string);
        }
    }

    /**
     * Returns all known values of this enum.
     */
    public static List<ArtifactStatus> values() {
        // Returns the same unmodifiable list on every call, not a copy.
        return values;
    }

    /**
     * UNKNOWN has no matching constant; it marks instances built from unrecognised strings.
     */
    public enum Value {
        NEW,

        UNCHANGED,

        MODIFIED,

        REMOVED,

        UNSUPPORTED,

        FAILED,

        UNKNOWN
    }

    /**
     * One handler per known status, plus visitUnknown, which receives the upper-cased text of an
     * unrecognised status.
     */
    public interface Visitor<T> {
        T visitNew();

        T visitUnchanged();

        T visitModified();

        T visitRemoved();

        T visitUnsupported();

        T visitFailed();

        T visitUnknown(String unknownType);

        /**
         * Starts the staged chain at the New stage, so handlers must be given in declaration
         * order.
         */
        static <T> ArtifactStatus.NewStageVisitorBuilder<T> builder() {
            return new ArtifactStatus.VisitorBuilder<T>();
        }
    }

    /**
     * Each stage interface exposes one setter that returns the next stage, so build cannot be
     * reached until every handler has been given.
     */
    public interface NewStageVisitorBuilder<T> {
        ArtifactStatus.UnchangedStageVisitorBuilder<T> visitNew(@Nonnull Supplier<T> newVisitor);
    }

    public interface UnchangedStageVisitorBuilder<T> {
        ArtifactStatus.ModifiedStageVisitorBuilder<T> visitUnchanged(@Nonnull Supplier<T> unchangedVisitor);
    }

    public interface ModifiedStageVisitorBuilder<T> {
        ArtifactStatus.RemovedStageVisitorBuilder<T> visitModified(@Nonnull Supplier<T> modifiedVisitor);
    }

    public interface RemovedStageVisitorBuilder<T> {
        ArtifactStatus.UnsupportedStageVisitorBuilder<T> visitRemoved(@Nonnull Supplier<T> removedVisitor);
    }

    public interface UnsupportedStageVisitorBuilder<T> {
        ArtifactStatus.FailedStageVisitorBuilder<T> visitUnsupported(@Nonnull Supplier<T> unsupportedVisitor);
    }

    public interface FailedStageVisitorBuilder<T> {
        ArtifactStatus.UnknownStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor);
    }

    /**
     * The final choice is between handling unknown statuses with a function or making the built
     * visitor throw on them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        ArtifactStatus.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        ArtifactStatus.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        ArtifactStatus.Visitor<T> build();
    }

    /**
     * One mutable object implements every stage and returns itself from each setter, so the fields
     * fill in step by step as the chain proceeds.
     */
    private static final class VisitorBuilder<T>
            implements ArtifactStatus.NewStageVisitorBuilder<T>,
                    ArtifactStatus.UnchangedStageVisitorBuilder<T>,
                    ArtifactStatus.ModifiedStageVisitorBuilder<T>,
                    ArtifactStatus.RemovedStageVisitorBuilder<T>,
                    ArtifactStatus.UnsupportedStageVisitorBuilder<T>,
                    ArtifactStatus.FailedStageVisitorBuilder<T>,
                    ArtifactStatus.UnknownStageVisitorBuilder<T>,
                    ArtifactStatus.Completed_StageVisitorBuilder<T> {
        private Supplier<T> newVisitor;

        private Supplier<T> unchangedVisitor;

        private Supplier<T> modifiedVisitor;

        private Supplier<T> removedVisitor;

        private Supplier<T> unsupportedVisitor;

        private Supplier<T> failedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public ArtifactStatus.UnchangedStageVisitorBuilder<T> visitNew(@Nonnull Supplier<T> newVisitor) {
            // Each setter rejects a null handler up front, so the built visitor never dereferences
            // a null supplier.
            Preconditions.checkNotNull(newVisitor, "newVisitor cannot be null");
            this.newVisitor = newVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.ModifiedStageVisitorBuilder<T> visitUnchanged(@Nonnull Supplier<T> unchangedVisitor) {
            Preconditions.checkNotNull(unchangedVisitor, "unchangedVisitor cannot be null");
            this.unchangedVisitor = unchangedVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.RemovedStageVisitorBuilder<T> visitModified(@Nonnull Supplier<T> modifiedVisitor) {
            Preconditions.checkNotNull(modifiedVisitor, "modifiedVisitor cannot be null");
            this.modifiedVisitor = modifiedVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.UnsupportedStageVisitorBuilder<T> visitRemoved(@Nonnull Supplier<T> removedVisitor) {
            Preconditions.checkNotNull(removedVisitor, "removedVisitor cannot be null");
            this.removedVisitor = removedVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.FailedStageVisitorBuilder<T> visitUnsupported(
                @Nonnull Supplier<T> unsupportedVisitor) {
            Preconditions.checkNotNull(unsupportedVisitor, "unsupportedVisitor cannot be null");
            this.unsupportedVisitor = unsupportedVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.UnknownStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor) {
            Preconditions.checkNotNull(failedVisitor, "failedVisitor cannot be null");
            this.failedVisitor = failedVisitor;
            return this;
        }

        @Override
        public ArtifactStatus.Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a lambda that simply delegates to it, so applying the
            // handler passes the unknown string straight through.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public ArtifactStatus.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The resulting visitor throws SafeIllegalArgumentException from accept whenever the
            // status is UNKNOWN, and carries the unrecognised string as a safe argument.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'ArtifactStatus' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public ArtifactStatus.Visitor<T> build() {
            // Copies the handlers into locals so the returned visitor captures the handlers
            // current at build time, and later setter calls on the same builder do not affect a
            // visitor already built.
            Supplier<T> newVisitor = this.newVisitor;
            Supplier<T> unchangedVisitor = this.unchangedVisitor;
            Supplier<T> modifiedVisitor = this.modifiedVisitor;
            Supplier<T> removedVisitor = this.removedVisitor;
            Supplier<T> unsupportedVisitor = this.unsupportedVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method of the anonymous visitor only forwards to the captured handler, so its
            // result and any exception come from that handler.
            return new ArtifactStatus.Visitor<T>() {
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
                public T visitUnsupported() {
                    return unsupportedVisitor.get();
                }

                @Override
                public T visitFailed() {
                    return failedVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    // Receives the string from accept, which is already upper-cased by valueOf.
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
