/*
 * A string-backed, enum-like value for the kinds of build-info audit events that also carries
 * values it does not recognise instead of rejecting them. Eight shared constants each pair a Value
 * with the same-named string. valueOf maps incoming text, case-insensitively, to one of those
 * constants or else to a fresh UNKNOWN instance, and toString writes the stored string back out
 * for JSON. accept switches on the Value to call one method of a Visitor. The staged
 * VisitorBuilder forces a caller to supply every handler, in a fixed order, before build is
 * reachable.
 */
package com.palantir.foundry.build2.runner.audit;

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

/**
 * The types of events worth auditing relating to querying for information about builds and jobs.
 */
@SuppressWarnings("ImmutablesStyle")
@Safe
@Immutable
public final class BuildInfoAuditEvent {
    /**
     * Each known kind is a single shared instance, and valueOf returns these same objects, so
     * known values compare by identity.
     */
    public static final BuildInfoAuditEvent GET_BUILD_GROUP_REPORTS = new BuildInfoAuditEvent(
            Value.GET_BUILD_GROUP_REPORTS, "GET_BUILD_GROUP_REPORTS");
    public static final BuildInfoAuditEvent GET_BUILD_REPORTS = new BuildInfoAuditEvent(
            Value.GET_BUILD_REPORTS, "GET_BUILD_REPORTS");
    public static final BuildInfoAuditEvent GET_DECORATED_BUILD_REPORTS = new BuildInfoAuditEvent(
            Value.GET_DECORATED_BUILD_REPORTS, "GET_DECORATED_BUILD_REPORTS");
    public static final BuildInfoAuditEvent GET_JOB_REPORTS = new BuildInfoAuditEvent(
            Value.GET_JOB_REPORTS, "GET_JOB_REPORTS");
    public static final BuildInfoAuditEvent GET_DECORATED_JOB_REPORTS = new BuildInfoAuditEvent(
            Value.GET_DECORATED_JOB_REPORTS, "GET_DECORATED_JOB_REPORTS");
    public static final BuildInfoAuditEvent GET_JOB_QUEUES = new BuildInfoAuditEvent(
            Value.GET_JOB_QUEUES, "GET_JOB_QUEUES");
    public static final BuildInfoAuditEvent GET_RUN_REPORT = new BuildInfoAuditEvent(
            Value.GET_RUN_REPORT, "GET_RUN_REPORT");
    public static final BuildInfoAuditEvent GET_RUN_REPORTS = new BuildInfoAuditEvent(
            Value.GET_RUN_REPORTS, "GET_RUN_REPORTS");

    /**
     * Static fields initialise in textual order, so this list must stay below the constants or it
     * would capture nulls. It holds only the eight known kinds in declaration order and never any
     * UNKNOWN instance.
     */
    private static final List<BuildInfoAuditEvent> values = Collections.unmodifiableList(Arrays.asList(new BuildInfoAuditEvent[] {
            GET_BUILD_GROUP_REPORTS,
            GET_BUILD_REPORTS,
            GET_DECORATED_BUILD_REPORTS,
            GET_JOB_REPORTS,
            GET_DECORATED_JOB_REPORTS,
            GET_JOB_QUEUES,
            GET_RUN_REPORT,
            GET_RUN_REPORTS
    }));

    /**
     * UNKNOWN for any text that valueOf did not match; accept and equals branch on it.
     */
    @Nonnull
    private final Value value;
    /**
     * The wire form: the constant's name for known kinds, or the upper-cased input for UNKNOWN
     * instances.
     */
    @Nonnull
    private final String string;

    /**
     * Private, so the only instances are the constants above and the UNKNOWN ones made in valueOf.
     */
    private BuildInfoAuditEvent(@Nonnull Value value, @Nonnull String string) {
        this.value = value;
        this.string = string;
    }

    @Nonnull public Value get() {
        return value;
    }

    /**
     * Jackson serialises the value as this string, so "get_job_queues" read through valueOf is
     * written back as "GET_JOB_QUEUES".
     */
    @JsonValue
    @Override public String toString() {
        return string;
    }

    /**
     * Known kinds are singletons, so identity alone decides their equality. Text is compared only
     * when this is UNKNOWN, which lets two separate valueOf("foo") results, each holding "FOO", be
     * equal.
     */
    @Override public boolean equals(@Nullable Object other) {
        return this == other
                || value == Value.UNKNOWN
                        && other instanceof BuildInfoAuditEvent
                        && string.equals(((BuildInfoAuditEvent) other).string);
    }

    /**
     * Hashing by string stays consistent with equals: equal UNKNOWN instances share their string,
     * and known constants are equal only to themselves.
     */
    @Override public int hashCode() {
        return string.hashCode();
    }

    /**
     * Jackson hands the raw JSON string to this factory. A null is rejected, and upper-casing with
     * Locale.ROOT makes matching independent of case and of the default locale.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    @Nonnull public static BuildInfoAuditEvent valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch(upperCasedValue) {
            case "GET_BUILD_GROUP_REPORTS": return GET_BUILD_GROUP_REPORTS;
            case "GET_BUILD_REPORTS": return GET_BUILD_REPORTS;
            case "GET_DECORATED_BUILD_REPORTS": return GET_DECORATED_BUILD_REPORTS;
            case "GET_JOB_REPORTS": return GET_JOB_REPORTS;
            case "GET_DECORATED_JOB_REPORTS": return GET_DECORATED_JOB_REPORTS;
            case "GET_JOB_QUEUES": return GET_JOB_QUEUES;
            case "GET_RUN_REPORT": return GET_RUN_REPORT;
            case "GET_RUN_REPORTS": return GET_RUN_REPORTS;
            // Unrecognised text is kept rather than rejected, so a newer kind still deserialises
            // and re-serialises; for example, "newEvent" becomes UNKNOWN holding "NEWEVENT".
            default: return new BuildInfoAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the enum Value rather than the string, so every UNKNOWN instance reaches
     * visitUnknown with its stored text.
     */
    public <T> T accept(@Nonnull BuildInfoAuditEvent.Visitor<T> visitor) {
        switch(value) {
            case GET_BUILD_GROUP_REPORTS: return visitor.visitGetBuildGroupReports();
            case GET_BUILD_REPORTS: return visitor.visitGetBuildReports();
            case GET_DECORATED_BUILD_REPORTS: return visitor.visitGetDecoratedBuildReports();
            case GET_JOB_REPORTS: return visitor.visitGetJobReports();
            case GET_DECORATED_JOB_REPORTS: return visitor.visitGetDecoratedJobReports();
            case GET_JOB_QUEUES: return visitor.visitGetJobQueues();
            case GET_RUN_REPORT: return visitor.visitGetRunReport();
            case GET_RUN_REPORTS: return visitor.visitGetRunReports();
            // UNKNOWN has no case of its own, so it breaks out to the call below.
            default: break;
        }
        return visitor.visitUnknown(string);
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add or remove entries.
     */
    public static List<BuildInfoAuditEvent> values() {
        return values;
    }

    /**
     * The switchable tag behind each instance: one entry per known kind plus UNKNOWN as the
     * catch-all.
     */
    public enum Value {
        GET_BUILD_GROUP_REPORTS,
        GET_BUILD_REPORTS,
        GET_DECORATED_BUILD_REPORTS,
        GET_JOB_REPORTS,
        GET_DECORATED_JOB_REPORTS,
        GET_JOB_QUEUES,
        GET_RUN_REPORT,
        GET_RUN_REPORTS,
        UNKNOWN
    }

    /**
     * One callback per known kind, plus visitUnknown, which receives the stored upper-cased
     * string.
     */
    public interface Visitor<T> {
        T visitGetBuildGroupReports();

        T visitGetBuildReports();

        T visitGetDecoratedBuildReports();

        T visitGetJobReports();

        T visitGetDecoratedJobReports();

        T visitGetJobQueues();

        T visitGetRunReport();

        T visitGetRunReports();

        T visitUnknown(@Nonnull String unknownType);

        /**
         * Starts the staged chain at its first stage. Each stage's return type exposes only the
         * next setter, so a missing handler fails at compile time.
         */
        static <T> BuildInfoAuditEvent.GetBuildGroupReportsStageVisitorBuilder<T> builder() {
            return new BuildInfoAuditEvent.VisitorBuilder<>();
        }
    }

    /**
     * A single mutable object implements every stage interface. Each setter stores its handler and
     * returns this, typed as the next stage, so the handlers must be given in the order the
     * interfaces below define.
     */
    private static final class VisitorBuilder<T> implements BuildInfoAuditEvent.GetBuildGroupReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.GetBuildReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.GetDecoratedBuildReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.GetJobReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.GetDecoratedJobReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.GetJobQueuesStageVisitorBuilder<T>, BuildInfoAuditEvent.GetRunReportStageVisitorBuilder<T>, BuildInfoAuditEvent.GetRunReportsStageVisitorBuilder<T>, BuildInfoAuditEvent.UnknownStageVisitorBuilder<T>, BuildInfoAuditEvent.Completed_StageVisitorBuilder<T> {
        private Supplier<T> getBuildGroupReportsVisitor;
        private Supplier<T> getBuildReportsVisitor;
        private Supplier<T> getDecoratedBuildReportsVisitor;
        private Supplier<T> getJobReportsVisitor;
        private Supplier<T> getDecoratedJobReportsVisitor;
        private Supplier<T> getJobQueuesVisitor;
        private Supplier<T> getRunReportVisitor;
        private Supplier<T> getRunReportsVisitor;
        /**
         * Set either by visitUnknown or by throwOnUnknown; the last of these calls made before
         * build wins.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * Each setter rejects a null handler here rather than letting it fail later, when accept
         * runs.
         */
        public BuildInfoAuditEvent.GetBuildReportsStageVisitorBuilder<T> visitGetBuildGroupReports(@Nonnull Supplier<T> getBuildGroupReportsVisitor) {
            Preconditions.checkNotNull(getBuildGroupReportsVisitor, "getBuildGroupReportsVisitor cannot be null");
            this.getBuildGroupReportsVisitor = getBuildGroupReportsVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetDecoratedBuildReportsStageVisitorBuilder<T> visitGetBuildReports(@Nonnull Supplier<T> getBuildReportsVisitor) {
            Preconditions.checkNotNull(getBuildReportsVisitor, "getBuildReportsVisitor cannot be null");
            this.getBuildReportsVisitor = getBuildReportsVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetJobReportsStageVisitorBuilder<T> visitGetDecoratedBuildReports(@Nonnull Supplier<T> getDecoratedBuildReportsVisitor) {
            Preconditions.checkNotNull(getDecoratedBuildReportsVisitor, "getDecoratedBuildReportsVisitor cannot be null");
            this.getDecoratedBuildReportsVisitor = getDecoratedBuildReportsVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetDecoratedJobReportsStageVisitorBuilder<T> visitGetJobReports(@Nonnull Supplier<T> getJobReportsVisitor) {
            Preconditions.checkNotNull(getJobReportsVisitor, "getJobReportsVisitor cannot be null");
            this.getJobReportsVisitor = getJobReportsVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetJobQueuesStageVisitorBuilder<T> visitGetDecoratedJobReports(@Nonnull Supplier<T> getDecoratedJobReportsVisitor) {
            Preconditions.checkNotNull(getDecoratedJobReportsVisitor, "getDecoratedJobReportsVisitor cannot be null");
            this.getDecoratedJobReportsVisitor = getDecoratedJobReportsVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetRunReportStageVisitorBuilder<T> visitGetJobQueues(@Nonnull Supplier<T> getJobQueuesVisitor) {
            Preconditions.checkNotNull(getJobQueuesVisitor, "getJobQueuesVisitor cannot be null");
            this.getJobQueuesVisitor = getJobQueuesVisitor;
            return this;
        }

        public BuildInfoAuditEvent.GetRunReportsStageVisitorBuilder<T> visitGetRunReport(@Nonnull Supplier<T> getRunReportVisitor) {
            Preconditions.checkNotNull(getRunReportVisitor, "getRunReportVisitor cannot be null");
            this.getRunReportVisitor = getRunReportVisitor;
            return this;
        }

        public BuildInfoAuditEvent.UnknownStageVisitorBuilder<T> visitGetRunReports(@Nonnull Supplier<T> getRunReportsVisitor) {
            Preconditions.checkNotNull(getRunReportsVisitor, "getRunReportsVisitor cannot be null");
            this.getRunReportsVisitor = getRunReportsVisitor;
            return this;
        }

        /**
         * Wraps the caller's function so the stored handler is a separate lambda that forwards the
         * unknown string to it.
         */
        public BuildInfoAuditEvent.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            this.unknownVisitor = unknownType -> {
                return unknownVisitor.apply(unknownType);
            };
            return this;
        }

        /**
         * Completes the chain without a caller function; an accept call on an UNKNOWN instance
         * then throws, with the unknown string attached as a safe argument.
         */
        public BuildInfoAuditEvent.Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'BuildInfoAuditEvent' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Copies each field into a final local first, so the returned visitor keeps the handlers
         * present at this moment even if the builder is changed later.
         */
        public BuildInfoAuditEvent.Visitor<T> build() {
            final Supplier<T> getBuildGroupReportsVisitor = this.getBuildGroupReportsVisitor;
            final Supplier<T> getBuildReportsVisitor = this.getBuildReportsVisitor;
            final Supplier<T> getDecoratedBuildReportsVisitor = this.getDecoratedBuildReportsVisitor;
            final Supplier<T> getJobReportsVisitor = this.getJobReportsVisitor;
            final Supplier<T> getDecoratedJobReportsVisitor = this.getDecoratedJobReportsVisitor;
            final Supplier<T> getJobQueuesVisitor = this.getJobQueuesVisitor;
            final Supplier<T> getRunReportVisitor = this.getRunReportVisitor;
            final Supplier<T> getRunReportsVisitor = this.getRunReportsVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Each method simply calls its captured handler, with no null checks, because the
            // stage setters have already rejected nulls.
            return new BuildInfoAuditEvent.Visitor<T>() {
                public T visitGetBuildGroupReports() {
                    return getBuildGroupReportsVisitor.get();
                }

                public T visitGetBuildReports() {
                    return getBuildReportsVisitor.get();
                }

                public T visitGetDecoratedBuildReports() {
                    return getDecoratedBuildReportsVisitor.get();
                }

                public T visitGetJobReports() {
                    return getJobReportsVisitor.get();
                }

                public T visitGetDecoratedJobReports() {
                    return getDecoratedJobReportsVisitor.get();
                }

                public T visitGetJobQueues() {
                    return getJobQueuesVisitor.get();
                }

                public T visitGetRunReport() {
                    return getRunReportVisitor.get();
                }

                public T visitGetRunReports() {
                    return getRunReportsVisitor.get();
                }

                public T visitUnknown(@Nonnull String unknownType) {
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * The stage interfaces mirror the constants' order, from build group reports through run
     * reports, then the unknown handling, and finally build.
     */
    public interface GetBuildGroupReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetBuildReportsStageVisitorBuilder<T> visitGetBuildGroupReports(@Nonnull Supplier<T> getBuildGroupReportsVisitor);
    }

    public interface GetBuildReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetDecoratedBuildReportsStageVisitorBuilder<T> visitGetBuildReports(@Nonnull Supplier<T> getBuildReportsVisitor);
    }

    public interface GetDecoratedBuildReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetJobReportsStageVisitorBuilder<T> visitGetDecoratedBuildReports(@Nonnull Supplier<T> getDecoratedBuildReportsVisitor);
    }

    public interface GetJobReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetDecoratedJobReportsStageVisitorBuilder<T> visitGetJobReports(@Nonnull Supplier<T> getJobReportsVisitor);
    }

    public interface GetDecoratedJobReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetJobQueuesStageVisitorBuilder<T> visitGetDecoratedJobReports(@Nonnull Supplier<T> getDecoratedJobReportsVisitor);
    }

    public interface GetJobQueuesStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetRunReportStageVisitorBuilder<T> visitGetJobQueues(@Nonnull Supplier<T> getJobQueuesVisitor);
    }

    public interface GetRunReportStageVisitorBuilder<T> {
        BuildInfoAuditEvent.GetRunReportsStageVisitorBuilder<T> visitGetRunReport(@Nonnull Supplier<T> getRunReportVisitor);
    }

    public interface GetRunReportsStageVisitorBuilder<T> {
        BuildInfoAuditEvent.UnknownStageVisitorBuilder<T> visitGetRunReports(@Nonnull Supplier<T> getRunReportsVisitor);
    }

    /**
     * The last handler stage offers two ways to finish: handle unknown values with a function, or
     * throw on them.
     */
    public interface UnknownStageVisitorBuilder<T> {
        BuildInfoAuditEvent.Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        BuildInfoAuditEvent.Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after every handler is set, and exposes nothing but build.
     */
    public interface Completed_StageVisitorBuilder<T> {
        BuildInfoAuditEvent.Visitor<T> build();
    }
}
