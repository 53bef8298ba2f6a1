/*
 * Immutable value type that carries the output dataset, branch, job and build identifiers of a
 * dataset job that has begun building. Jackson writes it to JSON through the annotated getters and
 * reads it back through Builder. Builder.build() is the only caller of the private constructor,
 * and the constructor rejects any null before assigning, so all four fields are non-null for the
 * object's whole lifetime. Equality compares all four fields. The hash is computed lazily and
 * cached, so equalTo can reject unequal pairs cheaply once both sides have been hashed.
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

/** Event emitted when a Dataset Job begins to build output data */
@SuppressWarnings({"all", "PMD"})
@Unsafe
@JsonDeserialize(builder = DatasetJobStartedEvent.Builder.class)
public final class DatasetJobStartedEvent {
    private final ResourceIdentifier outputDatasetRid;

    private final Branch branch;

    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    // Zero means the hash has not been computed yet. hashCode fills it on the first call, and
    // equalTo reads it as a shortcut. A real hash of 0 cannot be told apart from the unset value,
    // so such an instance recomputes its hash on every call.
    private int memoizedHashCode;

    private DatasetJobStartedEvent(
            ResourceIdentifier outputDatasetRid,
            Branch branch,
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid) {
        // Validation runs before any assignment, so a failed build never yields a partly filled
        // event. All missing fields are reported together in one exception.
        validateFields(outputDatasetRid, branch, jobRid, buildRid);
        this.outputDatasetRid = outputDatasetRid;
        this.branch = branch;
        this.jobRid = jobRid;
        this.buildRid = buildRid;
    }

    @JsonProperty("outputDatasetRid")
    @Safe
    public ResourceIdentifier getOutputDatasetRid() {
        return outputDatasetRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DatasetJobStartedEvent
                        && equalTo((DatasetJobStartedEvent) other));
    }

    private boolean equalTo(DatasetJobStartedEvent other) {
        // Equal events always produce equal hashes, so two cached, nonzero and differing hashes
        // prove inequality without comparing fields. If either side is still 0, the full field
        // comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return outputDatasetRid.equals(other.outputDatasetRid)
                && branch.equals(other.branch)
                && jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The fold multiplies by 31 over the fields in declaration order. With field hashes a,
            // b, c, d the result is 31^4 + 31^3*a + 31^2*b + 31*c + d, with int overflow wrapping,
            // so reordering the lines changes the value.
            int hash = 1;
            hash = 31 * hash + outputDatasetRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + buildRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Unsafe
    public String toString() {
        // The output includes branch, the one field whose getter has no @Safe marking, and this
        // method is marked @Unsafe.
        return "DatasetJobStartedEvent{"
                + "outputDatasetRid: " + outputDatasetRid
                + ", branch: " + branch
                + ", jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier outputDatasetRid,
            Branch branch,
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid) {
        // The list stays null until the first missing field is found, so the all-present path
        // allocates nothing. Example: a builder given only branch reaches the throw with
        // [outputDatasetRid, jobRid, buildRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputDatasetRid, "outputDatasetRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Returns prev unchanged when the value is present. Otherwise it appends the name to prev, or
    // to a new list sized for the four fields. Callers must reassign the result, because the list
    // may be created here.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    // Jackson builds instances through this class, as named by @JsonDeserialize on the outer
    // class. Unknown JSON properties are ignored instead of failing deserialization. A required
    // property absent from the JSON surfaces as the constructor's missing-fields exception when
    // build() runs.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier outputDatasetRid;

        private Branch branch;

        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier buildRid;

        /**
         * Set once build() runs. Every setter and from() check it, so a builder yields at most one
         * event and cannot be changed afterwards.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so the built check and the null checks
         * still apply. Values set earlier on this builder are overwritten.
         */
        public Builder from(DatasetJobStartedEvent other) {
            checkNotBuilt();
            outputDatasetRid(other.getOutputDatasetRid());
            branch(other.getBranch());
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter("outputDatasetRid")
        public Builder outputDatasetRid(@Nonnull @Safe ResourceIdentifier outputDatasetRid) {
            checkNotBuilt();
            // Null is rejected here at call time. The constructor's separate check catches fields
            // that were never set at all.
            this.outputDatasetRid = Preconditions.checkNotNull(outputDatasetRid, "outputDatasetRid cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        /**
         * @return a new DatasetJobStartedEvent built from the parameters previously set
         * @throws IllegalStateException if build has already been called on this Builder
         */
        @CheckReturnValue
        public DatasetJobStartedEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. Even when validation throws, this
            // builder is spent and a new one is needed.
            _buildInvoked = true;
            return new DatasetJobStartedEvent(outputDatasetRid, branch, jobRid, buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
