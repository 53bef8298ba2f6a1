/*
 * Immutable value type that identifies a deleted job by its job and build identifiers, written by
 * Jackson through the getters and read back through Builder. The of() factory and Jackson both
 * fill a Builder, whose build() calls the private constructor. The constructor rejects nulls, so
 * both fields are always non-null. equals compares both identifiers, and the hash is cached on
 * first use and reused as a quick inequality test.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Event emitted when a Job is deleted. */
@SuppressWarnings({"all", "PMD"})
@Safe
@JsonDeserialize(builder = JobDeletedEvent.Builder.class)
public final class JobDeletedEvent {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    // Zero marks an uncomputed hash, so an instance whose real hash is 0 recomputes it on each
    // call.
    private int memoizedHashCode;

    private JobDeletedEvent(ResourceIdentifier jobRid, ResourceIdentifier buildRid) {
        // Runs before assignment, so no event is ever constructed with a null identifier.
        validateFields(jobRid, buildRid);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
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
        return this == other || (other instanceof JobDeletedEvent && equalTo((JobDeletedEvent) other));
    }

    private boolean equalTo(JobDeletedEvent other) {
        // Cached hashes that are both nonzero and different can only come from unequal events, so
        // the field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid) && buildRid.equals(other.buildRid);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For field hashes a and b the result is 961 + 31a + b, with int overflow wrapping.
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + buildRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "JobDeletedEvent{"
                + "jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + "}";
    }

    // Goes through the builder, so a null argument fails at its setter's null check, not in the
    // constructor.
    public static JobDeletedEvent of(@Safe ResourceIdentifier jobRid, @Safe ResourceIdentifier buildRid) {
        return builder().jobRid(jobRid).buildRid(buildRid).build();
    }

    private static void validateFields(ResourceIdentifier jobRid, ResourceIdentifier buildRid) {
        // Example: a builder given neither identifier throws once with missingFields [jobRid,
        // buildRid], not once per field.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Returns prev untouched for a present value. Otherwise it adds the name, allocating a list of
    // capacity two on first need.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    // Jackson calls the @JsonSetter methods for properties present and then build(). Unknown
    // properties are ignored.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier buildRid;

        /**
         * Marks the builder as used. All setters, from() and build() refuse to run once it is
         * true.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites both fields from the other event through the setters, so their checks still
         * apply.
         */
        public Builder from(JobDeletedEvent other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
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
         * @return a new JobDeletedEvent built from the parameters previously set
         * @throws IllegalStateException if build has already been called on this Builder
         */
        @CheckReturnValue
        public JobDeletedEvent build() {
            checkNotBuilt();
            // Set before construction, so a build that fails validation still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new JobDeletedEvent(jobRid, buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
