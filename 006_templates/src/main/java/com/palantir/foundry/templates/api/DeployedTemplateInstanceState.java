/*
 * Represents a deployment state as an open set: six known states are shared singleton constants,
 * and any other string becomes a separate UNKNOWN instance that keeps its upper-cased text.
 * Parsing goes through valueOf, which Jackson also uses for JSON strings, and toString gives the
 * JSON form. Callers branch on a state either with get() and a switch on Value, or with accept and
 * a Visitor. The staged builder below assembles a Visitor from lambdas: it requires one handler
 * for each known state in a fixed order, then a choice of what to do with unknown states.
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
public final class DeployedTemplateInstanceState {
    /**
     * Returns the stored name. For a parsed unknown value this is the input after upper-casing, so
     * "custom" serializes back as "CUSTOM".
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * Known states are compared by identity alone, which works because the constants and valueOf
     * are the only source of known instances. Two UNKNOWN instances are equal when their strings
     * match, e.g. valueOf("foo") equals valueOf("FOO") because both hold "FOO".
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (value == Value.UNKNOWN && other instanceof DeployedTemplateInstanceState
                        && ((DeployedTemplateInstanceState) other).string.equals(string));
    }

    /**
     * Hashes the string, so equal UNKNOWN instances, which share a string, get the same hash.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Matching ignores case, so "success" returns the SUCCESS constant itself. Unmatched text
     * yields a fresh UNKNOWN instance on every call instead of an error. A null argument throws
     * before any work is done.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DeployedTemplateInstanceState valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the result independent of the JVM default locale, under which some
        // letters such as "i" would upper-case differently and then fail to match.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "DELETE_FAILED":
                return DELETE_FAILED;
            case "FAILED":
                return FAILED;
            case "IN_PROGRESS":
                return IN_PROGRESS;
            case "QUEUED":
                return QUEUED;
            case "SCHEDULED_FOR_RETRY":
                return SCHEDULED_FOR_RETRY;
            case "SUCCESS":
                return SUCCESS;
            default:
                return new DeployedTemplateInstanceState(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the Value tag. UNKNOWN falls through to default, which passes the stored
     * string so the handler can see the unrecognized name. The result is whatever the chosen
     * handler returns.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case DELETE_FAILED:
                return visitor.visitDeleteFailed();
            case FAILED:
                return visitor.visitFailed();
            case IN_PROGRESS:
                return visitor.visitInProgress();
            case QUEUED:
                return visitor.visitQueued();
            case SCHEDULED_FOR_RETRY:
                return visitor.visitScheduledForRetry();
            case SUCCESS:
                return visitor.visitSuccess();
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Each known state has exactly one instance, and equals depends on that.
     */
    public static final DeployedTemplateInstanceState DELETE_FAILED =
            new DeployedTemplateInstanceState(Value.DELETE_FAILED, "DELETE_FAILED");

    public static final DeployedTemplateInstanceState FAILED =
            new DeployedTemplateInstanceState(Value.FAILED, "FAILED");

    public static final DeployedTemplateInstanceState IN_PROGRESS =
            new DeployedTemplateInstanceState(Value.IN_PROGRESS, "IN_PROGRESS");

    public static final DeployedTemplateInstanceState QUEUED =
            new DeployedTemplateInstanceState(Value.QUEUED, "QUEUED");

    public static final DeployedTemplateInstanceState SCHEDULED_FOR_RETRY =
            new DeployedTemplateInstanceState(Value.SCHEDULED_FOR_RETRY, "SCHEDULED_FOR_RETRY");

    public static final DeployedTemplateInstanceState SUCCESS =
            new DeployedTemplateInstanceState(Value.SUCCESS, "SUCCESS");

    /**
     * Tag read by accept and get(); it is UNKNOWN for any text that valueOf did not recognize.
     */
    private final DeployedTemplateInstanceState.Value value;

    /**
     * Wire name, upper-case when created through valueOf. It is the basis of toString, of
     * hashCode, and of equals for unknown states.
     */
    private final String string;

    /**
     * Private, so the six constants and valueOf are the only ways to obtain an instance.
     */
    private DeployedTemplateInstanceState(DeployedTemplateInstanceState.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Lets callers switch on the enum. All unrecognized inputs collapse to UNKNOWN here, and their
     * text stays reachable only through toString.
     */
    public DeployedTemplateInstanceState.Value get() {
        return value;
    }

    /**
     * Lists only the six known constants, never UNKNOWN instances, and the list cannot be
     * modified.
     */
    public static List<DeployedTemplateInstanceState> values() {
        return values;
    }

    /**
     * Must stay below the constants. Static fields initialize from top to bottom, so if this were
     * placed above them the list would capture nulls.
     */
    private static final List<DeployedTemplateInstanceState> values = Collections.unmodifiableList(Arrays.asList(
            DELETE_FAILED, FAILED, IN_PROGRESS, QUEUED, SCHEDULED_FOR_RETRY, SUCCESS));

    public enum Value {
        DELETE_FAILED,

        FAILED,

        IN_PROGRESS,

        QUEUED,

        SCHEDULED_FOR_RETRY,

        SUCCESS,

        UNKNOWN
    }

    /**
     * One handler per known state, plus visitUnknown, which receives the unrecognized upper-cased
     * name.
     */
    public interface Visitor<T> {
        T visitDeleteFailed();

        T visitFailed();

        T visitInProgress();

        T visitQueued();

        T visitScheduledForRetry();

        T visitSuccess();

        T visitUnknown(String unknownType);

        /**
         * Entry to the staged builder, which starts with the DELETE_FAILED handler.
         */
        static <T> DeleteFailedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * Each stage interface has one method whose return type is the next stage. The compiler
     * therefore forces handlers in the order DELETE_FAILED, FAILED, IN_PROGRESS, QUEUED,
     * SCHEDULED_FOR_RETRY, SUCCESS, then the unknown choice, before build can be reached.
     */
    public interface DeleteFailedStageVisitorBuilder<T> {
        FailedStageVisitorBuilder<T> visitDeleteFailed(@Nonnull Supplier<T> deleteFailedVisitor);
    }

    public interface FailedStageVisitorBuilder<T> {
        InProgressStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor);
    }

    public interface InProgressStageVisitorBuilder<T> {
        QueuedStageVisitorBuilder<T> visitInProgress(@Nonnull Supplier<T> inProgressVisitor);
    }

    public interface QueuedStageVisitorBuilder<T> {
        ScheduledForRetryStageVisitorBuilder<T> visitQueued(@Nonnull Supplier<T> queuedVisitor);
    }

    public interface ScheduledForRetryStageVisitorBuilder<T> {
        SuccessStageVisitorBuilder<T> visitScheduledForRetry(@Nonnull Supplier<T> scheduledForRetryVisitor);
    }

    public interface SuccessStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor);
    }

    /**
     * Final choice: either handle unknown names with a function, or make the built visitor throw
     * when it meets one.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * A single mutable object implements every stage and returns itself from each step, so only
     * the stage types decide which call comes next.
     */
    private static final class VisitorBuilder<T>
            implements DeleteFailedStageVisitorBuilder<T>,
                    FailedStageVisitorBuilder<T>,
                    InProgressStageVisitorBuilder<T>,
                    QueuedStageVisitorBuilder<T>,
                    ScheduledForRetryStageVisitorBuilder<T>,
                    SuccessStageVisitorBuilder<T>,
                    UnknownStageVisitorBuilder<T>,
                    Completed_StageVisitorBuilder<T> {
        @Override
        public FailedStageVisitorBuilder<T> visitDeleteFailed(@Nonnull Supplier<T> deleteFailedVisitor) {
            // Null handlers are rejected here, at build time, rather than when the visitor is
            // later invoked.
            Preconditions.checkNotNull(deleteFailedVisitor, "deleteFailedVisitor cannot be null");
            this.deleteFailedVisitor = deleteFailedVisitor;
            return this;
        }

        @Override
        public InProgressStageVisitorBuilder<T> visitFailed(@Nonnull Supplier<T> failedVisitor) {
            Preconditions.checkNotNull(failedVisitor, "failedVisitor cannot be null");
            this.failedVisitor = failedVisitor;
            return this;
        }

        @Override
        public QueuedStageVisitorBuilder<T> visitInProgress(@Nonnull Supplier<T> inProgressVisitor) {
            Preconditions.checkNotNull(inProgressVisitor, "inProgressVisitor cannot be null");
            this.inProgressVisitor = inProgressVisitor;
            return this;
        }

        @Override
        public ScheduledForRetryStageVisitorBuilder<T> visitQueued(@Nonnull Supplier<T> queuedVisitor) {
            Preconditions.checkNotNull(queuedVisitor, "queuedVisitor cannot be null");
            this.queuedVisitor = queuedVisitor;
            return this;
        }

        @Override
        public SuccessStageVisitorBuilder<T> visitScheduledForRetry(@Nonnull Supplier<T> scheduledForRetryVisitor) {
            Preconditions.checkNotNull(scheduledForRetryVisitor, "scheduledForRetryVisitor cannot be null");
            this.scheduledForRetryVisitor = scheduledForRetryVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitSuccess(@Nonnull Supplier<T> successVisitor) {
            Preconditions.checkNotNull(successVisitor, "successVisitor cannot be null");
            this.successVisitor = successVisitor;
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
            // The built visitor throws SafeIllegalArgumentException, carrying the unknown name as
            // a safe argument, for every unknown state it visits. Known states are not affected.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'DeployedTemplateInstanceState' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            Supplier<T> deleteFailedVisitor = this.deleteFailedVisitor;
            Supplier<T> failedVisitor = this.failedVisitor;
            Supplier<T> inProgressVisitor = this.inProgressVisitor;
            Supplier<T> queuedVisitor = this.queuedVisitor;
            Supplier<T> scheduledForRetryVisitor = this.scheduledForRetryVisitor;
            Supplier<T> successVisitor = this.successVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @Override
                public T visitDeleteFailed() {
                    return deleteFailedVisitor.get();
                }

                @Override
                public T visitFailed() {
                    return failedVisitor.get();
                }

                @Override
                public T visitInProgress() {
                    return inProgressVisitor.get();
                }

                @Override
                public T visitQueued() {
                    return queuedVisitor.get();
                }

                @Override
                public T visitScheduledForRetry() {
                    return scheduledForRetryVisitor.get();
                }

                @Override
                public T visitSuccess() {
                    return successVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }

        /**
         * Each handler field stays null until its stage method sets it. unknownVisitor is set by
         * visitUnknown or by throwOnUnknown, whichever runs last.
         */
        private Supplier<T> deleteFailedVisitor;

        private Supplier<T> failedVisitor;

        private Supplier<T> inProgressVisitor;

        private Supplier<T> queuedVisitor;

        private Supplier<T> scheduledForRetryVisitor;

        private Supplier<T> successVisitor;

        private Function<@Safe String, T> unknownVisitor;
    }
}
