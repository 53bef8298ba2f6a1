/*
 * Holds an immutable record of a job being created: the job's resource identifier, its build's
 * identifier and an attribution, mapped to and from JSON by Jackson. Instances come only from the
 * nested builder, whether through direct use, through of, or during deserialization, where Jackson
 * calls the annotated setters and then build. The private constructor checks that all three values
 * are present, so equals, hashCode and toString can use the fields without null checks. The hash
 * is computed lazily and cached in a mutable field.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Attribution;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = JobCreatedEvent.Builder.class)
public final class JobCreatedEvent {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    private final Attribution attribution;

    /**
     * Cached hash, where zero means not yet computed. An object whose real hash is zero recomputes
     * it on every call. Threads that race here only repeat the same computation over final fields.
     */
    private int memoizedHashCode;

    private JobCreatedEvent(
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid,
            Attribution attribution) {
        // Runs before assignment, so a builder with unset fields fails here and reports the name
        // of every unset field, instead of producing a partial object.
        validateFields(jobRid, buildRid, attribution);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.attribution = attribution;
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

    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobCreatedEvent && equalTo((JobCreatedEvent) other));
    }

    private boolean equalTo(JobCreatedEvent other) {
        // Shortcut: when both hashes are already cached and they differ, the objects cannot be
        // equal, so the field comparisons are skipped. A zero on either side means the hash was
        // not cached, and the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Combines the field hashes with multiplier 31. For field hashes a, b and c the result
            // is ((1*31 + a)*31 + b)*31 + c, so a=1, b=2, c=3 gives 30817. Larger values wrap
            // around in int arithmetic.
            hash *= 31;
            hash += jobRid.hashCode();
            hash *= 31;
            hash += buildRid.hashCode();
            hash *= 31;
            hash += attribution.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobCreatedEvent"
                + "{jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + ", attribution: " + attribution
                + "}";
    }

    /**
     * Goes through the builder, so the setters reject null arguments before the constructor's own
     * validation is reached.
     */
    public static JobCreatedEvent of(
            @Safe ResourceIdentifier jobRid,
            @Safe ResourceIdentifier buildRid,
            Attribution attribution) {
        return builder()
                .jobRid(jobRid)
                .buildRid(buildRid)
                .attribution(attribution)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier jobRid, ResourceIdentifier buildRid, Attribution attribution) {
        // The list stays null when nothing is missing, so nothing is allocated unless validation
        // fails.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null and creates the list on first need. For example,
     * with jobRid and attribution unset, the three calls leave null, then ["jobRid"], then
     * ["jobRid", "attribution"].
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link JobCreatedEvent}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build. Once it is true, every setter, from, and a second build fail the state
         * check, so one builder yields at most one instance.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier buildRid;

        private Attribution attribution;

        private Builder() {
        }

        /**
         * Copies through the public setters, so the same not-built and null checks apply to each
         * copied value.
         */
        public Builder from(JobCreatedEvent other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            attribution(other.getAttribution());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            // Null is rejected when the setter is called. A setter that is never called leaves the
            // field null, and only the constructor's validation catches that.
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobCreatedEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobCreatedEvent(jobRid, buildRid, attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
