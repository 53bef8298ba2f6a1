/*
 * Carries the parameters of a request to build one dataset: a branch, a dataset resource
 * identifier and branch fallbacks, all required, plus four optional boolean flags. Calling code or
 * Jackson fills a nested Builder. `build()` may be called once and passes every field to the
 * private constructor, which gathers the names of all null fields and throws if there are any. The
 * instance's fields are final. Equality covers all seven fields, and the hash is cached after its
 * first computation. The class and its `toString` carry the logsafe `@Unsafe` mark, while the
 * identifier and flag getters are marked `@Safe`.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = RunDatasetBuildInput.Builder.class)
public final class RunDatasetBuildInput {
    /**
     * The first three fields are required. The builder gives them no default, so they must be set
     * explicitly, or the constructor rejects the null.
     */
    private final Branch branch;
    private final ResourceIdentifier datasetRid;
    private final BranchFallbacks branchFallbacks;
    /**
     * The four flags are Optionals: empty means the caller did not say, which is distinct from an
     * explicit false.
     */
    private final Optional<Boolean> ignoreAllDependencies;
    private final Optional<Boolean> forceBuild;
    private final Optional<Boolean> ignoreBuildPolicy;
    private final Optional<Boolean> dryRun;
    /**
     * Cached hash. Zero means not yet computed, and it is also read by `equalTo` as a quick
     * reject.
     */
    private int memoizedHashCode;

    private RunDatasetBuildInput(Branch branch, ResourceIdentifier datasetRid, BranchFallbacks branchFallbacks, Optional<Boolean> ignoreAllDependencies, Optional<Boolean> forceBuild, Optional<Boolean> ignoreBuildPolicy, Optional<Boolean> dryRun) {
        super();
        // Runs before assignment, so an instance with a null field can never exist.
        validateFields(branch, datasetRid, branchFallbacks, ignoreAllDependencies, forceBuild, ignoreBuildPolicy, dryRun);
        this.branch = branch;
        this.datasetRid = datasetRid;
        this.branchFallbacks = branchFallbacks;
        this.ignoreAllDependencies = ignoreAllDependencies;
        this.forceBuild = forceBuild;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        this.dryRun = dryRun;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return this.branch;
    }

    @JsonProperty("datasetRid")
    public @Safe ResourceIdentifier getDatasetRid() {
        return this.datasetRid;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return this.branchFallbacks;
    }

    @JsonProperty("ignoreAllDependencies")
    public @Safe Optional<Boolean> getIgnoreAllDependencies() {
        return this.ignoreAllDependencies;
    }

    @JsonProperty("forceBuild")
    public @Safe Optional<Boolean> getForceBuild() {
        return this.forceBuild;
    }

    @JsonProperty("ignoreBuildPolicy")
    public @Safe Optional<Boolean> getIgnoreBuildPolicy() {
        return this.ignoreBuildPolicy;
    }

    @JsonProperty("dryRun")
    public @Safe Optional<Boolean> getDryRun() {
        return this.dryRun;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else {
            return other instanceof RunDatasetBuildInput && this.equalTo((RunDatasetBuildInput)other);
        }
    }

    private boolean equalTo(RunDatasetBuildInput other) {
        // Differing cached hashes prove inequality without comparing fields. A zero on either side
        // means not cached and falls through to the full comparison. Because validation guarantees
        // non-null fields, the direct `.equals` calls cannot hit null.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            return this.branch.equals(other.branch) && this.datasetRid.equals(other.datasetRid) && this.branchFallbacks.equals(other.branchFallbacks) && this.ignoreAllDependencies.equals(other.ignoreAllDependencies) && this.forceBuild.equals(other.forceBuild) && this.ignoreBuildPolicy.equals(other.ignoreBuildPolicy) && this.dryRun.equals(other.dryRun);
        }
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Fields are folded in declaration order as `31 * result + fieldHash`, starting from
            // 1. Reordering fields changes hash values but not equality. Int overflow wraps
            // silently.
            result = 1;
            result = 31 * result + this.branch.hashCode();
            result = 31 * result + this.datasetRid.hashCode();
            result = 31 * result + this.branchFallbacks.hashCode();
            result = 31 * result + this.ignoreAllDependencies.hashCode();
            result = 31 * result + this.forceBuild.hashCode();
            result = 31 * result + this.ignoreBuildPolicy.hashCode();
            result = 31 * result + this.dryRun.hashCode();
            this.memoizedHashCode = result;
        }

        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        StringBuilder builder = new StringBuilder("RunDatasetBuildInput{");
        builder.append("branch: ").append(this.branch).append(", ");
        builder.append("datasetRid: ").append(this.datasetRid).append(", ");
        builder.append("branchFallbacks: ").append(this.branchFallbacks).append(", ");
        builder.append("ignoreAllDependencies: ").append(this.ignoreAllDependencies).append(", ");
        builder.append("forceBuild: ").append(this.forceBuild).append(", ");
        builder.append("ignoreBuildPolicy: ").append(this.ignoreBuildPolicy).append(", ");
        builder.append("dryRun: ").append(this.dryRun);
        return builder.append("}").toString();
    }

    /**
     * Checks every field and lists each null one. For example, a JSON body that sets only
     * `datasetRid` leaves `branch` and `branchFallbacks` null in the builder, so the exception
     * carries `missingFields` = [branch, branchFallbacks]. The Optional flags default to empty, so
     * they are not null when they come through the builder.
     */
    private static void validateFields(Branch branch, ResourceIdentifier datasetRid, BranchFallbacks branchFallbacks, Optional<Boolean> ignoreAllDependencies, Optional<Boolean> forceBuild, Optional<Boolean> ignoreBuildPolicy, Optional<Boolean> dryRun) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, ignoreAllDependencies, "ignoreAllDependencies");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, dryRun, "dryRun");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Allocated lazily on the first missing field, with capacity 7 to match the seven
                // fields checked.
                missingFields = new ArrayList<>(7);
            }

            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Becomes true in `build()`. From then on, all setters, `from` and `build` fail the state
         * check, so the builder is single-use.
         */
        boolean _buildInvoked;
        /**
         * Left null until set. A missing value surfaces only when `build()` calls the
         * constructor's validation.
         */
        private Branch branch;
        private @Safe ResourceIdentifier datasetRid;
        private BranchFallbacks branchFallbacks;
        /**
         * Flags default to empty, so omitting them from JSON or from the builder is valid.
         */
        private Optional<@Safe Boolean> ignoreAllDependencies = Optional.empty();
        private Optional<@Safe Boolean> forceBuild = Optional.empty();
        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();
        private Optional<@Safe Boolean> dryRun = Optional.empty();

        private Builder() {
        }

        /**
         * Copies all seven values through the public setters, which reapply their null checks. The
         * spent-builder check runs first, so nothing changes on a builder that has already built.
         */
        public Builder from(RunDatasetBuildInput other) {
            this.checkNotBuilt();
            this.branch(other.getBranch());
            this.datasetRid(other.getDatasetRid());
            this.branchFallbacks(other.getBranchFallbacks());
            this.ignoreAllDependencies(other.getIgnoreAllDependencies());
            this.forceBuild(other.getForceBuild());
            this.ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            this.dryRun(other.getDryRun());
            return this;
        }

        /**
         * This setter has no `Nulls.SKIP`, so an explicit JSON null for "branch" reaches
         * `checkNotNull` and fails immediately, while an absent key leaves the field null for
         * validation to report.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            this.checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            this.checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            this.checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * `Nulls.SKIP` keeps the empty default when JSON supplies null for this flag, instead of
         * passing null to `checkNotNull`.
         */
        @JsonSetter(
                value = "ignoreAllDependencies",
                nulls = Nulls.SKIP
        )
        public Builder ignoreAllDependencies(@Nonnull Optional<@Safe Boolean> ignoreAllDependencies) {
            this.checkNotBuilt();
            this.ignoreAllDependencies = Preconditions.checkNotNull(ignoreAllDependencies, "ignoreAllDependencies cannot be null");
            return this;
        }

        /**
         * Primitive overload: a boolean cannot be null, so it is wrapped with `Optional.of`
         * without a null check. The same pattern holds for the other three flags.
         */
        public Builder ignoreAllDependencies(@Safe boolean ignoreAllDependencies) {
            this.checkNotBuilt();
            this.ignoreAllDependencies = Optional.of(ignoreAllDependencies);
            return this;
        }

        @JsonSetter(
                value = "forceBuild",
                nulls = Nulls.SKIP
        )
        public Builder forceBuild(@Nonnull Optional<@Safe Boolean> forceBuild) {
            this.checkNotBuilt();
            this.forceBuild = Preconditions.checkNotNull(forceBuild, "forceBuild cannot be null");
            return this;
        }

        public Builder forceBuild(@Safe boolean forceBuild) {
            this.checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
            return this;
        }

        @JsonSetter(
                value = "ignoreBuildPolicy",
                nulls = Nulls.SKIP
        )
        public Builder ignoreBuildPolicy(@Nonnull Optional<@Safe Boolean> ignoreBuildPolicy) {
            this.checkNotBuilt();
            this.ignoreBuildPolicy = Preconditions.checkNotNull(ignoreBuildPolicy, "ignoreBuildPolicy cannot be null");
            return this;
        }

        public Builder ignoreBuildPolicy(@Safe boolean ignoreBuildPolicy) {
            this.checkNotBuilt();
            this.ignoreBuildPolicy = Optional.of(ignoreBuildPolicy);
            return this;
        }

        @JsonSetter(
                value = "dryRun",
                nulls = Nulls.SKIP
        )
        public Builder dryRun(@Nonnull Optional<@Safe Boolean> dryRun) {
            this.checkNotBuilt();
            this.dryRun = Preconditions.checkNotNull(dryRun, "dryRun cannot be null");
            return this;
        }

        public Builder dryRun(@Safe boolean dryRun) {
            this.checkNotBuilt();
            this.dryRun = Optional.of(dryRun);
            return this;
        }

        /**
         * The builder is marked spent before construction, so if validation throws for missing
         * fields, this builder cannot be fixed and rebuilt. A new one is required.
         */
        public @CheckReturnValue RunDatasetBuildInput build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new RunDatasetBuildInput(this.branch, this.datasetRid, this.branchFallbacks, this.ignoreAllDependencies, this.forceBuild, this.ignoreBuildPolicy, this.dryRun);
        }

        /**
         * Shared guard called first by every mutator and by `build()`.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
