/*
 * Holds the inputs of one job run request: run and job identifiers, a branch, a worker job spec, a
 * bearer token, build parameters and several optional extras. Instances come only from Builder,
 * used either directly in code or by Jackson, which deserializes through the builder and ignores
 * unknown JSON properties. Builder starts every Optional as empty and buildParameters as an empty
 * map. Build therefore fails only when one of runRid, jobRid, branch, workerJobSpec or
 * externalServiceBearerToken was never set, and validateFields reports all missing names in one
 * exception. A builder yields at most one object: afterwards every call on it throws.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.ConnectionInfo;
import com.palantir.foundry.build2.api.IncrementalResolutionResult;
import com.palantir.foundry.build2.api.JobSpec;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;
import com.palantir.tokens.auth.BearerToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@DoNotLog
@JsonDeserialize(builder = RunJobRequest2.Builder.class)
public final class RunJobRequest2 {
    private final ResourceIdentifier runRid;
    private final OptionalInt runAttempt;
    private final ResourceIdentifier jobRid;
    private final Branch branch;
    private final JobSpec workerJobSpec;
    private final BearerToken externalServiceBearerToken;
    private final Map<String, Object> buildParameters;
    private final Optional<Map<String, Object>> debugParameters;
    private final Optional<MarkingsHash> markingsHash;
    private final Optional<ConnectionInfo> resolvedConnectionInfo;
    private final Optional<IncrementalResolutionResult> incrementalResolution;

    /**
     * Lazily cached hash, where 0 means not yet computed; a hash that really is 0 is recomputed on
     * each call but always gives the same answer.
     */
    private int memoizedHashCode;

    private RunJobRequest2(
            ResourceIdentifier runRid,
            OptionalInt runAttempt,
            ResourceIdentifier jobRid,
            Branch branch,
            JobSpec workerJobSpec,
            BearerToken externalServiceBearerToken,
            Map<String, Object> buildParameters,
            Optional<Map<String, Object>> debugParameters,
            Optional<MarkingsHash> markingsHash,
            Optional<ConnectionInfo> resolvedConnectionInfo,
            Optional<IncrementalResolutionResult> incrementalResolution) {
        // Runs before any assignment, so a missing field throws before a partly filled object
        // exists.
        validateFields(
                runRid,
                runAttempt,
                jobRid,
                branch,
                workerJobSpec,
                externalServiceBearerToken,
                buildParameters,
                debugParameters,
                markingsHash,
                resolvedConnectionInfo,
                incrementalResolution);
        this.runRid = runRid;
        this.runAttempt = runAttempt;
        this.jobRid = jobRid;
        this.branch = branch;
        this.workerJobSpec = workerJobSpec;
        this.externalServiceBearerToken = externalServiceBearerToken;
        // The wrapped map is always one the builder created, either its initial map or a copy, and
        // the builder refuses changes after build, so this view cannot change afterwards.
        this.buildParameters = Collections.unmodifiableMap(buildParameters);
        // Stored as given: unlike buildParameters, the contained map is neither copied nor
        // wrapped.
        this.debugParameters = debugParameters;
        this.markingsHash = markingsHash;
        this.resolvedConnectionInfo = resolvedConnectionInfo;
        this.incrementalResolution = incrementalResolution;
    }

    @JsonProperty("runRid")
    @Safe
    public ResourceIdentifier getRunRid() {
        return runRid;
    }

    @JsonProperty("runAttempt")
    @Safe
    public OptionalInt getRunAttempt() {
        return runAttempt;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("workerJobSpec")
    public JobSpec getWorkerJobSpec() {
        return workerJobSpec;
    }

    @JsonProperty("externalServiceBearerToken")
    public BearerToken getExternalServiceBearerToken() {
        return externalServiceBearerToken;
    }

    /**
     * The Build parameters JSON blob.
     */
    @JsonProperty("buildParameters")
    public Map<String, Object> getBuildParameters() {
        return buildParameters;
    }

    /**
     * The debug parameters JSON blob.
     */
    @JsonProperty("debugParameters")
    public Optional<Map<String, Object>> getDebugParameters() {
        return debugParameters;
    }

    @JsonProperty("markingsHash")
    public Optional<MarkingsHash> getMarkingsHash() {
        return markingsHash;
    }

    @JsonProperty("resolvedConnectionInfo")
    public Optional<ConnectionInfo> getResolvedConnectionInfo() {
        return resolvedConnectionInfo;
    }

    @JsonProperty("incrementalResolution")
    public Optional<IncrementalResolutionResult> getIncrementalResolution() {
        return incrementalResolution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RunJobRequest2 && equalTo((RunJobRequest2) other));
    }

    private boolean equalTo(RunJobRequest2 other) {
        // Fast reject: if both hashes are already cached and differ, the objects cannot be equal;
        // a 0 on either side means unknown, so the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // validateFields guarantees every field is non-null, so equals is called on each directly.
        return runRid.equals(other.runRid)
                && runAttempt.equals(other.runAttempt)
                && jobRid.equals(other.jobRid)
                && branch.equals(other.branch)
                && workerJobSpec.equals(other.workerJobSpec)
                && externalServiceBearerToken.equals(other.externalServiceBearerToken)
                && buildParameters.equals(other.buildParameters)
                && debugParameters.equals(other.debugParameters)
                && markingsHash.equals(other.markingsHash)
                && resolvedConnectionInfo.equals(other.resolvedConnectionInfo)
                && incrementalResolution.equals(other.incrementalResolution);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds each field with multiplier 31 starting from 1; field order matters, so
            // reordering these lines changes the values produced.
            hash = 31 * hash + runRid.hashCode();
            hash = 31 * hash + runAttempt.hashCode();
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + workerJobSpec.hashCode();
            hash = 31 * hash + externalServiceBearerToken.hashCode();
            hash = 31 * hash + buildParameters.hashCode();
            hash = 31 * hash + debugParameters.hashCode();
            hash = 31 * hash + markingsHash.hashCode();
            hash = 31 * hash + resolvedConnectionInfo.hashCode();
            hash = 31 * hash + incrementalResolution.hashCode();
            result = hash;
            // Cached only once fully computed; a concurrent caller that still reads 0 just
            // computes the same value again.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @DoNotLog
    public String toString() {
        // Prints every field, including externalServiceBearerToken and both parameter maps; this
        // method, like the class, carries @DoNotLog.
        return "RunJobRequest2{"
                + "runRid: " + runRid + ", "
                + "runAttempt: " + runAttempt + ", "
                + "jobRid: " + jobRid + ", "
                + "branch: " + branch + ", "
                + "workerJobSpec: " + workerJobSpec + ", "
                + "externalServiceBearerToken: " + externalServiceBearerToken + ", "
                + "buildParameters: " + buildParameters + ", "
                + "debugParameters: " + debugParameters + ", "
                + "markingsHash: " + markingsHash + ", "
                + "resolvedConnectionInfo: " + resolvedConnectionInfo + ", "
                + "incrementalResolution: " + incrementalResolution
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier runRid,
            OptionalInt runAttempt,
            ResourceIdentifier jobRid,
            Branch branch,
            JobSpec workerJobSpec,
            BearerToken externalServiceBearerToken,
            Map<String, Object> buildParameters,
            Optional<Map<String, Object>> debugParameters,
            Optional<MarkingsHash> markingsHash,
            Optional<ConnectionInfo> resolvedConnectionInfo,
            Optional<IncrementalResolutionResult> incrementalResolution) {
        // The list stays null until a field is missing, so the all-present case allocates nothing;
        // e.g. with jobRid and branch unset, the exception lists [jobRid, branch] in this check
        // order.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, runRid, "runRid");
        missingFields = addFieldIfMissing(missingFields, runAttempt, "runAttempt");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, workerJobSpec, "workerJobSpec");
        missingFields =
                addFieldIfMissing(missingFields, externalServiceBearerToken, "externalServiceBearerToken");
        missingFields = addFieldIfMissing(missingFields, buildParameters, "buildParameters");
        // The Optional and map fields are checked as well, though on the builder path the defaults
        // and null-rejecting setters already keep them non-null.
        missingFields = addFieldIfMissing(missingFields, debugParameters, "debugParameters");
        missingFields = addFieldIfMissing(missingFields, markingsHash, "markingsHash");
        missingFields = addFieldIfMissing(missingFields, resolvedConnectionInfo, "resolvedConnectionInfo");
        missingFields = addFieldIfMissing(missingFields, incrementalResolution, "incrementalResolution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is present; otherwise appends fieldName, creating the
     * list on first need with capacity 11, one slot per field.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(11);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * With ignoreUnknown, Jackson skips JSON keys that have no matching setter instead of failing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier runRid;
        /**
         * These defaults make runAttempt, buildParameters and the four Optionals optional in
         * practice: if never set, they still pass validateFields as empty values.
         */
        private @Safe OptionalInt runAttempt = OptionalInt.empty();
        private @Safe ResourceIdentifier jobRid;
        private Branch branch;
        private JobSpec workerJobSpec;
        private BearerToken externalServiceBearerToken;
        private Map<String, Object> buildParameters = new LinkedHashMap<String, Object>();
        private Optional<Map<String, Object>> debugParameters = Optional.empty();
        private Optional<MarkingsHash> markingsHash = Optional.empty();
        private Optional<ConnectionInfo> resolvedConnectionInfo = Optional.empty();
        private Optional<IncrementalResolutionResult> incrementalResolution = Optional.empty();

        /**
         * Set by build; checkNotBuilt reads it at the start of every public builder method.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies every field through the public setters, so each value passes the same null
         * checks. buildParameters is re-copied into a fresh LinkedHashMap, so later puts on this
         * builder work even though the source exposes an unmodifiable map.
         */
        public Builder from(RunJobRequest2 other) {
            checkNotBuilt();
            runRid(other.getRunRid());
            runAttempt(other.getRunAttempt());
            jobRid(other.getJobRid());
            branch(other.getBranch());
            workerJobSpec(other.getWorkerJobSpec());
            externalServiceBearerToken(other.getExternalServiceBearerToken());
            buildParameters(other.getBuildParameters());
            debugParameters(other.getDebugParameters());
            markingsHash(other.getMarkingsHash());
            resolvedConnectionInfo(other.getResolvedConnectionInfo());
            incrementalResolution(other.getIncrementalResolution());
            return this;
        }

        @JsonSetter("runRid")
        public Builder runRid(@Nonnull @Safe ResourceIdentifier runRid) {
            checkNotBuilt();
            this.runRid = Preconditions.checkNotNull(runRid, "runRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the default OptionalInt.empty() instead of reaching
         * checkNotNull. Setters without SKIP, such as runRid, throw when given a JSON null.
         */
        @JsonSetter(value = "runAttempt", nulls = Nulls.SKIP)
        public Builder runAttempt(@Nonnull @Safe OptionalInt runAttempt) {
            checkNotBuilt();
            this.runAttempt = Preconditions.checkNotNull(runAttempt, "runAttempt cannot be null");
            return this;
        }

        /**
         * Wraps a plain int without any range check, so 0 or a negative attempt is stored as
         * given.
         */
        public Builder runAttempt(@Safe int runAttempt) {
            checkNotBuilt();
            this.runAttempt = OptionalInt.of(runAttempt);
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("workerJobSpec")
        public Builder workerJobSpec(@Nonnull JobSpec workerJobSpec) {
            checkNotBuilt();
            this.workerJobSpec = Preconditions.checkNotNull(workerJobSpec, "workerJobSpec cannot be null");
            return this;
        }

        @JsonSetter("externalServiceBearerToken")
        public Builder externalServiceBearerToken(@Nonnull BearerToken externalServiceBearerToken) {
            checkNotBuilt();
            this.externalServiceBearerToken = Preconditions.checkNotNull(
                    externalServiceBearerToken, "externalServiceBearerToken cannot be null");
            return this;
        }

        /**
         * The Build parameters JSON blob.
         */
        @JsonSetter(value = "buildParameters", nulls = Nulls.SKIP)
        public Builder buildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            // Replaces the whole map with a copy: later changes to the caller's map do not reach
            // this request, and entries added earlier on this builder are discarded.
            this.buildParameters = new LinkedHashMap<String, Object>(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * The Build parameters JSON blob.
         */
        public Builder putAllBuildParameters(@Nonnull Map<String, Object> buildParameters) {
            checkNotBuilt();
            // Merges into the current map; for keys already present, the incoming values overwrite
            // the old ones.
            this.buildParameters.putAll(Preconditions.checkNotNull(buildParameters, "buildParameters cannot be null"));
            return this;
        }

        /**
         * The Build parameters JSON blob.
         */
        public Builder buildParameters(String key, Object value) {
            checkNotBuilt();
            // Adds or replaces one entry; key and value are not null-checked, and LinkedHashMap
            // accepts null for both.
            this.buildParameters.put(key, value);
            return this;
        }

        /**
         * The debug parameters JSON blob.
         */
        @JsonSetter(value = "debugParameters", nulls = Nulls.SKIP)
        public Builder debugParameters(@Nonnull Optional<? extends Map<String, Object>> debugParameters) {
            checkNotBuilt();
            // map(Function.identity()) only narrows the wildcard type to Optional<Map<String,
            // Object>>; the contained map is still the caller's object.
            this.debugParameters = Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null").map(Function.identity());
            return this;
        }

        /**
         * The debug parameters JSON blob.
         */
        public Builder debugParameters(@Nonnull Map<String, Object> debugParameters) {
            checkNotBuilt();
            // An empty map still counts as present here, unlike Optional.empty().
            this.debugParameters = Optional.of(Preconditions.checkNotNull(debugParameters, "debugParameters cannot be null"));
            return this;
        }

        @JsonSetter(value = "markingsHash", nulls = Nulls.SKIP)
        public Builder markingsHash(@Nonnull Optional<MarkingsHash> markingsHash) {
            checkNotBuilt();
            this.markingsHash = Preconditions.checkNotNull(markingsHash, "markingsHash cannot be null");
            return this;
        }

        public Builder markingsHash(@Nonnull MarkingsHash markingsHash) {
            checkNotBuilt();
            this.markingsHash = Optional.of(Preconditions.checkNotNull(markingsHash, "markingsHash cannot be null"));
            return this;
        }

        @JsonSetter(value = "resolvedConnectionInfo", nulls = Nulls.SKIP)
        public Builder resolvedConnectionInfo(@Nonnull Optional<ConnectionInfo> resolvedConnectionInfo) {
            checkNotBuilt();
            this.resolvedConnectionInfo = Preconditions.checkNotNull(
                    resolvedConnectionInfo, "resolvedConnectionInfo cannot be null");
            return this;
        }

        public Builder resolvedConnectionInfo(@Nonnull ConnectionInfo resolvedConnectionInfo) {
            checkNotBuilt();
            this.resolvedConnectionInfo =
                    Optional.of(Preconditions.checkNotNull(resolvedConnectionInfo, "resolvedConnectionInfo cannot be null"));
            return this;
        }

        @JsonSetter(value = "incrementalResolution", nulls = Nulls.SKIP)
        public Builder incrementalResolution(@Nonnull Optional<IncrementalResolutionResult> incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution =
                    Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null");
            return this;
        }

        public Builder incrementalResolution(@Nonnull IncrementalResolutionResult incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution =
                    Optional.of(Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RunJobRequest2 build() {
            checkNotBuilt();
            // The flag is set before construction, so even when validateFields throws for missing
            // fields, this builder is spent and a new one is needed.
            _buildInvoked = true;
            return new RunJobRequest2(
                    runRid,
                    runAttempt,
                    jobRid,
                    branch,
                    workerJobSpec,
                    externalServiceBearerToken,
                    buildParameters,
                    debugParameters,
                    markingsHash,
                    resolvedConnectionInfo,
                    incrementalResolution);
        }

        private void checkNotBuilt() {
            // Throws an illegal-state exception once build has run, whether or not that build
            // succeeded.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
