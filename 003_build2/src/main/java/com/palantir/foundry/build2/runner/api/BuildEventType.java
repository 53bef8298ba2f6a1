/*
 * Models an open set of build event kinds as a string-backed value rather than a Java enum, so
 * names not listed here still deserialize instead of failing. Six shared constants cover the known
 * names. valueOf maps any other input to a fresh instance tagged Value.UNKNOWN that keeps the
 * uppercased text. Jackson reads values through valueOf and writes them through toString. Callers
 * branch either by switching on get() or through accept with a Visitor. A staged builder assembles
 * that visitor and forces every case, including the unknown one, to be supplied in a fixed order
 * before build() becomes reachable.
 */
package com.palantir.foundry.build2.runner.api;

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
public final class BuildEventType {
    /**
     * Shared singletons; because valueOf always returns these for known names, the known kinds can
     * be compared by reference.
     */
    public static final BuildEventType BUILD_STARTED =
            new BuildEventType(Value.BUILD_STARTED, "BUILD_STARTED");

    public static final BuildEventType BUILD_FINISHED =
            new BuildEventType(Value.BUILD_FINISHED, "BUILD_FINISHED");

    public static final BuildEventType BUILD_DELETED =
            new BuildEventType(Value.BUILD_DELETED, "BUILD_DELETED");

    public static final BuildEventType JOB_CREATED =
            new BuildEventType(Value.JOB_CREATED, "JOB_CREATED");

    public static final BuildEventType JOB_STATUS_CHANGED =
            new BuildEventType(Value.JOB_STATUS_CHANGED, "JOB_STATUS_CHANGED");

    public static final BuildEventType JOB_DELETED =
            new BuildEventType(Value.JOB_DELETED, "JOB_DELETED");

    /**
     * Holds only the six known constants in declaration order; the list is unmodifiable and never
     * contains UNKNOWN instances.
     */
    private static final List<BuildEventType> values = Collections.unmodifiableList(Arrays.asList(
            BUILD_STARTED,
            BUILD_FINISHED,
            BUILD_DELETED,
            JOB_CREATED,
            JOB_STATUS_CHANGED,
            JOB_DELETED));

    private final BuildEventType.Value value;

    private final String string;

    /**
     * Private, so the only way to get new instances is valueOf's unknown branch, alongside the
     * constants above.
     */
    private BuildEventType(BuildEventType.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns a {@link Value} constant that can be used for exhaustive switching.
     * If this instance represents a type not defined in conjure, {@code Value.UNKNOWN} will be returned.
     *
     * @see #accept(Visitor)
     * @see #toString()
     */
    public BuildEventType.Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // Known constants are equal only to themselves, already handled by the identity check.
        // Unknown instances fall through to a string comparison, so two separate valueOf("FOO")
        // results are equal.
        if (this.value != Value.UNKNOWN || !(other instanceof BuildEventType)) {
            return false;
        }
        return this.string.equals(((BuildEventType) other).string);
    }

    @Override
    public int hashCode() {
        // Hashing on the string stays consistent with equals, because equal unknown instances
        // always have equal strings.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static BuildEventType valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        switch (value.toUpperCase(Locale.ROOT)) {
            case "BUILD_STARTED":
                return BUILD_STARTED;
            case "BUILD_FINISHED":
                return BUILD_FINISHED;
            case "BUILD_DELETED":
                return BUILD_DELETED;
            case "JOB_CREATED":
                return JOB_CREATED;
            case "JOB_STATUS_CHANGED":
                return JOB_STATUS_CHANGED;
            case "JOB_DELETED":
                return JOB_DELETED;
        }
        // For example, "queued" yields a new instance with Value.UNKNOWN whose toString is
        // "QUEUED"; the text is stored in upper case, so round-tripping through JSON normalizes
        // the case.
        return new BuildEventType(Value.UNKNOWN, value.toUpperCase(Locale.ROOT));
    }

    /**
     * Calls the visitor method matching this value; unknown values go to {@link Visitor#visitUnknown(String)}.
     */
    public <T> T accept(Visitor<T> visitor) {
        // Dispatches on the Value tag; UNKNOWN matches no case and falls through to visitUnknown
        // with the stored string.
        switch (value) {
            case BUILD_STARTED:
                return visitor.visitBuildStarted();
            case BUILD_FINISHED:
                return visitor.visitBuildFinished();
            case BUILD_DELETED:
                return visitor.visitBuildDeleted();
            case JOB_CREATED:
                return visitor.visitJobCreated();
            case JOB_STATUS_CHANGED:
                return visitor.visitJobStatusChanged();
            case JOB_DELETED:
                return visitor.visitJobDeleted();
        }
        return visitor.visitUnknown(string);
    }

    /**
     * Returns the shared unmodifiable list; adding to it throws.
     */
    public static List<BuildEventType> values() {
        return values;
    }

    /**
     * UNKNOWN has no matching public constant; it tags every instance made for an unrecognized
     * name.
     */
    public static enum Value {
        BUILD_STARTED, BUILD_FINISHED, BUILD_DELETED, JOB_CREATED, JOB_STATUS_CHANGED, JOB_DELETED, UNKNOWN;
    }

    public interface Visitor<T> {
        T visitBuildStarted();

        T visitBuildFinished();

        T visitBuildDeleted();

        T visitJobCreated();

        T visitJobStatusChanged();

        T visitJobDeleted();

        /**
         * This type has not yet been defined in conjure.
         */
        T visitUnknown(String unknownType);

        /**
         * Entry point of the staged builder; each stage's return type exposes only the next
         * setter, so cases must be given in this order and none can be skipped.
         */
        static <T> BuildStartedStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * Each stage interface has exactly one method that returns the next stage; the chain ends at
     * Completed_StageVisitorBuilder, the only stage that exposes build().
     */
    public interface BuildStartedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code buildStarted} case.
         */
        BuildFinishedStageVisitorBuilder<T> visitBuildStarted(@Nonnull Supplier<T> buildStartedVisitor);
    }

    public interface BuildFinishedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code buildFinished} case.
         */
        BuildDeletedStageVisitorBuilder<T> visitBuildFinished(@Nonnull Supplier<T> buildFinishedVisitor);
    }

    public interface BuildDeletedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code buildDeleted} case.
         */
        JobCreatedStageVisitorBuilder<T> visitBuildDeleted(@Nonnull Supplier<T> buildDeletedVisitor);
    }

    public interface JobCreatedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code jobCreated} case.
         */
        JobStatusChangedStageVisitorBuilder<T> visitJobCreated(@Nonnull Supplier<T> jobCreatedVisitor);
    }

    public interface JobStatusChangedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code jobStatusChanged} case.
         */
        JobDeletedStageVisitorBuilder<T> visitJobStatusChanged(@Nonnull Supplier<T> jobStatusChangedVisitor);
    }

    public interface JobDeletedStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for the {@code jobDeleted} case.
         */
        UnknownStageVisitorBuilder<T> visitJobDeleted(@Nonnull Supplier<T> jobDeletedVisitor);
    }

    /**
     * The final stage offers two choices: handle unknown names with a function, or throw on them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * Specifies the visitor for when an unknown type is encountered.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * WARNING: this will cause a {@link SafeIllegalArgumentException} to be thrown when
         * unknown types are encountered.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * A single mutable object implements every stage and returns itself at each step; the stage
     * interfaces only limit which method the caller can see next.
     */
    private static final class VisitorBuilder<T>
            implements BuildStartedStageVisitorBuilder<T>,
            BuildFinishedStageVisitorBuilder<T>,
            BuildDeletedStageVisitorBuilder<T>,
            JobCreatedStageVisitorBuilder<T>,
            JobStatusChangedStageVisitorBuilder<T>,
            JobDeletedStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {
        private Supplier<T> buildStartedVisitor;

        private Supplier<T> buildFinishedVisitor;

        private Supplier<T> buildDeletedVisitor;

        private Supplier<T> jobCreatedVisitor;

        private Supplier<T> jobStatusChangedVisitor;

        private Supplier<T> jobDeletedVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @Override
        public BuildFinishedStageVisitorBuilder<T> visitBuildStarted(@Nonnull Supplier<T> buildStartedVisitor) {
            this.buildStartedVisitor = Preconditions.checkNotNull(buildStartedVisitor,
                    "buildStartedVisitor cannot be null");
            return this;
        }

        @Override
        public BuildDeletedStageVisitorBuilder<T> visitBuildFinished(@Nonnull Supplier<T> buildFinishedVisitor) {
            this.buildFinishedVisitor = Preconditions.checkNotNull(buildFinishedVisitor,
                    "buildFinishedVisitor cannot be null");
            return this;
        }

        @Override
        public JobCreatedStageVisitorBuilder<T> visitBuildDeleted(@Nonnull Supplier<T> buildDeletedVisitor) {
            this.buildDeletedVisitor = Preconditions.checkNotNull(buildDeletedVisitor,
                    "buildDeletedVisitor cannot be null");
            return this;
        }

        @Override
        public JobStatusChangedStageVisitorBuilder<T> visitJobCreated(@Nonnull Supplier<T> jobCreatedVisitor) {
            this.jobCreatedVisitor = Preconditions.checkNotNull(jobCreatedVisitor,
                    "jobCreatedVisitor cannot be null");
            return this;
        }

        @Override
        public JobDeletedStageVisitorBuilder<T> visitJobStatusChanged(@Nonnull Supplier<T> jobStatusChangedVisitor) {
            this.jobStatusChangedVisitor = Preconditions.checkNotNull(jobStatusChangedVisitor,
                    "jobStatusChangedVisitor cannot be null");
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitJobDeleted(@Nonnull Supplier<T> jobDeletedVisitor) {
            this.jobDeletedVisitor = Preconditions.checkNotNull(jobDeletedVisitor,
                    "jobDeletedVisitor cannot be null");
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // The caller's function is wrapped in a new lambda rather than stored directly, after
            // the null check above.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The thrown exception carries the unrecognized name as a safe argument, so it can
            // appear in logs.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException(
                        "Unknown variant of the 'BuildEventType' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {

            // Each field is copied into a final local that the anonymous visitor captures, so
            // later calls on this builder do not change a visitor that was already built.
            final Supplier<T> buildStartedVisitor = this.buildStartedVisitor;

            final Supplier<T> buildFinishedVisitor = this.buildFinishedVisitor;

            final Supplier<T> buildDeletedVisitor = this.buildDeletedVisitor;

            final Supplier<T> jobCreatedVisitor = this.jobCreatedVisitor;

            final Supplier<T> jobStatusChangedVisitor = this.jobStatusChangedVisitor;

            final Supplier<T> jobDeletedVisitor = this.jobDeletedVisitor;

            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method just calls the matching supplier or function; the staged order ensures
            // that every one was set with a non-null value before build() could be called.
            return new Visitor<T>() {
                @Override
                public T visitBuildStarted() {
                    return buildStartedVisitor.get();
                }

                @Override
                public T visitBuildFinished() {
                    return buildFinishedVisitor.get();
                }

                @Override
                public T visitBuildDeleted() {
                    return buildDeletedVisitor.get();
                }

                @Override
                public T visitJobCreated() {
                    return jobCreatedVisitor.get();
                }

                @Override
                public T visitJobStatusChanged() {
                    return jobStatusChangedVisitor.get();
                }

                @Override
                public T visitJobDeleted() {
                    return jobDeletedVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
