/*
 * Represents an immutable SQL execution request with the same six values as the first request type
 * (query, dialect, serialization protocol, optional parameters, fallback branches, optional
 * timeout), mapped to and from JSON by Jackson. The nested Builder is the only way in, whether
 * called from code or from Jackson through @JsonDeserialize. Its build() call hands the values to
 * the private constructor, which lists every field still null in one exception and wraps the
 * branch list as read-only. Each builder allows a single build(), and equality checks all six
 * values, with a cached hash giving a quick path for unequal objects.
 */
package com.palantir.foundry.sql.api;

import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents an SQL statement that should be executed. */
@Unsafe
@JsonDeserialize(builder = SqlExecuteRequestV2.Builder.class)
public final class SqlExecuteRequestV2 {
    /**
     * These three required values have no builder default; if they are never set, build() fails
     * and names them.
     */
    private final SqlQuery query;
    private final SqlDialect dialect;
    private final SerializationProtocol serializationProtocol;
    /**
     * Empty Optionals, never null, stand for absent parameters or timeout.
     */
    private final Optional<Parameters> parameters;
    private final List<Branch> fallbackBranchIds;
    private final Optional<TimeoutInMillis> timeout;

    private SqlExecuteRequestV2(
            SqlQuery query,
            SqlDialect dialect,
            SerializationProtocol serializationProtocol,
            Optional<Parameters> parameters,
            List<Branch> fallbackBranchIds,
            Optional<TimeoutInMillis> timeout) {
        // Checking every argument before assignment means no instance exists with a null field,
        // and all missing names surface together.
        validateFields(query, dialect, serializationProtocol, parameters, fallbackBranchIds, timeout);
        this.query = query;
        this.dialect = dialect;
        this.serializationProtocol = serializationProtocol;
        this.parameters = parameters;
        // A read-only view over the builder's list. The builder rejects mutation after build(), so
        // the view's contents cannot change, and callers cannot modify it.
        this.fallbackBranchIds = Collections.unmodifiableList(fallbackBranchIds);
        this.timeout = timeout;
    }

    /** SQL string being executed. */
    @JsonProperty("query")
    public SqlQuery getQuery() {
        return query;
    }

    /** The dialect used to parse the given SQL query. */
    @JsonProperty("dialect")
    public SqlDialect getDialect() {
        return dialect;
    }

    @JsonProperty("serializationProtocol")
    public SerializationProtocol getSerializationProtocol() {
        return serializationProtocol;
    }

    /** Optional parameters to pass into the query. */
    @JsonProperty("parameters")
    public Optional<Parameters> getParameters() {
        return parameters;
    }

    /** Optional. Branches to fall back on. */
    @JsonProperty("fallbackBranchIds")
    public List<Branch> getFallbackBranchIds() {
        return fallbackBranchIds;
    }

    /** Optional timeout. */
    @JsonProperty("timeout")
    public Optional<TimeoutInMillis> getTimeout() {
        return timeout;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // Returns true for the same instance; instanceof rejects null and other types before
        // equalTo runs.
        return this == other || (other instanceof SqlExecuteRequestV2 && equalTo((SqlExecuteRequestV2) other));
    }

    private boolean equalTo(SqlExecuteRequestV2 other) {
        // Cached hashes that are both present and different prove inequality without comparing
        // fields. Zero in either cache means it has not been computed, so all six fields are
        // compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return query.equals(other.query)
                && dialect.equals(other.dialect)
                && serializationProtocol.equals(other.serializationProtocol)
                && parameters.equals(other.parameters)
                && fallbackBranchIds.equals(other.fallbackBranchIds)
                && timeout.equals(other.timeout);
    }

    /**
     * Lazily filled by hashCode() with zero as the not-computed marker, so an actual hash of zero
     * is recomputed each time.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and, for each field in declaration order, multiplies by 31 and adds that
            // field's hash, wrapping on int overflow. After the first two fields the value is 961
            // + 31*hash(query) + hash(dialect).
            result = 1;
            result = 31 * result + query.hashCode();
            result = 31 * result + dialect.hashCode();
            result = 31 * result + serializationProtocol.hashCode();
            result = 31 * result + parameters.hashCode();
            result = 31 * result + fallbackBranchIds.hashCode();
            result = 31 * result + timeout.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public java.lang.String toString() {
        return "SqlExecuteRequestV2{"
                + "query: "
                + query
                + ", dialect: "
                + dialect
                + ", serializationProtocol: "
                + serializationProtocol
                + ", parameters: "
                + parameters
                + ", fallbackBranchIds: "
                + fallbackBranchIds
                + ", timeout: "
                + timeout
                + "}";
    }

    /**
     * Gathers the names of all null arguments in field order and throws a single exception. A
     * builder given only dialect and serializationProtocol reports missingFields [query].
     */
    private static void validateFields(
            SqlQuery query,
            SqlDialect dialect,
            SerializationProtocol serializationProtocol,
            Optional<Parameters> parameters,
            List<Branch> fallbackBranchIds,
            Optional<TimeoutInMillis> timeout) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, query, "query");
        missingFields = addFieldIfMissing(missingFields, dialect, "dialect");
        missingFields = addFieldIfMissing(missingFields, serializationProtocol, "serializationProtocol");
        missingFields = addFieldIfMissing(missingFields, parameters, "parameters");
        missingFields = addFieldIfMissing(missingFields, fallbackBranchIds, "fallbackBranchIds");
        missingFields = addFieldIfMissing(missingFields, timeout, "timeout");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when the first null is found, sized for the six fields; otherwise
     * prev is returned as is.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters reject null and return this for chaining, so unset required fields are the only way
     * a null reaches validation.
     */
    public static final class Builder {
        private SqlQuery query;
        private SqlDialect dialect;
        private SerializationProtocol serializationProtocol;
        private Optional<Parameters> parameters = Optional.empty();
        private List<Branch> fallbackBranchIds = new ArrayList<>();
        private Optional<TimeoutInMillis> timeout = Optional.empty();

        private Builder() {}

        /**
         * Copies every value from other through the public setters, so null checks and the
         * one-build rule still apply. Setters called afterwards override the copied values.
         */
        public Builder from(SqlExecuteRequestV2 other) {
            checkNotBuilt();
            query(other.getQuery());
            dialect(other.getDialect());
            serializationProtocol(other.getSerializationProtocol());
            parameters(other.getParameters());
            fallbackBranchIds(other.getFallbackBranchIds());
            timeout(other.getTimeout());
            return this;
        }

        /** SQL string being executed. */
        @JsonSetter("query")
        public Builder query(@Nonnull SqlQuery query) {
            checkNotBuilt();
            // A null argument throws here instead of clearing a value that was already set.
            this.query = Preconditions.checkNotNull(query, "query cannot be null");
            return this;
        }

        /** The dialect used to parse the given SQL query. */
        @JsonSetter("dialect")
        public Builder dialect(@Nonnull SqlDialect dialect) {
            checkNotBuilt();
            this.dialect = Preconditions.checkNotNull(dialect, "dialect cannot be null");
            return this;
        }

        @JsonSetter("serializationProtocol")
        public Builder serializationProtocol(@Nonnull SerializationProtocol serializationProtocol) {
            checkNotBuilt();
            this.serializationProtocol = Preconditions.checkNotNull(
                    serializationProtocol, "serializationProtocol cannot be null");
            return this;
        }

        /** Optional parameters to pass into the query. */
        @JsonSetter(
                value = "parameters",
                nulls = Nulls.SKIP)
        public Builder parameters(@Nonnull Optional<Parameters> parameters) {
            // Because of Nulls.SKIP, Jackson does not call this setter for a JSON null, leaving
            // Optional.empty().
            checkNotBuilt();
            this.parameters = Preconditions.checkNotNull(parameters, "parameters cannot be null");
            return this;
        }

        /** Optional parameters to pass into the query. */
        public Builder parameters(@Nonnull Parameters parameters) {
            checkNotBuilt();
            // Wraps a present value; pass Optional.empty() to the other overload to remove it.
            this.parameters = Optional.of(Preconditions.checkNotNull(parameters, "parameters cannot be null"));
            return this;
        }

        /** Optional. Branches to fall back on. */
        @JsonSetter(
                value = "fallbackBranchIds",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL)
        public Builder fallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            // Replaces the entire list, dropping branches added before by either add method.
            // Jackson skips a JSON null here and fails on a null element inside the array.
            this.fallbackBranchIds = ConjureCollections.newArrayList(
                    Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        /** Optional. Branches to fall back on. */
        public Builder addAllFallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            // Adds to the existing list: with [a] set, adding [b, c] gives [a, b, c].
            ConjureCollections.addAll(
                    this.fallbackBranchIds,
                    Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        /** Optional. Branches to fall back on. */
        public Builder fallbackBranchIds(Branch fallbackBranchIds) {
            checkNotBuilt();
            // Adds one branch to the end. A later fallbackBranchIds(Iterable) call would discard
            // it, so call order matters.
            this.fallbackBranchIds.add(fallbackBranchIds);
            return this;
        }

        /** Optional timeout. */
        @JsonSetter(
                value = "timeout",
                nulls = Nulls.SKIP)
        public Builder timeout(@Nonnull Optional<TimeoutInMillis> timeout) {
            checkNotBuilt();
            // A JSON null for timeout is skipped, so the empty default is kept.
            this.timeout = Preconditions.checkNotNull(timeout, "timeout cannot be null");
            return this;
        }

        /** Optional timeout. */
        public Builder timeout(@Nonnull TimeoutInMillis timeout) {
            checkNotBuilt();
            this.timeout = Optional.of(Preconditions.checkNotNull(timeout, "timeout cannot be null"));
            return this;
        }

        /**
         * Requires query, dialect and serializationProtocol to be set, or the constructor throws.
         * The flag is set first, so the builder is spent even when construction fails.
         */
        public SqlExecuteRequestV2 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SqlExecuteRequestV2(
                    query, dialect, serializationProtocol, parameters, fallbackBranchIds, timeout);
        }

        private void checkNotBuilt() {
            // Called by build() and every mutator; it throws an illegal-state exception after
            // build() has been invoked.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private, set once by build() and never cleared, so a builder produces at most
         * one request.
         */
        boolean _buildInvoked;
    }
}
