/*
 * Holds one immutable node of a job-spec graph: a resource identifier, a worker type string, a
 * branch, and sets of input and output resource identifiers. A single-use Builder gathers the
 * values by chained calls or by Jackson deserialization through its @JsonSetter methods. build()
 * passes them to a private constructor that reports every missing required field in one exception
 * and exposes the sets as read-only views. Equality and hashing cover all five fields and reuse a
 * cached hash.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Deserialized through Builder, so JSON without rid, workerType or branch fails in validateFields
 * rather than producing a node with null fields.
 */
@Unsafe
@JsonDeserialize(
        builder = JobSpecGraphNode.Builder.class
)
public final class JobSpecGraphNode {
    /**
     * rid, workerType and branch have no Builder defaults; each must be set explicitly or build()
     * throws.
     */
    private final ResourceIdentifier rid;

    private final String workerType;

    private final Branch branch;

    /**
     * Both sets default to empty in the Builder, so a node may have no inputs or no outputs.
     */
    private final Set<ResourceIdentifier> inputs;

    private final Set<ResourceIdentifier> outputs;

    /**
     * Hash cache with 0 meaning not computed; a node whose real hash is 0 recomputes it on each
     * call.
     */
    private int memoizedHashCode;

    private JobSpecGraphNode(
            ResourceIdentifier rid,
            String workerType,
            Branch branch,
            Set<ResourceIdentifier> inputs,
            Set<ResourceIdentifier> outputs) {
        // Checked before assignment, so the constructor either throws or yields a node whose
        // fields are all non-null.
        validateFields(rid, workerType, branch, inputs, outputs);
        this.rid = rid;
        this.workerType = workerType;
        this.branch = branch;
        // Read-only views over the Builder's sets, not copies; the Builder blocks further edits
        // once build() has run.
        this.inputs = Collections.unmodifiableSet(inputs);
        this.outputs = Collections.unmodifiableSet(outputs);
    }

    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("workerType")
    @Safe
    public String getWorkerType() {
        return workerType;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("inputs")
    @Safe
    public Set<ResourceIdentifier> getInputs() {
        return inputs;
    }

    @JsonProperty("outputs")
    @Safe
    public Set<ResourceIdentifier> getOutputs() {
        return outputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof JobSpecGraphNode && equalTo((JobSpecGraphNode) other));
    }

    private boolean equalTo(JobSpecGraphNode other) {
        // Differing cached hashes already prove inequality; otherwise all five fields are
        // compared, the sets by contents.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rid.equals(other.rid) && workerType.equals(other.workerType) && branch.equals(other.branch) && inputs.equals(other.inputs) && outputs.equals(other.outputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Five fields folded from 1 with multiplier 31: for instance, two nodes differing only in
        // outputs almost always differ in the final term alone.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + workerType.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + inputs.hashCode();
            hash = 31 * hash + outputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes branch, which is not marked @Safe, so the whole string is @Unsafe.
        return "JobSpecGraphNode{"
                + "rid: " + rid
                + ", workerType: " + workerType
                + ", branch: " + branch
                + ", inputs: " + inputs
                + ", outputs: " + outputs
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier rid,
            String workerType,
            Branch branch,
            Set<ResourceIdentifier> inputs,
            Set<ResourceIdentifier> outputs) {
        // Each missing field adds its name; if rid and branch were both unset the exception would
        // carry [rid, branch] in declaration order.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, workerType, "workerType");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, inputs, "inputs");
        missingFields = addFieldIfMissing(missingFields, outputs, "outputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated only on the first null field, with room for all five names.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private ResourceIdentifier rid;

        @Safe
        private String workerType;

        private Branch branch;

        /**
         * Defaults are empty sets, so validateFields can never find inputs or outputs missing.
         */
        private Set<@Safe ResourceIdentifier> inputs = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> outputs = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Overwrites every builder field through the public setters, so the same null checks apply
         * to the copied values.
         */
        public Builder from(JobSpecGraphNode other) {
            checkNotBuilt();
            rid(other.getRid());
            workerType(other.getWorkerType());
            branch(other.getBranch());
            inputs(other.getInputs());
            outputs(other.getOutputs());
            return this;
        }

        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @JsonSetter("workerType")
        public Builder workerType(@Nonnull @Safe String workerType) {
            checkNotBuilt();
            this.workerType = Preconditions.checkNotNull(workerType, "workerType cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter(
                value = "inputs",
                nulls = Nulls.SKIP
        )
        public Builder inputs(@Nonnull Iterable<@Safe ResourceIdentifier> inputs) {
            checkNotBuilt();
            // Replaces the current set; a JSON null is skipped by Nulls.SKIP and leaves the
            // existing set, empty by default, in place.
            this.inputs = ConjureCollections.newSet(Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        public Builder addAllInputs(@Nonnull Iterable<@Safe ResourceIdentifier> inputs) {
            checkNotBuilt();
            // Merges into the existing set; adding an identifier already present leaves the set
            // unchanged.
            ConjureCollections.addAll(this.inputs, Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        public Builder inputs(@Safe ResourceIdentifier inputs) {
            checkNotBuilt();
            // Adds one identifier to the current set, so repeated calls accumulate, whereas the
            // Iterable overload discards earlier entries.
            this.inputs.add(inputs);
            return this;
        }

        @JsonSetter(
                value = "outputs",
                nulls = Nulls.SKIP
        )
        public Builder outputs(@Nonnull Iterable<@Safe ResourceIdentifier> outputs) {
            checkNotBuilt();
            // Same replace-versus-append rule as inputs: outputs([x]) after outputs(y) leaves only
            // x.
            this.outputs = ConjureCollections.newSet(Preconditions.checkNotNull(outputs, "outputs cannot be null"));
            return this;
        }

        public Builder addAllOutputs(@Nonnull Iterable<@Safe ResourceIdentifier> outputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.outputs, Preconditions.checkNotNull(outputs, "outputs cannot be null"));
            return this;
        }

        public Builder outputs(@Safe ResourceIdentifier outputs) {
            checkNotBuilt();
            this.outputs.add(outputs);
            return this;
        }

        @CheckReturnValue
        public JobSpecGraphNode build() {
            checkNotBuilt();
            // Marked built before the constructor validates, so a failed build still makes this
            // Builder unusable.
            this._buildInvoked = true;
            return new JobSpecGraphNode(rid, workerType, branch, inputs, outputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Default false; checkNotBuilt rejects every later setter and a second build() once it is
         * true.
         */
        boolean _buildInvoked;
    }
}
