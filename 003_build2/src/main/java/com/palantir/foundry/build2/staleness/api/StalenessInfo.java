/*
 * Holds an immutable snapshot of staleness and executability flags: eight required booleans plus
 * one optional Boolean, readable from Java and from JSON. Instances come only from the nested
 * Builder, and Jackson builds them through it too when reading JSON. The Builder records which
 * booleans were set, so an explicit false can be told apart from one never supplied. build()
 * rejects any unset boolean and makes the Builder unusable afterwards. The value object caches its
 * hash code and uses the cached values in equals.
 */
package com.palantir.foundry.build2.staleness.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The builder-based deserializer means JSON input passes the same checks as Java callers, so a
 * payload missing any required boolean fails when it is read.
 */
@Safe
@JsonDeserialize(builder = com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder.class)
public final class StalenessInfo {
    private final boolean isExecutable;

    private final boolean isIndividuallyExecutable;

    private final boolean jobSpecStale;

    private final boolean inputsStale;

    private final boolean workerSpecifiedStale;

    private final boolean upstreamJobSpecStale;

    private final boolean upstreamInputsStale;

    private final boolean upstreamWorkerSpecifiedStale;

    /**
     * May be empty but is never null once constructed, because the constructor rejects null before
     * assigning.
     */
    private final Optional<Boolean> constraintsExecutable;

    // Cached hash code; 0 means not yet computed.
    private int memoizedHashCode;

    /**
     * Only the Builder calls this, after it has checked that every boolean was set; the null check
     * on the Optional is the only check made here.
     */
    private StalenessInfo(
            boolean isExecutable,
            boolean isIndividuallyExecutable,
            boolean jobSpecStale,
            boolean inputsStale,
            boolean workerSpecifiedStale,
            boolean upstreamJobSpecStale,
            boolean upstreamInputsStale,
            boolean upstreamWorkerSpecifiedStale,
            Optional<Boolean> constraintsExecutable) {
        // Validation runs before any assignment, so a rejected argument throws before a half-built
        // object exists.
        validateFields(constraintsExecutable);
        this.isExecutable = isExecutable;
        this.isIndividuallyExecutable = isIndividuallyExecutable;
        this.jobSpecStale = jobSpecStale;
        this.inputsStale = inputsStale;
        this.workerSpecifiedStale = workerSpecifiedStale;
        this.upstreamJobSpecStale = upstreamJobSpecStale;
        this.upstreamInputsStale = upstreamInputsStale;
        this.upstreamWorkerSpecifiedStale = upstreamWorkerSpecifiedStale;
        this.constraintsExecutable = constraintsExecutable;
    }

    @JsonProperty("isExecutable")
    @Safe public boolean getIsExecutable() {
        return isExecutable;
    }

    @JsonProperty("isIndividuallyExecutable")
    @Safe public boolean getIsIndividuallyExecutable() {
        return isIndividuallyExecutable;
    }

    @JsonProperty("jobSpecStale")
    @Safe public boolean getJobSpecStale() {
        return jobSpecStale;
    }

    @JsonProperty("inputsStale")
    @Safe public boolean getInputsStale() {
        return inputsStale;
    }

    @JsonProperty("workerSpecifiedStale")
    @Safe @Deprecated public boolean getWorkerSpecifiedStale() {
        return workerSpecifiedStale;
    }

    @JsonProperty("upstreamJobSpecStale")
    @Safe public boolean getUpstreamJobSpecStale() {
        return upstreamJobSpecStale;
    }

    @JsonProperty("upstreamInputsStale")
    @Safe public boolean getUpstreamInputsStale() {
        return upstreamInputsStale;
    }

    @JsonProperty("upstreamWorkerSpecifiedStale")
    @Safe @Deprecated public boolean getUpstreamWorkerSpecifiedStale() {
        return upstreamWorkerSpecifiedStale;
    }

    @JsonProperty("constraintsExecutable")
    @Safe @Deprecated public Optional<Boolean> getConstraintsExecutable() {
        return constraintsExecutable;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A non-StalenessInfo argument, including null, fails the instanceof test and gives false
        // without any field being read.
        return this == other || (other instanceof com.palantir.foundry.build2.staleness.api.StalenessInfo && equalTo((com.palantir.foundry.build2.staleness.api.StalenessInfo) other));
    }

    private boolean equalTo(com.palantir.foundry.build2.staleness.api.StalenessInfo other) {
        // A hash of 0 means not yet computed, so the shortcut applies only when both sides have
        // cached a hash. Different hashes prove the objects differ, but equal hashes still need
        // the full field comparison below.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        // Compares the booleans first, from cheapest to most costly, and ends with
        // Optional.equals, where empty equals empty and present values compare by their Boolean.
        return isExecutable == other.isExecutable
                && isIndividuallyExecutable == other.isIndividuallyExecutable
                && jobSpecStale == other.jobSpecStale
                && inputsStale == other.inputsStale
                && workerSpecifiedStale == other.workerSpecifiedStale
                && upstreamJobSpecStale == other.upstreamJobSpecStale
                && upstreamInputsStale == other.upstreamInputsStale
                && upstreamWorkerSpecifiedStale == other.upstreamWorkerSpecifiedStale
                && constraintsExecutable.equals(other.constraintsExecutable);
    }

    @Override
    public int hashCode() {
        // All fields are final and the computation is deterministic, so a race between threads can
        // at worst compute and store the same value twice. A true hash of 0 is simply recomputed
        // on each call.
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example: starting from 1 with isExecutable true, Boolean.hashCode gives 1231,
            // so h becomes 31 * 1 + 1231 = 1262 before the next field is folded in.
            int h = 1;
            h = 31 * h + Boolean.hashCode(isExecutable);
            h = 31 * h + Boolean.hashCode(isIndividuallyExecutable);
            h = 31 * h + Boolean.hashCode(jobSpecStale);
            h = 31 * h + Boolean.hashCode(inputsStale);
            h = 31 * h + Boolean.hashCode(workerSpecifiedStale);
            h = 31 * h + Boolean.hashCode(upstreamJobSpecStale);
            h = 31 * h + Boolean.hashCode(upstreamInputsStale);
            h = 31 * h + Boolean.hashCode(upstreamWorkerSpecifiedStale);
            // An empty Optional contributes 0 here, and a present one contributes its Boolean's
            // hash.
            h = 31 * h + constraintsExecutable.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe public String toString() {
        // Produces text such as "StalenessInfo{isExecutable: true, ..., constraintsExecutable:
        // Optional.empty}", listing every field in declaration order.
        return "StalenessInfo{"
                + "isExecutable: " + isExecutable + ", "
                + "isIndividuallyExecutable: " + isIndividuallyExecutable + ", "
                + "jobSpecStale: " + jobSpecStale + ", "
                + "inputsStale: " + inputsStale + ", "
                + "workerSpecifiedStale: " + workerSpecifiedStale + ", "
                + "upstreamJobSpecStale: " + upstreamJobSpecStale + ", "
                + "upstreamInputsStale: " + upstreamInputsStale + ", "
                + "upstreamWorkerSpecifiedStale: " + upstreamWorkerSpecifiedStale + ", "
                + "constraintsExecutable: " + constraintsExecutable
                + "}";
    }

    /**
     * Only the Optional field can be null here, since the booleans are primitives. The exception
     * carries the list of missing names as its argument.
     */
    private static void validateFields(Optional<Boolean> constraintsExecutable) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraintsExecutable, "constraintsExecutable");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only once a missing field turns up, so the result stays null when
     * nothing is missing. Callers treat a non-null result as a failure.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * A fresh builder has no boolean marked as set, so calling build() at once fails and reports
     * all eight boolean names.
     */
    public static com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder builder() {
        return new com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder();
    }

    /**
     * Unknown JSON properties are dropped rather than failing deserialization, so payloads that
     * carry extra fields still parse.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private boolean isExecutable;

        @Safe
        private boolean isIndividuallyExecutable;

        @Safe
        private boolean jobSpecStale;

        @Safe
        private boolean inputsStale;

        @Safe
        private boolean workerSpecifiedStale;

        @Safe
        private boolean upstreamJobSpecStale;

        @Safe
        private boolean upstreamInputsStale;

        @Safe
        private boolean upstreamWorkerSpecifiedStale;

        /**
         * Starts out empty, so this field is never reported as missing even if its setter is never
         * called.
         */
        private Optional<@Safe Boolean> constraintsExecutable = Optional.empty();

        /**
         * Once true, every setter and build() fail through checkNotBuilt, which makes each Builder
         * single-use.
         */
        boolean _buildInvoked;

        /**
         * A primitive boolean's default false looks the same as an explicit false, so these flags
         * record whether each setter ran. The build-time check reads them.
         */
        private boolean _isExecutableInitialized = false;
        private boolean _isIndividuallyExecutableInitialized = false;
        private boolean _jobSpecStaleInitialized = false;
        private boolean _inputsStaleInitialized = false;
        private boolean _workerSpecifiedStaleInitialized = false;
        private boolean _upstreamJobSpecStaleInitialized = false;
        private boolean _upstreamInputsStaleInitialized = false;
        private boolean _upstreamWorkerSpecifiedStaleInitialized = false;

        private Builder() {}

        /**
         * Copies all nine values through the public setters, so every boolean is marked as set and
         * a build() right after cannot fail validation. It still fails if this builder has already
         * been built.
         */
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder from(StalenessInfo other) {
            checkNotBuilt();
            isExecutable(other.getIsExecutable());
            isIndividuallyExecutable(other.getIsIndividuallyExecutable());
            jobSpecStale(other.getJobSpecStale());
            inputsStale(other.getInputsStale());
            workerSpecifiedStale(other.getWorkerSpecifiedStale());
            upstreamJobSpecStale(other.getUpstreamJobSpecStale());
            upstreamInputsStale(other.getUpstreamInputsStale());
            upstreamWorkerSpecifiedStale(other.getUpstreamWorkerSpecifiedStale());
            constraintsExecutable(other.getConstraintsExecutable());
            return this;
        }

        /**
         * Each boolean setter follows the same pattern: it checks that the builder is still open,
         * stores the value, and marks the field as set. Calling it again overwrites the value.
         */
        @JsonSetter("isExecutable")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder isExecutable(@Safe boolean isExecutable) {
            checkNotBuilt();
            this.isExecutable = isExecutable;
            _isExecutableInitialized = true;
            return this;
        }

        @JsonSetter("isIndividuallyExecutable")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder isIndividuallyExecutable(@Safe boolean isIndividuallyExecutable) {
            checkNotBuilt();
            this.isIndividuallyExecutable = isIndividuallyExecutable;
            _isIndividuallyExecutableInitialized = true;
            return this;
        }

        @JsonSetter("jobSpecStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder jobSpecStale(@Safe boolean jobSpecStale) {
            checkNotBuilt();
            this.jobSpecStale = jobSpecStale;
            _jobSpecStaleInitialized = true;
            return this;
        }

        @JsonSetter("inputsStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder inputsStale(@Safe boolean inputsStale) {
            checkNotBuilt();
            this.inputsStale = inputsStale;
            _inputsStaleInitialized = true;
            return this;
        }

        /**
         * Although deprecated, this field is still among those build() requires, so it must be set
         * or copied through from() to build successfully.
         */
        @Deprecated
        @JsonSetter("workerSpecifiedStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder workerSpecifiedStale(@Safe boolean workerSpecifiedStale) {
            checkNotBuilt();
            this.workerSpecifiedStale = workerSpecifiedStale;
            _workerSpecifiedStaleInitialized = true;
            return this;
        }

        @JsonSetter("upstreamJobSpecStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder upstreamJobSpecStale(@Safe boolean upstreamJobSpecStale) {
            checkNotBuilt();
            this.upstreamJobSpecStale = upstreamJobSpecStale;
            _upstreamJobSpecStaleInitialized = true;
            return this;
        }

        @JsonSetter("upstreamInputsStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder upstreamInputsStale(@Safe boolean upstreamInputsStale) {
            checkNotBuilt();
            this.upstreamInputsStale = upstreamInputsStale;
            _upstreamInputsStaleInitialized = true;
            return this;
        }

        @Deprecated
        @JsonSetter("upstreamWorkerSpecifiedStale")
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder upstreamWorkerSpecifiedStale(@Safe boolean upstreamWorkerSpecifiedStale) {
            checkNotBuilt();
            this.upstreamWorkerSpecifiedStale = upstreamWorkerSpecifiedStale;
            _upstreamWorkerSpecifiedStaleInitialized = true;
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property never reaches the setter, so the field
         * keeps its empty default instead of failing.
         */
        @Deprecated
        @JsonSetter(
                value = "constraintsExecutable",
                nulls = Nulls.SKIP
        )
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder constraintsExecutable(
                @Nonnull Optional<@Safe Boolean> constraintsExecutable) {
            checkNotBuilt();
            // A direct Java call with null still fails here. The null check replaces the previous
            // value only when the argument passes.
            this.constraintsExecutable = Preconditions.checkNotNull(constraintsExecutable, "constraintsExecutable cannot be null");
            return this;
        }

        @Deprecated
        public com.palantir.foundry.build2.staleness.api.StalenessInfo.Builder constraintsExecutable(@Safe boolean constraintsExecutable) {
            checkNotBuilt();
            this.constraintsExecutable = Optional.of(constraintsExecutable);
            return this;
        }

        /**
         * Every unset field is gathered before anything is thrown, so a single exception names all
         * of them. For example, a builder with only isExecutable set reports the other seven.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _isExecutableInitialized, "isExecutable");
            missingFields = addFieldIfMissing(missingFields, _isIndividuallyExecutableInitialized, "isIndividuallyExecutable");
            missingFields = addFieldIfMissing(missingFields, _jobSpecStaleInitialized, "jobSpecStale");
            missingFields = addFieldIfMissing(missingFields, _inputsStaleInitialized, "inputsStale");
            missingFields = addFieldIfMissing(missingFields, _workerSpecifiedStaleInitialized, "workerSpecifiedStale");
            missingFields = addFieldIfMissing(missingFields, _upstreamJobSpecStaleInitialized, "upstreamJobSpecStale");
            missingFields = addFieldIfMissing(missingFields, _upstreamInputsStaleInitialized, "upstreamInputsStale");
            missingFields = addFieldIfMissing(missingFields, _upstreamWorkerSpecifiedStaleInitialized, "upstreamWorkerSpecifiedStale");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * The capacity of 8 matches the eight booleans checked above, so the list never has to
         * grow, even when all of them are missing.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<String>(8);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        /**
         * The annotation lets static checks flag calls that discard the built value, since the
         * builder cannot produce another one.
         */
        @CheckReturnValue
        public com.palantir.foundry.build2.staleness.api.StalenessInfo build() {
            checkNotBuilt();
            // The flag is set before validation runs, so a build() that fails on missing fields
            // still closes the builder, and a second attempt fails with the already-built error.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new com.palantir.foundry.build2.staleness.api.StalenessInfo(
                    isExecutable,
                    isIndividuallyExecutable,
                    jobSpecStale,
                    inputsStale,
                    workerSpecifiedStale,
                    upstreamJobSpecStale,
                    upstreamInputsStale,
                    upstreamWorkerSpecifiedStale,
                    constraintsExecutable);
        }

        private void checkNotBuilt() {
            // Fails with a state exception carrying the given message whenever build() has already
            // run on this builder, whether it succeeded or not.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
