/*
 * Immutable response pairing a job id with a statement status, both required. Jackson and callers
 * build it through the Builder, whose setters reject null and whose build() passes both values to
 * the constructor, which checks them again and throws listing every missing name. Equality
 * compares both fields, and the hash is computed once and cached.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(
        builder = ExecuteStatementResponse.Builder.class
)
public final class ExecuteStatementResponse {
    private final JobId jobId;

    private final StatementStatus status;

    private ExecuteStatementResponse(JobId jobId, StatementStatus status) {
        // Runs before assignment, so no instance can exist with a null field; equalTo and hashCode
        // depend on that.
        validateFields(jobId, status);
        this.jobId = jobId;
        this.status = status;
    }

    @JsonProperty("jobId")
    public JobId getJobId() {
        return jobId;
    }

    @JsonProperty("status")
    public StatementStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ExecuteStatementResponse && equalTo((ExecuteStatementResponse) other));
    }

    private boolean equalTo(ExecuteStatementResponse other) {
        // Calls equals on the fields directly, which relies on the constructor having rejected
        // nulls.
        return this.jobId.equals(other.jobId)
                && this.status.equals(other.status);
    }

    /**
     * Zero marks "not computed"; if Objects.hash really yields 0 the value is recomputed on each
     * call, and concurrent callers write the same result.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(jobId, status);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ExecuteStatementResponse{"
                + "jobId: " + jobId
                + ", status: " + status
                + '}';
    }

    /**
     * Through the builder, so a null argument fails in the matching setter's null check before
     * build() is reached.
     */
    public static ExecuteStatementResponse of(JobId jobId, StatementStatus status) {
        return builder().jobId(jobId).status(status).build();
    }

    /**
     * Checks both fields and reports all missing names together; for example
     * builder().jobId(j).build() throws with missingFields ["status"].
     */
    private static void validateFields(JobId jobId, StatementStatus status) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobId, "jobId");
        missingFields = addFieldIfMissing(missingFields, status, "status");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 fits the worst case of both fields missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Both fields start null, so build() throws until jobId and status have each been set.
         */
        private JobId jobId;

        private StatementStatus status;

        private Builder() {
        }

        /**
         * Copies both values from an existing response; they are non-null, so the setters' checks
         * pass.
         */
        public Builder from(ExecuteStatementResponse other) {
            jobId(other.getJobId());
            status(other.getStatus());
            return this;
        }

        @JsonSetter("jobId")
        public Builder jobId(@Nonnull JobId jobId) {
            this.jobId = Preconditions.checkNotNull(jobId, "jobId cannot be null");
            return this;
        }

        @JsonSetter("status")
        public Builder status(@Nonnull StatementStatus status) {
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        public ExecuteStatementResponse build() {
            return new ExecuteStatementResponse(jobId, status);
        }
    }
}
