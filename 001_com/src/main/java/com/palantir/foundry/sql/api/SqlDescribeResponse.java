/*
 * Wraps the list of field schemas that describes a SQL result as an immutable value, built through
 * its Builder and mapped by Jackson under the key schema. The builder starts with an empty list,
 * so a response with no fields is valid. build passes that list to the private constructor, which
 * checks it for null and exposes it read-only. The hash code is the list's own hash, cached after
 * the first call and used by equals to reject pairs whose cached hashes differ.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = SqlDescribeResponse.Builder.class)
public final class SqlDescribeResponse {
    private final List<FoundryFieldSchema> schema;

    /**
     * Zero doubles as not computed; an empty schema list hashes to 1 under the List contract, so
     * it caches normally.
     */
    private int memoizedHashCode;

    private SqlDescribeResponse(List<FoundryFieldSchema> schema) {
        validateFields(schema);
        // The builder's list is wrapped directly and stays fixed, because every builder method
        // refuses to run after build().
        this.schema = Collections.unmodifiableList(schema);
    }

    @JsonProperty("schema")
    public List<FoundryFieldSchema> getSchema() {
        return this.schema;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SqlDescribeResponse && equalTo((SqlDescribeResponse) other));
    }

    /**
     * Short-circuits to false only when both hashes are cached and differ; otherwise the lists are
     * compared element by element in order.
     */
    private boolean equalTo(SqlDescribeResponse other) {
        // don't match if we know the hash codes are different
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.schema.equals(other.schema);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = this.schema.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "SqlDescribeResponse{"
                + "schema: " + schema + "}";
    }

    /**
     * Same as builder().schema(list).build(); a null list fails in the setter's null check before
     * build is reached.
     */
    public static SqlDescribeResponse of(List<FoundryFieldSchema> schema) {
        return builder()
                .schema(schema)
                .build();
    }

    private static void validateFields(List<FoundryFieldSchema> schema) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schema, "schema");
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
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }
    public static Builder builder() {
        return new Builder();
    }
    public static final class Builder {
        private List<FoundryFieldSchema> schema = new ArrayList<>();

        boolean _buildInvoked;
        private Builder() {
            // Empty
        }

        public Builder from(SqlDescribeResponse other) {
            checkNotBuilt();
            schema(other.getSchema());
            return this;
        }

        /**
         * Accepts an Iterable of FoundryFieldSchema or a subtype and replaces the current list,
         * while addAllSchema and the single-element overload append to it. A JSON null leaves the
         * empty default, and a null element inside the JSON array fails deserialization.
         */
        @JsonSetter(value = "schema", nulls = Nulls.SKIP, contentNulls = Nulls.FAIL)
        public Builder schema(@Nonnull Iterable<? extends FoundryFieldSchema> schema) {
            checkNotBuilt();
            this.schema = ConjureCollections.newArrayList(Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        public Builder addAllSchema(@Nonnull Iterable<? extends FoundryFieldSchema> schema) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schema, Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        public Builder schema(FoundryFieldSchema schema) {
            checkNotBuilt();
            this.schema.add(schema);
            return this;
        }

        /**
         * Setting the flag first means a failed build still uses up the builder.
         */
        public SqlDescribeResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SqlDescribeResponse(schema);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
