/*
 * Carries one required job identifier as an immutable value, serialized from the annotated getter
 * and deserialized through the nested Builder. Instances come only from Builder.build(), reached
 * from the static factory, from JSON or from a copy, and the private constructor validates the
 * gathered value. The setter rejects null directly, and the constructor flags the case where it
 * was never called. Each Builder can build once, because build() sets a flag that every later
 * mutating call checks.
 */
package com.palantir.foundry.build2.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notification for resources on how to handle a JobFailedEvent
 */
@JsonDeserialize(
        builder = JobFailedNotification.Builder.class
)
@Safe
public final class JobFailedNotification {
    /**
     * Non-null for every constructed instance since validation precedes assignment.
     */
    private final ResourceIdentifier jobRid;

    private JobFailedNotification(ResourceIdentifier jobRid) {
        validateFields(jobRid);
        this.jobRid = jobRid;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return this.jobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity returns true immediately; instanceof filters out null and other types before
        // equalTo casts.
        return this == other || other instanceof JobFailedNotification && this.equalTo((JobFailedNotification) other);
    }

    private boolean equalTo(JobFailedNotification other) {
        return this.jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        // Computed from the identifier alone, consistent with equals.
        return this.jobRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "JobFailedNotification{jobRid: " + this.jobRid + "}";
    }

    /**
     * Built through the builder, so a null argument fails in the setter's null check, not as a
     * missing field.
     */
    public static JobFailedNotification of(@Safe ResourceIdentifier jobRid) {
        return builder().jobRid(jobRid).build();
    }

    /**
     * Only a builder whose setter was skipped passes null here; the error then lists ["jobRid"].
     */
    private static void validateFields(ResourceIdentifier jobRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Allocates on the first missing field only and returns prev untouched otherwise, so null
     * means nothing missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }

            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unrecognized JSON properties are dropped rather than failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Set by build(); checked before any mutation so the builder is single-use.
         */
        boolean _buildInvoked;
        @Safe
        private ResourceIdentifier jobRid;

        private Builder() {
        }

        /**
         * Goes through the checked setter; a null argument throws on the getter call.
         */
        public Builder from(JobFailedNotification other) {
            this.checkNotBuilt();
            this.jobRid(other.getJobRid());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            this.checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobFailedNotification build() {
            this.checkNotBuilt();
            // Flagged before the constructor validates, so a missing-field failure still leaves
            // the builder spent.
            this._buildInvoked = true;
            return new JobFailedNotification(this.jobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
