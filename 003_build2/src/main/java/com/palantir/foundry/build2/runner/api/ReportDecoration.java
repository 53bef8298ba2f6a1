/*
 * Models an open set of report kinds as a class rather than a Java enum, so unrecognised text
 * still deserializes into a value instead of failing. Each known kind is one shared constant.
 * valueOf maps upper-cased input onto those constants and wraps anything else in a fresh UNKNOWN
 * instance that keeps the upper-cased text; Jackson reads through valueOf and writes through
 * toString. accept dispatches on the Value tag to a Visitor. Visitor.builder() assembles a Visitor
 * through a chain of stage interfaces that demands a handler for every kind, plus an unknown
 * policy, before build() is reachable.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@Immutable
public final class ReportDecoration {
    /**
     * Each constant pairs its tag with the text written back to JSON. valueOf returns these same
     * objects, so known kinds compare by identity.
     */
    public static final ReportDecoration BUILD_REPORTS = new ReportDecoration(Value.BUILD_REPORTS, "BUILD_REPORTS");

    public static final ReportDecoration BUILD_GROUP_REPORTS = new ReportDecoration(Value.BUILD_GROUP_REPORTS, "BUILD_GROUP_REPORTS");

    public static final ReportDecoration JOB_REPORTS = new ReportDecoration(Value.JOB_REPORTS, "JOB_REPORTS");

    public static final ReportDecoration RUN_REPORTS = new ReportDecoration(Value.RUN_REPORTS, "RUN_REPORTS");

    public static final ReportDecoration JOB_SPECS = new ReportDecoration(Value.JOB_SPECS, "JOB_SPECS");

    /**
     * Holds only the five known constants, never UNKNOWN instances, and cannot be modified through
     * values().
     */
    private static final java.util.List<ReportDecoration> values = java.util.Collections.unmodifiableList(java.util.Arrays.asList(BUILD_REPORTS, BUILD_GROUP_REPORTS, JOB_REPORTS, RUN_REPORTS, JOB_SPECS));

    private final Value value;

    private final String string;

    private ReportDecoration(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    /**
     * Serializes as the stored text, which for unknown values is the upper-cased input, so reading
     * "foo" and writing it back yields "FOO".
     */
    @java.lang.Override
    @JsonValue
    public String toString() {
        return string;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // A known kind is equal only to itself, which is enough because valueOf never makes a
        // second copy. Two UNKNOWN instances are equal when their text matches, so valueOf("x")
        // equals valueOf("X").
        return this == other
                || (value == Value.UNKNOWN && other instanceof ReportDecoration && string.equals(((ReportDecoration) other).string));
    }

    @java.lang.Override
    public int hashCode() {
        // Hashing the text agrees with equals: a constant is equal only to itself, and equal
        // unknowns share the same text.
        return string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static ReportDecoration valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, making matching
        // case-insensitive: "run_reports" returns RUN_REPORTS.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
        case "BUILD_REPORTS":
            return BUILD_REPORTS;
        case "BUILD_GROUP_REPORTS":
            return BUILD_GROUP_REPORTS;
        case "JOB_REPORTS":
            return JOB_REPORTS;
        case "RUN_REPORTS":
            return RUN_REPORTS;
        case "JOB_SPECS":
            return JOB_SPECS;
        }
        // Every unrecognised string yields a new instance, so equals and hashCode rely on its text
        // rather than identity.
        return new ReportDecoration(Value.UNKNOWN, upperCasedValue);
    }

    /**
     * The switch reads the tag, not the text. The default branch covers UNKNOWN and passes the
     * stored text to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
        case BUILD_REPORTS:
            return visitor.visitBuildReports();
        case BUILD_GROUP_REPORTS:
            return visitor.visitBuildGroupReports();
        case JOB_REPORTS:
            return visitor.visitJobReports();
        case RUN_REPORTS:
            return visitor.visitRunReports();
        case JOB_SPECS:
            return visitor.visitJobSpecs();
        default:
            return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same shared unmodifiable list on each call.
     */
    public static java.util.List<ReportDecoration> values() {
        return values;
    }

    /**
     * Tag that accept switches on. UNKNOWN is assigned only by valueOf and never appears in
     * values().
     */
    public enum Value {
        BUILD_REPORTS,
        BUILD_GROUP_REPORTS,
        JOB_REPORTS,
        RUN_REPORTS,
        JOB_SPECS,
        /**
         * An unknown value.
         */
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitBuildReports();

        T visitBuildGroupReports();

        T visitJobReports();

        T visitRunReports();

        T visitJobSpecs();

        T visitUnknown(String unknownType);

        /**
         * Each stage type exposes only the next handler. Callers must therefore supply build
         * reports, build group reports, job reports, run reports and job specs in that order, then
         * visitUnknown or throwOnUnknown, before build() becomes available.
         */
        static <T> BuildReportsStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<>();
        }
    }

    /**
     * One object implements every stage and returns itself from each step. The stage types only
     * restrict which call comes next, while the fields fill up as the chain advances.
     */
    private static final class VisitorBuilder<T> implements BuildReportsStageVisitorBuilder<T>, BuildGroupReportsStageVisitorBuilder<T>, JobReportsStageVisitorBuilder<T>, RunReportsStageVisitorBuilder<T>, JobSpecsStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        private Supplier<T> buildReportsVisitor;

        private Supplier<T> buildGroupReportsVisitor;

        private Supplier<T> jobReportsVisitor;

        private Supplier<T> runReportsVisitor;

        private Supplier<T> jobSpecsVisitor;

        private Function<@Safe String, T> unknownVisitor;

        @java.lang.Override
        public BuildGroupReportsStageVisitorBuilder<T> visitBuildReports(@Nonnull Supplier<T> buildReportsVisitor) {
            Preconditions.checkNotNull(buildReportsVisitor, "buildReportsVisitor cannot be null");
            this.buildReportsVisitor = buildReportsVisitor;
            return this;
        }

        @java.lang.Override
        public JobReportsStageVisitorBuilder<T>  visitBuildGroupReports(
                @Nonnull Supplier<T> buildGroupReportsVisitor) {
            Preconditions.checkNotNull(buildGroupReportsVisitor, "buildGroupReportsVisitor cannot be null");
            this.buildGroupReportsVisitor = buildGroupReportsVisitor;
            return this;
        }

        @java.lang.Override
        public RunReportsStageVisitorBuilder<T> visitJobReports(@Nonnull Supplier<T> jobReportsVisitor) {
            Preconditions.checkNotNull(jobReportsVisitor, "jobReportsVisitor cannot be null");
            this.jobReportsVisitor = jobReportsVisitor;
            return this;
        }

        @java.lang.Override
        public JobSpecsStageVisitorBuilder<T> visitRunReports(@Nonnull Supplier<T> runReportsVisitor) {
            Preconditions.checkNotNull(runReportsVisitor, "runReportsVisitor cannot be null");
            this.runReportsVisitor = runReportsVisitor;
            return this;
        }

        @java.lang.Override
        public UnknownStageVisitorBuilder<T> visitJobSpecs(@Nonnull Supplier<T> jobSpecsVisitor) {
            Preconditions.checkNotNull(jobSpecsVisitor, "jobSpecsVisitor cannot be null");
            this.jobSpecsVisitor = jobSpecsVisitor;
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Either this method or throwOnUnknown fills the unknown handler, which receives the
            // stored text unchanged.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        @java.lang.Override
        public Completed_StageVisitorBuilder<T>  throwOnUnknown() {
            // Stores a handler that throws with the unknown text attached instead of returning a
            // result, so accept on an unrecognised value then fails.
            this.unknownVisitor = unknownType -> { throw new SafeIllegalArgumentException("Unknown variant of the 'ReportDecoration' union", SafeArg.of("unknownType", unknownType)); };
            return this;
        }

        @java.lang.Override
        public Visitor<T> build() {
            // Copies the handlers into locals, so the returned visitor keeps the ones set at build
            // time and never reads the builder's fields afterwards.
            Supplier<T> buildReportsVisitor = this.buildReportsVisitor;
            Supplier<T> buildGroupReportsVisitor = this.buildGroupReportsVisitor;
            Supplier<T> jobReportsVisitor = this.jobReportsVisitor;
            Supplier<T> runReportsVisitor = this.runReportsVisitor;
            Supplier<T> jobSpecsVisitor = this.jobSpecsVisitor;
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            return new Visitor<T>() {
                @java.lang.Override
                public T visitBuildReports() {
                    return buildReportsVisitor.get();
                }

                @java.lang.Override
                public T visitBuildGroupReports() {
                    return buildGroupReportsVisitor.get();
                }

                @java.lang.Override
                public T visitJobReports() {
                    return jobReportsVisitor.get();
                }

                @java.lang.Override
                public T visitRunReports() {
                    return runReportsVisitor.get();
                }

                @java.lang.Override
                public T visitJobSpecs() {
                    return jobSpecsVisitor.get();
                }

                @java.lang.Override
                public T visitUnknown(String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The stage interfaces chain through their return types, and only
     * Completed_StageVisitorBuilder offers build().
     */
    public interface BuildReportsStageVisitorBuilder<T> {
        BuildGroupReportsStageVisitorBuilder<T> visitBuildReports(@Nonnull Supplier<T> buildReportsVisitor);
    }

    public interface BuildGroupReportsStageVisitorBuilder<T> {
        JobReportsStageVisitorBuilder<T> visitBuildGroupReports(@Nonnull Supplier<T> buildGroupReportsVisitor);
    }

    public interface JobReportsStageVisitorBuilder<T> {
        RunReportsStageVisitorBuilder<T> visitJobReports(@Nonnull Supplier<T> jobReportsVisitor);
    }

    public interface RunReportsStageVisitorBuilder<T> {
        JobSpecsStageVisitorBuilder<T> visitRunReports(@Nonnull Supplier<T> runReportsVisitor);
    }

    public interface JobSpecsStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitJobSpecs(@Nonnull Supplier<T> jobSpecsVisitor);
    }

    /**
     * The only stage with two ways forward: a handler for unknown text, or the throwing policy.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * This method throws {@link SafeIllegalArgumentException} for unknown types.
         */
        Completed_StageVisitorBuilder<T>  throwOnUnknown();
    }

    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
