/*
 * Holds an immutable description of one job: a required resource identifier and worker type, sets
 * of input and output specs, two free-form parameter maps, and many optional settings. Callers and
 * Jackson both create instances through the nested Builder. Each setter fills the Builder's state,
 * and build() passes all eighteen values to the private constructor. The constructor rejects any
 * value still null, then wraps the collections in read-only views. A Builder can be used for only
 * one build; every setter and build() itself fails once build() has run. Equality compares all
 * eighteen fields, and the hash code is cached after it is first computed.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.constraints.ExecutionConstraint;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = JobSpec.Builder.class)
public final class JobSpec {

    /**
     * Required; this field and workerType are the only ones the Builder starts as null, so these
     * two are the fields a build can report as missing.
     */
    private final ResourceIdentifier rid;
    private final Optional<Attribution> attribution;
    private final String workerType;
    /**
     * Read-only view over the set the Builder held at build time, so callers cannot change it
     * after construction.
     */
    private final Set<InputSpec> inputSpecs;
    private final Set<OutputSpec> outputSpecs;
    /**
     * Values are plain Object, so equals and hashCode for the whole spec depend on the equals and
     * hashCode of whatever objects were put here.
     */
    private final Map<String, Object> computationParameters;
    private final Map<String, Object> runtimeParameters;
    private final Optional<SourceProvenance> sourceProvenance;
    private final Optional<TokenMode> tokenMode;
    /**
     * The Optional gives three states: empty means the value was never given, which is distinct
     * from an explicit false.
     */
    private final Optional<Boolean> useScopedTokens;
    private final Optional<Boolean> useInputScopedTokens;
    private final Optional<Duration> maxAllowedDuration;
    private final Optional<ExecutionConstraint> executionConstraint;
    private final Optional<JobParameters> jobParameters;

    private final Optional<ResourceManagementMetadata> resourceManagementMetadata;
    private final Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources;
    private final Optional<JobVariant> jobVariant;

    private final Optional<IncrementalSpec> incrementalSpec;

    /**
     * Zero means the hash has not been computed yet; hashCode fills it in and equalTo reads it to
     * reject some unequal pairs early.
     */
    private int memoizedHashCode;

    /**
     * Private, so the Builder is the only way in; it checks every field before assigning any, so a
     * failed check never leaves a partly built instance.
     */
    private JobSpec(
            ResourceIdentifier rid,
            Optional<Attribution> attribution,
            String workerType,
            Set<InputSpec> inputSpecs,
            Set<OutputSpec> outputSpecs,
            Map<String, Object> computationParameters,
            Map<String, Object> runtimeParameters,
            Optional<SourceProvenance> sourceProvenance,
            Optional<TokenMode> tokenMode,
            Optional<Boolean> useScopedTokens,
            Optional<Boolean> useInputScopedTokens,
            Optional<Duration> maxAllowedDuration,
            Optional<ExecutionConstraint> executionConstraint,
            Optional<JobParameters> jobParameters,
            Optional<ResourceManagementMetadata> resourceManagementMetadata,
            Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources,
            Optional<JobVariant> jobVariant,
            Optional<IncrementalSpec> incrementalSpec) {
        // Throws SafeIllegalArgumentException that names every null argument at once, not only the
        // first null it finds.
        validateFields(
                rid,
                attribution,
                workerType,
                inputSpecs,
                outputSpecs,
                computationParameters,
                runtimeParameters,
                sourceProvenance,
                tokenMode,
                useScopedTokens,
                useInputScopedTokens,
                maxAllowedDuration,
                executionConstraint,
                jobParameters,
                resourceManagementMetadata,
                allowRunOnTrashedResources,
                jobVariant,
                incrementalSpec);
        this.rid = rid;
        this.attribution = attribution;
        this.workerType = workerType;
        // The view wraps the Builder's own set without copying it; that set cannot change
        // afterwards, because every Builder method that would change it calls checkNotBuilt first.
        this.inputSpecs = Collections.unmodifiableSet(inputSpecs);
        this.outputSpecs = Collections.unmodifiableSet(outputSpecs);
        // The Builder always supplies a LinkedHashMap, so iteration and toString follow the order
        // in which keys were first put.
        this.computationParameters = Collections.unmodifiableMap(computationParameters);
        this.runtimeParameters = Collections.unmodifiableMap(runtimeParameters);
        this.sourceProvenance = sourceProvenance;
        this.tokenMode = tokenMode;
        this.useScopedTokens = useScopedTokens;
        this.useInputScopedTokens = useInputScopedTokens;
        this.maxAllowedDuration = maxAllowedDuration;
        this.executionConstraint = executionConstraint;
        this.jobParameters = jobParameters;
        this.resourceManagementMetadata = resourceManagementMetadata;
        this.allowRunOnTrashedResources = allowRunOnTrashedResources;
        this.jobVariant = jobVariant;
        this.incrementalSpec = incrementalSpec;
    }

    /** Resource identifier of the job. */
    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("attribution")
    public Optional<Attribution> getAttribution() {
        return attribution;
    }

    @JsonProperty("workerType")
    @Safe
    public String getWorkerType() {
        return workerType;
    }

    @JsonProperty("inputSpecs")
    public Set<InputSpec> getInputSpecs() {
        // The returned set is an unmodifiable view; add or remove calls on it throw
        // UnsupportedOperationException.
        return inputSpecs;
    }

    @JsonProperty("outputSpecs")
    public Set<OutputSpec> getOutputSpecs() {
        return outputSpecs;
    }

    @JsonProperty("computationParameters")
    public Map<String, Object> getComputationParameters() {
        // Also an unmodifiable view; put or remove calls on it throw
        // UnsupportedOperationException.
        return computationParameters;
    }

    @JsonProperty("runtimeParameters")
    public Map<String, Object> getRuntimeParameters() {
        return runtimeParameters;
    }

    @JsonProperty("sourceProvenance")
    public Optional<SourceProvenance> getSourceProvenance() {
        return sourceProvenance;
    }

    @JsonProperty("tokenMode")
    public Optional<TokenMode> getTokenMode() {
        return tokenMode;
    }

    /** @deprecated Generate token scoped to resources instead of all resources. */
    @Deprecated
    @JsonProperty("useScopedTokens")
    @Safe
    public Optional<Boolean> getUseScopedTokens() {
        // Empty means the setting was not given; Optional.of(false) means it was given as false,
        // and equals treats the two cases as different.
        return useScopedTokens;
    }

    /** @deprecated Generate token scoped to input resources instead of all resources. */
    @Deprecated
    @JsonProperty("useInputScopedTokens")
    @Safe
    public Optional<Boolean> getUseInputScopedTokens() {
        return useInputScopedTokens;
    }

    /** Defines the maximum allotted duration for a job to complete. */
    @JsonProperty("maxAllowedDuration")
    public Optional<Duration> getMaxAllowedDuration() {
        return maxAllowedDuration;
    }

    /**
     * @deprecated
     *     <p>Defines any constraints for job execution.
     */
    @JsonProperty("executionConstraint")
    @Deprecated
    public Optional<ExecutionConstraint> getExecutionConstraint() {
        return executionConstraint;
    }

    /**
     * @deprecated
     *     <p>Provide additional job parameters.
     */
    @JsonProperty("jobParameters")
    @Deprecated
    public Optional<JobParameters> getJobParameters() {
        return jobParameters;
    }

    @JsonProperty("resourceManagementMetadata")
    public Optional<ResourceManagementMetadata> getResourceManagementMetadata() {
        return resourceManagementMetadata;
    }

    /**
     * If set, allows the job to run even if the resources are trashed.
     */
    @JsonProperty("allowRunOnTrashedResources")
    public Optional<AllowRunOnTrashedResources> getAllowRunOnTrashedResources() {
        return allowRunOnTrashedResources;
    }

    @JsonProperty("jobVariant")
    public Optional<JobVariant> getJobVariant() {
        return jobVariant;
    }

    @JsonProperty("incrementalSpec")
    public Optional<IncrementalSpec> getIncrementalSpec() {
        return incrementalSpec;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        // Returns true for the same reference; for any other JobSpec it compares fields, and it
        // returns false for null or any other type.
        return this == other
                || (other instanceof JobSpec && equalTo((JobSpec) other));
    }

    private boolean equalTo(JobSpec other) {
        // Hashes are deterministic over the same fields, so two cached, non-zero, differing hashes
        // prove the specs are unequal. For example, cached values 17 and 42 return false with no
        // field comparison. If either side has not been hashed yet, this shortcut is skipped.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares fields in declaration order and stops at the first mismatch; each Optional is
        // equal only when both are empty or both hold equal values.
        return rid.equals(other.rid)
                && attribution.equals(other.attribution)
                && workerType.equals(other.workerType)
                && inputSpecs.equals(other.inputSpecs)
                && outputSpecs.equals(other.outputSpecs)
                && computationParameters.equals(other.computationParameters)
                && runtimeParameters.equals(other.runtimeParameters)
                && sourceProvenance.equals(other.sourceProvenance)
                && tokenMode.equals(other.tokenMode)
                && useScopedTokens.equals(other.useScopedTokens)
                && useInputScopedTokens.equals(other.useInputScopedTokens)
                && maxAllowedDuration.equals(other.maxAllowedDuration)
                && executionConstraint.equals(other.executionConstraint)
                && jobParameters.equals(other.jobParameters)
                && resourceManagementMetadata.equals(other.resourceManagementMetadata)
                && allowRunOnTrashedResources.equals(other.allowRunOnTrashedResources)
                && jobVariant.equals(other.jobVariant)
                && incrementalSpec.equals(other.incrementalSpec);
    }

    @java.lang.Override
    public int hashCode() {
        // Reads the cache once into a local, so the value returned is the one this call either
        // read or computed.
        int result = memoizedHashCode;
        // Zero doubles as the marker for "not computed", so a spec whose real hash is 0 is
        // rehashed on every call; the result is the same each time.
        if (result == 0) {
            // Uses the same 31-multiplier fold as java.util.Arrays.hashCode over the eighteen
            // fields in declaration order. Starting from 1, after rid the hash is 31 +
            // rid.hashCode(), after attribution it is 31 * (31 + rid.hashCode()) +
            // attribution.hashCode(), and int overflow simply wraps.
            int hash = 1;
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + attribution.hashCode();
            hash = 31 * hash + workerType.hashCode();
            hash = 31 * hash + inputSpecs.hashCode();
            hash = 31 * hash + outputSpecs.hashCode();
            hash = 31 * hash + computationParameters.hashCode();
            hash = 31 * hash + runtimeParameters.hashCode();
            hash = 31 * hash + sourceProvenance.hashCode();
            hash = 31 * hash + tokenMode.hashCode();
            hash = 31 * hash + useScopedTokens.hashCode();
            hash = 31 * hash + useInputScopedTokens.hashCode();
            hash = 31 * hash + maxAllowedDuration.hashCode();
            hash = 31 * hash + executionConstraint.hashCode();
            hash = 31 * hash + jobParameters.hashCode();
            hash = 31 * hash + resourceManagementMetadata.hashCode();
            hash = 31 * hash + allowRunOnTrashedResources.hashCode();
            hash = 31 * hash + jobVariant.hashCode();
            hash = 31 * hash + incrementalSpec.hashCode();
            result = hash;
            // The write is not synchronized; concurrent callers may each compute the hash, but
            // they store the same int.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        // Prints every field, including both parameter maps and all specs, which is why the method
        // carries the @Unsafe marking; empty optionals print as Optional.empty.
        return "JobSpec{"
                + "rid: " + rid
                + ", attribution: " + attribution
                + ", workerType: " + workerType
                + ", inputSpecs: " + inputSpecs
                + ", outputSpecs: " + outputSpecs
                + ", computationParameters: " + computationParameters
                + ", runtimeParameters: " + runtimeParameters
                + ", sourceProvenance: " + sourceProvenance
                + ", tokenMode: " + tokenMode
                + ", useScopedTokens: " + useScopedTokens
                + ", useInputScopedTokens: " + useInputScopedTokens
                + ", maxAllowedDuration: " + maxAllowedDuration
                + ", executionConstraint: " + executionConstraint
                + ", jobParameters: " + jobParameters
                + ", resourceManagementMetadata: " + resourceManagementMetadata
                + ", allowRunOnTrashedResources: " + allowRunOnTrashedResources
                + ", jobVariant: " + jobVariant
                + ", incrementalSpec: " + incrementalSpec
                + "}";
    }

    /**
     * Checks each of the eighteen arguments for null in declaration order. Through the Builder,
     * only rid and workerType can still be null, because the other fields start non-null and their
     * setters reject null.
     */
    private static void validateFields(
            ResourceIdentifier rid,
            Optional<Attribution> attribution,
            String workerType,
            Set<InputSpec> inputSpecs,
            Set<OutputSpec> outputSpecs,
            Map<String, Object> computationParameters,
            Map<String, Object> runtimeParameters,
            Optional<SourceProvenance> sourceProvenance,
            Optional<TokenMode> tokenMode,
            Optional<Boolean> useScopedTokens,
            Optional<Boolean> useInputScopedTokens,
            Optional<Duration> maxAllowedDuration,
            Optional<ExecutionConstraint> executionConstraint,
            Optional<JobParameters> jobParameters,
            Optional<ResourceManagementMetadata> resourceManagementMetadata,
            Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources,
            Optional<JobVariant> jobVariant,
            Optional<IncrementalSpec> incrementalSpec) {
        // Stays null until the first missing field is found, so a complete spec allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        missingFields = addFieldIfMissing(missingFields, workerType, "workerType");
        missingFields = addFieldIfMissing(missingFields, inputSpecs, "inputSpecs");
        missingFields = addFieldIfMissing(missingFields, outputSpecs, "outputSpecs");
        missingFields = addFieldIfMissing(missingFields, computationParameters, "computationParameters");
        missingFields = addFieldIfMissing(missingFields, runtimeParameters, "runtimeParameters");
        missingFields = addFieldIfMissing(missingFields, sourceProvenance, "sourceProvenance");
        missingFields = addFieldIfMissing(missingFields, tokenMode, "tokenMode");
        missingFields = addFieldIfMissing(missingFields, useScopedTokens, "useScopedTokens");
        missingFields = addFieldIfMissing(missingFields, useInputScopedTokens, "useInputScopedTokens");
        missingFields = addFieldIfMissing(missingFields, maxAllowedDuration, "maxAllowedDuration");
        missingFields = addFieldIfMissing(missingFields, executionConstraint, "executionConstraint");
        missingFields = addFieldIfMissing(missingFields, jobParameters, "jobParameters");
        missingFields = addFieldIfMissing(missingFields, resourceManagementMetadata, "resourceManagementMetadata");
        missingFields = addFieldIfMissing(missingFields, allowRunOnTrashedResources, "allowRunOnTrashedResources");
        missingFields = addFieldIfMissing(missingFields, jobVariant, "jobVariant");
        missingFields = addFieldIfMissing(missingFields, incrementalSpec, "incrementalSpec");
        if (missingFields != null) {
            // Example: building with neither rid nor workerType set throws with missingFields
            // ["rid", "workerType"], in that order.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads the list through the calls: it returns prev unchanged when the value is present, and
     * otherwise appends the name, creating the list on the first miss.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 18 matches the number of checked fields, so even the case where every
                // field is missing never resizes the list.
                missingFields = new ArrayList<>(18);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call returns a fresh Builder; a Builder can produce only one JobSpec.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Jackson skips JSON keys that have no matching setter instead of failing, so input carrying
     * extra fields still deserializes.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {

        @Safe
        private ResourceIdentifier rid;
        /**
         * Every optional field starts empty, so leaving one unset in code or absent in JSON yields
         * Optional.empty, never null.
         */
        private Optional<Attribution> attribution = Optional.empty();
        @Safe
        private String workerType;
        /**
         * Both sets and both maps start empty, so a spec with no inputs, outputs or parameters
         * passes validation.
         */
        private Set<InputSpec> inputSpecs = ConjureCollections.newSet();
        private Set<OutputSpec> outputSpecs = ConjureCollections.newSet();
        private Map<String, Object> computationParameters = new LinkedHashMap<>();
        private Map<String, Object> runtimeParameters = new LinkedHashMap<>();
        private Optional<SourceProvenance> sourceProvenance = Optional.empty();
        private Optional<TokenMode> tokenMode = Optional.empty();
        private Optional<@Safe Boolean> useScopedTokens = Optional.empty();
        private Optional<@Safe Boolean> useInputScopedTokens = Optional.empty();
        private Optional<Duration> maxAllowedDuration = Optional.empty();
        private Optional<ExecutionConstraint> executionConstraint = Optional.empty();
        private Optional<JobParameters> jobParameters = Optional.empty();
        private Optional<ResourceManagementMetadata> resourceManagementMetadata = Optional.empty();
        private Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources = Optional.empty();
        private Optional<JobVariant> jobVariant = Optional.empty();

        private Optional<IncrementalSpec> incrementalSpec = Optional.empty();

        /**
         * Set by build(); checkNotBuilt reads it to block any further use of this Builder.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites every field with the other spec's values, through the same setters callers
         * use. Collections are replaced, not merged, so items added before from() are discarded,
         * and items added after it are merged in.
         */
        public Builder from(JobSpec other) {
            checkNotBuilt();
            rid(other.getRid());
            attribution(other.getAttribution());
            workerType(other.getWorkerType());
            inputSpecs(other.getInputSpecs());
            outputSpecs(other.getOutputSpecs());
            computationParameters(other.getComputationParameters());
            runtimeParameters(other.getRuntimeParameters());
            sourceProvenance(other.getSourceProvenance());
            tokenMode(other.getTokenMode());
            useScopedTokens(other.getUseScopedTokens());
            useInputScopedTokens(other.getUseInputScopedTokens());
            maxAllowedDuration(other.getMaxAllowedDuration());
            executionConstraint(other.getExecutionConstraint());
            jobParameters(other.getJobParameters());
            resourceManagementMetadata(other.getResourceManagementMetadata());
            allowRunOnTrashedResources(other.getAllowRunOnTrashedResources());
            jobVariant(other.getJobVariant());
            incrementalSpec(other.getIncrementalSpec());
            return this;
        }

        /** Resource identifier of the job. */
        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            // Rejects null at once, with a message naming the field, instead of waiting for
            // build() to report it as missing.
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, an explicit JSON null for this key leaves the empty default in place
         * instead of calling the setter with null.
         */
        @JsonSetter(value = "attribution", nulls = Nulls.SKIP)
        public Builder attribution(@Nonnull Optional<Attribution> attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a non-null value in Optional.of; to clear the field,
         * pass Optional.empty() to the other overload.
         */
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Optional.of(Preconditions.checkNotNull(attribution, "attribution cannot be null"));
            return this;
        }

        @JsonSetter("workerType")
        public Builder workerType(@Nonnull @Safe String workerType) {
            checkNotBuilt();
            this.workerType = Preconditions.checkNotNull(workerType, "workerType cannot be null");
            return this;
        }

        @JsonSetter(value = "inputSpecs", nulls = Nulls.SKIP)
        public Builder inputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            // Replaces the current set outright; the earlier contents, including items added one
            // at a time, are dropped.
            this.inputSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null"));
            return this;
        }

        public Builder addAllInputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            // Merges into the current set instead of replacing it, so repeated calls accumulate
            // items.
            ConjureCollections.addAll(this.inputSpecs, Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null"));
            return this;
        }

        public Builder inputSpecs(InputSpec inputSpecs) {
            checkNotBuilt();
            // Adds one item to the current set; an item equal to one already present does not
            // change the set.
            this.inputSpecs.add(inputSpecs);
            return this;
        }

        @JsonSetter(value = "outputSpecs", nulls = Nulls.SKIP)
        public Builder outputSpecs(@Nonnull Iterable<OutputSpec> outputSpecs) {
            checkNotBuilt();
            this.outputSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(outputSpecs, "outputSpecs cannot be null"));
            return this;
        }

        public Builder addAllOutputSpecs(@Nonnull Iterable<OutputSpec> outputSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.outputSpecs, Preconditions.checkNotNull(outputSpecs, "outputSpecs cannot be null"));
            return this;
        }

        public Builder outputSpecs(OutputSpec outputSpecs) {
            checkNotBuilt();
            this.outputSpecs.add(outputSpecs);
            return this;
        }

        /** Parameters for configuring the job execution. */
        @JsonSetter(value = "computationParameters", nulls = Nulls.SKIP)
        public Builder computationParameters(@Nonnull Map<String, Object> computationParameters) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, so later changes to the caller's map do not reach
            // this Builder, and the caller's key order is kept.
            this.computationParameters = new LinkedHashMap<>(Preconditions.checkNotNull(computationParameters, "computationParameters cannot be null"));
            return this;
        }

        public Builder putAllComputationParameters(@Nonnull Map<String, Object> computationParameters) {
            checkNotBuilt();
            // Merges into the current map; a key that is already present takes the new value but
            // keeps its original position in the order.
            this.computationParameters.putAll(Preconditions.checkNotNull(computationParameters, "computationParameters cannot be null"));
            return this;
        }

        public Builder computationParameters(String key, Object value) {
            checkNotBuilt();
            // Unlike the map setters, this does not check key or value for null before storing
            // them.
            this.computationParameters.put(key, value);
            return this;
        }

        @JsonSetter(value = "runtimeParameters", nulls = Nulls.SKIP)
        public Builder runtimeParameters(@Nonnull Map<String, Object> runtimeParameters) {
            checkNotBuilt();
            this.runtimeParameters = new LinkedHashMap<>(Preconditions.checkNotNull(runtimeParameters, "runtimeParameters cannot be null"));
            return this;
        }

        /** Parameters for configuring the job runtime. */
        public Builder putAllRuntimeParameters(@Nonnull Map<String, Object> runtimeParameters) {
            checkNotBuilt();
            this.runtimeParameters.putAll(Preconditions.checkNotNull(runtimeParameters, "runtimeParameters cannot be null"));
            return this;
        }

        public Builder runtimeParameters(String key, Object value) {
            checkNotBuilt();
            this.runtimeParameters.put(key, value);
            return this;
        }

        @JsonSetter(value = "sourceProvenance", nulls = Nulls.SKIP)
        public Builder sourceProvenance(@Nonnull Optional<SourceProvenance> sourceProvenance) {
            checkNotBuilt();
            this.sourceProvenance = Preconditions.checkNotNull(sourceProvenance, "sourceProvenance cannot be null");
            return this;
        }

        public Builder sourceProvenance(@Nonnull SourceProvenance sourceProvenance) {
            checkNotBuilt();
            this.sourceProvenance = Optional.of(Preconditions.checkNotNull(sourceProvenance, "sourceProvenance cannot be null"));
            return this;
        }

        @JsonSetter(value = "tokenMode", nulls = Nulls.SKIP)
        public Builder tokenMode(@Nonnull Optional<TokenMode> tokenMode) {
            checkNotBuilt();
            this.tokenMode = Preconditions.checkNotNull(tokenMode, "tokenMode cannot be null");
            return this;
        }

        public Builder tokenMode(@Nonnull TokenMode tokenMode) {
            checkNotBuilt();
            this.tokenMode = Optional.of(Preconditions.checkNotNull(tokenMode, "tokenMode cannot be null"));
            return this;
        }

        @Deprecated
        @JsonSetter(value = "useScopedTokens", nulls = Nulls.SKIP)
        public Builder useScopedTokens(@Nonnull Optional<@Safe Boolean> useScopedTokens) {
            checkNotBuilt();
            this.useScopedTokens = Preconditions.checkNotNull(useScopedTokens, "useScopedTokens cannot be null");
            return this;
        }

        @Deprecated
        public Builder useScopedTokens(@Safe boolean useScopedTokens) {
            checkNotBuilt();
            // A primitive parameter cannot be null, so it is wrapped with Optional.of without a
            // check.
            this.useScopedTokens = Optional.of(useScopedTokens);
            return this;
        }

        @Deprecated
        @JsonSetter(value = "useInputScopedTokens", nulls = Nulls.SKIP)
        public Builder useInputScopedTokens(@Nonnull Optional<@Safe Boolean> useInputScopedTokens) {
            checkNotBuilt();
            this.useInputScopedTokens = Preconditions.checkNotNull(useInputScopedTokens, "useInputScopedTokens cannot be null");
            return this;
        }

        @Deprecated
        public Builder useInputScopedTokens(@Safe boolean useInputScopedTokens) {
            checkNotBuilt();
            this.useInputScopedTokens = Optional.of(useInputScopedTokens);
            return this;
        }

        @JsonSetter(value = "maxAllowedDuration", nulls = Nulls.SKIP)
        public Builder maxAllowedDuration(@Nonnull Optional<? extends Duration> maxAllowedDuration) {
            checkNotBuilt();
            // The identity map turns an Optional of a Duration subtype into an Optional of
            // Duration; an empty Optional stays empty.
            this.maxAllowedDuration = Preconditions.checkNotNull(maxAllowedDuration, "maxAllowedDuration cannot be null").map(Function.identity());
            return this;
        }

        public Builder maxAllowedDuration(@Nonnull Duration maxAllowedDuration) {
            checkNotBuilt();
            this.maxAllowedDuration = Optional.of(Preconditions.checkNotNull(maxAllowedDuration, "maxAllowedDuration cannot be null"));
            return this;
        }

        @Deprecated
        @JsonSetter(value = "executionConstraint", nulls = Nulls.SKIP)
        public Builder executionConstraint(@Nonnull Optional<ExecutionConstraint> executionConstraint) {
            checkNotBuilt();
            this.executionConstraint = Preconditions.checkNotNull(executionConstraint, "executionConstraint cannot be null");
            return this;
        }

        @Deprecated
        public Builder executionConstraint(@Nonnull ExecutionConstraint executionConstraint) {
            checkNotBuilt();
            this.executionConstraint = Optional.of(Preconditions.checkNotNull(executionConstraint, "executionConstraint cannot be null"));
            return this;
        }

        @Deprecated
        @JsonSetter(value = "jobParameters", nulls = Nulls.SKIP)
        public Builder jobParameters(@Nonnull Optional<JobParameters> jobParameters) {
            checkNotBuilt();
            this.jobParameters = Preconditions.checkNotNull(jobParameters, "jobParameters cannot be null");
            return this;
        }

        @Deprecated
        public Builder jobParameters(@Nonnull JobParameters jobParameters) {
            checkNotBuilt();
            this.jobParameters = Optional.of(Preconditions.checkNotNull(jobParameters, "jobParameters cannot be null"));
            return this;
        }

        @JsonSetter(value = "resourceManagementMetadata", nulls = Nulls.SKIP)
        public Builder resourceManagementMetadata(@Nonnull Optional<ResourceManagementMetadata> resourceManagementMetadata) {
            checkNotBuilt();
            this.resourceManagementMetadata = Preconditions.checkNotNull(resourceManagementMetadata, "resourceManagementMetadata cannot be null");
            return this;
        }

        public Builder resourceManagementMetadata(@Nonnull ResourceManagementMetadata resourceManagementMetadata) {
            checkNotBuilt();
            this.resourceManagementMetadata = Optional.of(Preconditions.checkNotNull(resourceManagementMetadata, "resourceManagementMetadata cannot be null"));
            return this;
        }

        /**
         * If set, allows the job to run even if the resources are trashed.
         */
        @JsonSetter(value = "allowRunOnTrashedResources", nulls = Nulls.SKIP)
        public Builder allowRunOnTrashedResources(@Nonnull Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources) {
            checkNotBuilt();
            this.allowRunOnTrashedResources = Preconditions.checkNotNull(allowRunOnTrashedResources, "allowRunOnTrashedResources cannot be null");
            return this;
        }

        /**
         * If set, allows the job to run even if the resources are trashed.
         */
        public Builder allowRunOnTrashedResources(@Nonnull AllowRunOnTrashedResources allowRunOnTrashedResources) {
            checkNotBuilt();
            this.allowRunOnTrashedResources = Optional.of(Preconditions.checkNotNull(allowRunOnTrashedResources, "allowRunOnTrashedResources cannot be null"));
            return this;
        }

        @JsonSetter(value = "jobVariant", nulls = Nulls.SKIP)
        public Builder jobVariant(@Nonnull Optional<JobVariant> jobVariant) {
            checkNotBuilt();
            this.jobVariant = Preconditions.checkNotNull(jobVariant, "jobVariant cannot be null");
            return this;
        }

        public Builder jobVariant(@Nonnull JobVariant jobVariant) {
            checkNotBuilt();
            this.jobVariant = Optional.of(Preconditions.checkNotNull(jobVariant, "jobVariant cannot be null"));
            return this;
        }

        @JsonSetter(value = "incrementalSpec", nulls = Nulls.SKIP)
        public Builder incrementalSpec(@Nonnull Optional<IncrementalSpec> incrementalSpec) {
            checkNotBuilt();
            this.incrementalSpec = Preconditions.checkNotNull(incrementalSpec, "incrementalSpec cannot be null");
            return this;
        }

        public Builder incrementalSpec(@Nonnull IncrementalSpec incrementalSpec) {
            checkNotBuilt();
            this.incrementalSpec = Optional.of(Preconditions.checkNotNull(incrementalSpec, "incrementalSpec cannot be null"));
            return this;
        }

        @CheckReturnValue
        public JobSpec build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a build that throws for missing
            // fields still leaves this Builder unusable, and a retry needs a new Builder.
            _buildInvoked = true;
            // Arguments must stay in the constructor's parameter order; many are Optionals, so the
            // compiler cannot catch two of them being swapped.
            return new JobSpec(rid, attribution, workerType, inputSpecs, outputSpecs, computationParameters, runtimeParameters, sourceProvenance, tokenMode, useScopedTokens, useInputScopedTokens, maxAllowedDuration, executionConstraint, jobParameters, resourceManagementMetadata, allowRunOnTrashedResources, jobVariant, incrementalSpec);
        }

        private void checkNotBuilt() {
            // Every setter, from() and build() call this first; after build() it fails with a
            // state exception that says the build has already been called.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
