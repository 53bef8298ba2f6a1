/*
 * Holds three required values, a job id, a statement status and a statement id, and maps them to
 * and from JSON. Jackson writes the object through the annotated getters and reads it through the
 * Builder's annotated setters. The setters throw on null when they are called. The private
 * constructor, reached only through build(), then reports every field never set, by name, before
 * the object exists. of() is a shortcut through the same Builder, so it fails in the same ways.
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

@JsonDeserialize(builder = PrepareAndExecuteStatementResponse.Builder.class)
public final class PrepareAndExecuteStatementResponse {
    private final JobId jobId;
    private final StatementStatus status;
    private final StatementId statementId;

    /**
     * Caches the hash after the first call; zero means not yet computed, so a real hash of 0 is
     * recomputed on every call and still gives the same result.
     */
    private int memoizedHashCode;

    private PrepareAndExecuteStatementResponse(
            JobId jobId,
            StatementStatus status,
            StatementId statementId) {
        // Checking before assignment means no instance can hold a null field.
        validateFields(jobId, status, statementId);
        this.jobId = jobId;
        this.status = status;
        this.statementId = statementId;

    }

    @JsonProperty("jobId")
    public JobId getJobId() {
        return jobId;
    }

    @JsonProperty("status")
    public StatementStatus getStatus() {
        return status;
    }

    @JsonProperty("statementId")
    public StatementId getStatementId() {
        return statementId;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof PrepareAndExecuteStatementResponse
                        && equalTo((PrepareAndExecuteStatementResponse) other));
    }

    private boolean equalTo(PrepareAndExecuteStatementResponse other) {
        // All three fields are non-null after construction, so each is compared with its own
        // equals without a null check.
        return this.jobId.equals(other.jobId)
                && this.status.equals(other.status)
                && this.statementId.equals(other.statementId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes the same three fields that equalTo compares, so equal responses hash equally.
            result = Objects.hash(jobId, status, statementId);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PrepareAndExecuteStatementResponse{jobId: " + jobId + ", status: " + status + ", statementId: " + statementId + '}';
    }

    /**
     * Alternative constructor to the builder. All parameters are considered to be required,
     * and null values are disallowed.
     */
    public static PrepareAndExecuteStatementResponse of(
            JobId jobId,
            StatementStatus status,
            StatementId statementId) {
        // A null argument throws inside the matching setter, which names that one field, before
        // build() is reached.
        return builder()
                .jobId(jobId)
                .status(status)
                .statementId(statementId)
                .build();
    }

    private static void validateFields(JobId jobId, StatementStatus status, StatementId statementId) {
        // Created lazily, so a complete response allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobId, "jobId");
        missingFields = addFieldIfMissing(missingFields, status, "status");
        missingFields = addFieldIfMissing(missingFields, statementId, "statementId");
        // Example: a Builder given only status throws once with missingFields ["jobId",
        // "statementId"], in the order checked above.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null, creating the list with room for all three fields
     * on first use, and returns it; callers must reassign from the result because prev may be
     * null.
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

    public static final class Builder {
        private JobId jobId;
        private StatementStatus status;
        private StatementId statementId;

        private Builder() {}

        /**
         * Copies all three values from an existing response so one can be replaced before building
         * a new one.
         */
        public Builder from(PrepareAndExecuteStatementResponse other) {
            jobId(other.getJobId());
            status(other.getStatus());
            statementId(other.getStatementId());
            return this;
        }

        @JsonSetter("jobId")
        public Builder jobId(@Nonnull JobId jobId) {
            // Fails at call time on null, so a JSON null for this key is rejected during
            // deserialization.
            this.jobId = Preconditions.checkNotNull(jobId, "jobId cannot be null");
            return this;
        }

        @JsonSetter("status")
        public Builder status(@Nonnull StatementStatus status) {
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        @JsonSetter("statementId")
        public Builder statementId(@Nonnull StatementId statementId) {
            this.statementId = Preconditions.checkNotNull(statementId, "statementId cannot be null");
            return this;
        }

        /**
         * Creates a new object from the current values on each call, so the Builder can be changed
         * and used again.
         */
        public PrepareAndExecuteStatementResponse build() {
            return new PrepareAndExecuteStatementResponse(jobId, status, statementId);
        }
    }
}
