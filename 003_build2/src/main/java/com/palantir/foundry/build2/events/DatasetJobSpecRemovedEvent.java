/*
 * Immutable value naming an output dataset, a job spec and a branch, read and written as JSON
 * through Jackson. The nested Builder is the only way in: it is called directly, through of(), or
 * by Jackson, which finds it through @JsonDeserialize, calls the @JsonSetter methods and then
 * build(). Setters reject null as soon as they are called, and the private constructor checks all
 * three fields once more, so a constructed event never contains a null. equals, hashCode and
 * toString rely on that and never test for null, and the hash is computed on first use and kept.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DatasetJobSpecRemovedEvent.Builder.class)
public final class DatasetJobSpecRemovedEvent {
    private final ResourceIdentifier outputDatasetRid;
    private final ResourceIdentifier jobSpecRid;
    private final Branch branch;

    /**
     * Zero means the hash has not been computed yet; if the fields really hash to 0, it is
     * recomputed on every call and gives the same value.
     */
    private int memoizedHashCode;

    /**
     * Runs validation before assigning anything, so missing fields make construction throw rather
     * than produce a partial event.
     */
    private DatasetJobSpecRemovedEvent(
            ResourceIdentifier outputDatasetRid, ResourceIdentifier jobSpecRid, Branch branch) {
        validateFields(outputDatasetRid, jobSpecRid, branch);
        this.outputDatasetRid = outputDatasetRid;
        this.jobSpecRid = jobSpecRid;
        this.branch = branch;
    }

    @JsonProperty("outputDatasetRid")
    @Safe
    public ResourceIdentifier getOutputDatasetRid() {
        return outputDatasetRid;
    }

    @JsonProperty("jobSpecRid")
    @Safe
    public ResourceIdentifier getJobSpecRid() {
        return jobSpecRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DatasetJobSpecRemovedEvent
                        && equalTo((DatasetJobSpecRemovedEvent) other));
    }

    /**
     * Differing non-zero cached hashes end the check early with false; in every other case,
     * including one side not yet hashed, all three fields are compared.
     */
    private boolean equalTo(DatasetJobSpecRemovedEvent other) {
        // memoizedHashCode does not need to be checked (but is a quick negative check if both are filled)
        if ((this.memoizedHashCode != 0)
                && (other.memoizedHashCode != 0)
                && (this.memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        return outputDatasetRid.equals(other.outputDatasetRid)
                && jobSpecRid.equals(other.jobSpecRid)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Seeded with 1 and folded by 31 in wrapping int arithmetic; field hashes 1, 2 and 3
            // give 32, then 994, then 30817.
            result = 31 * result + outputDatasetRid.hashCode();
            result = 31 * result + jobSpecRid.hashCode();
            result = 31 * result + branch.hashCode();
            // Not synchronized: racing threads may each compute the hash, but all store the same
            // value taken from final fields.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetJobSpecRemovedEvent{"
                + "outputDatasetRid: "
                + outputDatasetRid
                + ", jobSpecRid: "
                + jobSpecRid
                + ", branch: "
                + branch
                + "}";
    }

    /**
     * A null argument is rejected by the matching setter with a message naming that field, so
     * validateFields is never reached with nulls on this path.
     */
    public static DatasetJobSpecRemovedEvent of(
            @Safe ResourceIdentifier outputDatasetRid, @Safe ResourceIdentifier jobSpecRid, Branch branch) {
        return DatasetJobSpecRemovedEvent.builder()
                .outputDatasetRid(outputDatasetRid)
                .jobSpecRid(jobSpecRid)
                .branch(branch)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier outputDatasetRid, ResourceIdentifier jobSpecRid, Branch branch) {
        // All nulls are collected before one exception is thrown; if only outputDatasetRid was
        // never set, the list is [outputDatasetRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputDatasetRid, "outputDatasetRid");
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list unchanged when the value is present, and allocates it, sized for the three
     * fields, only at the first null.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link DatasetJobSpecRemovedEvent DatasetJobSpecRemovedEvent}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Extra JSON properties are ignored rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier outputDatasetRid;

        @Safe
        private ResourceIdentifier jobSpecRid;

        private Branch branch;

        /**
         * Once true, any later setter, from() or build() call on this builder fails the state
         * check.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Replaces whatever was already set with the source's values; these are never null, so the
         * setters accept them.
         */
        public Builder from(DatasetJobSpecRemovedEvent other) {
            checkNotBuilt();
            outputDatasetRid(other.getOutputDatasetRid());
            jobSpecRid(other.getJobSpecRid());
            branch(other.getBranch());
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecRemovedEvent#getOutputDatasetRid() outputDatasetRid} attribute.
         *
         * @param outputDatasetRid the value for outputDatasetRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "outputDatasetRid")
        public Builder outputDatasetRid(@Nonnull @Safe ResourceIdentifier outputDatasetRid) {
            checkNotBuilt();
            this.outputDatasetRid = Preconditions.checkNotNull(outputDatasetRid, "outputDatasetRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecRemovedEvent#getJobSpecRid() jobSpecRid} attribute.
         *
         * @param jobSpecRid the value for jobSpecRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "jobSpecRid")
        public Builder jobSpecRid(@Nonnull @Safe ResourceIdentifier jobSpecRid) {
            checkNotBuilt();
            this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecRemovedEvent#getBranch() branch} attribute.
         *
         * @param branch the value for branch. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Builds a new {@link DatasetJobSpecRemovedEvent DatasetJobSpecRemovedEvent}.
         *
         * @return a new DatasetJobSpecRemovedEvent
         * @throws IllegalArgumentException
         *         if any required attributes are missing
         */
        @CheckReturnValue
        public DatasetJobSpecRemovedEvent build() {
            // The check must come before the flag is set, and the flag is set before the
            // constructor validates, so a second build() fails even when the first threw for
            // missing fields.
            checkNotBuilt();
            _buildInvoked = true;
            return new DatasetJobSpecRemovedEvent(outputDatasetRid, jobSpecRid, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
