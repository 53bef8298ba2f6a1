/*
 * An immutable response value that holds one required QueryStatusV2. It is created through of() or
 * through a single-use Builder, which Jackson also uses for deserialization. The builder setter
 * rejects null, and the private constructor checks the field again, so a builder whose status was
 * never set fails at build() and names the missing field. Equality and hash code come straight
 * from status.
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
@JsonDeserialize(builder = SqlExecuteResponseV2.Builder.class)
public final class SqlExecuteResponseV2 {
    private final QueryStatusV2 status;

    private SqlExecuteResponseV2(QueryStatusV2 status) {
        // Runs before the assignment, so a Builder that never received a status throws
        // SafeIllegalArgumentException listing "status" and never yields an instance with a null
        // field.
        validateFields(status);
        this.status = status;
    }

    @JsonProperty("status")
    public QueryStatusV2 getStatus() {
        return status;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check short-circuits, and instanceof is false for null, so equalTo only
        // ever receives a non-null peer of this type.
        return this == other || other instanceof SqlExecuteResponseV2 && equalTo((SqlExecuteResponseV2) other);
    }

    private boolean equalTo(SqlExecuteResponseV2 other) {
        return status.equals(other.status);
    }

    @Override
    public int hashCode() {
        return status.hashCode();
    }

    @Override
    @DoNotLog
    public String toString() {
        return "SqlExecuteResponseV2{status: " + status + "}";
    }

    public static SqlExecuteResponseV2 of(QueryStatusV2 status) {
        return SqlExecuteResponseV2.builder().status(status).build();
    }

    private static void validateFields(QueryStatusV2 status) {
        // Null stands for "nothing missing yet", so when every field is present no list is
        // allocated.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, status, "status");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on the first miss, and
     * otherwise returns prev unchanged, so callers chain calls by reassigning the result.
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

    /** Returns a new builder for {@link SqlExecuteResponseV2}. */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Set by build(); once it is true, every setter, from() and build() throw
         * IllegalStateException through checkNotBuilt, so one builder yields at most one instance.
         */
        boolean _buildInvoked;
        private QueryStatusV2 status;

        private Builder() {}

        /**
         * Copies through the validating status setter, so the already-built guard and the null
         * check both apply.
         */
        public Builder from(SqlExecuteResponseV2 other) {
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

        public SqlExecuteResponseV2 build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a build() that fails on a
            // missing status still leaves the builder spent.
            _buildInvoked = true;
            return new SqlExecuteResponseV2(status);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
