/*
 * Models a deployment status as seven shared constants plus an open unknown case, so an
 * unrecognized status string still parses instead of failing. valueOf upper-cases its input and
 * maps it to a matching constant or wraps it as UNKNOWN; toString returns that string, and Jackson
 * writes it as the JSON value. Callers can branch with a switch on get(), or through accept with a
 * Visitor. A staged builder assembles the Visitor by requiring one handler per known case in
 * declaration order, then a choice for unknowns.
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
public final class DeployStatus {
    public static final DeployStatus DELETED = new DeployStatus(Value.DELETED, "DELETED");

    public static final DeployStatus DELETE_FAILED = new DeployStatus(Value.DELETE_FAILED, "DELETE_FAILED");

    public static final DeployStatus EXCLUDED = new DeployStatus(Value.EXCLUDED, "EXCLUDED");

    public static final DeployStatus FAILED = new DeployStatus(Value.FAILED, "FAILED");

    public static final DeployStatus SKIPPED = new DeployStatus(Value.SKIPPED, "SKIPPED");

    public static final DeployStatus SUCCESS = new DeployStatus(Value.SUCCESS, "SUCCESS");

    public static final DeployStatus WARN = new DeployStatus(Value.WARN, "WARN");

    /**
     * Set to UNKNOWN for any string outside the seven known names; string then holds the
     * upper-cased text, for example "PENDING".
     */
    private final Value value;

    private final String string;

    /**
     * This list holds only the seven known constants; UNKNOWN instances are never added.
     */
    private static final List<DeployStatus> values = Collections.unmodifiableList(Arrays.asList(
            DELETED,
            DELETE_FAILED,
            EXCLUDED,
            FAILED,
            SKIPPED,
            SUCCESS,
            WARN
    ));

    private DeployStatus(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A known constant equals only itself, which suffices because valueOf always returns the
        // shared instance for a known name. Two UNKNOWN instances are equal when their upper-cased
        // strings match, so valueOf("pending") equals valueOf("PENDING"). hashCode uses the same
        // string, which keeps it consistent with equals.
        return this == other
                || (value == Value.UNKNOWN
                        && other instanceof DeployStatus
                        && string.equals(((DeployStatus) other).string));
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static DeployStatus valueOf(@Nonnull @Safe String value) {
        // Null input fails here, before upper-casing.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the mapping independent of the default locale. For example, "success"
        // returns the SUCCESS singleton, while "Pending" creates a new UNKNOWN instance holding
        // "PENDING" on every call.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DELETED":
                return DELETED;

            case "DELETE_FAILED":
                return DELETE_FAILED;

            case "EXCLUDED":
                return EXCLUDED;

            case "FAILED":
                return FAILED;

            case "SKIPPED":
                return SKIPPED;

            case "SUCCESS":
                return SUCCESS;

            case "WARN":
                return WARN;

            default:
                return new DeployStatus(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatch follows the Value tag. The UNKNOWN case passes the upper-cased string to
     * visitUnknown, so handlers never see the caller's original casing.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case DELETED:
                return visitor.visitDeleted();

            case DELETE_FAILED:
                return visitor.visitDeleteFailed();

            case EXCLUDED:
                return visitor.visitExcluded();

            case FAILED:
                return visitor.visitFailed();

            case SKIPPED:
                return visitor.visitSkipped();

            case SUCCESS:
                return visitor.visitSuccess();

            case WARN:
                return visitor.visitWarn();

            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the unmodifiable list, so callers cannot add to or reorder it.
     */
    public static List<DeployStatus> values() {
        return values;
    }

    public interface Visitor<T> {
        T visitDeleted();

        T visitDeleteFailed();

        T visitExcluded();

        T visitFailed();

        T visitSkipped();

        T visitSuccess();

        T visitWarn();

        T visitUnknown(String unknownValue);

        /**
         * The chain runs deleted, deleteFailed, excluded, failed, skipped, success, warn, then
         * either visitUnknown or throwOnUnknown, then build. Each step's return type exposes only
         * the next step, so a chain that omits a case does not compile.
         */
        static <T> DeletedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * UNKNOWN is not one of the published constants; it tags any status parsed from an
     * unrecognized string.
     */
    public enum Value {
        DELETED,

        DELETE_FAILED,

        EXCLUDED,

        FAILED,

        SKIPPED,

        SUCCESS,

        WARN,

        UNKNOWN
    }

    /**
     * One mutable object plays every stage and returns itself typed as the next stage, so the
     * order is enforced only at compile time.
     */
    private static final class VisitorBuilder<T> implements DeletedStageVisitorBuilder<T>, DeleteFailedStageVisitorBuilder<T>, ExcludedStageVisitorBuilder<T>, FailedStageVisitorBuilder<T>, SkippedStageVisitorBuilder<T>, SuccessStageVisitorBuilder<T>, WarnStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> deletedVisitor;

        private Supplier<T> deleteFailedVisitor;

        private Supplier<T> excludedVisitor;

        private Supplier<T> failedVisitor;

        private Supplier<T> skippedVisitor;

        private Supplier<T> successVisitor;

        private Supplier<T> warnVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public DeleteFailedStageVisitorBuilder<T> visitDeleted(@Nonnull Supplier<T> deletedVisitor) {
            Preconditions.checkNotNull(deletedVisitor, "deletedVisitor cannot be null");
            this.deletedVisitor = deletedVisitor;
            return this;
        }

        @Override
        public ExcludedStageVisitorBuilder<T> visitDeleteFailed(@Nonnull Supplier<T> deleteFailedVisitor) {
            Preconditions.checkNotNull(deleteFailedVisitor, "deleteFailedVisitor cannot be null");
            this.deleteFailedVisitor = deleteFailedVisitor;
            return this;
        }

        @Override
        public FailedStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> excludedVisitor) {
            Preconditions.checkNotNull(excludedVisitor, "excludedVisitor cannot be null");
            this.excludedVisitor = excludedVisitor;
            return this;
        }

        @Override
        public SkippedStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor) {
            Preconditions.checkNotNull(failedVisitor, "failedVisitor cannot be null");
            this.failedVisitor = failedVisitor;
            return this;
        }

        @Override
        public SuccessStageVisitorBuilder<T> visitSkipped(@Nonnull Supplier<T> skippedVisitor) {
            Preconditions.checkNotNull(skippedVisitor, "skippedVisitor cannot be null");
            this.skippedVisitor = skippedVisitor;
            return this;
        }

        @Override
        public WarnStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor) {
            Preconditions.checkNotNull(successVisitor, "successVisitor cannot be null");
            this.successVisitor = successVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitWarn(@Nonnull Supplier<T> warnVisitor) {
            Preconditions.checkNotNull(warnVisitor, "warnVisitor cannot be null");
            this.warnVisitor = warnVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = (unknownValue) -> unknownVisitor.apply(unknownValue);
            return this;
        }

        /**
         * The exception is thrown when an unknown status is visited, not when the visitor is
         * built. It carries the unknown string as a safe argument.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = (unknownValue) -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'DeployStatus' union", SafeArg.of("unknownType", unknownValue));
            };
            return this;
        }

        /**
         * The handlers are copied into locals so the returned visitor keeps the ones set so far,
         * even if this builder's fields are reassigned later.
         */
        @Override
        public Visitor<T> build() {
            Supplier<T> deletedVisitor = this.deletedVisitor;
            Supplier<T> deleteFailedVisitor = this.deleteFailedVisitor;
            Supplier<T> excludedVisitor = this.excludedVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Supplier<T> skippedVisitor = this.skippedVisitor;
            Supplier<T> successVisitor = this.successVisitor;
            Supplier<T> warnVisitor = this.warnVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitDeleted() {
                    return deletedVisitor.get();
                }

                @Override
                public T visitDeleteFailed() {
                    return deleteFailedVisitor.get();
                }

                @Override
                public T visitExcluded() {
                    return excludedVisitor.get();
                }

                @Override
                public T visitFailed() {
                    return failedVisitor.get();
                }

                @Override
                public T visitSkipped() {
                    return skippedVisitor.get();
                }

                @Override
                public T visitSuccess() {
                    return successVisitor.get();
                }

                @Override
                public T visitWarn() {
                    return warnVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownValue) {
                    return unknownVisitor.apply(unknownValue);
                }
            };
        }
    }

    /**
     * Each stage interface exposes a single handler setter whose return type is the next stage;
     * only the unknown stage offers a second option.
     */
    public interface DeletedStageVisitorBuilder<T> {
        DeleteFailedStageVisitorBuilder<T> visitDeleted(@Nonnull Supplier<T> value);
    }

    public interface DeleteFailedStageVisitorBuilder<T> {
        ExcludedStageVisitorBuilder<T> visitDeleteFailed(@Nonnull Supplier<T> value);
    }

    public interface ExcludedStageVisitorBuilder<T> {
        FailedStageVisitorBuilder<T> visitExcluded(@Nonnull Supplier<T> value);
    }

    public interface FailedStageVisitorBuilder<T> {
        SkippedStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> value);
    }

    public interface SkippedStageVisitorBuilder<T> {
        SuccessStageVisitorBuilder<T> visitSkipped(@Nonnull Supplier<T> value);
    }

    public interface SuccessStageVisitorBuilder<T> {
        WarnStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> value);
    }

    public interface WarnStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitWarn(@Nonnull Supplier<T> value);
    }

    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> value);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * build is reachable only after every case has a handler, so the visitor's methods never call
     * a handler that was never set.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
