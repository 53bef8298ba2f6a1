/*
 * Models a build-manager audit event name as an open enumeration: a closed Value enum of seventeen
 * known names plus UNKNOWN, wrapped in a class that also keeps the name as a string. Strings enter
 * through valueOf, which upper-cases them and returns one of the shared constants, or a fresh
 * UNKNOWN instance holding the upper-cased text. toString hands that text back, and Jackson uses
 * this pair to read and write events as plain JSON strings. Callers branch on an event either by
 * switching on get() or by passing a Visitor to accept. A Visitor can be written by hand or
 * assembled by a staged builder whose interfaces require one handler per known name, in a fixed
 * order, and then a choice for unknown names, before build() can be called.
 */
package com.palantir.foundry.build2.manager.audit;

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
 * Each known name has exactly one instance, the matching public constant below. Each unknown name
 * produces a new instance per valueOf call, so code comparing events must use equals rather than
 * ==.
 */
@Safe
@Immutable
public final class BuildManagerAuditEvent {
    /**
     * Closed set used for switching. Each known constant maps to the member of the same name, and
     * every unrecognised input string maps to UNKNOWN.
     */
    public enum Value {
        RUN_DATASET_BUILD,
        RUN_BUILD,
        SUBMIT_BUILD,
        SUBMIT_BUILD_ON_BEHALF,
        RESOLVE_BUILD,
        RESOLVE_BUILD_ON_BEHALF,
        CANCEL_JOB,
        CAN_CANCEL_JOBS_IN_BUILD,
        CANCEL_JOBS_IN_BUILD,
        CANCEL_JOBS_IN_BUILDS,
        GET_BUILD_POLICIES,
        SET_BUILD_POLICIES,
        REMOVE_BUILD_POLICIES,
        CAN_RERUN_BUILD,
        RERUN_BUILD,
        CAN_RERUN_JOB_WITH_DEBUG,
        RERUN_JOB_WITH_DEBUG,
        UNKNOWN // Used to represent unknown values for forward compatibility.
        
    }

    /**
     * Never null, because the constructor is only reached from the constants and from valueOf, and
     * both pass a Value.
     */
    private final Value value;
    /**
     * For known constants this equals the Value name. For unknown instances it is the caller's
     * input after upper-casing. It is the source of toString, hashCode, unknown equality and the
     * argument given to visitUnknown.
     */
    private final String string;

    /**
     * Private and unchecked, so every instance is either one of the constants below or comes from
     * valueOf's fallback.
     */
    private BuildManagerAuditEvent(Value _value, String _string) {
        this.value = _value;
        this.string = _string;
    }

    /**
     * Returns either a known Value enum instance, or Value.UNKNOWN if this event was created through the
     * 'valueOf' factory method against an unknown string value.
     */
    public Value get() {
        // Switching on this value must handle UNKNOWN; the original text of an unknown name is
        // only available through toString.
        return value;
    }

    /**
     * This is the string representation of the underlying value. It will always be safe for logging assuming the
     * creator of the instance obeyed the safety annotation contract.
     */
    @JsonValue
    @Override
    public String toString() {
        // Because of @JsonValue, Jackson writes this string, and valueOf reads it back. RUN_BUILD
        // round-trips to the same constant, while an unknown NEW_EVENT round-trips to a new
        // instance that is equal but not identical.
        return string;
    }

    /** Known values are compared by identity; unknown values are compared by their string. */
    @Override
    public boolean equals(@Nullable Object other) {
        // The && chain binds before ||, so there are two ways to be equal. Same instance:
        // valueOf("run_build") returns the RUN_BUILD constant itself, so this == other is true.
        // Both unknown: two calls to valueOf("new_event") give distinct objects, both holding
        // "NEW_EVENT", so the string test is true. A known constant is never equal to an unknown
        // instance, because valueOf cannot build an unknown instance whose string matches a known
        // name.
        return this == other
            || value == Value.UNKNOWN
                && other instanceof BuildManagerAuditEvent
                && string.equals(((BuildManagerAuditEvent) other).string);
    }

    @Override
    public int hashCode() {
        // Hashing the string keeps this consistent with equals. Equal unknown instances share the
        // same text, and each known constant is one object with one fixed string.
        return string.hashCode();
    }

    /**
     * Delegating mode passes the raw JSON string to this method, so an unrecognised name in
     * incoming JSON becomes an UNKNOWN instance instead of a deserialization error.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static BuildManagerAuditEvent valueOf(@Safe @Nonnull String value) {
        // A null argument is rejected here with an exception, so the switch below never sees null.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT gives the same upper-casing on every JVM regardless of default locale.
        // Matching is therefore case-insensitive: "Cancel_Job" resolves to CANCEL_JOB.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        // A switch on String compares by equals, so each case returns the shared constant rather
        // than a new object.
        switch (upperCasedValue) {
            case "RUN_DATASET_BUILD":
                return RUN_DATASET_BUILD;
            case "RUN_BUILD":
                return RUN_BUILD;
            case "SUBMIT_BUILD":
                return SUBMIT_BUILD;
            case "SUBMIT_BUILD_ON_BEHALF":
                return SUBMIT_BUILD_ON_BEHALF;
            case "RESOLVE_BUILD":
                return RESOLVE_BUILD;
            case "RESOLVE_BUILD_ON_BEHALF":
                return RESOLVE_BUILD_ON_BEHALF;
            case "CANCEL_JOB":
                return CANCEL_JOB;
            case "CAN_CANCEL_JOBS_IN_BUILD":
                return CAN_CANCEL_JOBS_IN_BUILD;
            case "CANCEL_JOBS_IN_BUILD":
                return CANCEL_JOBS_IN_BUILD;
            case "CANCEL_JOBS_IN_BUILDS":
                return CANCEL_JOBS_IN_BUILDS;
            case "GET_BUILD_POLICIES":
                return GET_BUILD_POLICIES;
            case "SET_BUILD_POLICIES":
                return SET_BUILD_POLICIES;
            case "REMOVE_BUILD_POLICIES":
                return REMOVE_BUILD_POLICIES;
            case "CAN_RERUN_BUILD":
                return CAN_RERUN_BUILD;
            case "RERUN_BUILD":
                return RERUN_BUILD;
            case "CAN_RERUN_JOB_WITH_DEBUG":
                return CAN_RERUN_JOB_WITH_DEBUG;
            case "RERUN_JOB_WITH_DEBUG":
                return RERUN_JOB_WITH_DEBUG;
            default:
                // Not cached: every unknown call allocates, and the stored text is the upper-cased
                // form, so valueOf("new_event").toString() returns "NEW_EVENT".
                return new BuildManagerAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Static fields initialize in textual order. These constants are set before the values list
     * declared further down, which references them. valueOf only runs after class initialization
     * has finished, so its returns are never null.
     */
    public static final BuildManagerAuditEvent RUN_DATASET_BUILD = new BuildManagerAuditEvent(Value.RUN_DATASET_BUILD, "RUN_DATASET_BUILD");

    public static final BuildManagerAuditEvent RUN_BUILD = new BuildManagerAuditEvent(Value.RUN_BUILD, "RUN_BUILD");

    public static final BuildManagerAuditEvent SUBMIT_BUILD = new BuildManagerAuditEvent(Value.SUBMIT_BUILD, "SUBMIT_BUILD");

    public static final BuildManagerAuditEvent SUBMIT_BUILD_ON_BEHALF = new BuildManagerAuditEvent(Value.SUBMIT_BUILD_ON_BEHALF, "SUBMIT_BUILD_ON_BEHALF");

    public static final BuildManagerAuditEvent RESOLVE_BUILD = new BuildManagerAuditEvent(Value.RESOLVE_BUILD, "RESOLVE_BUILD");

    public static final BuildManagerAuditEvent RESOLVE_BUILD_ON_BEHALF = new BuildManagerAuditEvent(Value.RESOLVE_BUILD_ON_BEHALF, "RESOLVE_BUILD_ON_BEHALF");

    public static final BuildManagerAuditEvent CANCEL_JOB = new BuildManagerAuditEvent(Value.CANCEL_JOB, "CANCEL_JOB");

    public static final BuildManagerAuditEvent CAN_CANCEL_JOBS_IN_BUILD = new BuildManagerAuditEvent(Value.CAN_CANCEL_JOBS_IN_BUILD, "CAN_CANCEL_JOBS_IN_BUILD");

    public static final BuildManagerAuditEvent CANCEL_JOBS_IN_BUILD = new BuildManagerAuditEvent(Value.CANCEL_JOBS_IN_BUILD, "CANCEL_JOBS_IN_BUILD");

    public static final BuildManagerAuditEvent CANCEL_JOBS_IN_BUILDS = new BuildManagerAuditEvent(Value.CANCEL_JOBS_IN_BUILDS, "CANCEL_JOBS_IN_BUILDS");

    public static final BuildManagerAuditEvent GET_BUILD_POLICIES = new BuildManagerAuditEvent(Value.GET_BUILD_POLICIES, "GET_BUILD_POLICIES");

    public static final BuildManagerAuditEvent SET_BUILD_POLICIES = new BuildManagerAuditEvent(Value.SET_BUILD_POLICIES, "SET_BUILD_POLICIES");

    public static final BuildManagerAuditEvent REMOVE_BUILD_POLICIES = new BuildManagerAuditEvent(Value.REMOVE_BUILD_POLICIES, "REMOVE_BUILD_POLICIES");

    public static final BuildManagerAuditEvent CAN_RERUN_BUILD = new BuildManagerAuditEvent(Value.CAN_RERUN_BUILD, "CAN_RERUN_BUILD");

    public static final BuildManagerAuditEvent RERUN_BUILD = new BuildManagerAuditEvent(Value.RERUN_BUILD, "RERUN_BUILD");

    public static final BuildManagerAuditEvent CAN_RERUN_JOB_WITH_DEBUG = new BuildManagerAuditEvent(Value.CAN_RERUN_JOB_WITH_DEBUG, "CAN_RERUN_JOB_WITH_DEBUG");

    public static final BuildManagerAuditEvent RERUN_JOB_WITH_DEBUG = new BuildManagerAuditEvent(Value.RERUN_JOB_WITH_DEBUG, "RERUN_JOB_WITH_DEBUG");

    /**
     * The switch covers every Value except UNKNOWN, and each covered case returns. Only UNKNOWN
     * falls through to visitUnknown, which receives the stored text. If a member is added to Value
     * without a matching case here, that member would also be routed to visitUnknown.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case RUN_DATASET_BUILD:
                return visitor.visitRunDatasetBuild();
            case RUN_BUILD:
                return visitor.visitRunBuild();
            case SUBMIT_BUILD:
                return visitor.visitSubmitBuild();
            case SUBMIT_BUILD_ON_BEHALF:
                return visitor.visitSubmitBuildOnBehalf();
            case RESOLVE_BUILD:
                return visitor.visitResolveBuild();
            case RESOLVE_BUILD_ON_BEHALF:
                return visitor.visitResolveBuildOnBehalf();
            case CANCEL_JOB:
                return visitor.visitCancelJob();
            case CAN_CANCEL_JOBS_IN_BUILD:
                return visitor.visitCanCancelJobsInBuild();
            case CANCEL_JOBS_IN_BUILD:
                return visitor.visitCancelJobsInBuild();
            case CANCEL_JOBS_IN_BUILDS:
                return visitor.visitCancelJobsInBuilds();
            case GET_BUILD_POLICIES:
                return visitor.visitGetBuildPolicies();
            case SET_BUILD_POLICIES:
                return visitor.visitSetBuildPolicies();
            case REMOVE_BUILD_POLICIES:
                return visitor.visitRemoveBuildPolicies();
            case CAN_RERUN_BUILD:
                return visitor.visitCanRerunBuild();
            case RERUN_BUILD:
                return visitor.visitRerunBuild();
            case CAN_RERUN_JOB_WITH_DEBUG:
                return visitor.visitCanRerunJobWithDebug();
            case RERUN_JOB_WITH_DEBUG:
                return visitor.visitRerunJobWithDebug();
        }
        // Passes the upper-cased input string, e.g. "NEW_EVENT", so the handler can log or inspect
        // the name it did not recognise.
        return visitor.visitUnknown(string);
    }

    /** Returns immutable list containing all the known values. This does not include UNKNOWN. */
    public static List<BuildManagerAuditEvent> values() {
        // Returns the same shared unmodifiable list on each call; attempts to modify it throw
        // UnsupportedOperationException.
        return values;
    }

    /**
     * Must stay below the constant declarations. If it were moved above them, Arrays.asList would
     * capture null entries, because those fields would not yet be initialized. The list holds all
     * seventeen known constants in declaration order and leaves out UNKNOWN.
     */
    private static final List<BuildManagerAuditEvent> values = 
        Collections.unmodifiableList(
            Arrays.asList(
                RUN_DATASET_BUILD,
                RUN_BUILD,
                SUBMIT_BUILD,
                SUBMIT_BUILD_ON_BEHALF,
                RESOLVE_BUILD,
                RESOLVE_BUILD_ON_BEHALF,
                CANCEL_JOB,
                CAN_CANCEL_JOBS_IN_BUILD,
                CANCEL_JOBS_IN_BUILD,
                CANCEL_JOBS_IN_BUILDS,
                GET_BUILD_POLICIES,
                SET_BUILD_POLICIES,
                REMOVE_BUILD_POLICIES,
                CAN_RERUN_BUILD,
                RERUN_BUILD,
                CAN_RERUN_JOB_WITH_DEBUG,
                RERUN_JOB_WITH_DEBUG
            )
        );

    /**
     * One method per known Value plus visitUnknown. It can be implemented directly, or built from
     * lambdas via builder(), which returns the first stage of the staged builder.
     */
    public interface Visitor<T> {
        T visitRunDatasetBuild();

        T visitRunBuild();

        T visitSubmitBuild();

        T visitSubmitBuildOnBehalf();

        T visitResolveBuild();

        T visitResolveBuildOnBehalf();

        T visitCancelJob();

        T visitCanCancelJobsInBuild();

        T visitCancelJobsInBuild();

        T visitCancelJobsInBuilds();

        T visitGetBuildPolicies();

        T visitSetBuildPolicies();

        T visitRemoveBuildPolicies();

        T visitCanRerunBuild();

        T visitRerunBuild();

        T visitCanRerunJobWithDebug();

        T visitRerunJobWithDebug();

        T visitUnknown(String unknownType);

        static <T> RunDatasetBuildStageVisitorBuilder<T> builder() {
            // A single mutable builder object is typed as the first stage. Each stage method
            // narrows the type to the next interface, so the compiler rejects a chain that skips
            // or reorders a handler.
            return new VisitorBuilder<T>();
        }
    }

    /**
     * Each stage interface exposes exactly one method, and that method returns the next stage. The
     * chain runs in Value declaration order from RUN_DATASET_BUILD to RERUN_JOB_WITH_DEBUG, then
     * reaches the unknown stage.
     */
    public interface RunDatasetBuildStageVisitorBuilder<T> {
        RunBuildStageVisitorBuilder<T> visitRunDatasetBuild(@Nonnull Supplier<T> runDatasetBuildVisitor);
    }

    public interface RunBuildStageVisitorBuilder<T> {
        SubmitBuildStageVisitorBuilder<T> visitRunBuild(@Nonnull Supplier<T> runBuildVisitor);
    }

    public interface SubmitBuildStageVisitorBuilder<T> {
        SubmitBuildOnBehalfStageVisitorBuilder<T> visitSubmitBuild(@Nonnull Supplier<T> submitBuildVisitor);
    }

    public interface SubmitBuildOnBehalfStageVisitorBuilder<T> {
        ResolveBuildStageVisitorBuilder<T> visitSubmitBuildOnBehalf(@Nonnull Supplier<T> submitBuildOnBehalfVisitor);
    }

    public interface ResolveBuildStageVisitorBuilder<T> {
        ResolveBuildOnBehalfStageVisitorBuilder<T> visitResolveBuild(@Nonnull Supplier<T> resolveBuildVisitor);
    }

    public interface ResolveBuildOnBehalfStageVisitorBuilder<T> {
        CancelJobStageVisitorBuilder<T> visitResolveBuildOnBehalf(@Nonnull Supplier<T> resolveBuildOnBehalfVisitor);
    }

    public interface CancelJobStageVisitorBuilder<T> {
        CanCancelJobsInBuildStageVisitorBuilder<T> visitCancelJob(@Nonnull Supplier<T> cancelJobVisitor);
    }

    public interface CanCancelJobsInBuildStageVisitorBuilder<T> {
        CancelJobsInBuildStageVisitorBuilder<T> visitCanCancelJobsInBuild(@Nonnull Supplier<T> canCancelJobsInBuildVisitor);
    }

    public interface CancelJobsInBuildStageVisitorBuilder<T> {
        CancelJobsInBuildsStageVisitorBuilder<T> visitCancelJobsInBuild(@Nonnull Supplier<T> cancelJobsInBuildVisitor);
    }

    public interface CancelJobsInBuildsStageVisitorBuilder<T> {
        GetBuildPoliciesStageVisitorBuilder<T> visitCancelJobsInBuilds(@Nonnull Supplier<T> cancelJobsInBuildsVisitor);
    }

    public interface GetBuildPoliciesStageVisitorBuilder<T> {
        SetBuildPoliciesStageVisitorBuilder<T> visitGetBuildPolicies(@Nonnull Supplier<T> getBuildPoliciesVisitor);
    }

    public interface SetBuildPoliciesStageVisitorBuilder<T> {
        RemoveBuildPoliciesStageVisitorBuilder<T> visitSetBuildPolicies(@Nonnull Supplier<T> setBuildPoliciesVisitor);
    }

    public interface RemoveBuildPoliciesStageVisitorBuilder<T> {
        CanRerunBuildStageVisitorBuilder<T> visitRemoveBuildPolicies(@Nonnull Supplier<T> removeBuildPoliciesVisitor);
    }

    public interface CanRerunBuildStageVisitorBuilder<T> {
        RerunBuildStageVisitorBuilder<T> visitCanRerunBuild(@Nonnull Supplier<T> canRerunBuildVisitor);
    }

    public interface RerunBuildStageVisitorBuilder<T> {
        CanRerunJobWithDebugStageVisitorBuilder<T> visitRerunBuild(@Nonnull Supplier<T> rerunBuildVisitor);
    }

    public interface CanRerunJobWithDebugStageVisitorBuilder<T> {
        RerunJobWithDebugStageVisitorBuilder<T> visitCanRerunJobWithDebug(@Nonnull Supplier<T> canRerunJobWithDebugVisitor);
    }

    public interface RerunJobWithDebugStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitRerunJobWithDebug(@Nonnull Supplier<T> rerunJobWithDebugVisitor);
    }

    /**
     * The last stage before build offers two options. visitUnknown supplies a handler that
     * receives the unknown name, while throwOnUnknown makes the built visitor throw when it meets
     * an unknown name. Either option leads to the completed stage.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Only reachable after every handler has been set through the stage methods, so build()
     * normally reads fully populated fields.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * Implements every stage interface so that each stage method can return this. The narrowing
     * return types, not separate objects, enforce the order of calls.
     */
    private static final class VisitorBuilder<T> implements 
        RunDatasetBuildStageVisitorBuilder<T>,
        RunBuildStageVisitorBuilder<T>,
        SubmitBuildStageVisitorBuilder<T>,
        SubmitBuildOnBehalfStageVisitorBuilder<T>,
        ResolveBuildStageVisitorBuilder<T>,
        ResolveBuildOnBehalfStageVisitorBuilder<T>,
        CancelJobStageVisitorBuilder<T>,
        CanCancelJobsInBuildStageVisitorBuilder<T>,
        CancelJobsInBuildStageVisitorBuilder<T>,
        CancelJobsInBuildsStageVisitorBuilder<T>,
        GetBuildPoliciesStageVisitorBuilder<T>,
        SetBuildPoliciesStageVisitorBuilder<T>,
        RemoveBuildPoliciesStageVisitorBuilder<T>,
        CanRerunBuildStageVisitorBuilder<T>,
        RerunBuildStageVisitorBuilder<T>,
        CanRerunJobWithDebugStageVisitorBuilder<T>,
        RerunJobWithDebugStageVisitorBuilder<T>,
        UnknownStageVisitorBuilder<T>,
        Completed_StageVisitorBuilder<T>
         {
        /**
         * Each field is null until its stage method runs. Reaching build() through the interface
         * chain guarantees each one has been assigned.
         */
        private Supplier<T> runDatasetBuildVisitor;
        private Supplier<T> runBuildVisitor;
        private Supplier<T> submitBuildVisitor;
        private Supplier<T> submitBuildOnBehalfVisitor;
        private Supplier<T> resolveBuildVisitor;
        private Supplier<T> resolveBuildOnBehalfVisitor;
        private Supplier<T> cancelJobVisitor;
        private Supplier<T> canCancelJobsInBuildVisitor;
        private Supplier<T> cancelJobsInBuildVisitor;
        private Supplier<T> cancelJobsInBuildsVisitor;
        private Supplier<T> getBuildPoliciesVisitor;
        private Supplier<T> setBuildPoliciesVisitor;
        private Supplier<T> removeBuildPoliciesVisitor;
        private Supplier<T> canRerunBuildVisitor;
        private Supplier<T> rerunBuildVisitor;
        private Supplier<T> canRerunJobWithDebugVisitor;
        private Supplier<T> rerunJobWithDebugVisitor;
        private Function<@Safe String, T> unknownVisitor;

        VisitorBuilder() {}

        @Override
        public RunBuildStageVisitorBuilder<T> visitRunDatasetBuild(@Nonnull Supplier<T> runDatasetBuildVisitor) {
            // Every stage rejects null in the same way, so a missing handler fails while the
            // visitor is being built rather than when it is first used.
            Preconditions.checkNotNull(runDatasetBuildVisitor, "runDatasetBuildVisitor cannot be null");
            this.runDatasetBuildVisitor = runDatasetBuildVisitor;
            return this;
        }

        @Override
        public SubmitBuildStageVisitorBuilder<T> visitRunBuild(@Nonnull Supplier<T> runBuildVisitor) {
            Preconditions.checkNotNull(runBuildVisitor, "runBuildVisitor cannot be null");
            this.runBuildVisitor = runBuildVisitor;
            return this;
        }

        @Override
        public SubmitBuildOnBehalfStageVisitorBuilder<T> visitSubmitBuild(@Nonnull Supplier<T> submitBuildVisitor) {
            Preconditions.checkNotNull(submitBuildVisitor, "submitBuildVisitor cannot be null");
            this.submitBuildVisitor = submitBuildVisitor;
            return this;
        }

        @Override
        public ResolveBuildStageVisitorBuilder<T> visitSubmitBuildOnBehalf(@Nonnull Supplier<T> submitBuildOnBehalfVisitor) {
            Preconditions.checkNotNull(submitBuildOnBehalfVisitor, "submitBuildOnBehalfVisitor cannot be null");
            this.submitBuildOnBehalfVisitor = submitBuildOnBehalfVisitor;
            return this;
        }

        @Override
        public ResolveBuildOnBehalfStageVisitorBuilder<T> visitResolveBuild(@Nonnull Supplier<T> resolveBuildVisitor) {
            Preconditions.checkNotNull(resolveBuildVisitor, "resolveBuildVisitor cannot be null");
            this.resolveBuildVisitor = resolveBuildVisitor;
            return this;
        }

        @Override
        public CancelJobStageVisitorBuilder<T> visitResolveBuildOnBehalf(@Nonnull Supplier<T> resolveBuildOnBehalfVisitor) {
            Preconditions.checkNotNull(resolveBuildOnBehalfVisitor, "resolveBuildOnBehalfVisitor cannot be null");
            this.resolveBuildOnBehalfVisitor = resolveBuildOnBehalfVisitor;
            return this;
        }

        @Override
        public CanCancelJobsInBuildStageVisitorBuilder<T> visitCancelJob(@Nonnull Supplier<T> cancelJobVisitor) {
            Preconditions.checkNotNull(cancelJobVisitor, "cancelJobVisitor cannot be null");
            this.cancelJobVisitor = cancelJobVisitor;
            return this;
        }

        @Override
        public CancelJobsInBuildStageVisitorBuilder<T> visitCanCancelJobsInBuild(@Nonnull Supplier<T> canCancelJobsInBuildVisitor) {
            Preconditions.checkNotNull(canCancelJobsInBuildVisitor, "canCancelJobsInBuildVisitor cannot be null");
            this.canCancelJobsInBuildVisitor = canCancelJobsInBuildVisitor;
            return this;
        }

        @Override
        public CancelJobsInBuildsStageVisitorBuilder<T> visitCancelJobsInBuild(@Nonnull Supplier<T> cancelJobsInBuildVisitor) {
            Preconditions.checkNotNull(cancelJobsInBuildVisitor, "cancelJobsInBuildVisitor cannot be null");
            this.cancelJobsInBuildVisitor = cancelJobsInBuildVisitor;
            return this;
        }

        @Override
        public GetBuildPoliciesStageVisitorBuilder<T> visitCancelJobsInBuilds(@Nonnull Supplier<T> cancelJobsInBuildsVisitor) {
            Preconditions.checkNotNull(cancelJobsInBuildsVisitor, "cancelJobsInBuildsVisitor cannot be null");
            this.cancelJobsInBuildsVisitor = cancelJobsInBuildsVisitor;
            return this;
        }

        @Override
        public SetBuildPoliciesStageVisitorBuilder<T> visitGetBuildPolicies(@Nonnull Supplier<T> getBuildPoliciesVisitor) {
            Preconditions.checkNotNull(getBuildPoliciesVisitor, "getBuildPoliciesVisitor cannot be null");
            this.getBuildPoliciesVisitor = getBuildPoliciesVisitor;
            return this;
        }

        @Override
        public RemoveBuildPoliciesStageVisitorBuilder<T> visitSetBuildPolicies(@Nonnull Supplier<T> setBuildPoliciesVisitor) {
            Preconditions.checkNotNull(setBuildPoliciesVisitor, "setBuildPoliciesVisitor cannot be null");
            this.setBuildPoliciesVisitor = setBuildPoliciesVisitor;
            return this;
        }

        @Override
        public CanRerunBuildStageVisitorBuilder<T> visitRemoveBuildPolicies(@Nonnull Supplier<T> removeBuildPoliciesVisitor) {
            Preconditions.checkNotNull(removeBuildPoliciesVisitor, "removeBuildPoliciesVisitor cannot be null");
            this.removeBuildPoliciesVisitor = removeBuildPoliciesVisitor;
            return this;
        }

        @Override
        public RerunBuildStageVisitorBuilder<T> visitCanRerunBuild(@Nonnull Supplier<T> canRerunBuildVisitor) {
            Preconditions.checkNotNull(canRerunBuildVisitor, "canRerunBuildVisitor cannot be null");
            this.canRerunBuildVisitor = canRerunBuildVisitor;
            return this;
        }

        @Override
        public CanRerunJobWithDebugStageVisitorBuilder<T> visitRerunBuild(@Nonnull Supplier<T> rerunBuildVisitor) {
            Preconditions.checkNotNull(rerunBuildVisitor, "rerunBuildVisitor cannot be null");
            this.rerunBuildVisitor = rerunBuildVisitor;
            return this;
        }

        @Override
        public RerunJobWithDebugStageVisitorBuilder<T> visitCanRerunJobWithDebug(@Nonnull Supplier<T> canRerunJobWithDebugVisitor) {
            Preconditions.checkNotNull(canRerunJobWithDebugVisitor, "canRerunJobWithDebugVisitor cannot be null");
            this.canRerunJobWithDebugVisitor = canRerunJobWithDebugVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitRerunJobWithDebug(@Nonnull Supplier<T> rerunJobWithDebugVisitor) {
            // This is the last known-name stage. Its return type moves the chain on to the choice
            // for unknown names.
            Preconditions.checkNotNull(rerunJobWithDebugVisitor, "rerunJobWithDebugVisitor cannot be null");
            this.rerunJobWithDebugVisitor = rerunJobWithDebugVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a new lambda instead of storing it directly. The
            // behaviour is the same: apply receives the upper-cased unknown name.
            this.unknownVisitor = (unknownType) -> unknownVisitor.apply(unknownType);
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // Builds a handler that throws a logsafe SafeIllegalArgumentException when applied.
            // The unknown name is attached as a SafeArg named unknownType, so it can still be
            // logged as a safe argument.
            this.unknownVisitor = (unknownType) -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'BuildManagerAuditEvent' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        @Override
        public Visitor<T> build() {
            
            // Each field is copied into a local before the anonymous class is created, because an
            // anonymous class can only capture effectively final locals. The copies also mean the
            // returned visitor keeps these handlers even if the builder's fields are reassigned
            // afterwards.
            Supplier<T> runDatasetBuildVisitor = this.runDatasetBuildVisitor;
            
            Supplier<T> runBuildVisitor = this.runBuildVisitor;
            
            Supplier<T> submitBuildVisitor = this.submitBuildVisitor;
            
            Supplier<T> submitBuildOnBehalfVisitor = this.submitBuildOnBehalfVisitor;
            
            Supplier<T> resolveBuildVisitor = this.resolveBuildVisitor;
            
            Supplier<T> resolveBuildOnBehalfVisitor = this.resolveBuildOnBehalfVisitor;
            
            Supplier<T> cancelJobVisitor = this.cancelJobVisitor;
            
            Supplier<T> canCancelJobsInBuildVisitor = this.canCancelJobsInBuildVisitor;
            
            Supplier<T> cancelJobsInBuildVisitor = this.cancelJobsInBuildVisitor;
            
            Supplier<T> cancelJobsInBuildsVisitor = this.cancelJobsInBuildsVisitor;
            
            Supplier<T> getBuildPoliciesVisitor = this.getBuildPoliciesVisitor;
            
            Supplier<T> setBuildPoliciesVisitor = this.setBuildPoliciesVisitor;
            
            Supplier<T> removeBuildPoliciesVisitor = this.removeBuildPoliciesVisitor;
            
            Supplier<T> canRerunBuildVisitor = this.canRerunBuildVisitor;
            
            Supplier<T> rerunBuildVisitor = this.rerunBuildVisitor;
            
            Supplier<T> canRerunJobWithDebugVisitor = this.canRerunJobWithDebugVisitor;
            
            Supplier<T> rerunJobWithDebugVisitor = this.rerunJobWithDebugVisitor;
            
            Function<@Safe String, T> unknownVisitor = this.unknownVisitor;
            // Every method delegates directly to the captured handler, so the visitor keeps no
            // state of its own. One instance can be reused across many accept calls and returns
            // whatever each supplier produces.
            return new Visitor<T>() {
                @Override
                public T visitRunDatasetBuild() {
                    return runDatasetBuildVisitor.get();
                }

                @Override
                public T visitRunBuild() {
                    return runBuildVisitor.get();
                }

                @Override
                public T visitSubmitBuild() {
                    return submitBuildVisitor.get();
                }

                @Override
                public T visitSubmitBuildOnBehalf() {
                    return submitBuildOnBehalfVisitor.get();
                }

                @Override
                public T visitResolveBuild() {
                    return resolveBuildVisitor.get();
                }

                @Override
                public T visitResolveBuildOnBehalf() {
                    return resolveBuildOnBehalfVisitor.get();
                }

                @Override
                public T visitCancelJob() {
                    return cancelJobVisitor.get();
                }

                @Override
                public T visitCanCancelJobsInBuild() {
                    return canCancelJobsInBuildVisitor.get();
                }

                @Override
                public T visitCancelJobsInBuild() {
                    return cancelJobsInBuildVisitor.get();
                }

                @Override
                public T visitCancelJobsInBuilds() {
                    return cancelJobsInBuildsVisitor.get();
                }

                @Override
                public T visitGetBuildPolicies() {
                    return getBuildPoliciesVisitor.get();
                }

                @Override
                public T visitSetBuildPolicies() {
                    return setBuildPoliciesVisitor.get();
                }

                @Override
                public T visitRemoveBuildPolicies() {
                    return removeBuildPoliciesVisitor.get();
                }

                @Override
                public T visitCanRerunBuild() {
                    return canRerunBuildVisitor.get();
                }

                @Override
                public T visitRerunBuild() {
                    return rerunBuildVisitor.get();
                }

                @Override
                public T visitCanRerunJobWithDebug() {
                    return canRerunJobWithDebugVisitor.get();
                }

                @Override
                public T visitRerunJobWithDebug() {
                    return rerunJobWithDebugVisitor.get();
                }

                @Override
                public T visitUnknown(String unknownType) {
                    // Applies the handler chosen at the unknown stage: either the caller's
                    // function, or the throwing lambda installed by throwOnUnknown.
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

}
