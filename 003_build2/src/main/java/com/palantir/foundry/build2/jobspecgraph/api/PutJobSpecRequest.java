/*
 * Defines an immutable, JSON-mapped value of nineteen fields: a branch, a worker type, input and
 * output spec sets, two string-keyed parameter maps and many optional settings. It is built
 * through a single-use nested Builder, which Jackson also uses for JSON input. Builder setters
 * reject null and otherwise keep empty defaults. build() hands every value to the private
 * constructor, which reports all null fields in one exception and then stores sets and maps behind
 * unmodifiable views. Once build() has run the builder refuses further calls, so the collections
 * it handed over cannot be changed through it. Equality compares every field, and the hash code is
 * computed once and cached.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.AllowRunOnTrashedResources;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.IncrementalSpec;
import com.palantir.foundry.build2.api.InputSpec;
import com.palantir.foundry.build2.api.JobParameters;
import com.palantir.foundry.build2.api.JobVariant;
import com.palantir.foundry.build2.api.OutputSpec;
import com.palantir.foundry.build2.api.ResourceManagementMetadata;
import com.palantir.foundry.build2.api.SourceProvenance;
import com.palantir.foundry.build2.api.TokenMode;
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

/**
 * Jackson creates instances only through Builder, so every JSON field passes through a builder
 * setter and then through the same validation as values built in code.
 */
@Unsafe
@JsonDeserialize(builder = PutJobSpecRequest.Builder.class)
public final class PutJobSpecRequest {

    /**
     * Required, because no default is supplied anywhere: a builder that never sets it makes
     * build() throw.
     */
    private final Branch branch;

    /**
     * Absent means no set was given; a present empty set is a different value and compares unequal
     * to absent.
     */
    private final Optional<Set<ResourceIdentifier>> expectedJobSpecsToRemove;

    /**
     * Required in the same way as branch: build() fails if it was never set.
     */
    private final String workerType;

    /**
     * Holds an unmodifiable view of the builder's set rather than a copy.
     */
    private final Set<InputSpec> inputSpecs;

    private final Set<OutputSpec> outputSpecs;

    /**
     * Values are untyped Objects, so equality and hashing of this field depend on whatever equals
     * and hashCode those values provide.
     */
    private final Map<String, Object> computationParameters;

    private final Map<String, Object> runtimeParameters;

    private final Optional<SourceProvenance> sourceProvenance;

    private final Optional<TokenMode> tokenMode;

    private final Optional<Boolean> useScopedTokens;

    private final Optional<Boolean> useInputScopedTokens;

    private final Optional<Duration> maxAllowedDuration;

    private final Optional<ExecutionConstraint> executionConstraint;

    private final Optional<JobParameters> jobParameters;

    private final Optional<ResourceManagementMetadata> resourceManagementMetadata;

    private final Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources;

    private final Optional<JobSpecTtl> expiration;

    private final Optional<JobVariant> variant;

    private final Optional<IncrementalSpec> incrementalSpec;

    /**
     * Only build() calls this, so every Optional and collection argument already holds at least
     * its builder default; in practice only branch and workerType can arrive null.
     */
    private PutJobSpecRequest(
            Branch branch,
            Optional<Set<ResourceIdentifier>> expectedJobSpecsToRemove,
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
            Optional<JobSpecTtl> expiration,
            Optional<JobVariant> variant,
            Optional<IncrementalSpec> incrementalSpec) {
        // Without this check, a null branch or workerType would be stored silently and fail only
        // later, when equals, hashCode or a caller dereferences it.
        validateFields(
                branch,
                expectedJobSpecsToRemove,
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
                expiration,
                variant,
                incrementalSpec);
        this.branch = branch;
        this.expectedJobSpecsToRemove = expectedJobSpecsToRemove;
        this.workerType = workerType;
        // Wrapping instead of copying relies on build() marking the builder used, after which its
        // mutating methods fail their state check and cannot reach this set.
        this.inputSpecs = Collections.unmodifiableSet(inputSpecs);
        this.outputSpecs = Collections.unmodifiableSet(outputSpecs);
        // The wrapped LinkedHashMap keeps the builder's insertion order, which shows in toString
        // output but does not affect equals.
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
        this.expiration = expiration;
        this.variant = variant;
        this.incrementalSpec = incrementalSpec;
    }

    /**
     * Each getter's JsonProperty name matches the builder's JsonSetter name, so a value that is
     * serialised and read back fills the same fields.
     */
    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("expectedJobSpecsToRemove")
    @Safe
    public Optional<Set<ResourceIdentifier>> getExpectedJobSpecsToRemove() {
        return expectedJobSpecsToRemove;
    }

    @JsonProperty("workerType")
    @Safe
    public String getWorkerType() {
        return workerType;
    }

    @JsonProperty("inputSpecs")
    public Set<InputSpec> getInputSpecs() {
        // Returns the unmodifiable view, so add or remove on the result throws
        // UnsupportedOperationException.
        return inputSpecs;
    }

    @JsonProperty("outputSpecs")
    public Set<OutputSpec> getOutputSpecs() {
        return outputSpecs;
    }

    @JsonProperty("computationParameters")
    public Map<String, Object> getComputationParameters() {
        // The map is unmodifiable, but the Object values inside it are the ones the builder
        // received and are not wrapped.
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

    @JsonProperty("useScopedTokens")
    @Safe
    public Optional<Boolean> getUseScopedTokens() {
        return useScopedTokens;
    }

    @JsonProperty("useInputScopedTokens")
    @Safe
    public Optional<Boolean> getUseInputScopedTokens() {
        return useInputScopedTokens;
    }

    @JsonProperty("maxAllowedDuration")
    public Optional<Duration> getMaxAllowedDuration() {
        return maxAllowedDuration;
    }

    /**
     * Deprecated along with its builder setters, yet still included in equality, hashing, toString
     * and serialisation like any other field.
     */
    @Deprecated
    @JsonProperty("executionConstraint")
    public Optional<ExecutionConstraint> getExecutionConstraint() {
        return executionConstraint;
    }

    @Deprecated
    @JsonProperty("jobParameters")
    public Optional<JobParameters> getJobParameters() {
        return jobParameters;
    }

    @JsonProperty("resourceManagementMetadata")
    public Optional<ResourceManagementMetadata> getResourceManagementMetadata() {
        return resourceManagementMetadata;
    }

    @JsonProperty("allowRunOnTrashedResources")
    public Optional<AllowRunOnTrashedResources> getAllowRunOnTrashedResources() {
        return allowRunOnTrashedResources;
    }

    @JsonProperty("expiration")
    public Optional<JobSpecTtl> getExpiration() {
        return expiration;
    }

    @JsonProperty("variant")
    public Optional<JobVariant> getVariant() {
        return variant;
    }

    @JsonProperty("incrementalSpec")
    public Optional<IncrementalSpec> getIncrementalSpec() {
        return incrementalSpec;
    }

    /**
     * Identity is a shortcut; because the class is final, instanceof here is an exact type check
     * and equality stays symmetric.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutJobSpecRequest && equalTo((PutJobSpecRequest) other));
    }

    /**
     * No field is null-checked because validateFields guarantees every field is non-null after
     * construction.
     */
    @SuppressWarnings("ShortCircuitBoolean")
    private boolean equalTo(PutJobSpecRequest other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Reached when either cached hash is still zero (not yet computed, or a real hash of zero)
        // or when both match. Equal hashes do not prove equality, so every field is compared in
        // declaration order, stopping at the first difference.
        return branch.equals(other.branch)
                && expectedJobSpecsToRemove.equals(other.expectedJobSpecsToRemove)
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
                && expiration.equals(other.expiration)
                && variant.equals(other.variant)
                && incrementalSpec.equals(other.incrementalSpec);
    }

    /**
     * Zero doubles as the not-computed marker. It is not volatile, so concurrent first calls may
     * each compute the hash and write it; the fields they read are all final.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        // Reads the cache into a local once, so the method returns the value it tested even if
        // another thread writes the field in between.
        int result = memoizedHashCode;
        if (result == 0) {
            // Same scheme as Arrays.hashCode over the nineteen field hashes: start at 1, then for
            // each field multiply by 31 and add its hash, with int overflow wrapping. For two
            // fields with hashes 5 and 7 this gives (1*31+5)*31+7 = 36*31+7 = 1123.
            int h = 1;
            h *= 31;
            h += branch.hashCode();
            h *= 31;
            h += expectedJobSpecsToRemove.hashCode();
            h *= 31;
            h += workerType.hashCode();
            h *= 31;
            h += inputSpecs.hashCode();
            h *= 31;
            h += outputSpecs.hashCode();
            h *= 31;
            h += computationParameters.hashCode();
            h *= 31;
            h += runtimeParameters.hashCode();
            h *= 31;
            h += sourceProvenance.hashCode();
            h *= 31;
            h += tokenMode.hashCode();
            h *= 31;
            h += useScopedTokens.hashCode();
            h *= 31;
            h += useInputScopedTokens.hashCode();
            h *= 31;
            h += maxAllowedDuration.hashCode();
            h *= 31;
            h += executionConstraint.hashCode();
            h *= 31;
            h += jobParameters.hashCode();
            h *= 31;
            h += resourceManagementMetadata.hashCode();
            h *= 31;
            h += allowRunOnTrashedResources.hashCode();
            h *= 31;
            h += expiration.hashCode();
            h *= 31;
            h += variant.hashCode();
            h *= 31;
            h += incrementalSpec.hashCode();
            // A total of exactly 0 is stored as 0, which the check above reads as uncached, so
            // such a value is recomputed on every call while remaining correct.
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints every field, including the parameter maps and specs that carry no Safe marking, which
     * is why the method is marked Unsafe. Optional fields print in their Optional[...] or
     * Optional.empty form.
     */
    @Override
    @Unsafe
    public String toString() {
        return "PutJobSpecRequest{"
                + "branch: " + branch
                + ", expectedJobSpecsToRemove: " + expectedJobSpecsToRemove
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
                + ", expiration: " + expiration
                + ", variant: " + variant
                + ", incrementalSpec: " + incrementalSpec
                + "}";
    }

    /**
     * Collects the names of all null arguments in declaration order and throws one
     * SafeIllegalArgumentException that lists them under missingFields, so a caller sees every gap
     * at once. A builder given only a workerType throws with [branch]; one given neither required
     * field yields [branch, workerType].
     */
    private static void validateFields(
            Branch branch,
            Optional<Set<ResourceIdentifier>> expectedJobSpecsToRemove,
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
            Optional<JobSpecTtl> expiration,
            Optional<JobVariant> variant,
            Optional<IncrementalSpec> incrementalSpec) {
        // Stays null while nothing is missing, so the usual complete case allocates no list at
        // all.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, expectedJobSpecsToRemove, "expectedJobSpecsToRemove");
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
        missingFields = addFieldIfMissing(missingFields, expiration, "expiration");
        missingFields = addFieldIfMissing(missingFields, variant, "variant");
        missingFields = addFieldIfMissing(missingFields, incrementalSpec, "incrementalSpec");
        // A non-null list means at least one name was added.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads the list through successive calls: returns prev unchanged when the value is present,
     * otherwise creates the list on first need and appends the name. The capacity of 19 equals the
     * number of fields checked, so even the all-missing case never resizes.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(19);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Each call returns a fresh builder; since builders are single-use, start each new request
     * here or from from(existing).
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialisation, so input carrying
     * fields this class does not define still reads.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Left null until set, so build() can report a branch or workerType that was never given.
         */
        private Branch branch;

        /**
         * Optional and collection fields start empty. build() passes these defaults when a field
         * is never set, and the Nulls.SKIP setters keep them when JSON supplies null.
         */
        private Optional<Set<@Safe ResourceIdentifier>> expectedJobSpecsToRemove = Optional.empty();

        @Safe
        private String workerType;

        private Set<InputSpec> inputSpecs = ConjureCollections.newSet();

        private Set<OutputSpec> outputSpecs = ConjureCollections.newSet();

        /**
         * LinkedHashMap keeps keys in insertion order; putting a key again keeps its first
         * position but takes the latest value.
         */
        private Map<String, Object> computationParameters = new LinkedHashMap<String, Object>();

        private Map<String, Object> runtimeParameters = new LinkedHashMap<String, Object>();

        private Optional<SourceProvenance> sourceProvenance = Optional.empty();

        private Optional<TokenMode> tokenMode = Optional.empty();

        private Optional<@Safe Boolean> useScopedTokens = Optional.empty();

        private Optional<@Safe Boolean> useInputScopedTokens = Optional.empty();

        private Optional<Duration> maxAllowedDuration = Optional.empty();

        private Optional<ExecutionConstraint> executionConstraint = Optional.empty();

        private Optional<JobParameters> jobParameters = Optional.empty();

        private Optional<ResourceManagementMetadata> resourceManagementMetadata = Optional.empty();

        private Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources = Optional.empty();

        private Optional<JobSpecTtl> expiration = Optional.empty();

        private Optional<JobVariant> variant = Optional.empty();

        private Optional<IncrementalSpec> incrementalSpec = Optional.empty();

        /**
         * Set by build(). checkNotBuilt reads it so that every setter and any second build fail
         * once a request exists, which keeps the built object's wrapped collections from changing
         * through this builder.
         */
        boolean _buildInvoked;

        /**
         * Private, so other code obtains builders through builder().
         */
        private Builder() {}

        /**
         * Overwrites every field with other's values through the regular setters, so earlier
         * settings on this builder are replaced, not merged. The parameter maps are copied into
         * new LinkedHashMaps, so later puts here do not reach other.
         */
        public Builder from(PutJobSpecRequest other) {
            checkNotBuilt();
            branch(other.getBranch());
            expectedJobSpecsToRemove(other.getExpectedJobSpecsToRemove());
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
            expiration(other.getExpiration());
            variant(other.getVariant());
            incrementalSpec(other.getIncrementalSpec());
            return this;
        }

        /**
         * Has no Nulls.SKIP: a JSON null here reaches the null check and fails. An absent property
         * leaves the field null for build() to report.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the empty default in place instead of calling this
         * setter with null.
         */
        @JsonSetter(
                value = "expectedJobSpecsToRemove",
                nulls = Nulls.SKIP)
        public Builder expectedJobSpecsToRemove(
                @Nonnull Optional<? extends Set<@Safe ResourceIdentifier>> expectedJobSpecsToRemove) {
            checkNotBuilt();
            // map(Function.identity()) re-wraps the same contained set so that an Optional typed
            // with a wildcard fits the field's Optional of Set type; an empty Optional stays
            // empty.
            this.expectedJobSpecsToRemove = Preconditions.checkNotNull(
                            expectedJobSpecsToRemove, "expectedJobSpecsToRemove cannot be null")
                    .map(Function.identity());
            return this;
        }

        /**
         * Wraps a present set. To return the field to absent, pass Optional.empty() to the other
         * overload.
         */
        public Builder expectedJobSpecsToRemove(@Nonnull Set<@Safe ResourceIdentifier> expectedJobSpecsToRemove) {
            checkNotBuilt();
            this.expectedJobSpecsToRemove =
                    Optional.of(Preconditions.checkNotNull(expectedJobSpecsToRemove, "expectedJobSpecsToRemove cannot be null"));
            return this;
        }

        @JsonSetter("workerType")
        public Builder workerType(@Nonnull @Safe String workerType) {
            checkNotBuilt();
            this.workerType = Preconditions.checkNotNull(workerType, "workerType cannot be null");
            return this;
        }

        /**
         * Replaces the whole set with one built from the given elements. addAllInputSpecs keeps
         * the existing entries, and the single-element overload adds one.
         */
        @JsonSetter(
                value = "inputSpecs",
                nulls = Nulls.SKIP)
        public Builder inputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            this.inputSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null"));
            return this;
        }

        /**
         * Appends to the current set, so elements equal to ones already present collapse under set
         * semantics.
         */
        public Builder addAllInputSpecs(@Nonnull Iterable<InputSpec> inputSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.inputSpecs, Preconditions.checkNotNull(inputSpecs, "inputSpecs cannot be null"));
            return this;
        }

        /**
         * Adds to whichever set is current: called after inputSpecs(Iterable) it extends the
         * replacement, and called before it is lost when that replacement runs.
         */
        public Builder inputSpecs(InputSpec inputSpecs) {
            checkNotBuilt();
            this.inputSpecs.add(inputSpecs);
            return this;
        }

        @JsonSetter(
                value = "outputSpecs",
                nulls = Nulls.SKIP)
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

        @JsonSetter(
                value = "computationParameters",
                nulls = Nulls.SKIP)
        public Builder computationParameters(@Nonnull Map<String, Object> computationParameters) {
            // Copies the given map into a new LinkedHashMap and discards earlier entries; the
            // caller's map is not retained, so later changes to it do not reach this builder.
            checkNotBuilt();
            this.computationParameters =
                    new LinkedHashMap<String, Object>(Preconditions.checkNotNull(computationParameters, "computationParameters cannot be null"));
            return this;
        }

        /**
         * Merges into the current map, and for a key already present the incoming value wins.
         * Example: current {a=1} plus {a=2, b=3} gives {a=2, b=3}.
         */
        public Builder putAllComputationParameters(@Nonnull Map<String, Object> computationParameters) {
            checkNotBuilt();
            this.computationParameters.putAll(Preconditions.checkNotNull(computationParameters, "computationParameters cannot be null"));
            return this;
        }

        /**
         * Puts one entry, overwriting any earlier value under the same key.
         */
        public Builder computationParameters(String key, Object value) {
            checkNotBuilt();
            this.computationParameters.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "runtimeParameters",
                nulls = Nulls.SKIP)
        public Builder runtimeParameters(@Nonnull Map<String, Object> runtimeParameters) {
            // Same replace, merge and single-put trio as computationParameters, kept in a separate
            // map.
            checkNotBuilt();
            this.runtimeParameters =
                    new LinkedHashMap<String, Object>(Preconditions.checkNotNull(runtimeParameters, "runtimeParameters cannot be null"));
            return this;
        }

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

        @JsonSetter(
                value = "sourceProvenance",
                nulls = Nulls.SKIP)
        public Builder sourceProvenance(@Nonnull Optional<SourceProvenance> sourceProvenance) {
            // This Optional overload is the one Jackson and from() use; passing Optional.empty()
            // clears a value set earlier.
            checkNotBuilt();
            this.sourceProvenance = Preconditions.checkNotNull(sourceProvenance, "sourceProvenance cannot be null");
            return this;
        }

        /**
         * Rejects null. To mean absent, pass Optional.empty() to the other overload.
         */
        public Builder sourceProvenance(@Nonnull SourceProvenance sourceProvenance) {
            checkNotBuilt();
            this.sourceProvenance =
                    Optional.of(Preconditions.checkNotNull(sourceProvenance, "sourceProvenance cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "tokenMode",
                nulls = Nulls.SKIP)
        public Builder tokenMode(@Nonnull Optional<TokenMode> tokenMode) {
            checkNotBuilt();
            this.tokenMode = Preconditions.checkNotNull(tokenMode, "tokenMode cannot be null");
            return this;
        }

        public Builder tokenMode(@Nonnull TokenMode tokenMode) {
            checkNotBuilt();
            this.tokenMode =
                    Optional.of(Preconditions.checkNotNull(tokenMode, "tokenMode cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "useScopedTokens",
                nulls = Nulls.SKIP)
        public Builder useScopedTokens(@Nonnull Optional<@Safe Boolean> useScopedTokens) {
            checkNotBuilt();
            this.useScopedTokens = Preconditions.checkNotNull(useScopedTokens, "useScopedTokens cannot be null");
            return this;
        }

        /**
         * The parameter is primitive, so no null check is needed before it is boxed into
         * Optional.of.
         */
        public Builder useScopedTokens(@Safe boolean useScopedTokens) {
            checkNotBuilt();
            this.useScopedTokens = Optional.of(useScopedTokens);
            return this;
        }

        @JsonSetter(
                value = "useInputScopedTokens",
                nulls = Nulls.SKIP)
        public Builder useInputScopedTokens(@Nonnull Optional<@Safe Boolean> useInputScopedTokens) {
            checkNotBuilt();
            this.useInputScopedTokens = Preconditions.checkNotNull(useInputScopedTokens, "useInputScopedTokens cannot be null");
            return this;
        }

        public Builder useInputScopedTokens(@Safe boolean useInputScopedTokens) {
            checkNotBuilt();
            this.useInputScopedTokens = Optional.of(useInputScopedTokens);
            return this;
        }

        @JsonSetter(
                value = "maxAllowedDuration",
                nulls = Nulls.SKIP)
        public Builder maxAllowedDuration(@Nonnull Optional<? extends Duration> maxAllowedDuration) {
            // Re-wraps an Optional of a Duration subtype with Function.identity() so it fits the
            // Optional of Duration field, as expectedJobSpecsToRemove does.
            checkNotBuilt();
            this.maxAllowedDuration = Preconditions.checkNotNull(maxAllowedDuration, "maxAllowedDuration cannot be null")
                    .map(Function.identity());
            return this;
        }

        public Builder maxAllowedDuration(@Nonnull Duration maxAllowedDuration) {
            checkNotBuilt();
            this.maxAllowedDuration = Optional.of(Preconditions.checkNotNull(maxAllowedDuration, "maxAllowedDuration cannot be null"));
            return this;
        }

        /**
         * Deprecated like the matching getter; a value set here still becomes part of the built
         * request.
         */
        @Deprecated
        @JsonSetter(
                value = "executionConstraint",
                nulls = Nulls.SKIP)
        public Builder executionConstraint(@Nonnull Optional<ExecutionConstraint> executionConstraint) {
            checkNotBuilt();
            this.executionConstraint = Preconditions.checkNotNull(executionConstraint, "executionConstraint cannot be null");
            return this;
        }

        @Deprecated
        public Builder executionConstraint(@Nonnull ExecutionConstraint executionConstraint) {
            checkNotBuilt();
            this.executionConstraint =
                    Optional.of(Preconditions.checkNotNull(executionConstraint, "executionConstraint cannot be null"));
            return this;
        }

        @Deprecated
        @JsonSetter(
                value = "jobParameters",
                nulls = Nulls.SKIP)
        public Builder jobParameters(@Nonnull Optional<JobParameters> jobParameters) {
            checkNotBuilt();
            this.jobParameters = Preconditions.checkNotNull(jobParameters, "jobParameters cannot be null");
            return this;
        }

        @Deprecated
        public Builder jobParameters(@Nonnull JobParameters jobParameters) {
            checkNotBuilt();
            this.jobParameters =
                    Optional.of(Preconditions.checkNotNull(jobParameters, "jobParameters cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "resourceManagementMetadata",
                nulls = Nulls.SKIP)
        public Builder resourceManagementMetadata(
                @Nonnull Optional<ResourceManagementMetadata> resourceManagementMetadata) {
            checkNotBuilt();
            this.resourceManagementMetadata = Preconditions.checkNotNull(
                    resourceManagementMetadata, "resourceManagementMetadata cannot be null");
            return this;
        }

        public Builder resourceManagementMetadata(@Nonnull ResourceManagementMetadata resourceManagementMetadata) {
            checkNotBuilt();
            this.resourceManagementMetadata = Optional.of(
                    Preconditions.checkNotNull(resourceManagementMetadata, "resourceManagementMetadata cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "allowRunOnTrashedResources",
                nulls = Nulls.SKIP)
        public Builder allowRunOnTrashedResources(
                @Nonnull Optional<AllowRunOnTrashedResources> allowRunOnTrashedResources) {
            checkNotBuilt();
            this.allowRunOnTrashedResources = Preconditions.checkNotNull(
                    allowRunOnTrashedResources, "allowRunOnTrashedResources cannot be null");
            return this;
        }

        public Builder allowRunOnTrashedResources(@Nonnull AllowRunOnTrashedResources allowRunOnTrashedResources) {
            checkNotBuilt();
            this.allowRunOnTrashedResources = Optional.of(
                    Preconditions.checkNotNull(allowRunOnTrashedResources, "allowRunOnTrashedResources cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "expiration",
                nulls = Nulls.SKIP)
        public Builder expiration(@Nonnull Optional<JobSpecTtl> expiration) {
            // JobSpecTtl is not imported, so it resolves within this package.
            checkNotBuilt();
            this.expiration = Preconditions.checkNotNull(expiration, "expiration cannot be null");
            return this;
        }

        public Builder expiration(@Nonnull JobSpecTtl expiration) {
            checkNotBuilt();
            this.expiration =
                    Optional.of(Preconditions.checkNotNull(expiration, "expiration cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "variant",
                nulls = Nulls.SKIP)
        public Builder variant(@Nonnull Optional<JobVariant> variant) {
            checkNotBuilt();
            this.variant = Preconditions.checkNotNull(variant, "variant cannot be null");
            return this;
        }

        public Builder variant(@Nonnull JobVariant variant) {
            checkNotBuilt();
            this.variant =
                    Optional.of(Preconditions.checkNotNull(variant, "variant cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "incrementalSpec",
                nulls = Nulls.SKIP)
        public Builder incrementalSpec(@Nonnull Optional<IncrementalSpec> incrementalSpec) {
            checkNotBuilt();
            this.incrementalSpec = Preconditions.checkNotNull(incrementalSpec, "incrementalSpec cannot be null");
            return this;
        }

        public Builder incrementalSpec(@Nonnull IncrementalSpec incrementalSpec) {
            checkNotBuilt();
            this.incrementalSpec =
                    Optional.of(Preconditions.checkNotNull(incrementalSpec, "incrementalSpec cannot be null"));
            return this;
        }

        /**
         * CheckReturnValue makes Error Prone flag calls that drop the result. The flag is set
         * before the constructor runs, so a build that throws for missing fields still leaves this
         * builder used, and later calls fail their state check.
         */
        @CheckReturnValue
        public PutJobSpecRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PutJobSpecRequest(
                    branch,
                    expectedJobSpecsToRemove,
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
                    expiration,
                    variant,
                    incrementalSpec);
        }

        /**
         * Uses Preconditions.checkState, so any call after build() throws an illegal-state
         * exception with this message instead of changing a request already handed out.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
