/*
 * Models an open set of event names as a class instead of a closed enum: eighteen shared constants
 * cover the known names, and new instances cover any other name. Jackson reads a name through
 * valueOf and writes it back through toString. valueOf upper-cases the input and returns the
 * matching constant, or a fresh instance tagged Value.UNKNOWN that keeps the upper-cased text.
 * Callers branch in one of two ways: a switch on get(), or accept, which calls one Visitor method
 * per known name and visitUnknown with the kept text for anything else. Visitors can be put
 * together by a staged builder that takes one handler per name, in Value order, before build can
 * be called.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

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
 * Pairs a Value tag with its text form. Both fields are final and are set only by the private
 * constructor, so instances come only from the constants below and from valueOf.
 */
@Safe
@Immutable
@SuppressWarnings("checkstyle:all")
public final class JobSpecGraphAuditEvent {

    /**
     * Each known constant pairs its Value with the identical name text. toString on a constant
     * therefore gives back exactly the string valueOf matches for it. valueOf returns these same
     * objects, which is what lets equals rely on identity for known names.
     */
    public static final JobSpecGraphAuditEvent GET_JOB_SPECS_IN_GRAPH = new JobSpecGraphAuditEvent(Value.GET_JOB_SPECS_IN_GRAPH, "GET_JOB_SPECS_IN_GRAPH");
    public static final JobSpecGraphAuditEvent GET_JOB_SPECS = new JobSpecGraphAuditEvent(Value.GET_JOB_SPECS, "GET_JOB_SPECS");
    public static final JobSpecGraphAuditEvent GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH = new JobSpecGraphAuditEvent(Value.GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH, "GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH");
    public static final JobSpecGraphAuditEvent GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH = new JobSpecGraphAuditEvent(Value.GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH, "GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH");
    public static final JobSpecGraphAuditEvent CAN_EDIT_JOB_SPECS_WITH_WORKER = new JobSpecGraphAuditEvent(Value.CAN_EDIT_JOB_SPECS_WITH_WORKER, "CAN_EDIT_JOB_SPECS_WITH_WORKER");
    public static final JobSpecGraphAuditEvent CAN_REMOVE_JOB_SPECS = new JobSpecGraphAuditEvent(Value.CAN_REMOVE_JOB_SPECS, "CAN_REMOVE_JOB_SPECS");
    public static final JobSpecGraphAuditEvent CAN_RUN_JOB_SPECS = new JobSpecGraphAuditEvent(Value.CAN_RUN_JOB_SPECS, "CAN_RUN_JOB_SPECS");
    public static final JobSpecGraphAuditEvent PUT_JOB_SPECS = new JobSpecGraphAuditEvent(Value.PUT_JOB_SPECS, "PUT_JOB_SPECS");
    public static final JobSpecGraphAuditEvent PUT_JOB_SPECS_ON_BEHALF_OF = new JobSpecGraphAuditEvent(Value.PUT_JOB_SPECS_ON_BEHALF_OF, "PUT_JOB_SPECS_ON_BEHALF_OF");
    public static final JobSpecGraphAuditEvent REMOVE_JOB_SPECS = new JobSpecGraphAuditEvent(Value.REMOVE_JOB_SPECS, "REMOVE_JOB_SPECS");
    public static final JobSpecGraphAuditEvent GET_UPSTREAM_JOB_SPECS = new JobSpecGraphAuditEvent(Value.GET_UPSTREAM_JOB_SPECS, "GET_UPSTREAM_JOB_SPECS");
    public static final JobSpecGraphAuditEvent GET_UPSTREAM_JOB_SPEC_NODES = new JobSpecGraphAuditEvent(Value.GET_UPSTREAM_JOB_SPEC_NODES, "GET_UPSTREAM_JOB_SPEC_NODES");
    public static final JobSpecGraphAuditEvent GET_DOWNSTREAM_JOB_SPECS = new JobSpecGraphAuditEvent(Value.GET_DOWNSTREAM_JOB_SPECS, "GET_DOWNSTREAM_JOB_SPECS");
    public static final JobSpecGraphAuditEvent GET_DOWNSTREAM_JOB_SPEC_NODES = new JobSpecGraphAuditEvent(Value.GET_DOWNSTREAM_JOB_SPEC_NODES, "GET_DOWNSTREAM_JOB_SPEC_NODES");
    public static final JobSpecGraphAuditEvent GET_CONNECTING_JOB_SPECS = new JobSpecGraphAuditEvent(Value.GET_CONNECTING_JOB_SPECS, "GET_CONNECTING_JOB_SPECS");
    public static final JobSpecGraphAuditEvent GET_CONNECTING_JOB_SPEC_NODES = new JobSpecGraphAuditEvent(Value.GET_CONNECTING_JOB_SPEC_NODES, "GET_CONNECTING_JOB_SPEC_NODES");
    public static final JobSpecGraphAuditEvent HAS_JOB_SPEC_WITH_SEVER = new JobSpecGraphAuditEvent(Value.HAS_JOB_SPEC_WITH_SEVER, "HAS_JOB_SPEC_WITH_SEVER");
    public static final JobSpecGraphAuditEvent GET_BRANCHES = new JobSpecGraphAuditEvent(Value.GET_BRANCHES, "GET_BRANCHES");

    /**
     * Lists the eighteen known constants in the same order as Value. Instances that valueOf
     * creates for unrecognised names never appear here. The wrapper is unmodifiable, so callers of
     * values() cannot add or remove entries.
     */
    private static final List<JobSpecGraphAuditEvent> values = Collections.unmodifiableList(Arrays.asList(
            GET_JOB_SPECS_IN_GRAPH,
            GET_JOB_SPECS,
            GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH,
            GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH,
            CAN_EDIT_JOB_SPECS_WITH_WORKER,
            CAN_REMOVE_JOB_SPECS,
            CAN_RUN_JOB_SPECS,
            PUT_JOB_SPECS,
            PUT_JOB_SPECS_ON_BEHALF_OF,
            REMOVE_JOB_SPECS,
            GET_UPSTREAM_JOB_SPECS,
            GET_UPSTREAM_JOB_SPEC_NODES,
            GET_DOWNSTREAM_JOB_SPECS,
            GET_DOWNSTREAM_JOB_SPEC_NODES,
            GET_CONNECTING_JOB_SPECS,
            GET_CONNECTING_JOB_SPEC_NODES,
            HAS_JOB_SPEC_WITH_SEVER,
            GET_BRANCHES
    ));

    /**
     * Tag read by accept and by callers' switch statements. It is UNKNOWN for every instance built
     * from an unrecognised name.
     */
    private final Value value;

    /**
     * Text form: the canonical name for a known constant, or the upper-cased input for an unknown
     * one. toString returns it and hashCode is computed from it.
     */
    @Safe
    private final String string;

    /**
     * Private, so the only instances are the constants and the unknown instances valueOf creates.
     * Every call in the class passes a non-null string, which equals and hashCode depend on
     * because they dereference it.
     */
    private JobSpecGraphAuditEvent(Value value, @Safe String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the tag for switch statements. A caller switching on it needs a branch or default
     * for UNKNOWN, since every unrecognised name maps there.
     */
    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    @Safe
    public String toString() {
        return string;
    }

    /**
     * Equality is based solely on the string value to ensure unknown enum values can be compared.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // Identity covers known names because valueOf always hands back the shared constant. Only
        // an UNKNOWN instance falls through to the text comparison, so two separate results of
        // valueOf("new_event") are equal. An unknown instance never matches a known constant's
        // text, because valueOf turns every known name into its constant.
        return (this == other) || (value == Value.UNKNOWN && other instanceof JobSpecGraphAuditEvent && string.equals(((JobSpecGraphAuditEvent) other).string));
    }

    @Override
    public int hashCode() {
        // Hashes only the text, which agrees with equals: an object compared with itself has the
        // same text, and equal unknown instances have equal text. Equal events therefore always
        // land in the same hash bucket.
        return string.hashCode();
    }

    /**
     * The delegating JsonCreator mode makes Jackson call this factory with the raw JSON string
     * when it deserializes the type.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static JobSpecGraphAuditEvent valueOf(@Nonnull @Safe String value) {
        // Fails fast with a named message instead of letting toUpperCase dereference a null input.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Normalize case to support matching case insensitive inputs.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        // Locale.ROOT on the line above keeps case mapping independent of the default locale. The
        // switch then compares exact strings, so "Get_Branches", "get_branches" and "GET_BRANCHES"
        // all resolve to the GET_BRANCHES constant.
        switch(upperCasedValue) {
            case "GET_JOB_SPECS_IN_GRAPH":
                return GET_JOB_SPECS_IN_GRAPH;
            case "GET_JOB_SPECS":
                return GET_JOB_SPECS;
            case "GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH":
                return GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH;
            case "GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH":
                return GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH;
            case "CAN_EDIT_JOB_SPECS_WITH_WORKER":
                return CAN_EDIT_JOB_SPECS_WITH_WORKER;
            case "CAN_REMOVE_JOB_SPECS":
                return CAN_REMOVE_JOB_SPECS;
            case "CAN_RUN_JOB_SPECS":
                return CAN_RUN_JOB_SPECS;
            case "PUT_JOB_SPECS":
                return PUT_JOB_SPECS;
            case "PUT_JOB_SPECS_ON_BEHALF_OF":
                return PUT_JOB_SPECS_ON_BEHALF_OF;
            case "REMOVE_JOB_SPECS":
                return REMOVE_JOB_SPECS;
            case "GET_UPSTREAM_JOB_SPECS":
                return GET_UPSTREAM_JOB_SPECS;
            case "GET_UPSTREAM_JOB_SPEC_NODES":
                return GET_UPSTREAM_JOB_SPEC_NODES;
            case "GET_DOWNSTREAM_JOB_SPECS":
                return GET_DOWNSTREAM_JOB_SPECS;
            case "GET_DOWNSTREAM_JOB_SPEC_NODES":
                return GET_DOWNSTREAM_JOB_SPEC_NODES;
            case "GET_CONNECTING_JOB_SPECS":
                return GET_CONNECTING_JOB_SPECS;
            case "GET_CONNECTING_JOB_SPEC_NODES":
                return GET_CONNECTING_JOB_SPEC_NODES;
            case "HAS_JOB_SPEC_WITH_SEVER":
                return HAS_JOB_SPEC_WITH_SEVER;
            case "GET_BRANCHES":
                return GET_BRANCHES;
            default:
                // Each call for an unrecognised name builds a new instance rather than reusing
                // one, which is why equals and hashCode must compare the text for UNKNOWN. The
                // stored text is the upper-cased form, not the caller's original spelling.
                return new JobSpecGraphAuditEvent(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the tag, not on the text, so exactly one visitor method runs per call and its
     * result is returned unchanged.
     */
    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case GET_JOB_SPECS_IN_GRAPH:
                return visitor.visitGetJobSpecsInGraph();
            case GET_JOB_SPECS:
                return visitor.visitGetJobSpecs();
            case GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH:
                return visitor.visitGetJobSpecsForDatasetsInGraph();
            case GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH:
                return visitor.visitGetJobSpecsForDatasetsAndBranchesInGraph();
            case CAN_EDIT_JOB_SPECS_WITH_WORKER:
                return visitor.visitCanEditJobSpecsWithWorker();
            case CAN_REMOVE_JOB_SPECS:
                return visitor.visitCanRemoveJobSpecs();
            case CAN_RUN_JOB_SPECS:
                return visitor.visitCanRunJobSpecs();
            case PUT_JOB_SPECS:
                return visitor.visitPutJobSpecs();
            case PUT_JOB_SPECS_ON_BEHALF_OF:
                return visitor.visitPutJobSpecsOnBehalfOf();
            case REMOVE_JOB_SPECS:
                return visitor.visitRemoveJobSpecs();
            case GET_UPSTREAM_JOB_SPECS:
                return visitor.visitGetUpstreamJobSpecs();
            case GET_UPSTREAM_JOB_SPEC_NODES:
                return visitor.visitGetUpstreamJobSpecNodes();
            case GET_DOWNSTREAM_JOB_SPECS:
                return visitor.visitGetDownstreamJobSpecs();
            case GET_DOWNSTREAM_JOB_SPEC_NODES:
                return visitor.visitGetDownstreamJobSpecNodes();
            case GET_CONNECTING_JOB_SPECS:
                return visitor.visitGetConnectingJobSpecs();
            case GET_CONNECTING_JOB_SPEC_NODES:
                return visitor.visitGetConnectingJobSpecNodes();
            case HAS_JOB_SPEC_WITH_SEVER:
                return visitor.visitHasJobSpecWithSever();
            case GET_BRANCHES:
                return visitor.visitGetBranches();
            default:
                // Reached only for UNKNOWN, because every other tag has its own case above. The
                // handler receives the stored upper-cased text, for example "NEW_EVENT" for an
                // input of "new_event".
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same shared list on every call rather than a copy. Because the list is
     * unmodifiable, sharing it cannot change what other callers see.
     */
    public static List<JobSpecGraphAuditEvent> values() {
        return values;
    }

    /**
     * The actual enum casted values.
     * <p>
     * Allows using switch statements while preserving backward compatibility when adding new values.
     */
    public enum Value {
        /**
         * Declaration order matches the constants and the builder stages. UNKNOWN, last, has no
         * shared constant, so only instances created by valueOf carry it.
         */
        GET_JOB_SPECS_IN_GRAPH,
        GET_JOB_SPECS,
        GET_JOB_SPECS_FOR_DATASETS_IN_GRAPH,
        GET_JOB_SPECS_FOR_DATASETS_AND_BRANCHES_IN_GRAPH,
        CAN_EDIT_JOB_SPECS_WITH_WORKER,
        CAN_REMOVE_JOB_SPECS,
        CAN_RUN_JOB_SPECS,
        PUT_JOB_SPECS,
        PUT_JOB_SPECS_ON_BEHALF_OF,
        REMOVE_JOB_SPECS,
        GET_UPSTREAM_JOB_SPECS,
        GET_UPSTREAM_JOB_SPEC_NODES,
        GET_DOWNSTREAM_JOB_SPECS,
        GET_DOWNSTREAM_JOB_SPEC_NODES,
        GET_CONNECTING_JOB_SPECS,
        GET_CONNECTING_JOB_SPEC_NODES,
        HAS_JOB_SPEC_WITH_SEVER,
        GET_BRANCHES,
        /**
         * An unknown value was encountered that isn't supported by the current version of these bindings.
         */
        UNKNOWN
    }

    /**
     * Has one method per known name plus visitUnknown. Implementing it directly therefore forces a
     * handler for every name at compile time, and visitors made through builder() get the same
     * guarantee from the stage chain.
     */
    public interface Visitor<T> {

        /**
         * Each of these is called by accept for exactly one tag. They take no arguments because a
         * known name carries no data beyond its tag.
         */
        T visitGetJobSpecsInGraph();
        T visitGetJobSpecs();
        T visitGetJobSpecsForDatasetsInGraph();
        T visitGetJobSpecsForDatasetsAndBranchesInGraph();
        T visitCanEditJobSpecsWithWorker();
        T visitCanRemoveJobSpecs();
        T visitCanRunJobSpecs();
        T visitPutJobSpecs();
        T visitPutJobSpecsOnBehalfOf();
        T visitRemoveJobSpecs();
        T visitGetUpstreamJobSpecs();
        T visitGetUpstreamJobSpecNodes();
        T visitGetDownstreamJobSpecs();
        T visitGetDownstreamJobSpecNodes();
        T visitGetConnectingJobSpecs();
        T visitGetConnectingJobSpecNodes();
        T visitHasJobSpecWithSever();
        T visitGetBranches();
        /**
         * Receives the upper-cased text stored on the unknown instance, not the caller's original
         * input.
         */
        T visitUnknown(@Safe String unknownType);

        /**
         * Starts the staged chain at its first stage. Each stage method returns the next stage's
         * type, so handlers are given in Value order and none can be skipped. A full chain runs
         * visitGetJobSpecsInGraph(...) through visitGetBranches(...), then visitUnknown(...) or
         * throwOnUnknown(), then build().
         */
        static <T> GetJobSpecsInGraphStageVisitorBuilder<T> builder() {
          return new VisitorBuilder<>();
        }
    }

    /**
     * Implements every stage interface and returns itself from each stage method. One mutable
     * object collects all the handlers, while the declared return types narrow what the caller can
     * call next. The object has no synchronization.
     */
    private static final class VisitorBuilder<T> implements GetJobSpecsInGraphStageVisitorBuilder<T>, GetJobSpecsStageVisitorBuilder<T>, GetJobSpecsForDatasetsInGraphStageVisitorBuilder<T>, GetJobSpecsForDatasetsAndBranchesInGraphStageVisitorBuilder<T>, CanEditJobSpecsWithWorkerStageVisitorBuilder<T>, CanRemoveJobSpecsStageVisitorBuilder<T>, CanRunJobSpecsStageVisitorBuilder<T>, PutJobSpecsStageVisitorBuilder<T>, PutJobSpecsOnBehalfOfStageVisitorBuilder<T>, RemoveJobSpecsStageVisitorBuilder<T>, GetUpstreamJobSpecsStageVisitorBuilder<T>, GetUpstreamJobSpecNodesStageVisitorBuilder<T>, GetDownstreamJobSpecsStageVisitorBuilder<T>, GetDownstreamJobSpecNodesStageVisitorBuilder<T>, GetConnectingJobSpecsStageVisitorBuilder<T>, GetConnectingJobSpecNodesStageVisitorBuilder<T>, HasJobSpecWithSeverStageVisitorBuilder<T>, GetBranchesStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {

        /**
         * Handler fields, one per stage. Each stays null until its stage method runs; following
         * the declared stage types sets them all before build is reachable.
         */
        private Supplier<T> getJobSpecsInGraphVisitor;
        private Supplier<T> getJobSpecsVisitor;
        private Supplier<T> getJobSpecsForDatasetsInGraphVisitor;
        private Supplier<T> getJobSpecsForDatasetsAndBranchesInGraphVisitor;
        private Supplier<T> canEditJobSpecsWithWorkerVisitor;
        private Supplier<T> canRemoveJobSpecsVisitor;
        private Supplier<T> canRunJobSpecsVisitor;
        private Supplier<T> putJobSpecsVisitor;
        private Supplier<T> putJobSpecsOnBehalfOfVisitor;
        private Supplier<T> removeJobSpecsVisitor;
        private Supplier<T> getUpstreamJobSpecsVisitor;
        private Supplier<T> getUpstreamJobSpecNodesVisitor;
        private Supplier<T> getDownstreamJobSpecsVisitor;
        private Supplier<T> getDownstreamJobSpecNodesVisitor;
        private Supplier<T> getConnectingJobSpecsVisitor;
        private Supplier<T> getConnectingJobSpecNodesVisitor;
        private Supplier<T> hasJobSpecWithSeverVisitor;
        private Supplier<T> getBranchesVisitor;
        /**
         * Maps the upper-cased unknown text to a result. It is set by visitUnknown or by
         * throwOnUnknown, whichever the caller picks at the unknown stage.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * First stage: stores the handler for the first known name and hands the caller the stage
         * for GET_JOB_SPECS.
         */
        @Override
        public GetJobSpecsStageVisitorBuilder<T> visitGetJobSpecsInGraph(@Nonnull Supplier<T> getJobSpecsInGraphVisitor) {
            // Rejecting null here means the built visitor always has a handler object to call for
            // this name, instead of failing later inside accept.
            Preconditions.checkNotNull(getJobSpecsInGraphVisitor, "getJobSpecsInGraphVisitor cannot be null");

            this.getJobSpecsInGraphVisitor = getJobSpecsInGraphVisitor;
            return this;
        }

        /**
         * Every later stage method follows the same three steps as the first: null-check the
         * argument, store it in its field, and return this typed as the next stage in Value order.
         */
        @Override
        public GetJobSpecsForDatasetsInGraphStageVisitorBuilder<T> visitGetJobSpecs(@Nonnull Supplier<T> getJobSpecsVisitor) {
            Preconditions.checkNotNull(getJobSpecsVisitor, "getJobSpecsVisitor cannot be null");

            this.getJobSpecsVisitor = getJobSpecsVisitor;
            return this;
        }

        @Override
        public GetJobSpecsForDatasetsAndBranchesInGraphStageVisitorBuilder<T> visitGetJobSpecsForDatasetsInGraph(@Nonnull Supplier<T> getJobSpecsForDatasetsInGraphVisitor) {
            Preconditions.checkNotNull(getJobSpecsForDatasetsInGraphVisitor, "getJobSpecsForDatasetsInGraphVisitor cannot be null");

            this.getJobSpecsForDatasetsInGraphVisitor = getJobSpecsForDatasetsInGraphVisitor;
            return this;
        }

        /**
         * Moves from the dataset-and-branch lookup handler to the first of the three CAN_
         * handlers.
         */
        @Override
        public CanEditJobSpecsWithWorkerStageVisitorBuilder<T> visitGetJobSpecsForDatasetsAndBranchesInGraph(@Nonnull Supplier<T> getJobSpecsForDatasetsAndBranchesInGraphVisitor) {
            Preconditions.checkNotNull(getJobSpecsForDatasetsAndBranchesInGraphVisitor, "getJobSpecsForDatasetsAndBranchesInGraphVisitor cannot be null");

            this.getJobSpecsForDatasetsAndBranchesInGraphVisitor = getJobSpecsForDatasetsAndBranchesInGraphVisitor;
            return this;
        }

        @Override
        public CanRemoveJobSpecsStageVisitorBuilder<T> visitCanEditJobSpecsWithWorker(@Nonnull Supplier<T> canEditJobSpecsWithWorkerVisitor) {
            Preconditions.checkNotNull(canEditJobSpecsWithWorkerVisitor, "canEditJobSpecsWithWorkerVisitor cannot be null");

            this.canEditJobSpecsWithWorkerVisitor = canEditJobSpecsWithWorkerVisitor;
            return this;
        }

        @Override
        public CanRunJobSpecsStageVisitorBuilder<T> visitCanRemoveJobSpecs(@Nonnull Supplier<T> canRemoveJobSpecsVisitor) {
            Preconditions.checkNotNull(canRemoveJobSpecsVisitor, "canRemoveJobSpecsVisitor cannot be null");

            this.canRemoveJobSpecsVisitor = canRemoveJobSpecsVisitor;
            return this;
        }

        @Override
        public PutJobSpecsStageVisitorBuilder<T> visitCanRunJobSpecs(@Nonnull Supplier<T> canRunJobSpecsVisitor) {
            Preconditions.checkNotNull(canRunJobSpecsVisitor, "canRunJobSpecsVisitor cannot be null");

            this.canRunJobSpecsVisitor = canRunJobSpecsVisitor;
            return this;
        }

        @Override
        public PutJobSpecsOnBehalfOfStageVisitorBuilder<T> visitPutJobSpecs(@Nonnull Supplier<T> putJobSpecsVisitor) {
            Preconditions.checkNotNull(putJobSpecsVisitor, "putJobSpecsVisitor cannot be null");

            this.putJobSpecsVisitor = putJobSpecsVisitor;
            return this;
        }

        /**
         * After the two PUT_ handlers the chain continues with REMOVE_JOB_SPECS, matching its
         * position in Value.
         */
        @Override
        public RemoveJobSpecsStageVisitorBuilder<T> visitPutJobSpecsOnBehalfOf(@Nonnull Supplier<T> putJobSpecsOnBehalfOfVisitor) {
            Preconditions.checkNotNull(putJobSpecsOnBehalfOfVisitor, "putJobSpecsOnBehalfOfVisitor cannot be null");

            this.putJobSpecsOnBehalfOfVisitor = putJobSpecsOnBehalfOfVisitor;
            return this;
        }

        @Override
        public GetUpstreamJobSpecsStageVisitorBuilder<T> visitRemoveJobSpecs(@Nonnull Supplier<T> removeJobSpecsVisitor) {
            Preconditions.checkNotNull(removeJobSpecsVisitor, "removeJobSpecsVisitor cannot be null");

            this.removeJobSpecsVisitor = removeJobSpecsVisitor;
            return this;
        }

        /**
         * Starts the graph-traversal handlers: upstream, then downstream, then connecting, each as
         * a plain and a NODES variant.
         */
        @Override
        public GetUpstreamJobSpecNodesStageVisitorBuilder<T> visitGetUpstreamJobSpecs(@Nonnull Supplier<T> getUpstreamJobSpecsVisitor) {
            Preconditions.checkNotNull(getUpstreamJobSpecsVisitor, "getUpstreamJobSpecsVisitor cannot be null");

            this.getUpstreamJobSpecsVisitor = getUpstreamJobSpecsVisitor;
            return this;
        }

        @Override
        public GetDownstreamJobSpecsStageVisitorBuilder<T> visitGetUpstreamJobSpecNodes(@Nonnull Supplier<T> getUpstreamJobSpecNodesVisitor) {
            Preconditions.checkNotNull(getUpstreamJobSpecNodesVisitor, "getUpstreamJobSpecNodesVisitor cannot be null");

            this.getUpstreamJobSpecNodesVisitor = getUpstreamJobSpecNodesVisitor;
            return this;
        }

        @Override
        public GetDownstreamJobSpecNodesStageVisitorBuilder<T> visitGetDownstreamJobSpecs(@Nonnull Supplier<T> getDownstreamJobSpecsVisitor) {
            Preconditions.checkNotNull(getDownstreamJobSpecsVisitor, "getDownstreamJobSpecsVisitor cannot be null");

            this.getDownstreamJobSpecsVisitor = getDownstreamJobSpecsVisitor;
            return this;
        }

        @Override
        public GetConnectingJobSpecsStageVisitorBuilder<T> visitGetDownstreamJobSpecNodes(@Nonnull Supplier<T> getDownstreamJobSpecNodesVisitor) {
            Preconditions.checkNotNull(getDownstreamJobSpecNodesVisitor, "getDownstreamJobSpecNodesVisitor cannot be null");

            this.getDownstreamJobSpecNodesVisitor = getDownstreamJobSpecNodesVisitor;
            return this;
        }

        @Override
        public GetConnectingJobSpecNodesStageVisitorBuilder<T> visitGetConnectingJobSpecs(@Nonnull Supplier<T> getConnectingJobSpecsVisitor) {
            Preconditions.checkNotNull(getConnectingJobSpecsVisitor, "getConnectingJobSpecsVisitor cannot be null");

            this.getConnectingJobSpecsVisitor = getConnectingJobSpecsVisitor;
            return this;
        }

        @Override
        public HasJobSpecWithSeverStageVisitorBuilder<T> visitGetConnectingJobSpecNodes(@Nonnull Supplier<T> getConnectingJobSpecNodesVisitor) {
            Preconditions.checkNotNull(getConnectingJobSpecNodesVisitor, "getConnectingJobSpecNodesVisitor cannot be null");

            this.getConnectingJobSpecNodesVisitor = getConnectingJobSpecNodesVisitor;
            return this;
        }

        /**
         * Returns the GET_BRANCHES stage, the last of the eighteen per-name stages.
         */
        @Override
        public GetBranchesStageVisitorBuilder<T> visitHasJobSpecWithSever(@Nonnull Supplier<T> hasJobSpecWithSeverVisitor) {
            Preconditions.checkNotNull(hasJobSpecWithSeverVisitor, "hasJobSpecWithSeverVisitor cannot be null");

            this.hasJobSpecWithSeverVisitor = hasJobSpecWithSeverVisitor;
            return this;
        }

        /**
         * Last per-name stage. It returns the stage where the caller must choose how unknown names
         * are handled; no default is chosen for them.
         */
        @Override
        public UnknownStageVisitorBuilder<T> visitGetBranches(@Nonnull Supplier<T> getBranchesVisitor) {
            Preconditions.checkNotNull(getBranchesVisitor, "getBranchesVisitor cannot be null");

            this.getBranchesVisitor = getBranchesVisitor;
            return this;
        }

        /**
         * One of the two ways out of the unknown stage. Both lead to the same completed stage, so
         * build follows either one.
         */
        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");

            // Wraps the caller's function in a new lambda rather than storing it directly. Calls
            // pass straight through, so results are the same as calling the function itself.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * Alternative to visitUnknown at the same stage. It yields a visitor whose visitUnknown
         * throws instead of returning a value.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {

            // Throws SafeIllegalArgumentException with the unrecognised text attached as an
            // argument named unknownType. For example, accept on valueOf("new_event") fails with
            // NEW_EVENT among the exception's arguments.
            this.unknownVisitor = unknownType -> {
                throw new SafeIllegalArgumentException("Unknown variant of the 'JobSpecGraphAuditEvent' union",
                        SafeArg.of("unknownType", unknownType));
            };

            return this;
        }

        /**
         * Finishes the chain by capturing the current handlers in an anonymous Visitor. The
         * builder itself is never returned as the visitor.
         */
        @Override
        public Visitor<T> build() {

            // Copies each field into a final local captured by the anonymous class. The returned
            // visitor keeps the handlers present at this moment, even if the caller later uses an
            // earlier stage reference to replace a field on this builder.
            final Supplier<T> getJobSpecsInGraphVisitor = this.getJobSpecsInGraphVisitor;
            final Supplier<T> getJobSpecsVisitor = this.getJobSpecsVisitor;
            final Supplier<T> getJobSpecsForDatasetsInGraphVisitor = this.getJobSpecsForDatasetsInGraphVisitor;
            final Supplier<T> getJobSpecsForDatasetsAndBranchesInGraphVisitor = this.getJobSpecsForDatasetsAndBranchesInGraphVisitor;
            final Supplier<T> canEditJobSpecsWithWorkerVisitor = this.canEditJobSpecsWithWorkerVisitor;
            final Supplier<T> canRemoveJobSpecsVisitor = this.canRemoveJobSpecsVisitor;
            final Supplier<T> canRunJobSpecsVisitor = this.canRunJobSpecsVisitor;
            final Supplier<T> putJobSpecsVisitor = this.putJobSpecsVisitor;
            final Supplier<T> putJobSpecsOnBehalfOfVisitor = this.putJobSpecsOnBehalfOfVisitor;
            final Supplier<T> removeJobSpecsVisitor = this.removeJobSpecsVisitor;
            final Supplier<T> getUpstreamJobSpecsVisitor = this.getUpstreamJobSpecsVisitor;
            final Supplier<T> getUpstreamJobSpecNodesVisitor = this.getUpstreamJobSpecNodesVisitor;
            final Supplier<T> getDownstreamJobSpecsVisitor = this.getDownstreamJobSpecsVisitor;
            final Supplier<T> getDownstreamJobSpecNodesVisitor = this.getDownstreamJobSpecNodesVisitor;
            final Supplier<T> getConnectingJobSpecsVisitor = this.getConnectingJobSpecsVisitor;
            final Supplier<T> getConnectingJobSpecNodesVisitor = this.getConnectingJobSpecNodesVisitor;
            final Supplier<T> hasJobSpecWithSeverVisitor = this.hasJobSpecWithSeverVisitor;
            final Supplier<T> getBranchesVisitor = this.getBranchesVisitor;
            final Function<@Safe String, T> unknownVisitor = this.unknownVisitor;

            // Each method delegates to its captured handler with no caching, so a supplier runs
            // again on every accept call that reaches it.
            return new Visitor<T>() {

                @Override
                public T visitGetJobSpecsInGraph() {
                    // Calls the supplier given for the first known name; the other seventeen name
                    // methods below follow the same pattern with their own handlers.
                    return getJobSpecsInGraphVisitor.get();
                }
                @Override
                public T visitGetJobSpecs() {
                    return getJobSpecsVisitor.get();
                }
                @Override
                public T visitGetJobSpecsForDatasetsInGraph() {
                    return getJobSpecsForDatasetsInGraphVisitor.get();
                }
                @Override
                public T visitGetJobSpecsForDatasetsAndBranchesInGraph() {
                    return getJobSpecsForDatasetsAndBranchesInGraphVisitor.get();
                }
                @Override
                public T visitCanEditJobSpecsWithWorker() {
                    return canEditJobSpecsWithWorkerVisitor.get();
                }
                @Override
                public T visitCanRemoveJobSpecs() {
                    return canRemoveJobSpecsVisitor.get();
                }
                @Override
                public T visitCanRunJobSpecs() {
                    return canRunJobSpecsVisitor.get();
                }
                @Override
                public T visitPutJobSpecs() {
                    return putJobSpecsVisitor.get();
                }
                @Override
                public T visitPutJobSpecsOnBehalfOf() {
                    return putJobSpecsOnBehalfOfVisitor.get();
                }
                @Override
                public T visitRemoveJobSpecs() {
                    return removeJobSpecsVisitor.get();
                }
                @Override
                public T visitGetUpstreamJobSpecs() {
                    return getUpstreamJobSpecsVisitor.get();
                }
                @Override
                public T visitGetUpstreamJobSpecNodes() {
                    return getUpstreamJobSpecNodesVisitor.get();
                }
                @Override
                public T visitGetDownstreamJobSpecs() {
                    return getDownstreamJobSpecsVisitor.get();
                }
                @Override
                public T visitGetDownstreamJobSpecNodes() {
                    return getDownstreamJobSpecNodesVisitor.get();
                }
                @Override
                public T visitGetConnectingJobSpecs() {
                    return getConnectingJobSpecsVisitor.get();
                }
                @Override
                public T visitGetConnectingJobSpecNodes() {
                    return getConnectingJobSpecNodesVisitor.get();
                }
                @Override
                public T visitHasJobSpecWithSever() {
                    return hasJobSpecWithSeverVisitor.get();
                }
                @Override
                public T visitGetBranches() {
                    return getBranchesVisitor.get();
                }
                @Override
                public T visitUnknown(@Safe String unknownType) {
                    // Applies the chosen unknown handler to the text from accept. It either maps
                    // that text to a result or throws, depending on whether visitUnknown or
                    // throwOnUnknown was used.
                    return unknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * One stage interface per known name, each exposing a single method whose return type is the
     * next stage. The chain ends at UnknownStageVisitorBuilder and then
     * Completed_StageVisitorBuilder.
     */
    public interface GetJobSpecsInGraphStageVisitorBuilder<T> {
        GetJobSpecsStageVisitorBuilder<T> visitGetJobSpecsInGraph(@Nonnull Supplier<T> getJobSpecsInGraphVisitor);
    }

    public interface GetJobSpecsStageVisitorBuilder<T> {
        GetJobSpecsForDatasetsInGraphStageVisitorBuilder<T> visitGetJobSpecs(@Nonnull Supplier<T> getJobSpecsVisitor);
    }

    public interface GetJobSpecsForDatasetsInGraphStageVisitorBuilder<T> {
        GetJobSpecsForDatasetsAndBranchesInGraphStageVisitorBuilder<T> visitGetJobSpecsForDatasetsInGraph(@Nonnull Supplier<T> getJobSpecsForDatasetsInGraphVisitor);
    }

    public interface GetJobSpecsForDatasetsAndBranchesInGraphStageVisitorBuilder<T> {
        CanEditJobSpecsWithWorkerStageVisitorBuilder<T> visitGetJobSpecsForDatasetsAndBranchesInGraph(@Nonnull Supplier<T> getJobSpecsForDatasetsAndBranchesInGraphVisitor);
    }

    public interface CanEditJobSpecsWithWorkerStageVisitorBuilder<T> {
        CanRemoveJobSpecsStageVisitorBuilder<T> visitCanEditJobSpecsWithWorker(@Nonnull Supplier<T> canEditJobSpecsWithWorkerVisitor);
    }

    public interface CanRemoveJobSpecsStageVisitorBuilder<T> {
        CanRunJobSpecsStageVisitorBuilder<T> visitCanRemoveJobSpecs(@Nonnull Supplier<T> canRemoveJobSpecsVisitor);
    }

    public interface CanRunJobSpecsStageVisitorBuilder<T> {
        PutJobSpecsStageVisitorBuilder<T> visitCanRunJobSpecs(@Nonnull Supplier<T> canRunJobSpecsVisitor);
    }

    public interface PutJobSpecsStageVisitorBuilder<T> {
        PutJobSpecsOnBehalfOfStageVisitorBuilder<T> visitPutJobSpecs(@Nonnull Supplier<T> putJobSpecsVisitor);
    }

    public interface PutJobSpecsOnBehalfOfStageVisitorBuilder<T> {
        RemoveJobSpecsStageVisitorBuilder<T> visitPutJobSpecsOnBehalfOf(@Nonnull Supplier<T> putJobSpecsOnBehalfOfVisitor);
    }

    public interface RemoveJobSpecsStageVisitorBuilder<T> {
        GetUpstreamJobSpecsStageVisitorBuilder<T> visitRemoveJobSpecs(@Nonnull Supplier<T> removeJobSpecsVisitor);
    }

    public interface GetUpstreamJobSpecsStageVisitorBuilder<T> {
        GetUpstreamJobSpecNodesStageVisitorBuilder<T> visitGetUpstreamJobSpecs(@Nonnull Supplier<T> getUpstreamJobSpecsVisitor);
    }

    public interface GetUpstreamJobSpecNodesStageVisitorBuilder<T> {
        GetDownstreamJobSpecsStageVisitorBuilder<T> visitGetUpstreamJobSpecNodes(@Nonnull Supplier<T> getUpstreamJobSpecNodesVisitor);
    }

    public interface GetDownstreamJobSpecsStageVisitorBuilder<T> {
        GetDownstreamJobSpecNodesStageVisitorBuilder<T> visitGetDownstreamJobSpecs(@Nonnull Supplier<T> getDownstreamJobSpecsVisitor);
    }

    public interface GetDownstreamJobSpecNodesStageVisitorBuilder<T> {
        GetConnectingJobSpecsStageVisitorBuilder<T> visitGetDownstreamJobSpecNodes(@Nonnull Supplier<T> getDownstreamJobSpecNodesVisitor);
    }

    public interface GetConnectingJobSpecsStageVisitorBuilder<T> {
        GetConnectingJobSpecNodesStageVisitorBuilder<T> visitGetConnectingJobSpecs(@Nonnull Supplier<T> getConnectingJobSpecsVisitor);
    }

    public interface GetConnectingJobSpecNodesStageVisitorBuilder<T> {
        HasJobSpecWithSeverStageVisitorBuilder<T> visitGetConnectingJobSpecNodes(@Nonnull Supplier<T> getConnectingJobSpecNodesVisitor);
    }

    public interface HasJobSpecWithSeverStageVisitorBuilder<T> {
        GetBranchesStageVisitorBuilder<T> visitHasJobSpecWithSever(@Nonnull Supplier<T> hasJobSpecWithSeverVisitor);
    }

    /**
     * Last per-name stage. Its return type moves the caller to deciding how unknown names are
     * handled.
     */
    public interface GetBranchesStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitGetBranches(@Nonnull Supplier<T> getBranchesVisitor);
    }

    /**
     * Offers two ways to leave the per-name stages: a function that maps unknown text to a result,
     * or throwing. Both return the completed stage.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Only build is reachable here, so a visitor can be obtained only after every per-name handler
     * and an unknown-name policy have been given.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
