/*
 * Holds an immutable request to resolve one dataset input, made of nine values: a locator, a
 * branch with its fallbacks, and seven optional settings. Callers and Jackson both fill a
 * single-use Builder, whose setters reject null and whose optional slots start empty. build()
 * hands every slot to the private constructor, which lists all still-null fields and throws before
 * assigning anything. Equality and hashing cover all nine fields, and the hash is computed lazily
 * and cached on the instance.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.constraints.VersionsRequest;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ResolveInputRequest.Builder.class)
@Unsafe
public final class ResolveInputRequest {
    private final DatasetLocator datasetLocator;

    private final Optional<Branch> inputBranch;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    private final Optional<JobSpec> jobSpec;

    private final Optional<VersionsRequest> versionsRequest;

    private final Optional<ResolvedInputSpec> referenceSpec;

    private final Optional<IncrementalInputResolutionRequest> incrementalResolution;

    private final Optional<ResolveInputRequestType> requestType;

    /**
     * Zero means the hash has not been computed yet. Racing threads may each compute it, but they
     * store the same int, so the cache stays consistent. A hash whose true value is zero is simply
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private ResolveInputRequest(
            DatasetLocator datasetLocator,
            Optional<Branch> inputBranch,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<JobSpec> jobSpec,
            Optional<VersionsRequest> versionsRequest,
            Optional<ResolvedInputSpec> referenceSpec,
            Optional<IncrementalInputResolutionRequest> incrementalResolution,
            Optional<ResolveInputRequestType> requestType) {
        // Validation runs before any assignment, so no instance with a missing required field can
        // exist. The exception names every missing field at once, not just the first.
        validateFields(
                datasetLocator,
                inputBranch,
                branch,
                branchFallbacks,
                jobSpec,
                versionsRequest,
                referenceSpec,
                incrementalResolution,
                requestType);
        this.datasetLocator = datasetLocator;
        this.inputBranch = inputBranch;
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
        this.jobSpec = jobSpec;
        this.versionsRequest = versionsRequest;
        this.referenceSpec = referenceSpec;
        this.incrementalResolution = incrementalResolution;
        this.requestType = requestType;
    }

    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return datasetLocator;
    }

    @JsonProperty("inputBranch")
    public Optional<Branch> getInputBranch() {
        return inputBranch;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("jobSpec")
    public Optional<JobSpec> getJobSpec() {
        return jobSpec;
    }

    @Deprecated()
    @JsonProperty("versionsRequest")
    public Optional<VersionsRequest> getVersionsRequest() {
        return versionsRequest;
    }

    @Deprecated()
    @JsonProperty("referenceSpec")
    public Optional<ResolvedInputSpec> getReferenceSpec() {
        return referenceSpec;
    }

    @JsonProperty("incrementalResolution")
    public Optional<IncrementalInputResolutionRequest> getIncrementalResolution() {
        return incrementalResolution;
    }

    @JsonProperty("requestType")
    public Optional<ResolveInputRequestType> getRequestType() {
        return requestType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ResolveInputRequest && equalTo((ResolveInputRequest) other));
    }

    private boolean equalTo(ResolveInputRequest other) {
        // Shortcut: when both hashes are already cached and they differ, the objects cannot be
        // equal. A zero on either side means that hash was never computed, so the shortcut is
        // skipped and the full comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional fields compare by content, so two empty Optionals match. The && chain stops at
        // the first field that differs.
        return datasetLocator.equals(other.datasetLocator)
            && inputBranch.equals(other.inputBranch)
            && branch.equals(other.branch)
            && branchFallbacks.equals(other.branchFallbacks)
            && jobSpec.equals(other.jobSpec)
            && versionsRequest.equals(other.versionsRequest)
            && referenceSpec.equals(other.referenceSpec)
            && incrementalResolution.equals(other.incrementalResolution)
            && requestType.equals(other.requestType);
    }

    @Override
    public int hashCode() {
        // The cache is read once into a local, so a concurrent write between the check and the
        // return cannot change the answer.
        int result = memoizedHashCode;
        if (result == 0) {
            // This is the usual 31-multiplier fold over the fields in declaration order. For
            // example, with only two fields hashing to 7 and 5 it would give 31*(31*1+7)+5 = 1183.
            // Int overflow wraps silently, which is harmless for a hash.
            int hash = 1;
            hash = 31 * hash
                + datasetLocator.hashCode();
            hash = 31 * hash
                + inputBranch.hashCode();
            hash = 31 * hash
                + branch.hashCode();
            hash = 31 * hash
                + branchFallbacks.hashCode();
            hash = 31 * hash
                + jobSpec.hashCode();
            hash = 31 * hash
                + versionsRequest.hashCode();
            hash = 31 * hash
                + referenceSpec.hashCode();
            hash = 31 * hash
                + incrementalResolution.hashCode();
            hash = 31 * hash
                + requestType.hashCode();
            result = hash;
            // The result is stored only after all nine fields have been folded, so other threads
            // never see a partial value.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field value as-is. That is why the method carries @Unsafe: the output
        // should not go to logs that require safe values.
        return "ResolveInputRequest{"
            + "datasetLocator: " + datasetLocator
            + ", inputBranch: " + inputBranch
            + ", branch: " + branch
            + ", branchFallbacks: " + branchFallbacks
            + ", jobSpec: " + jobSpec
            + ", versionsRequest: " + versionsRequest
            + ", referenceSpec: " + referenceSpec
            + ", incrementalResolution: " + incrementalResolution
            + ", requestType: " + requestType
            + "}";
    }

    private static void validateFields(
            DatasetLocator datasetLocator,
            Optional<Branch> inputBranch,
            Branch branch,
            BranchFallbacks branchFallbacks,
            Optional<JobSpec> jobSpec,
            Optional<VersionsRequest> versionsRequest,
            Optional<ResolvedInputSpec> referenceSpec,
            Optional<IncrementalInputResolutionRequest> incrementalResolution,
            Optional<ResolveInputRequestType> requestType) {
        // The list stays null until a field turns out to be missing, so a valid request allocates
        // nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        missingFields = addFieldIfMissing(missingFields, inputBranch, "inputBranch");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, jobSpec, "jobSpec");
        missingFields = addFieldIfMissing(missingFields, versionsRequest, "versionsRequest");
        missingFields = addFieldIfMissing(missingFields, referenceSpec, "referenceSpec");
        missingFields = addFieldIfMissing(missingFields, incrementalResolution, "incrementalResolution");
        missingFields = addFieldIfMissing(missingFields, requestType, "requestType");
        // Example: a builder given only datasetLocator reaches this point with ["branch",
        // "branchFallbacks"], because the Optional slots default to empty and are never null.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. Otherwise it appends the name, creating
     * the list on first use. The capacity of 9 matches the number of fields, so the list never
     * grows.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link ResolveInputRequest ResolveInputRequest}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link ResolveInputRequest ResolveInputRequest}.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * These required slots have no default and stay null until set. Leaving any of them unset
         * makes build() fail in validateFields.
         */
        private DatasetLocator datasetLocator;

        /**
         * Optional slots start empty rather than null, so they always pass validation even if
         * never set.
         */
        private Optional<Branch> inputBranch = Optional.empty();

        private Branch branch;

        private BranchFallbacks branchFallbacks;

        private Optional<JobSpec> jobSpec = Optional.empty();

        private Optional<VersionsRequest> versionsRequest = Optional.empty();

        private Optional<ResolvedInputSpec> referenceSpec = Optional.empty();

        private Optional<IncrementalInputResolutionRequest> incrementalResolution = Optional.empty();

        private Optional<ResolveInputRequestType> requestType = Optional.empty();

        /**
         * Package-private flag. Once build() sets it, every setter and any further build() call
         * fail in checkNotBuilt, which makes each builder produce at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all nine fields through the public setters, so the usual null checks and
         * built-state check apply. Setters called afterwards overwrite the copied values.
         */
        public Builder from(ResolveInputRequest other) {
            checkNotBuilt();
            datasetLocator(other.getDatasetLocator());
            inputBranch(other.getInputBranch());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            jobSpec(other.getJobSpec());
            versionsRequest(other.getVersionsRequest());
            referenceSpec(other.getReferenceSpec());
            incrementalResolution(other.getIncrementalResolution());
            requestType(other.getRequestType());
            return this;
        }

        /**
         * This setter has no Nulls.SKIP, so a JSON null for this required property reaches
         * checkNotNull and deserialization fails instead of leaving the field unset.
         */
        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null here, so the slot keeps its empty
         * default instead of failing the null check.
         */
        @JsonSetter(
                value = "inputBranch",
                nulls = Nulls.SKIP
        )
        public Builder inputBranch(@Nonnull Optional<Branch> inputBranch) {
            checkNotBuilt();
            this.inputBranch = Preconditions.checkNotNull(inputBranch, "inputBranch cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps the value in Optional.of. Passing null throws rather
         * than clearing the field; to clear it, pass Optional.empty() to the other overload.
         */
        public Builder inputBranch(@Nonnull Branch inputBranch) {
            checkNotBuilt();
            this.inputBranch = Optional.of(Preconditions.checkNotNull(inputBranch, "inputBranch cannot be null"));
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * Same pattern as inputBranch: a JSON null is skipped and the field stays empty.
         */
        @JsonSetter(
                value = "jobSpec",
                nulls = Nulls.SKIP
        )
        public Builder jobSpec(@Nonnull Optional<JobSpec> jobSpec) {
            checkNotBuilt();
            this.jobSpec = Preconditions.checkNotNull(jobSpec, "jobSpec cannot be null");
            return this;
        }

        public Builder jobSpec(@Nonnull JobSpec jobSpec) {
            checkNotBuilt();
            this.jobSpec = Optional.of(Preconditions.checkNotNull(jobSpec, "jobSpec cannot be null"));
            return this;
        }

        @Deprecated()
        @JsonSetter(
                value = "versionsRequest",
                nulls = Nulls.SKIP
        )
        public Builder versionsRequest(@Nonnull Optional<VersionsRequest> versionsRequest) {
            checkNotBuilt();
            this.versionsRequest = Preconditions.checkNotNull(versionsRequest, "versionsRequest cannot be null");
            return this;
        }

        @Deprecated()
        public Builder versionsRequest(@Nonnull VersionsRequest versionsRequest) {
            checkNotBuilt();
            this.versionsRequest = Optional.of(Preconditions.checkNotNull(versionsRequest, "versionsRequest cannot be null"));
            return this;
        }

        @Deprecated()
        @JsonSetter(
                value = "referenceSpec",
                nulls = Nulls.SKIP
        )
        public Builder referenceSpec(@Nonnull Optional<ResolvedInputSpec> referenceSpec) {
            checkNotBuilt();
            this.referenceSpec = Preconditions.checkNotNull(referenceSpec, "referenceSpec cannot be null");
            return this;
        }

        @Deprecated()
        public Builder referenceSpec(@Nonnull ResolvedInputSpec referenceSpec) {
            checkNotBuilt();
            this.referenceSpec = Optional.of(Preconditions.checkNotNull(referenceSpec, "referenceSpec cannot be null"));
            return this;
        }

        /**
         * A JSON null is skipped here as well, so this slot stays Optional.empty() unless a real
         * value arrives.
         */
        @JsonSetter(
                value = "incrementalResolution",
                nulls = Nulls.SKIP
        )
        public Builder incrementalResolution(
                @Nonnull Optional<IncrementalInputResolutionRequest> incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution = Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null");
            return this;
        }

        public Builder incrementalResolution(@Nonnull IncrementalInputResolutionRequest incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution = Optional.of(Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null"));
            return this;
        }

        /**
         * A missing or null requestType in JSON leaves this empty. Only the non-Optional overload
         * or a non-null JSON value fills it.
         */
        @JsonSetter(
                value = "requestType",
                nulls = Nulls.SKIP
        )
        public Builder requestType(@Nonnull Optional<ResolveInputRequestType> requestType) {
            checkNotBuilt();
            this.requestType = Preconditions.checkNotNull(requestType, "requestType cannot be null");
            return this;
        }

        public Builder requestType(@Nonnull ResolveInputRequestType requestType) {
            checkNotBuilt();
            this.requestType = Optional.of(Preconditions.checkNotNull(requestType, "requestType cannot be null"));
            return this;
        }

        @CheckReturnValue
        public ResolveInputRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. If validation then throws, this builder
            // is still marked as built, and a new builder is needed to retry.
            _buildInvoked = true;
            return new ResolveInputRequest(datasetLocator, inputBranch, branch, branchFallbacks, jobSpec, versionsRequest, referenceSpec, incrementalResolution, requestType);
        }

        /**
         * Preconditions.checkState throws when the flag is already set. Every mutator and build()
         * call it first, so a finished builder cannot change.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
