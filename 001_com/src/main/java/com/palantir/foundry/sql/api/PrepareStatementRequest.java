/*
 * Carries a SQL query together with its dialect and serialization protocol, all three required,
 * and maps them to and from JSON. Jackson reads the object through the Builder's annotated setters
 * and writes it through the annotated getters. A value can be rejected at two points. A setter
 * throws when it is given null, and the private constructor, called only from build(), throws when
 * a field was never set, naming every such field at once. of() goes through the same Builder, so
 * it keeps both rules.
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

@JsonDeserialize(builder = PrepareStatementRequest.Builder.class)
public final class PrepareStatementRequest {
    private final SqlQuery query;
    private final SqlDialect dialect;
    private final SerializationProtocol serializationProtocol;

    /**
     * Caches the hash after the first call; zero means not yet computed, so a real hash of 0 is
     * recomputed each time with the same outcome.
     */
    private int memoizedHashCode;

    private PrepareStatementRequest(
            SqlQuery query,
            SqlDialect dialect,
            SerializationProtocol serializationProtocol) {
        // Validation precedes assignment, so a request with a missing field never finishes
        // construction.
        validateFields(query, dialect, serializationProtocol);
        this.query = query;
        this.dialect = dialect;
        this.serializationProtocol = serializationProtocol;

    }

    @JsonProperty("query")
    public SqlQuery getQuery() {
        return query;
    }

    @JsonProperty("dialect")
    public SqlDialect getDialect() {
        return dialect;
    }

    @JsonProperty("serializationProtocol")
    public SerializationProtocol getSerializationProtocol() {
        return serializationProtocol;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof PrepareStatementRequest && equalTo((PrepareStatementRequest) other));
    }

    private boolean equalTo(PrepareStatementRequest other) {
        // The fields are non-null after construction, so each equals call needs no null check.
        return this.query.equals(other.query)
                && this.dialect.equals(other.dialect)
                && this.serializationProtocol.equals(other.serializationProtocol);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes the same three fields that equalTo compares, in a fixed order, so equal
            // requests give equal hashes.
            result = Objects.hash(query, dialect, serializationProtocol);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PrepareStatementRequest{query: " + query + ", dialect: " + dialect + ", serializationProtocol: " + serializationProtocol + '}';
    }

    /**
     * Alternative constructor to the builder. All parameters are considered to be required,
     * and null values are disallowed.
     */
    public static PrepareStatementRequest of(
            SqlQuery query, SqlDialect dialect, SerializationProtocol serializationProtocol) {
        // A null argument fails inside its setter with that field's message before build() runs.
        return builder()
                .query(query)
                .dialect(dialect)
                .serializationProtocol(serializationProtocol)
                .build();
    }

    private static void validateFields(
            SqlQuery query, SqlDialect dialect, SerializationProtocol serializationProtocol) {
        // Remains null unless a field is missing, so the normal path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, query, "query");
        missingFields = addFieldIfMissing(missingFields, dialect, "dialect");
        missingFields = addFieldIfMissing(
                missingFields, serializationProtocol, "serializationProtocol");
        // Example: a Builder given only a dialect throws once with missingFields ["query",
        // "serializationProtocol"], following the check order above.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName when fieldValue is null, creating a list sized for all three fields on first
     * use, and returns the list; callers must reassign from the result because prev may be null.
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
        private SqlQuery query;
        private SqlDialect dialect;
        private SerializationProtocol serializationProtocol;

        private Builder() {}

        /**
         * Copies all three values from an existing request so a changed copy can be built.
         */
        public Builder from(PrepareStatementRequest other) {
            query(other.getQuery());
            dialect(other.getDialect());
            serializationProtocol(other.getSerializationProtocol());
            return this;
        }

        @JsonSetter("query")
        public Builder query(@Nonnull SqlQuery query) {
            // Rejects null at call time, so a JSON null for this key fails during deserialization
            // rather than in build().
            this.query = Preconditions.checkNotNull(query, "query cannot be null");
            return this;
        }

        @JsonSetter("dialect")
        public Builder dialect(@Nonnull SqlDialect dialect) {
            this.dialect = Preconditions.checkNotNull(dialect, "dialect cannot be null");
            return this;
        }

        @JsonSetter("serializationProtocol")
        public Builder serializationProtocol(@Nonnull SerializationProtocol serializationProtocol) {
            // The same immediate null check as the other setters, so a JSON null protocol is
            // rejected while parsing.
            this.serializationProtocol = Preconditions.checkNotNull(
                    serializationProtocol, "serializationProtocol cannot be null");
            return this;
        }

        /**
         * Creates a new object from the current values on each call, so one Builder can be reused
         * after further changes.
         */
        public PrepareStatementRequest build() {
            return new PrepareStatementRequest(query, dialect, serializationProtocol);
        }
    }
}
