/*
 * Carries one required job resource identifier, built through the nested Builder, which Jackson
 * also uses when reading JSON. The builder's jobRid starts null, and the setter rejects null. If
 * build runs before the setter is called, validateFields in the private constructor throws a
 * SafeIllegalArgumentException listing jobRid as missing. Once build has run, the builder rejects
 * further calls. Equality and hashing delegate straight to the identifier, with no cached hash.
 */
package com.palantir.foundry.build2.runner.audit;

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
@JsonDeserialize(builder = GetRunReportInput.Builder.class)
public final class GetRunReportInput {
    private final ResourceIdentifier jobRid;

    private GetRunReportInput(ResourceIdentifier jobRid) {
        // Fails only when the builder never received a jobRid, since the setter forbids null and
        // the field's sole other value is its initial null.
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
        return this == other
                || (other instanceof GetRunReportInput
                        && equalTo(((GetRunReportInput) other)));
    }

    private boolean equalTo(GetRunReportInput other) {
        // jobRid is non-null once validation has passed, so this call never dereferences null.
        return this.jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        // Recomputed on every call; unlike the set-valued types, nothing here is cached.
        return this.jobRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "GetRunReportInput{" + "jobRid: " + jobRid + "}";
    }

    public static GetRunReportInput of(@Safe ResourceIdentifier jobRid) {
        // A null argument fails in the builder's null check with "jobRid cannot be null" before
        // validation is reached.
        return builder().jobRid(jobRid).build();
    }

    private static void validateFields(ResourceIdentifier jobRid) {
        // The missing-name list is created only if jobRid is null, so a null list here means every
        // required field is present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Single-use guard: build sets this, and every later setter or build call fails the
         * checkState precondition.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier jobRid;

        private Builder() {}

        public Builder from(GetRunReportInput other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            return this;
        }

        /**
         * This setter has no null-skipping option, so a JSON null reaches it and fails the null
         * check instead of leaving the field unset.
         */
        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetRunReportInput build() {
            checkNotBuilt();
            // Set before construction, so a builder whose build threw on a missing jobRid still
            // cannot be reused.
            _buildInvoked = true;
            return new GetRunReportInput(jobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
