/*
 * Holds an immutable request value naming one job to cancel by its resource identifier, created
 * through a single-use builder that Jackson also deserializes into. The builder keeps the
 * identifier, null until set. build() hands it to the private constructor, which rejects a missing
 * value. Equality and hash delegate to the identifier without caching.
 */
package com.palantir.foundry.build2.manager.audit;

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

@Safe
@JsonDeserialize(builder = CancelJobInput.Builder.class)
public final class CancelJobInput {
    /**
     * Guaranteed non-null once constructed, because validateFields runs before the assignment.
     */
    private final ResourceIdentifier jobRid;

    private CancelJobInput(ResourceIdentifier jobRid) {
        validateFields(jobRid);

        this.jobRid = jobRid;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CancelJobInput && equalTo((CancelJobInput) other));
    }

    private boolean equalTo(CancelJobInput other) {

        // The cheap hash makes caching unnecessary, so comparison delegates straight to the
        // identifier.
        return jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        return jobRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "CancelJobInput{"
                + "jobRid: " + jobRid
                + "}";
    }

    public static CancelJobInput of(@Safe ResourceIdentifier jobRid) {
        // Goes through the builder, so a null identifier fails the setter's not-null check rather
        // than validation.
        return builder().jobRid(jobRid).build();
    }

    /**
     * Reports the missing identifier as SafeIllegalArgumentException with missingFields
     * ["jobRid"]. For example, builder().build() takes this path.
     */
    private static void validateFields(ResourceIdentifier jobRid) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * A null return means no field was missing; otherwise the list names each null field.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Flips to true when build() runs and blocks every later call on this builder.
         */
        boolean _buildInvoked;

        /**
         * Null until the setter runs, so an unset builder fails at build().
         */
        @Safe
        private ResourceIdentifier jobRid;

        private Builder() {}

        public Builder from(CancelJobInput other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            return this;
        }

        @JsonSetter(value = "jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            // A JSON null for jobRid reaches here and is rejected. Repeated calls keep only the
            // last identifier.
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public CancelJobInput build() {
            checkNotBuilt();
            // Marked before construction, so even a failed build spends the builder.
            _buildInvoked = true;
            return new CancelJobInput(jobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
