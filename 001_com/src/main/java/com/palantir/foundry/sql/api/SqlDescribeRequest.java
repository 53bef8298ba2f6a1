/*
 * Carries a SQL describe request, made of a query, a dialect, optional parameters and a list of
 * fallback branches, as an immutable value built through its nested Builder and mapped by Jackson
 * under the same property names. The builder starts with an empty Optional and an empty list, so
 * only query and dialect must be set before build(). build hands the builder's state to the
 * private constructor, which checks for nulls and wraps the list read-only. The hash code is
 * computed once and cached in a field that equals also consults to reject unequal pairs early.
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

@Unsafe
@JsonDeserialize(builder = SqlDescribeRequest.Builder.class)
public final class SqlDescribeRequest {
    private final SqlQuery query;

    private final SqlDialect dialect;

    private final Optional<Parameters> parameters;

    private final List<Branch> fallbackBranchIds;

    /**
     * Zero means not yet computed; a request whose real hash is zero just recomputes it on each
     * call.
     */
    private int memoizedHashCode;

    private SqlDescribeRequest(
            SqlQuery query,
            SqlDialect dialect,
            Optional<Parameters> parameters,
            List<Branch> fallbackBranchIds) {
        validateFields(query, dialect, parameters, fallbackBranchIds);
        this.query = query;
        this.dialect = dialect;
        this.parameters = parameters;
        // The wrapped list is the builder's own list; it stays unchanged afterwards because the
        // builder refuses every further call once build() has run.
        this.fallbackBranchIds = Collections.unmodifiableList(fallbackBranchIds);
    }

    @JsonProperty("query")
    public SqlQuery getQuery() {
        return this.query;
    }

    @JsonProperty("dialect")
    public SqlDialect getDialect() {
        return this.dialect;
    }

    @JsonProperty("parameters")
    public Optional<Parameters> getParameters() {
        return this.parameters;
    }

    @JsonProperty("fallbackBranchIds")
    public List<Branch> getFallbackBranchIds() {
        return this.fallbackBranchIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SqlDescribeRequest && equalTo((SqlDescribeRequest) other));
    }

    private boolean equalTo(SqlDescribeRequest other) {
        // don't match if we know the hash codes are different
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Reached when at least one hash is still uncached or both match; equal hashes prove
        // nothing, so every field is still compared, the branch lists element by element in order.
        return this.query.equals(other.query)
                && this.dialect.equals(other.dialect)
                && this.parameters.equals(other.parameters)
                && this.fallbackBranchIds.equals(other.fallbackBranchIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folding each field as 31 * result + hash from a start of 1 gives 31^4 + q*31^3 +
            // d*31^2 + p*31 + f for field hashes q, d, p, f; with all four hashes zero the result
            // is 923521.
            result = 1;
            result = 31 * result + this.query.hashCode();
            result = 31 * result + this.dialect.hashCode();
            result = 31 * result + this.parameters.hashCode();
            result = 31 * result + this.fallbackBranchIds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "SqlDescribeRequest{"
                + "query: " + query + ", "
                + "dialect: " + dialect + ", "
                + "parameters: " + parameters + ", "
                + "fallbackBranchIds: " + fallbackBranchIds + "}";
    }

    /**
     * Query and dialect have no builder default, so an unset one is reported here; all null fields
     * are named together in one exception instead of stopping at the first.
     */
    private static void validateFields(
            SqlQuery query,
            SqlDialect dialect,
            Optional<Parameters> parameters,
            List<Branch> fallbackBranchIds) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, query, "query");
        missingFields = addFieldIfMissing(missingFields, dialect, "dialect");
        missingFields = addFieldIfMissing(missingFields, parameters, "parameters");
        missingFields = addFieldIfMissing(missingFields, fallbackBranchIds, "fallbackBranchIds");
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

        /**
         * These defaults let a caller or a JSON body omit parameters and fallbackBranchIds; with
         * nulls = Nulls.SKIP on their setters, an explicit JSON null also leaves the defaults in
         * place.
         */
        private Optional<Parameters> parameters = Optional.empty();

        private List<Branch> fallbackBranchIds = new ArrayList<>();

        boolean _buildInvoked;
        private Builder() {
            // Empty
        }

        /**
         * Goes through the public setters, so the same null checks apply and the fallback list is
         * replaced rather than appended to.
         */
        public Builder from(SqlDescribeRequest other) {
            checkNotBuilt();
            query(other.getQuery());
            dialect(other.getDialect());
            parameters(other.getParameters());
            fallbackBranchIds(other.getFallbackBranchIds());
            return this;
        }

        @JsonSetter("query")
        public Builder query(@Nonnull SqlQuery query) {
            checkNotBuilt();
            this.query = Preconditions.checkNotNull(query, "query cannot be null");
            return this;
        }

        @JsonSetter("dialect")
        public Builder dialect(@Nonnull SqlDialect dialect) {
            checkNotBuilt();
            this.dialect = Preconditions.checkNotNull(dialect, "dialect cannot be null");
            return this;
        }

        @JsonSetter(value = "parameters", nulls = Nulls.SKIP)
        public Builder parameters(@Nonnull Optional<Parameters> parameters) {
            checkNotBuilt();
            this.parameters = Preconditions.checkNotNull(parameters, "parameters cannot be null");
            return this;
        }

        /**
         * Wraps a present value in an Optional; the Optional overload is the one Jackson calls.
         */
        public Builder parameters(@Nonnull Parameters parameters) {
            checkNotBuilt();
            this.parameters = Optional.of(Preconditions.checkNotNull(parameters, "parameters cannot be null"));
            return this;
        }

        /**
         * Replaces the current list, whereas addAllFallbackBranchIds and the single-Branch
         * overload append to it; for example set([a]) then add(b) yields [a, b], but add(b) then
         * set([a]) yields [a]. contentNulls = Nulls.FAIL makes Jackson reject a JSON array holding
         * a null element.
         */
        @JsonSetter(value = "fallbackBranchIds", nulls = Nulls.SKIP, contentNulls = Nulls.FAIL)
        public Builder fallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            this.fallbackBranchIds = ConjureCollections.newArrayList(Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        public Builder addAllFallbackBranchIds(@Nonnull Iterable<Branch> fallbackBranchIds) {
            checkNotBuilt();
            ConjureCollections.addAll(this.fallbackBranchIds, Preconditions.checkNotNull(fallbackBranchIds, "fallbackBranchIds cannot be null"));
            return this;
        }

        public Builder fallbackBranchIds(Branch fallbackBranchIds) {
            checkNotBuilt();
            this.fallbackBranchIds.add(fallbackBranchIds);
            return this;
        }

        /**
         * The flag is set before construction, so a build that fails validation still leaves the
         * builder unusable.
         */
        public SqlDescribeRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SqlDescribeRequest(query, dialect, parameters, fallbackBranchIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
