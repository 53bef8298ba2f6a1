/*
 * Carries a SQL query with its dialect, serialization protocol and optional parameters, and maps
 * them to and from JSON through the annotated getters and the Builder's setters. Query, dialect
 * and protocol are required. Parameters defaults to Optional.empty() in the Builder, so a request
 * that omits it, or sends it as JSON null, still builds. The constructor is private and is called
 * only from build(). It first collects the name of every field still null and throws once, listing
 * all of them.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = PrepareAndExecuteStatementRequest.Builder.class)
public final class PrepareAndExecuteStatementRequest {
    private final SqlQuery query;
    private final SqlDialect dialect;
    private final SerializationProtocol serializationProtocol;
    /**
     * Absent parameters are held as an empty Optional, never as null, so callers test with
     * isPresent rather than a null check.
     */
    private final Optional<Parameters> parameters;

    /**
     * Caches the hash after the first call; zero means not yet computed, so a real hash of 0 is
     * simply recomputed each time.
     */
    private int memoizedHashCode;

    private PrepareAndExecuteStatementRequest(
            SqlQuery query,
            SqlDialect dialect,
            SerializationProtocol serializationProtocol,
            Optional<Parameters> parameters) {
        // Validation runs before assignment, so an invalid request never finishes construction.
        validateFields(query, dialect, serializationProtocol, parameters);
        this.query = query;
        this.dialect = dialect;
        this.serializationProtocol = serializationProtocol;
        this.parameters = parameters;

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

    @JsonProperty("parameters")
    public Optional<Parameters> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof PrepareAndExecuteStatementRequest
                        && equalTo((PrepareAndExecuteStatementRequest) other));
    }

    private boolean equalTo(PrepareAndExecuteStatementRequest other) {
        // Parameters are compared as Optionals, so a request with empty parameters is never equal
        // to one with the same query and parameters present.
        return this.query.equals(other.query)
                && this.dialect.equals(other.dialect)
                && this.serializationProtocol.equals(other.serializationProtocol)
                && this.parameters.equals(other.parameters);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Objects.hash folds all four fields in this fixed order; equal requests give equal
            // hashes because equalTo compares the same four fields.
            result = Objects.hash(query, dialect, serializationProtocol, parameters);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PrepareAndExecuteStatementRequest{query: " + query + ", dialect: " + dialect + ", serializationProtocol: " + serializationProtocol + ", parameters: " + parameters + '}';
    }

    private static void validateFields(
            SqlQuery query, SqlDialect dialect, SerializationProtocol serializationProtocol, Optional<Parameters> parameters) {
        // Left null until the first missing field is found, so a complete request allocates no
        // list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, query, "query");
        missingFields = addFieldIfMissing(missingFields, dialect, "dialect");
        missingFields = addFieldIfMissing(
                missingFields, serializationProtocol, "serializationProtocol");
        missingFields = addFieldIfMissing(missingFields, parameters, "parameters");
        // Example: a Builder given only a query throws with missingFields ["dialect",
        // "serializationProtocol"]; parameters is not listed because the Builder starts it as
        // Optional.empty().
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName when fieldValue is null and returns the possibly new list, sized for all four
     * fields on first use; callers must keep the returned reference.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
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
        /**
         * The empty default makes parameters optional both in code and in JSON input.
         */
        private Optional<Parameters> parameters = Optional.empty();

        private Builder() {}

        /**
         * Copies all four values, including an empty parameters Optional, so a changed copy can be
         * built from an existing request.
         */
        public Builder from(PrepareAndExecuteStatementRequest other) {
            query(other.getQuery());
            dialect(other.getDialect());
            serializationProtocol(other.getSerializationProtocol());
            parameters(other.getParameters());
            return this;
        }

        @JsonSetter("query")
        public Builder query(@Nonnull SqlQuery query) {
            // Rejects null at call time, so a JSON null for a required key fails during
            // deserialization instead of in build().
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
            this.serializationProtocol = Preconditions.checkNotNull(
                    serializationProtocol, "serializationProtocol cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter when the JSON value is null, so the field
         * keeps its empty default instead of hitting the null check.
         */
        @JsonSetter(value = "parameters", nulls = Nulls.SKIP)
        public Builder parameters(@Nonnull Optional<Parameters> parameters) {
            this.parameters = Preconditions.checkNotNull(parameters, "parameters cannot be null");
            return this;
        }

        /**
         * Overload that takes a bare value and wraps it in Optional.of; calling either overload
         * again replaces the earlier value.
         */
        public Builder parameters(@Nonnull Parameters parameters) {
            Preconditions.checkNotNull(parameters, "parameters cannot be null");
            this.parameters = Optional.of(parameters);
            return this;
        }

        /**
         * Creates a new object from the current values on each call, so one Builder can be changed
         * and built again.
         */
        public PrepareAndExecuteStatementRequest build() {
            return new PrepareAndExecuteStatementRequest(query, dialect, serializationProtocol, parameters);
        }
    }
}
