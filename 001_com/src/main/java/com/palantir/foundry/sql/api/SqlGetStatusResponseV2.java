/*
 * An immutable response holding one required QueryStatusV2. It is created by of() or by a
 * single-use Builder that doubles as Jackson's deserialization builder. The setter refuses null,
 * and the constructor re-checks, so a builder that never received a status fails at build() naming
 * the missing field. Equality and hashing delegate to status alone.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@DoNotLog
@JsonDeserialize(builder = SqlGetStatusResponseV2.Builder.class)
public final class SqlGetStatusResponseV2 {
    private final QueryStatusV2 status;

    private SqlGetStatusResponseV2(QueryStatusV2 status) {
        // Checked before the assignment, so the object can never exist with a null status. A
        // builder with no status throws SafeIllegalArgumentException listing "status".
        validateFields(status);
        this.status = status;
    }

    @JsonProperty("status")
    public QueryStatusV2 getStatus() {
        return status;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity test short-circuits. instanceof is false for null and other classes, so
        // equalTo never sees either.
        return this == other || other instanceof SqlGetStatusResponseV2 && equalTo((SqlGetStatusResponseV2) other);
    }

    private boolean equalTo(SqlGetStatusResponseV2 other) {
        return status.equals(other.status);
    }

    @Override
    public int hashCode() {
        // Consistent with equalTo, which compares only status.
        return status.hashCode();
    }

    @Override
    @DoNotLog
    public String toString() {
        return "SqlGetStatusResponseV2{status: " + status + "}";
    }

    public static SqlGetStatusResponseV2 of(QueryStatusV2 status) {
        return SqlGetStatusResponseV2.builder().status(status).build();
    }

    private static void validateFields(QueryStatusV2 status) {
        // Null means no field has been found missing, which avoids any allocation when status is
        // present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, status, "status");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev untouched for a non-null value. Otherwise it creates the list on the first
     * miss, with capacity for the one field, and appends the name.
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

    /** Returns a new builder for {@link SqlGetStatusResponseV2}. */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Becomes true in build(). After that, each setter, from() and build() fail in
         * checkNotBuilt with "Build has already been called".
         */
        boolean _buildInvoked;
        private QueryStatusV2 status;

        private Builder() {}

        /**
         * Delegates to the status setter, so the copied value passes the same null and
         * already-built checks.
         */
        public Builder from(SqlGetStatusResponseV2 other) {
            checkNotBuilt();
            status(other.getStatus());
            return this;
        }

        @JsonSetter("status")
        public Builder status(@Nonnull QueryStatusV2 status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        public SqlGetStatusResponseV2 build() {
            checkNotBuilt();
            // The flag is set ahead of validation, so even a build() that throws leaves the
            // builder unusable.
            _buildInvoked = true;
            return new SqlGetStatusResponseV2(status);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
