/*
 * An immutable response wrapping one required QueryStatus. It is produced by of() or by a
 * single-use Builder that Jackson uses when deserializing. Null is rejected first by the builder
 * setter and then by the constructor's field check, which catches a builder on which status was
 * never called. Equality and hash code are delegated to status.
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

@Unsafe
@JsonDeserialize(builder = SqlGetStatusResponse.Builder.class)
public final class SqlGetStatusResponse {
    private final QueryStatus status;

    private SqlGetStatusResponse(QueryStatus status) {
        // Validation happens before the assignment, so an unset status ends in
        // SafeIllegalArgumentException with missingFields ["status"] instead of an instance
        // holding null.
        validateFields(status);
        this.status = status;
    }

    @JsonProperty("status")
    public QueryStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity short-circuits first. instanceof rules out null and other types before the
        // field comparison in equalTo.
        return this == other || other instanceof SqlGetStatusResponse && equalTo((SqlGetStatusResponse) other);
    }

    private boolean equalTo(SqlGetStatusResponse other) {
        return status.equals(other.status);
    }

    @Override
    public int hashCode() {
        // Matches equalTo, which compares only status, so two responses with equal statuses share
        // a hash.
        return status.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "SqlGetStatusResponse{status: " + status + "}";
    }

    public static SqlGetStatusResponse of(QueryStatus status) {
        return SqlGetStatusResponse.builder().status(status).build();
    }

    private static void validateFields(QueryStatus status) {
        // Stays null unless a field is missing, so the usual path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, status, "status");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName only for a null value and allocates the list lazily with room for the single
     * field. The returned list feeds the next check.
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

    /** Returns a new builder for {@link SqlGetStatusResponse}. */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Package-visible flag set by build(). Once true, checkNotBuilt makes from(), status() and
         * build() throw IllegalStateException.
         */
        boolean _buildInvoked;
        private QueryStatus status;

        private Builder() {}

        /**
         * Reuses the status setter, so copying from another response gets the same guard and null
         * check.
         */
        public Builder from(SqlGetStatusResponse other) {
            checkNotBuilt();
            status(other.getStatus());
            return this;
        }

        @JsonSetter("status")
        public Builder status(@Nonnull QueryStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        public SqlGetStatusResponse build() {
            checkNotBuilt();
            // Set before construction, so a failed build caused by a missing status still consumes
            // the builder.
            _buildInvoked = true;
            return new SqlGetStatusResponse(status);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
