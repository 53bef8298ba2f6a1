/*
 * Holds an immutable report for one run: its resource identifier, an ordered list of stages, and
 * optional finishing details and finish time. Instances come only from the nested Builder, filled
 * by chained calls or by Jackson during JSON deserialization; build passes the gathered fields to
 * the private constructor, which rejects nulls and wraps the stage list read-only. Equality and
 * hashing cover all four fields, including the stages in list order, with the hash computed once
 * and cached.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = RunReport.Builder.class)
public final class RunReport {
    private final ResourceIdentifier runRid;
    private final List<RunStage> stages;
    private final Optional<String> finishedDetails;
    private final Optional<Instant> finishedTime;

    /**
     * Cached hash; zero marks not yet computed, so a report whose real hash is zero recomputes it
     * on each call.
     */
    private int memoizedHashCode;

    private RunReport(
            ResourceIdentifier runRid,
            List<RunStage> stages,
            Optional<String> finishedDetails,
            Optional<Instant> finishedTime) {
        // Validation runs first, so a runRid never set on the builder throws before anything is
        // stored.
        validateFields(runRid, stages, finishedDetails, finishedTime);
        this.runRid = runRid;
        // Read-only view over the builder's list, so callers of getStages cannot add or remove
        // stages; the builder cannot change it afterwards either, since every mutator fails once
        // build has run.
        this.stages = Collections.unmodifiableList(stages);
        this.finishedDetails = finishedDetails;
        this.finishedTime = finishedTime;
    }

    @JsonProperty(value = "runRid")
    @Safe
    public ResourceIdentifier getRunRid() {
        return runRid;
    }

    @JsonProperty(value = "stages")
    public List<RunStage> getStages() {
        return stages;
    }

    @JsonProperty(value = "finishedDetails")
    @Unsafe
    public Optional<String> getFinishedDetails() {
        return finishedDetails;
    }

    @JsonProperty(value = "finishedTime")
    public Optional<Instant> getFinishedTime() {
        return finishedTime;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RunReport && equalTo((RunReport) other));
    }

    private boolean equalTo(RunReport other) {
        // Cheap rejection: two cached, different hashes prove inequality; otherwise the fields are
        // compared, stages element by element in order.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return runRid.equals(other.runRid)
                && stages.equals(other.stages)
                && finishedDetails.equals(other.finishedDetails)
                && finishedTime.equals(other.finishedTime);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the four field hashes with multiplier 31; e.g. a report with no stages and
            // empty Optionals has list hash 1 and Optional hashes 0, giving 923521 +
            // 29791·h(runRid) + 961 = 924482 + 29791·h(runRid), wrapped to int.
            result = 1;
            result = 31 * result + runRid.hashCode();
            result = 31 * result + stages.hashCode();
            result = 31 * result + finishedDetails.hashCode();
            result = 31 * result + finishedTime.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "RunReport{"
                + "runRid: " + runRid
                + ", stages: " + stages
                + ", finishedDetails: " + finishedDetails
                + ", finishedTime: " + finishedTime
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier runRid,
            List<RunStage> stages,
            Optional<String> finishedDetails,
            Optional<Instant> finishedTime) {
        // Built lazily; only fields that are null get named.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, runRid, "runRid");
        missingFields = addFieldIfMissing(missingFields, stages, "stages");
        missingFields = addFieldIfMissing(missingFields, finishedDetails, "finishedDetails");
        missingFields = addFieldIfMissing(missingFields, finishedTime, "finishedTime");
        if (missingFields != null) {
            // Through the builder only runRid can be missing here, since stages starts as an empty
            // list and both Optionals start empty, so an unset runRid gives missingFields =
            // [runRid].
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    /**
     * Ignores unknown JSON properties; setters chain and stop working after build.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("HiddenField")
    public static final class Builder {
        @Safe
        @SuppressWarnings("HiddenField")
        private ResourceIdentifier runRid;

        /**
         * Starts empty so a report with no stages is valid; the stage setters below either replace
         * or append to this list.
         */
        @SuppressWarnings("HiddenField")
        private List<RunStage> stages = ConjureCollections.newList();

        @SuppressWarnings("HiddenField")
        private Optional<@Unsafe String> finishedDetails = Optional.empty();

        @SuppressWarnings("HiddenField")
        private Optional<Instant> finishedTime = Optional.empty();

        /**
         * Once true, every mutator and build fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies another report through the setters, so its stages replace any stages added so far
         * rather than being appended.
         */
        public Builder from(RunReport other) {
            checkNotBuilt();
            runRid(other.getRunRid());
            stages(other.getStages());
            finishedDetails(other.getFinishedDetails());
            finishedTime(other.getFinishedTime());
            return this;
        }

        @SuppressWarnings("unchecked")
        @JsonSetter(value = "runRid")
        public Builder runRid(@Nonnull @Safe ResourceIdentifier runRid) {
            checkNotBuilt();
            this.runRid = Preconditions.checkNotNull(runRid, "runRid cannot be null");
            return this;
        }

        @SuppressWarnings("unchecked")
        @JsonSetter(value = "stages", nulls = Nulls.SKIP)
        public Builder stages(@Nonnull Iterable<RunStage> stages) {
            checkNotBuilt();
            this.stages = ConjureCollections.newList(Preconditions.checkNotNull(stages, "stages cannot be null"));
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder addAllStages(@Nonnull Iterable<RunStage> stages) {
            checkNotBuilt();
            ConjureCollections.addAll(this.stages, Preconditions.checkNotNull(stages, "stages cannot be null"));
            return this;
        }

        /**
         * Appends a single stage to the end of the list, after any already set.
         */
        public Builder stages(RunStage stages) {
            checkNotBuilt();
            this.stages.add(stages);
            return this;
        }

        @JsonSetter(value = "finishedDetails", nulls = Nulls.SKIP)
        public Builder finishedDetails(@Nonnull Optional<@Unsafe String> finishedDetails) {
            checkNotBuilt();
            this.finishedDetails = Preconditions.checkNotNull(finishedDetails, "finishedDetails cannot be null");
            return this;
        }

        public Builder finishedDetails(@Nonnull @Unsafe String finishedDetails) {
            checkNotBuilt();
            this.finishedDetails = Optional.of(Preconditions.checkNotNull(finishedDetails, "finishedDetails cannot be null"));
            return this;
        }

        @JsonSetter(value = "finishedTime", nulls = Nulls.SKIP)
        public Builder finishedTime(@Nonnull Optional<? extends Instant> finishedTime) {
            checkNotBuilt();
            this.finishedTime = Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Wraps a present time; null throws rather than clearing the field.
         */
        public Builder finishedTime(@Nonnull Instant finishedTime) {
            checkNotBuilt();
            this.finishedTime = Optional.of(Preconditions.checkNotNull(finishedTime, "finishedTime cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RunReport build() {
            checkNotBuilt();
            // Closed before construction, so a validation failure still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new RunReport(runRid, stages, finishedDetails, finishedTime);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
