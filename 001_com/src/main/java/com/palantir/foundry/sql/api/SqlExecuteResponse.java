/*
 * Pairs a query identifier with its status as an immutable value that Jackson reads and writes as
 * JSON. Instances come from of(...) or from the nested Builder, and both paths go through build()
 * into the private constructor, which rejects a missing identifier or status. Each builder serves
 * a single build(), and the hash is computed lazily and cached to speed up inequality checks.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents an occurring or finished SQL query. */
@Unsafe
@JsonDeserialize(builder = SqlExecuteResponse.Builder.class)
public final class SqlExecuteResponse {
    private final QueryId queryId;
    private final QueryStatus status;

    private SqlExecuteResponse(QueryId queryId, QueryStatus status) {
        // Runs before assignment, so no instance ever holds a null identifier or status; if both
        // are null it reports missingFields [queryId, status].
        validateFields(queryId, status);
        this.queryId = queryId;
        this.status = status;
    }

    @JsonProperty("queryId")
    public QueryId getQueryId() {
        return queryId;
    }

    @JsonProperty("status")
    public QueryStatus getStatus() {
        return status;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof SqlExecuteResponse && equalTo((SqlExecuteResponse) other));
    }

    private boolean equalTo(SqlExecuteResponse other) {
        // Different cached hashes prove inequality; a zero cache falls through to comparing both
        // fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return queryId.equals(other.queryId) && status.equals(other.status);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Yields 31*(31*1 + hash(queryId)) + hash(status) = 961 + 31*hash(queryId) +
            // hash(status), wrapping on int overflow.
            result = 1;
            result = 31 * result + queryId.hashCode();
            result = 31 * result + status.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public java.lang.String toString() {
        // Marked @Unsafe so that logsafe-aware checks treat the printed values as not log-safe.
        return "SqlExecuteResponse{" + "queryId: " + queryId + ", status: " + status + "}";
    }

    public static SqlExecuteResponse of(QueryId queryId, QueryStatus status) {
        // A null argument fails in the setter's null check before build() runs, not in field
        // validation.
        return builder().queryId(queryId).status(status).build();
    }

    private static void validateFields(QueryId queryId, QueryStatus status) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, queryId, "queryId");
        missingFields = addFieldIfMissing(missingFields, status, "status");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity two matches the two required fields, and the list is created only on
                // the first null.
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
        private QueryId queryId;
        private QueryStatus status;

        private Builder() {}

        /**
         * Copies both values through the null-checked setters and must be called before build().
         */
        public Builder from(SqlExecuteResponse other) {
            checkNotBuilt();
            queryId(other.getQueryId());
            status(other.getStatus());
            return this;
        }

        @JsonSetter("queryId")
        public Builder queryId(@Nonnull QueryId queryId) {
            checkNotBuilt();
            this.queryId = Preconditions.checkNotNull(queryId, "queryId cannot be null");
            return this;
        }

        @JsonSetter("status")
        public Builder status(@Nonnull QueryStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        public SqlExecuteResponse build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder cannot be reused even if the
            // constructor throws because a field was never set.
            _buildInvoked = true;
            return new SqlExecuteResponse(queryId, status);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and never reset once build() sets it, so this builder returns at most
         * one response.
         */
        boolean _buildInvoked;
    }
}
