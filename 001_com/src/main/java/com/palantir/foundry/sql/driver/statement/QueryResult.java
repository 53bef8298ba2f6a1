package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.driver.results.AutoCloseableIterator;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.logsafe.Preconditions;

import java.util.List;
import java.util.Optional;

import com.google.common.collect.ImmutableList;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

/** The outcome of a query: its id, its column schema, the row count when known, and the rows. */
public final class QueryResult {
    private final QueryId queryId;
    private final Optional<Integer> rowCount;
    private final List<FoundryFieldSchema> columnTypes;
    private final AutoCloseableIterator<DriverRow> rowIterator;

    private QueryResult(Builder builder) {
        this.queryId = Preconditions.checkNotNull(builder.queryId, "queryId");
        this.rowCount = builder.rowCount;
        this.columnTypes = ImmutableList.copyOf(Preconditions.checkNotNull(builder.columnTypes, "columnTypes"));
        this.rowIterator = Preconditions.checkNotNull(builder.rowIterator, "rowIterator");
    }

    public QueryId queryId() {
        return queryId;
    }

    public Optional<Integer> rowCount() {
        return rowCount;
    }

    public List<FoundryFieldSchema> columnTypes() {
        return columnTypes;
    }

    public AutoCloseableIterator<DriverRow> rowIterator() {
        return rowIterator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private QueryId queryId;
        private Optional<Integer> rowCount = Optional.empty();
        private List<FoundryFieldSchema> columnTypes;
        private AutoCloseableIterator<DriverRow> rowIterator;

        private Builder() {}

        public Builder queryId(QueryId value) {
            this.queryId = value;
            return this;
        }

        public Builder rowCount(Optional<Integer> value) {
            this.rowCount = value;
            return this;
        }

        public Builder columnTypes(List<FoundryFieldSchema> value) {
            this.columnTypes = value;
            return this;
        }

        public Builder rowIterator(AutoCloseableIterator<DriverRow> value) {
            this.rowIterator = value;
            return this;
        }

        public QueryResult build() {
            return new QueryResult(this);
        }
    }
}
